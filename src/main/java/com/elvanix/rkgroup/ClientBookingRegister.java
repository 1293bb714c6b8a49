/*
 * Shows a client's booking register as a table, filtered by date range and by booking and
 * destination station. onCreateView sets default dates and reads the user reference and back date
 * from the application object. It then loads station names over SOAP on a worker thread and fills
 * the two spinners on the UI thread. The date labels open SelectDateFragment, which reaches back
 * only through the static label fields and the isFromDate flag. The Show button checks the dates
 * with isValidDate, fetches the report and parses its XML into header, row and summary arrays. It
 * then rebuilds the table in order: fillTableHeader, fillReportData and, when there are totals,
 * fillTableFooter.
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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ClientBookingRegister extends Fragment{

    /**
     * Static so the static nested SelectDateFragment can write the picked date into them; each
     * call to onCreateView points them at the newest view's labels.
     */
    static TextView lblFromDate;
    static TextView lblToDate;
    Spinner cmbFromStation;
    Spinner cmbToStation;
    Button btnShow;
    View myView;

    TableLayout tbl;
    /**
     * Report rows as delivered, one '~'-separated piece per row; fillReportData splits each piece
     * again on '|' into cells.
     */
    String[] tableData;
    String[] tableHeader;
    /**
     * Footer cells; fillTableFooter reads the first two, with the first spanning six columns.
     */
    String[] tableSummary;
    String referenceNo="";
    /**
     * Both lists begin with the prompt text, and station names are appended after a '|', so
     * splitting gives the prompt as the first spinner entry, e.g. "Choose Booking Station|A|B".
     */
    String FromList = "Choose Booking Station";
    String ToList = "Choose Destination Station";
    String[] data;
    String[] tmpData;
    /**
     * Set by whichever date label was tapped and read by populateSetDate to choose the label to
     * update.
     */
    static Boolean isFromDate = false;
    static String currentDate;
    String[] arrFromStation;
    String[] arrToStation;
    /**
     * Earliest allowed From date, in dd/MM/yyyy, taken from the application object and checked in
     * isValidDate.
     */
    String backDate = "";
    /**
     * Colour of the last data row drawn; fillReportData toggles it before each row to stripe the
     * table.
     */
    String bgColor = "#F0C695";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.client_booking_register, container, false);

        lblFromDate = (TextView)myView.findViewById(R.id.client_booking_from_date);
        lblToDate = (TextView)myView.findViewById(R.id.client_booking_to_date);
        cmbFromStation = (Spinner)myView.findViewById(R.id.client_booking_rpt_FromStation);
        cmbToStation = (Spinner)myView.findViewById(R.id.client_booking_rpt_ToStation);
        btnShow = (Button)myView.findViewById(R.id.client_booking_rpt_show);
        tbl = (TableLayout)myView.findViewById(R.id.tblBookRegister);

        //Default range: 1st to 5th of the current month
        final Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; DecimalFormat("00") pads it, so month index
        // 2 becomes "03".
        lblFromDate.setText("01/" + (new DecimalFormat("00").format(c.get(Calendar.MONTH) +1)) + "/" + c.get(Calendar.YEAR));
        lblToDate.setText((new DecimalFormat("00").format(5)) + "/" + (new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1)) + "/" + c.get(Calendar.YEAR));


        // The cast requires the application context to be an AppCommon instance; otherwise it
        // throws here.
        AppCommon tmpobjAppCommon = (AppCommon)getActivity().getApplicationContext();
        referenceNo = tmpobjAppCommon.getGUserRef();
        backDate = tmpobjAppCommon.getGBackDate();

        // The thread posts through this activity; the fragment may leave it (a rotation).
        final Activity activity = getActivity();
        // Indeterminate and not cancelable, so the user waits until the worker thread dismisses it
        // in its finally block.
        final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait ... ", "Fetching Branch List...", true, false);


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] paramname = {"accNo"};
                    String[] paramValue = {referenceNo};
                    //call web service
                    CallSoap objCallSoap = new CallSoap();
                    // Only the account number is sent; the reply is an XML string that is parsed
                    // below.
                    String result = objCallSoap.callWebService(paramname, paramValue, "CerterListForClient", "CerterListForClient");

                    BufferedReader sbr = new BufferedReader(new StringReader(result));
                    InputSource is = new InputSource(sbr);

                    XmlParserClient xmlParserObject = new XmlParserClient();
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser parser = factory.newSAXParser();
                    XMLReader xr = parser.getXMLReader();
                    xr.setContentHandler(xmlParserObject);
                    xr.parse(is);


                    List<DataModelClient> userData = xmlParserObject.list;
                    if (userData != null) {
                        for (DataModelClient xmlRowdata : userData) {
                            if (xmlRowdata != null) {
                                // The -1 limit keeps trailing empty pieces, and the loop stops at
                                // length - 1, so the piece after the last '~' is skipped:
                                // "X|FromStn~Y|ToStn~" gives three pieces, and only the first two
                                // are read.
                                data = xmlRowdata.getReportBranchList().split("[~]", -1);

                                for (Integer i = 0; i < data.length - 1; i++) {
                                    // Field 0 is the station name and field 1 its kind; any kind
                                    // other than "FromStn" is treated as a destination.
                                    tmpData = data[i].split("[|]");
                                    if(tmpData[1].equals("FromStn"))
                                    {
                                        // The list starts with the prompt text and only grows, so
                                        // a separator is added before every name.
                                        if(!FromList.equals(""))
                                            FromList = FromList +"|";

                                        FromList = FromList+ tmpData[0];
                                    }
                                    else
                                    {
                                        if(!ToList.equals(""))
                                            ToList = ToList +"|";

                                        ToList = ToList + tmpData[0];

                                    }
                                }

                            }
                        }
                    }

                    // The fragment may have left its activity (a rotation) before the call
                    // returns, so the reply is posted through the activity it started in.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Splitting on '|' turns the built strings back into spinner entries,
                            // with the prompt first.
                            arrFromStation = FromList.split("[|]");
                            arrToStation = ToList.split("[|]");

                            ArrayAdapter<String> aa = new  ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, arrFromStation);
                            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            cmbFromStation.setAdapter(aa);
                            // Selects the prompt entry, so no station filter is applied until the
                            // user picks one.
                            cmbFromStation.setSelection(aa.getPosition("Choose Booking Station"));

                            ArrayAdapter<String> aa2 = new  ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, arrToStation);
                            aa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            cmbToStation.setAdapter(aa2);
                            cmbToStation.setSelection(aa2.getPosition("Choose Destination Station"));
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, "Cannot connect to Server.", Toast.LENGTH_LONG).show();
                        }
                    });
                }finally {
                    // Runs on both the success path and the error path, so the dialog closes even
                    // when the call or the parse throws.
                    Loading.dismiss();
                }
            }

        }).start();


        lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records which label the dialog must fill before it is shown.
                isFromDate = true;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        lblToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFromDate = false;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppCommon obj = new AppCommon();
                if(obj.isConnected(getActivity())) {
                    try {
                        // isValidDate shows its own toast when it rejects the range, so nothing
                        // more is done here in that case.
                        if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {
                            // The thread posts through this activity; the fragment may leave it (a rotation).
                            final Activity activity = getActivity();
                            final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait ...", "Fetching Data ...", true, false);

                            new Thread(new Runnable() {
                                public void run() {
                                    try {

                                        String FromStation = "";
                                        String destination = "";
                                        // Choosing the prompt entry means no filter, and it is
                                        // sent as an empty string; both spinners are read from
                                        // this worker thread.
                                        if (!cmbFromStation.getSelectedItem().toString().equals("Choose Booking Station"))
                                            FromStation = cmbFromStation.getSelectedItem().toString();

                                        if (!cmbToStation.getSelectedItem().toString().equals("Choose Destination Station"))
                                            destination = cmbToStation.getSelectedItem().toString();


                                        // Names and values are matched by position, so the two
                                        // arrays must stay in the same order.
                                        String[] paramName = {"fromDate", "toDate", "fromStation", "destination", "accNo"};
                                        String[] paramValue = {lblFromDate.getText().toString(), lblToDate.getText().toString(), FromStation, destination, referenceNo};
                                        CallSoap objCallSoap = new CallSoap();
                                        String xmlResult = objCallSoap.callWebService(paramName, paramValue, "BookingRegister", "BookingRegister");

                                        BufferedReader sbr = new BufferedReader(new StringReader(xmlResult));
                                        InputSource is = new InputSource(sbr);

                                        XmlParserClient xmlParserObject = new XmlParserClient();

                                        SAXParserFactory factory = SAXParserFactory.newInstance();
                                        SAXParser parser = factory.newSAXParser();
                                        XMLReader xr = parser.getXMLReader();
                                        xr.setContentHandler(xmlParserObject);
                                        xr.parse(is);


                                        List<DataModelClient> data = xmlParserObject.list;
                                        // Reset first, so a null list gives a header-only table,
                                        // and the {""} summary makes the UI step skip the footer.
                                        tableHeader = tableData = new String[0];
                                        tableSummary = new String[]{""};
                                        if (data != null) {

                                            // Each element overwrites all three arrays, so only
                                            // the last element's values are shown.
                                            for (DataModelClient xmlRowData : data) {
                                                tableHeader = xmlRowData.getBookRegHeader().split("[|]");
                                                tableData = xmlRowData.getBookRegData().split("[~]");
                                                tableSummary = xmlRowData.getBookRegTotalData().split("[|]");
                                            }
                                        }

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Reset so that, after the toggle in fillReportData,
                                                    // the first data row is always "#F0DEC8" and rows
                                                    // alternate from there.
                                                    bgColor = "#F0C695";
                                                    fillTableHeader();
                                                    fillReportData();
                                                    // An empty first summary cell means there is no
                                                    // totals row, as when no row was parsed at all.
                                                    if(!tableSummary[0].equals(""))
                                                        fillTableFooter();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(activity, "Error While Fetching Data...", Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    } finally {
                                        Loading.dismiss();
                                    }
                                }
                            }).start();//Run Thread End
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return  myView;
    }

    /**
     * Parses the back date and both arguments as dd/MM/yyyy. It returns false with a toast when
     * From is before the back date or To is before From, and true otherwise. Text that cannot be
     * parsed is caught and returns false with no toast.
     */
    public Boolean isValidDate(String paramFromDate,String paramToDate) {
        Boolean retResult = false;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date bckDate = dateFormat.parse(backDate);
            Date fromDate = dateFormat.parse(paramFromDate);
            Date toDate = dateFormat.parse(paramToDate);

            //From date must not be earlier than the allowed back date

            long backDays = (fromDate.getTime() - bckDate.getTime())/(24*60*60*1000);
            if ((int) backDays < 0 ){
                Toast.makeText(getActivity(), getResources().getString(R.string.monthsError), Toast.LENGTH_SHORT).show();
                retResult=false;
            }

            else {
                //To date must not be earlier than From date
                long diff = toDate.getTime() - fromDate.getTime();
                // An equal From and To give 0 days and pass, so a single-day range is allowed.
                int numOfDays = (int) (diff / (1000 * 60 * 60 * 24));
                if (numOfDays < 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                    retResult = false;
                } else
                    retResult = true;
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return retResult;
    }

    public void fillTableHeader()
    {
        try{
            // Clears the previous report, so the header must be drawn before fillReportData and
            // fillTableFooter add their rows beneath it.
            tbl.removeAllViews();
            TableRow tr= new TableRow(getActivity());
            tr.setBackgroundColor(Color.parseColor("#ed8e1d"));

            // Adds one bold, white, centred cell per header entry; an empty header array still
            // adds an empty coloured row.
            for(int i=0 ;i <tableHeader.length;i++) {
                TextView lblHeader = new TextView(getActivity());
                lblHeader.setText(tableHeader[i]);
                lblHeader.setBackground(getActivity().getResources().getDrawable(R.drawable.cellline));
                lblHeader.setTextColor(Color.parseColor("#ffffff"));
                lblHeader.setTypeface(null, Typeface.BOLD);
                lblHeader.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                lblHeader.setPadding(5, 0, 15, 0);

                tr.addView(lblHeader);
            }
            tbl.addView(tr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void fillReportData()
    {
        try {
            // The colour toggles before each row: starting from "#F0C695", row one gets "#F0DEC8",
            // row two "#F0C695", and so on.
            for (int i = 0; i < tableData.length; i++) {
                if (bgColor.equals("#F0C695"))
                    bgColor = "#F0DEC8";
                else
                    bgColor = "#F0C695";

                // Each row must hold at least seven '|' fields; a shorter row throws, which is
                // caught below, stops the remaining rows and keeps those already added.
                String tmpData[] = tableData[i].split("[|]");

                TableRow tr = new TableRow(getActivity());
                tr.setBackgroundColor(Color.parseColor(bgColor));

                tr.addView(addLabel(tmpData[0], ""));
                tr.addView(addLabel(tmpData[1], ""));
                tr.addView(addLabel(tmpData[2], ""));
                tr.addView(addLabel(tmpData[3], ""));
                tr.addView(addLabel(tmpData[4],""));
                tr.addView(addLabel(tmpData[5], ""));
                // Only the seventh cell is right-aligned; any fields beyond the seventh are
                // ignored.
                tr.addView(addLabel(tmpData[6],"right"));

                tbl.addView(tr);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void fillTableFooter()
    {
        try {
            TableRow tr = new TableRow(getActivity());
            // Builds exactly two cells: a label spanning six columns, then a right-aligned value
            // under the seventh column. A summary with fewer than two entries throws before the
            // row is added to the table.
            for (int i = 0; i < 2; i++) {
                if (i == 0) {
                    // The span of 6 lines the second cell up under the seventh data column.
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    params.span = 6;

                    TextView lblFooter = new TextView(getActivity());
                    lblFooter.setText(tableSummary[i]);
                    tr.setBackgroundColor(Color.parseColor("#ed8e1d"));
                    lblFooter.setTypeface(null, Typeface.BOLD);
                    lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                    lblFooter.setPadding(5, 0, 15, 0);
                    lblFooter.setBackground(getActivity().getResources().getDrawable(R.drawable.cellline));

                    tr.addView(lblFooter,params);
                } else {
                    TextView lblFooter = new TextView(getActivity());
                    lblFooter.setText(String.valueOf(i));
                    lblFooter.setText(tableSummary[i]);
                    lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                    lblFooter.setTypeface(null, Typeface.BOLD);
                    lblFooter.setPadding(5, 0, 15, 0);
                    lblFooter.setBackground(getActivity().getResources().getDrawable(R.drawable.cellline));
                    lblFooter.setGravity(Gravity.RIGHT);
                    tr.addView(lblFooter);
                }
            }

            tbl.addView(tr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds one table cell; "right" or "center" sets its gravity, and any other value keeps the
     * default.
     */
    public TextView addLabel(String strValue,String align) {
        TextView label = new TextView(getActivity());
        label.setText(strValue);
        label.setBackground(getActivity().getResources().getDrawable(R.drawable.cellline));
        if(align.equals("right"))
            label.setGravity(Gravity.RIGHT);
        if(align.equals("center"))
            label.setGravity(Gravity.CENTER);

        label.setPadding(5, 0, 15, 0);
        return label;
    }

    /**
     * Static, so it holds no reference to the report fragment; it reaches it only through the
     * static labels and the isFromDate flag.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker always opens on today's date, not on the date already in the label.
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog ret = new DatePickerDialog(getActivity(), this, yy, mm, dd);
            return ret;
        }

        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }

        public void populateSetDate(int year, int month, int day) {
            // DatePicker months are zero-based, hence the +1; both parts are padded to two digits,
            // so day 7 of month index 0 gives "07/01/" and then the year, the dd/MM/yyyy form that
            // isValidDate parses.
            currentDate = (new DecimalFormat("00").format(day)) + "/" + (new DecimalFormat("00").format(month +1)) + "/" + year;

            if(isFromDate)
                lblFromDate.setText(currentDate);
            else
                lblToDate.setText(currentDate);
        }
    }
}
