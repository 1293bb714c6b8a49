/*
 * Shows a client's delivery register report, filtered by a date range and by booking and delivery
 * stations. When the view is created, a background thread calls the "CerterListForClient" SOAP
 * service and SAX-parses the XML reply into DataModelClient rows. It splits each row's branch list
 * into booking and delivery station names and fills the two spinners on the UI thread. The date
 * labels open a static date-picker dialog, which writes back through static fields. The Show
 * button validates the range, calls "DeliveryRegister" on a background thread and stores header,
 * row and total strings in fields. The table is then rebuilt on the UI thread, in the order
 * header, data rows, optional footer.
 */
package com.elvanix.rkgroup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ClientDeliveryRegister extends Fragment {

    /**
     * Raw "~" segments of the branch list from the most recently parsed row; overwritten for each
     * row.
     */
    String[] data;
    /**
     * One segment split on "|": index 0 is the station name and index 1 is the kind tag that
     * chooses the list.
     */
    String[] tmpData;
    Button btnShow;
    TableLayout tbl;
    String[] arrFromStation;
    String[] arrToStation;
    String[] arrDestination;
    Spinner cmbFromStation;
    Spinner cmbToStation;
    View myView;
    /**
     * Column titles, split on "|". This field and the next two are written on the worker thread
     * and read on the UI thread by the fill methods.
     */
    String[] tableHeader;
    /**
     * One string per report row, with its cells separated by "|".
     */
    String[] tableData;
    /**
     * Totals row: index 0 is the caption cell and index 1 the right-aligned value cell.
     */
    String[] tableSummary;

    /**
     * Account reference from the application object, sent as "accNo" in both service calls.
     */
    String referenceNo = "";
    /**
     * Starts with the placeholder, so the placeholder becomes the first spinner entry. Because the
     * string is never empty, every station is appended after a "|", e.g. "Choose Booking
     * Station|A".
     */
    String FromList = "Choose Booking Station";
    String ToList = "Choose Delivery Station";
    /**
     * Earliest allowed from-date in dd/MM/yyyy, used by isValidDate.
     */
    String backDate = "";
    /**
     * Colour of the previous data row; fillReportData toggles it before each row, so it ends on
     * the last row's colour.
     */
    String bgColor = "#F0C695";

    /**
     * These are static because the static SelectDateFragment has no reference to this fragment.
     * onCreateView reassigns the labels, so picked dates go to the most recently created view. The
     * flag picks which label receives the date.
     */
    static Boolean isFromDate = false;
    static TextView lblFromDate;
    static TextView lblToDate;
    static String currentDate;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.client_delivery_register, container, false);
        lblFromDate = (TextView) myView.findViewById(R.id.client_delivery_from_date);
        lblToDate = (TextView) myView.findViewById(R.id.client_delivery_to_date);
        cmbFromStation = (Spinner) myView.findViewById(R.id.client_delivery_rpt_from_station);
        cmbToStation = (Spinner) myView.findViewById(R.id.client_delivery_rpt_to_station);
        btnShow = (Button) myView.findViewById(R.id.client_delivery_rpt_show);
        tbl = (TableLayout) myView.findViewById(R.id.tblDeliveryRegister);
//        Default range: 1st to 5th of the current month
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so a value of 2 is formatted as "03". The text has to
        // match the dd/MM/yyyy pattern that isValidDate parses.
        lblFromDate.setText("01" + "/" + new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
        lblToDate.setText(new DecimalFormat("00").format(5) + "/" + new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));

        // The cast requires the application object to be an AppCommon; any other class throws
        // ClassCastException here.
        AppCommon tmpobjAppCommon = (AppCommon) getActivity().getApplicationContext();
        referenceNo = tmpobjAppCommon.getGUserRef();
        backDate = tmpobjAppCommon.getGBackDate();

        // The thread posts through this activity; the fragment may leave it (a rotation).
        final Activity activity = getActivity();
        // Indeterminate and not cancelable, so the user cannot dismiss it; it is closed only in
        // the finally block below.
        final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait ... ", "Fetching Branch List...", true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] paramname = {"accNo"};
                    String[] paramValue = {referenceNo};
                    CallSoap objCallSoap = new CallSoap();
                    // The same string is passed as method name and action. The reply is XML text
                    // that is parsed in memory below.
                    String result = objCallSoap.callWebService(paramname, paramValue, "CerterListForClient", "CerterListForClient");
                    BufferedReader br = new BufferedReader(new StringReader(result));
                    InputSource is = new InputSource(br);
                    // XmlParserClient collects the parsed records in its public list, which is
                    // read after parse returns.
                    XmlParserClient parser = new XmlParserClient();
                    /** Get XMLReader Object and Parse Our XML Data **/
                    XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    reader.setContentHandler(parser);
                    reader.parse(is);

                    /** Get Parsed Data Back Into Primary data type **/
                    List<DataModelClient> userData = parser.list;
                    if (userData != null) {
                        for (DataModelClient xmlRowdata : userData) {
                            if (xmlRowdata != null) {
                                data = xmlRowdata.getReportBranchList().split("[~]", -1);
                                // Every "~" segment except the last is read. The split keeps the
                                // trailing empty string, so with "A|FromStn~B|ToStn~" the array is
                                // ["A|FromStn","B|ToStn",""] and both stations are used.
                                for (Integer i = 0; i < data.length - 1; i++) {
                                    tmpData = data[i].split("[|]");
                                    // Any tag other than "FromStn" goes to the delivery list, so
                                    // "B|ToStn" makes ToList "Choose Delivery Station|B". A
                                    // segment without a "|" throws here, and the catch below turns
                                    // that into the connection toast.
                                    if (tmpData[1].equals("FromStn")) {
                                        if (!FromList.equals("")) {
                                            FromList = FromList + "|";
                                        }
                                        FromList = FromList + tmpData[0];
                                    } else {
                                        if (!ToList.equals("")) {
                                            ToList = ToList + "|";
                                        }
                                        ToList = ToList + tmpData[0];
                                    }
                                }
                            }
                        }
                    }

                    // Views may only be touched on the UI thread, so the adapters are built
                    // through the saved activity.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            arrFromStation = FromList.split("[|]");
                            arrToStation = ToList.split("[|]");
                            ArrayAdapter adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, arrFromStation);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            cmbFromStation.setAdapter(adapter);
                            // The placeholder is index 0 of each array, so this selects the first
                            // entry.
                            cmbFromStation.setSelection(adapter.getPosition("Choose Booking Station"));

                            ArrayAdapter adapter1 = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, arrToStation);
                            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            cmbToStation.setAdapter(adapter1);
                            cmbToStation.setSelection(adapter1.getPosition("Choose Delivery Station"));
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Cannot connect to Server.", Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    // Runs on success and failure alike.
                    Loading.dismiss();
                }

            }
        }).start();

        lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before the dialog opens, because populateSetDate reads it
                // to pick the label to update.
                isFromDate = true;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        lblToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromDate = false;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh instance is created only to call isConnected.
                AppCommon obj = new AppCommon();
                if (obj.isConnected(getActivity())) {
                    try {
                        // isValidDate shows its own toast for a bad range and returns false
                        // silently when a date cannot be parsed. In either case no request is
                        // sent.
                        if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {
                            // The thread posts through this activity; the fragment may leave it (a rotation).
                            final Activity activity = getActivity();
                            final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait ...", "Fetching Data ...", true, false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String FromStation = "";
                                        String destination = "";
                                        // A placeholder selection sends an empty station. If the
                                        // spinners never received adapters, getSelectedItem
                                        // returns null. The NullPointerException is caught below
                                        // and shows "Error While Fetching Data...".
                                        if (!cmbFromStation.getSelectedItem().toString().equals("Choose Booking Station")) {
                                            FromStation = cmbFromStation.getSelectedItem().toString();
                                        }
                                        if (!cmbToStation.getSelectedItem().toString().equals("Choose Delivery Station")) {
                                            destination = cmbToStation.getSelectedItem().toString();
                                        }
                                        // Names and values are paired by index, so both arrays
                                        // must keep the same order.
                                        String[] paramName = {"fromDate", "toDate", "fromStation", "toStation", "accNo"};
                                        String[] paramValue = {lblFromDate.getText().toString(), lblToDate.getText().toString(), FromStation, destination, referenceNo};
                                        CallSoap objCallSoap = new CallSoap();
                                        String xmlResult = objCallSoap.callWebService(paramName, paramValue, "DeliveryRegister", "DeliveryRegister");
                                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                                        InputSource is = new InputSource(br);
                                        XmlParserClient parser = new XmlParserClient();
                                        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                                        reader.setContentHandler(parser);
                                        reader.parse(is);
                                        List<DataModelClient> data = parser.list;
                                        // The results are reset before parsing. A reply without
                                        // rows therefore redraws an empty header row, adds no data
                                        // rows and, because the first summary field is empty, no
                                        // footer.
                                        tableHeader = tableData = new String[0];
                                        tableSummary = new String[]{""};
                                        if (data != null) {
                                            // Only the last row's header, data and totals are
                                            // kept. If the list is empty, the three arrays stay
                                            // empty.
                                            for (DataModelClient xmlRowData : data) {
                                                // Header cells are separated by "|", rows by "~",
                                                // and totals by "|".
                                                tableHeader = xmlRowData.getDelRegHeader().split("[|]");
                                                tableData = xmlRowData.getDelRegData().split("[~]");
                                                tableSummary = xmlRowData.getDelRegTotalData().split("[|]");
                                            } //End of parsing loop
                                        }//End of data null checking
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The colour is reset so that each rendering starts
                                                    // alike; the first data row gets "#F0DEC8" because
                                                    // the colour is toggled before use.
                                                    bgColor = "#F0C695";
                                                    // The header must come first because fillTableHeader
                                                    // clears the table; calling it later would wipe the
                                                    // data rows.
                                                    fillTableHeader();
                                                    fillReportData();
                                                    // An empty first summary field means no footer is
                                                    // drawn.
                                                    if (!tableSummary[0].equals("")) {
                                                        fillTableFooter();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } //End of catch
                                            }//End of Run Method
                                        });//End of Run on UI thread
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(activity, "Error While Fetching Data...", Toast.LENGTH_SHORT).show();
                                            } //Create Toast for Error
                                        });//End of Error Toast thread
                                    } finally {
                                        Loading.dismiss();
                                    }
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // With no connection no request is made, and only the string resource is
                    // shown.
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            } //Show button call ends here
        }); //On Click method ends here

        return myView;
    }//On Create view ends here


    /**
     * Returns true only when the from-date is on or after backDate and the to-date is on or after
     * the from-date, so equal dates pass with a difference of 0. All three strings use dd/MM/yyyy.
     * SimpleDateFormat is lenient by default, so an out-of-range day rolls into the next month
     * instead of failing. Any parse failure prints the stack trace and returns false with no
     * toast.
     */
    public Boolean isValidDate(String paramFromDate, String paramToDate) {
        Boolean b = false;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date bckDate = dateFormat.parse(backDate);
            Date fromDate = dateFormat.parse(paramFromDate);
            Date toDate = dateFormat.parse(paramToDate);
            // 1000*60*60*24 is 86,400,000 ms per day and fits in an int. The division truncates
            // toward zero, so only whole-day differences count.
            int backDays = (int) ((fromDate.getTime() - bckDate.getTime()) / (1000 * 60 * 60 * 24));
            if (backDays < 0) {
                Toast.makeText(getActivity(), getResources().getString(R.string.monthsError), Toast.LENGTH_SHORT).show();
                b = false;
            } else {
                int diffInDays = (int) ((toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));
                if (diffInDays < 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                    b = false;
                } else {
                    b = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }//End of is valid date method

    /**
     * Clears the table, then adds one orange row with a bold, white, centred cell per header
     * title. An empty header array yields an empty row. Exceptions are printed and swallowed.
     */
    public void fillTableHeader() {
        TableRow tr;
        TextView lblHeader;
        try {
            // Clearing first makes each Show replace the previous report instead of appending to
            // it.
            tbl.removeAllViews();
            tr = new TableRow(getActivity());
            tr.setBackgroundColor(Color.parseColor("#ed8e1d"));
            int headerLength = tableHeader.length;
            for (int i = 0; i < headerLength; i++) {
                lblHeader = new TextView(getActivity());
                lblHeader.setText(tableHeader[i]);
                lblHeader.setTextColor(Color.parseColor("#ffffff"));
                lblHeader.setBackground(getActivity().getResources().getDrawable(R.drawable.cellline));
                lblHeader.setTypeface(null, Typeface.BOLD);
                lblHeader.setGravity(Gravity.CENTER);
                lblHeader.setPadding(5, 0, 15, 0);
                tr.addView(lblHeader);
            }
            tbl.addView(tr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//End of method

    /**
     * Adds one row per tableData entry with alternating backgrounds. Starting from "#F0C695", the
     * rows go "#F0DEC8", "#F0C695", "#F0DEC8" and so on. split without a limit drops trailing
     * empty strings, so a trailing "~" adds no row.
     */
    public void fillReportData() {
        int rowLength;
        TableRow tr;
        String[] tmpData;
        try {
            rowLength = tableData.length;
            for (int i = 0; i < rowLength; i++) {
                if (bgColor.equals("#F0C695")) {
                    bgColor = "#F0DEC8";
                } else {
                    bgColor = "#F0C695";
                }
                // Each entry must hold at least seven "|" cells. A shorter one throws; the rows
                // already added stay, and the remaining rows are skipped by the catch.
                tmpData = tableData[i].split("[|]");
                tr = new TableRow(getActivity());
                tr.setBackgroundColor(Color.parseColor(bgColor));
                tr.addView(addLabel(tmpData[0], ""));
                tr.addView(addLabel(tmpData[1], ""));
                tr.addView(addLabel(tmpData[2], ""));
                tr.addView(addLabel(tmpData[3], ""));
                tr.addView(addLabel(tmpData[4], ""));
                tr.addView(addLabel(tmpData[5], ""));
                // Only the seventh cell is right-aligned, which lines it up under the footer's
                // right-aligned value cell.
                tr.addView(addLabel(tmpData[6], "right"));
                tbl.addView(tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//End of report table method

    /**
     * Builds a single orange totals row with two cells. The first spans six columns and the second
     * fills the seventh, matching the seven-cell data rows. tableSummary needs at least two
     * entries. With one, index 1 throws and the row is never added, because addView comes after
     * the loop.
     */
    public void fillTableFooter() {
        TableRow tr;
        TextView lblFooter;
        try {
            tr = new TableRow(getActivity());
            for (int i = 0; i < 2; i++) {

                if (i == 0) {
                    TableRow.LayoutParams columnParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    columnParams.span = 6;
                    lblFooter = new TextView(getActivity());
                    lblFooter.setText(tableSummary[i]);
                    // Setting the background once, in the first pass, colours the whole row.
                    tr.setBackgroundColor(Color.parseColor("#ed8e1d"));
                    lblFooter.setTypeface(null, Typeface.BOLD);
                    lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                    lblFooter.setPadding(5, 0, 15, 0);
                    lblFooter.setBackground(getActivity().getResources().getDrawable(R.drawable.cellline));
                    tr.addView(lblFooter, columnParams);
                } else {
                    lblFooter = new TextView(getActivity());
                    lblFooter.setText(String.valueOf(i));
                    lblFooter.setText(tableSummary[i]);
                    lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                    lblFooter.setTypeface(null, Typeface.BOLD);
                    lblFooter.setPadding(5, 0, 15, 0);
                    lblFooter.setBackground(getActivity().getResources().getDrawable(R.drawable.cellline));
                    lblFooter.setGravity(Gravity.RIGHT);
                    tr.addView(lblFooter);
                }//End of else condition
            }//End of for loop
            tbl.addView(tr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//End Of table footer


    /**
     * "right" and "center" set the gravity; any other value, such as "", keeps the TextView
     * default. The background and padding match the header cells.
     */
    public TextView addLabel(String strValue, String align) {
        TextView label = new TextView(getActivity());
        label.setText(strValue);
        if (align.equals("right")) {
            label.setGravity(Gravity.RIGHT);
        }
        if (align.equals("center")) {
            label.setGravity(Gravity.CENTER);
        }
        label.setBackground(getActivity().getResources().getDrawable(R.drawable.cellline));
        label.setPadding(5, 0, 15, 0);
        return label;
    }

    /**
     * Static nested dialog that the system can recreate on its own. It reaches the outer fragment
     * only through the static labels and flag.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            // The picker always opens at today's date, not at the date already shown in the label.
            return new DatePickerDialog(getActivity(), this, yy, mm, dd);
        }

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }

        public void populateSetDate(int year, int month, int day) {
            // DatePicker months are zero-based, so day 7, month 0 gives "07/01/" followed by the
            // year, the format that isValidDate expects.
            currentDate = new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format(month + 1) + "/" + year;
            if (isFromDate) {
                lblFromDate.setText(currentDate);
            } else {
                lblToDate.setText(currentDate);
            }
        }
    }
}
