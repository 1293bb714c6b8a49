/*
 * Shows a delivery-stock report for the logged-in client account as a table built at run time.
 * When the view is created, a background thread asks the web service for the client's station
 * list, keeps the entries tagged FromStn and loads them into a spinner behind a placeholder entry.
 * The Show button starts a second thread that requests the stock for the chosen station and stores
 * the parsed header, rows and totals in fields. It then posts back to the UI thread, which calls
 * fillTableHeader, fillReportData and, when totals exist, fillTableFooter in that order. Header
 * filling clears the table first, so only the latest request's result stays on screen.
 */
package com.elvanix.rkgroup;

import android.app.Activity;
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
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ClientDeliveryStock extends Fragment {

    View myView;
    /**
     * Account reference read from the application object in onCreateView and sent as accNo in both
     * web-service calls; empty until then.
     */
    String referenceNo = "";
    /**
     * Pipe-separated spinner entries. It starts with the placeholder, so the placeholder is always
     * the first entry, and the loader thread appends station names after it.
     */
    String FromList = "Choose From Station";
    Spinner cmbFromStn;
    Button btnShow;
    String[] data;
    String[] arrFromStation;
    String[] tmpData;
    /**
     * Report pieces written by the Show thread and read by the fill methods on the UI thread:
     * header cells split on '|', data rows split on '~', and totals split on '|'.
     */
    String[] tableHeader;
    String[] tableData;
    String[] tableSummary;
    /**
     * Colour of the last data row drawn; fillReportData flips it before each row, and the Show
     * handler resets it before each redraw so the striping starts the same way every time.
     */
    String bgColor = "#F0C695";

    /**
     * Builds the view, starts the station-list load at once and wires the Show button. The view is
     * returned before the load finishes, so the spinner stays empty until the posted UI runnable
     * sets its adapter.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myView = inflater.inflate(R.layout.client_delivery_stock, container, false);

        cmbFromStn = (Spinner) myView.findViewById(R.id.client_delivery_stock_month);
        btnShow = (Button) myView.findViewById(R.id.client_delivery_stock_rpt_show);

        // The application object holds the logged-in session; its user reference decides whose
        // stations and stock are fetched.
        AppCommon tmpobjAppCommon = (AppCommon) getActivity().getApplicationContext();
        referenceNo = tmpobjAppCommon.getGUserRef();
        // The thread posts through this activity; the fragment may leave it (a rotation).
        final Activity activity = getActivity();
        // Loading Branch List
        final ProgressDialog Loading = ProgressDialog.show(activity,"Please Wait ... ","Fetching Branch List...", true,false);

        // Creating new thread to fetch the branch list
        Thread LoaderThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // A single parameter, accNo, is sent to the CerterListForClient operation.
                    String paramname[] = new String[1];
                    String paramValue[] = new String[1];
                    paramname[0] = "accNo";
                    paramValue[0] = referenceNo;
                    CallSoap objCallSoap = new CallSoap();
                    String result = objCallSoap.callWebService(paramname, paramValue, "CerterListForClient", "CerterListForClient");
                    BufferedReader br = new BufferedReader(new StringReader(result));
                    InputSource is = new InputSource(br);
                    XmlParserClient parser = new XmlParserClient();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader reader = sp.getXMLReader();
                    reader.setContentHandler(parser);
                    // SAX parsing fills parser.list through the XmlParserClient handler; any
                    // network or parse failure jumps to the catch below and shows the connection
                    // toast.
                    reader.parse(is);
                    List<DataModelClient> userData = parser.list;
                    if(userData != null)
                    {
                        for(DataModelClient xmlRowdata : userData)
                        {
                            if(xmlRowdata != null)
                            {
                                //Getting Branch List
                                data = xmlRowdata.getReportBranchList().split("[~]", -1);

                                // List of From Stations
                                for(Integer i = 0; i < data.length-1; i++)
                                {
                                    // Each token is name|tag. The -1 limit keeps a trailing empty
                                    // token and the loop stops at length-1, so the last token is
                                    // never split. Example: "A|FromStn~B|ToStn~C|FromStn~" gives
                                    // four tokens, the first three are checked, and FromList
                                    // becomes "Choose From Station|A|C". A token without '|' makes
                                    // tmpData[1] throw, ending the load in the catch.
                                    tmpData = data[i].split("[|]");
                                    if(tmpData[1].equals("FromStn"))
                                    {
                                        // FromList is never empty here because it starts with the
                                        // placeholder, so a separator goes before every appended
                                        // name.
                                        if(!FromList.equals("")) FromList = FromList + "|";
                                        FromList = FromList + tmpData[0];
                                    }
                                }
                            }
                        }
                    }
                    // Adapter work has to run on the UI thread. Splitting FromList on '|' gives
                    // the placeholder followed by each FromStn name, and selecting the placeholder
                    // leaves no station chosen at first.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            arrFromStation  = FromList.split("[|]");
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,arrFromStation);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            cmbFromStn.setAdapter(adapter);
                            cmbFromStn.setSelection(adapter.getPosition("Choose From Station"));
                        }
                    });

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(activity, "Cannot connect to Server.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                finally
                {
                    // Closes the dialog whether the load succeeded or threw.
                    Loading.dismiss();
                }
            }
        });

        // starting thread to fetch data
        LoaderThread.start();

        // Show Button Click
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before any request; without a connection only the
                // nwErrorName toast appears.
                AppCommon obj = new AppCommon();
                if (obj.isConnected(getActivity())) {
                    try
                    {
                        // The thread posts through this activity; the fragment may leave it (a rotation).
                        final Activity activity = getActivity();
                        final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait ...", "Fetching Data ...", true, false);

                        // Creating new thread to fetch the delivery stock
                        Thread LoaderThread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    String fromStation = "";

                                    // The placeholder maps to an empty fromStation in the request.
                                    // If the spinner has no adapter yet, getSelectedItem returns
                                    // null and the resulting exception is reported by the catch
                                    // below as a fetch error.
                                    if (!cmbFromStn.getSelectedItem().toString().equals("Choose From Station")) {
                                        fromStation = cmbFromStn.getSelectedItem().toString();
                                    }
                                    String paramName[] = new String[2];
                                    String paramValue[] = new String[2];
                                    paramName[0] = "fromStation";
                                    paramValue[0] = fromStation;
                                    paramName[1] = "accNo";
                                    paramValue[1] = referenceNo;

                                    CallSoap objCallSoap = new CallSoap();
                                    // DeliveryStock takes fromStation and accNo and returns XML
                                    // that is parsed the same way as the station list.
                                    String xmlResult = objCallSoap.callWebService(paramName, paramValue, "DeliveryStock", "DeliveryStock");
                                    BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                                    InputSource is = new InputSource(br);
                                    XmlParserClient parser = new XmlParserClient();
                                    SAXParserFactory spf = SAXParserFactory.newInstance();
                                    SAXParser sp = spf.newSAXParser();
                                    XMLReader reader = sp.getXMLReader();
                                    reader.setContentHandler(parser);
                                    reader.parse(is);
                                    List<DataModelClient> data = parser.list;
                                    // Defaults for an empty result: no header cells, no rows, and
                                    // a one-element summary of "" so the footer check on the UI
                                    // thread skips the footer instead of indexing an empty array.
                                    tableHeader = tableData = new String[0];
                                    tableSummary = new String[]{""};
                                    if (data != null) {
                                        // Each record overwrites all three arrays, so with several
                                        // records only the last one is drawn. Rows are split on
                                        // '~' without a limit, so trailing empty rows are dropped;
                                        // "r1~r2~" gives two rows.
                                        for (DataModelClient xmlRowData : data) {

                                            tableHeader = xmlRowData.getDeliveryStockHeader().split("[|]");
                                            tableData = xmlRowData.getDeliveryStockData().split("[~]");
                                            tableSummary = xmlRowData.getDelvieryStockTotal().split("[|]");
                                        }
                                    }

                                    //UI Task
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clearing Previous Records
                                            {
                                                // Order matters: fillTableHeader clears the table
                                                // before rows and footer are appended. Resetting
                                                // bgColor here makes the first data row #F0DEC8 on
                                                // every redraw.
                                                bgColor = "#F0C695";
                                                fillTableHeader(R.id.tblDeliveryStock);   //Calling Function to fill table header

                                                fillReportData(R.id.tblDeliveryStock);    // Table Data

                                                // Checking Delivery Stock Summary
                                                if (!tableSummary[0].equals("")) {
                                                    fillTableFooter(R.id.tblDeliveryStock);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();

                                    // Failures in reading the spinner, the request or the parse
                                    // all end here; the finally block still closes the dialog.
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
                        });
                        // starting thread to fetch data
                        LoaderThread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return myView;
    }

    /**
     * Clears every view from the table, then adds one bold, white, centred cell per header field
     * on an orange row. It must run before fillReportData and fillTableFooter, which only append.
     * Exceptions are printed and swallowed.
     */
    public void fillTableHeader(int tableId)
    {
        try
        {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            tbl.removeAllViews();
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(Color.parseColor("#ed8e1d"));
            int headerLength = tableHeader.length;
            for(int i = 0; i < headerLength; i++)
            {
                TextView lblHeader = new TextView(getActivity());
                lblHeader.setText(tableHeader[i]);
                lblHeader.setTextColor(Color.parseColor("#ffffff"));
                lblHeader.setBackground(getActivity().getResources().getDrawable(R.drawable.cellline));
                lblHeader.setTypeface(null, Typeface.BOLD);
                lblHeader.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                lblHeader.setPadding(5,0,15,0);
                tr.addView(lblHeader);
            }
            tbl.addView(tr);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Appends one row per element of tableData, each split on '|' into nine cells: column 1 is
     * centred, columns 7 and 8 are right-aligned. A row with fewer than nine fields throws
     * ArrayIndexOutOfBoundsException, which the catch swallows, so rows already added stay and the
     * rest are dropped.
     */
    public void fillReportData(int tableId)
    {
        try
        {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            int rowLength = tableData.length;
            String[] tmpData;
            // Flipping before each row alternates the stripes: with bgColor reset to #F0C695, rows
            // 1, 2 and 3 get #F0DEC8, #F0C695 and #F0DEC8.
            for(int i = 0; i < rowLength;i++)
            {
                // Dynamic Table Row background change
                if(bgColor.equals("#F0C695"))
                    bgColor = "#F0DEC8";
                else
                    bgColor = "#F0C695";

                tmpData = tableData[i].split("[|]");
                TableRow tr = new TableRow(getActivity());
                tr.setBackgroundColor(Color.parseColor(bgColor));
                tr.addView(addLabel(tmpData[0], ""));
                tr.addView(addLabel(tmpData[1], "center"));
                tr.addView(addLabel(tmpData[2], ""));
                tr.addView(addLabel(tmpData[3], ""));
                tr.addView(addLabel(tmpData[4], ""));
                tr.addView(addLabel(tmpData[5], ""));
                tr.addView(addLabel(tmpData[6], ""));
                tr.addView(addLabel(tmpData[7], "right"));
                tr.addView(addLabel(tmpData[8], "right"));
                tbl.addView(tr);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one totals row: tableSummary[0] in a cell spanning eight columns, then tableSummary[1]
     * right-aligned in the ninth, under the last data column. A summary with fewer than two fields
     * throws before the row is added, so no footer appears.
     */
    public void fillTableFooter(int tableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            TableRow tr = new TableRow(getActivity());
            TextView lblFooter;
            for (int i = 0; i < 2; i++) {
                if (i == 0) {

                    // span = 8 makes the label cover columns 0 to 7 of the nine-column table.
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    params.span = 8;
                    lblFooter = new TextView(getActivity());
                    lblFooter.setText(tableSummary[i]);
                    tr.setBackgroundColor(Color.parseColor("#ed8e1d"));
                    lblFooter.setTypeface(null, Typeface.BOLD);
                    lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                    lblFooter.setPadding(5, 0, 15, 0);
                    tr.addView(lblFooter, params);
                } else {
                    lblFooter = new TextView(getActivity());
                    lblFooter.setText(String.valueOf(i));
                    lblFooter.setText(tableSummary[i]);
                    lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                    lblFooter.setTypeface(null, Typeface.BOLD);
                    lblFooter.setPadding(5, 0, 15, 0);
                    lblFooter.setGravity(Gravity.RIGHT);
                    tr.addView(lblFooter);
                }
            }
            tbl.addView(tr);
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Builds one data cell: "right" right-aligns it, "center" centres it both ways, and any other
     * value keeps default gravity. align must not be null, since equals is called on it.
     */
    public TextView addLabel(String strValue,String align)
    {
        TextView label = new TextView(getActivity());
        label.setText(strValue);
        if(align.equals("right")) label.setGravity(Gravity.RIGHT);
        if(align.equals("center")) label.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        label.setBackground(getActivity().getResources().getDrawable(R.drawable.cellline));
        label.setPadding(5, 0, 15, 0);
        return label;
    }
}
