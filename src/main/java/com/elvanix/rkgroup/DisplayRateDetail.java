/*
 * Fetches rate details for the query passed in the fragment arguments and shows them as stacked
 * two-column tables. onCreateView starts a worker thread that sends the seven argument values to
 * the GetRateDetail SOAP method, parses the XML reply with XmlParserHome and splits its fields
 * into arrHeader, arrData and status. The worker thread writes these fields, and only the runnable
 * it then posts to the UI thread reads them. That runnable shows the status and, when there is
 * data, calls fillTableData to build the tables.
 */
package com.elvanix.rkgroup;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class DisplayRateDetail extends Fragment {
    View myView;
    TextView lblStatus;
    /**
     * arrHeader holds one title per table row, split on '|'. arrData holds one entry per record,
     * split on '~', and each entry is itself a '|'-separated list of values that line up with
     * arrHeader.
     */
    String[] arrData,arrHeader;
    /**
     * Holds the message text from the reply, shown in lblStatus; it stays null when the reply has
     * no rows.
     */
    String status;

    public DisplayRateDetail(){}

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.display_rate_detail, container, false);
        lblStatus=(TextView) myView.findViewById(R.id.lblRateDetailStatus);

        // Without arguments no request is made and the empty inflated layout is returned.
        Bundle args=getArguments();
        if( args != null ){
            final String loadtype = args.getString("loadType");
            final String fromStn = args.getString("fromStn");
            final String toStn = args.getString("toStn");
            final String serviceType = args.getString("serviceType");
            final String truckType = args.getString("trucktype");
            final String wght = args.getString("weight");
            final String goodsType = args.getString("goods");
            // The thread works with this activity, as the fragment may have left it (a rotation)
            // by the time the reply comes.
            final Activity activity = getActivity();
            // The dialog is indeterminate and the user cannot cancel it; the finally block below
            // dismisses it whether the request succeeds or fails.
            final ProgressDialog Loading = ProgressDialog.show(activity,"Please Wait ... ","Fetching Branch List...",true, false);
            Thread UpdateThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Names and values are paired by index, so both arrays must keep the same
                        // order.
                        String[] paramname = {"paramLoadType","paramFromStn", "paramToStn", "paramServiceType", "paramTruckType","paramWeight", "paramGoodsType"};
                        String[] paramValue = {loadtype,fromStn,toStn,serviceType,truckType,wght,goodsType};
                        String result = new CallSoap().callWebService(paramname,paramValue,"GetRateDetail","GetRateDetail");
                        BufferedReader br = new BufferedReader(new StringReader(result));
                        InputSource is = new InputSource(br);
                        XmlParserHome parser = new XmlParserHome();
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        reader.setContentHandler(parser);
                        reader.parse(is);
                        List<DataModelHome> userData = parser.list;
                        if (userData != null) {
                            // Each non-null row overwrites the three fields, so with several rows
                            // only the last one is shown.
                            for (DataModelHome xmlRowdata : userData) {
                                if (xmlRowdata != null) {
                                    // The brackets make '|' a literal character in the regex, and
                                    // the default split drops trailing empty strings, so
                                    // "From|To|" gives two headers.
                                    arrHeader = xmlRowdata.getRateDetailHeader().split("[|]");
                                    arrData = xmlRowdata.getRateDetailData().split("[~]");
                                    status = xmlRowdata.getRateDetailMsg();
                                }
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) myView.findViewById(R.id.layoutDispRateData);
                                layout.removeAllViews();
                                lblStatus.setText(status);
                                // Splitting an empty string yields one empty element, so a reply
                                // with no records gives arrData = [""] and no table is built.
                                if(arrData != null && !arrData[0].equals("")){
                                    // fillTableData finds the container through the activity, not
                                    // myView, so the fragment must still be attached when this
                                    // runs.
                                    fillTableData(R.id.layoutDispRateData);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, "Cannot connect to Server." ,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }finally {
                        Loading.dismiss();
                    }
                }
            });
            UpdateThread.start();
        }
        return myView;
    }
    /**
     * Builds one TableLayout per record in arrData, each with one row per header that holds the
     * bold header and the matching value. Both arrays must be set, and tableId must exist among
     * the activity's views. Any exception, such as a record with fewer values than headers, is
     * printed, and the tables added before it stay on screen.
     */
    public void fillTableData(int tableId){
        try {
            LinearLayout layout = (LinearLayout) getActivity().findViewById(tableId);
            int tblLength = arrData.length;
            for (int i=0; i<tblLength; i++) {
                TableLayout tbl = new TableLayout(getActivity());
                // Column 1 holds the values; letting it shrink makes long values wrap instead of
                // pushing the row wider than its parent.
                tbl.setColumnShrinkable(1, true);
                layout.addView(tbl);
                // The -1 limit keeps trailing empty strings, so "X||" gives three values and empty
                // last fields still line up with their headers.
                String[] tmpArr = arrData[i].split("[|]", -1);
                for (int j=0; j < arrHeader.length; j++) {
                    TableRow tr = new TableRow(getActivity());
                    tr.setBackgroundDrawable(getResources().getDrawable(R.drawable.branch_locator_table_style));
                    TextView lblHeader = new TextView(getActivity());
                    lblHeader.setText(arrHeader[j]);
                    lblHeader.setTypeface(null, Typeface.BOLD);
                    lblHeader.setPadding(5,5,5,5);
                    tr.addView(lblHeader);
                    TextView lblHeader1 = new TextView(getActivity());
                    lblHeader1.setText(tmpArr[j]);
                    lblHeader1.setPadding(10,5,5,5);
                    tr.addView(lblHeader1);
                    tbl.addView(tr);
                }
                // A text of spaces acts as a gap between consecutive tables.
                TextView lblHeader = new TextView(getActivity());
                lblHeader.setText("         ");
                layout.addView(lblHeader);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
