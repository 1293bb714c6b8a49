/*
 * Shows a client's invoice register for a month picked from a three-entry spinner, as a table
 * built in code. The Show button starts a worker thread that calls the InvoiceRegister web
 * service, parses the XML reply with a SAX handler and splits the last record into header, data
 * and summary arrays. The UI thread then draws the header, which first clears the table, followed
 * by the data rows and, when the summary's first field is non-empty, a footer. bgColor is shared
 * by the UI runnable and fillReportData to shade alternate rows.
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

public class ClientBillRegister extends Fragment {

    View myView;
    Spinner cmbMonth;
    Button btnShow;
    TableLayout tbl;
    String referenceNo="";
    String backDate="";
    /**
     * Shade of the last data row. It is reset to "#F0C695" before each draw and flipped for every
     * row, so the first row always gets "#F0DEC8".
     */
    String bgColor="#F0C695";

    /**
     * Month labels, each a month name, a hyphen and a year, as the fetch expects; filled in
     * onCreateView.
     */
    String[] arrMonth=new String[3];
    /**
     * These arrays are set on the worker thread and read on the UI thread. They are replaced on
     * every fetch and left empty if the response has no record.
     */
    String[] tableHeader,tableData,tableSummary;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        myView=inflater.inflate(R.layout.client_bill_register,container,false);

        cmbMonth =(Spinner)myView.findViewById(R.id.client_invoice_month);
        btnShow=(Button)myView.findViewById(R.id.client_invoice_rpt_show);
        tbl=(TableLayout)myView.findViewById(R.id.tblInvoiceRegister);

        final AppCommon tmpobjAppCommon=(AppCommon) getActivity().getApplicationContext();
        referenceNo=tmpobjAppCommon.getGUserRef();
        backDate=tmpobjAppCommon.getGBackDate();

        try {

            // Offsets -1, 0 and 1 write indexes 0, 1 and 2 of arrMonth. An exception here leaves
            // the spinner without an adapter.
            tmpobjAppCommon.fillMonthCombo(backDate, -1, 0,arrMonth);
            tmpobjAppCommon.fillMonthCombo(backDate, 0, 1,arrMonth);
            tmpobjAppCommon.fillMonthCombo(backDate, 1, 2,arrMonth);

            ArrayAdapter adapter = new ArrayAdapter(getActivity() ,android.R.layout.simple_spinner_item,arrMonth);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            cmbMonth.setAdapter(adapter);
            // Preselects the entry written with offset 1.
            cmbMonth.setSelection(2);

        } catch (Exception  e) {
            e.printStackTrace();
        }

        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppCommon obj=new AppCommon();  //creates the object

                // Without a connection only a toast is shown and no fetch starts.
                if (obj.isConnected(getActivity())) {
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The old table stays on screen during the fetch, because only fillTableHeader
                // clears it; a failed fetch leaves it in place.
                try{
                    // The thread posts through this activity; the fragment may leave it (a rotation).
                    final Activity activity = getActivity();
                    // Not cancelable; the worker's finally block dismisses it on success and on
                    // failure.
                    final ProgressDialog Loading = ProgressDialog.show(activity,"Please Wait ...", "Fetching Data ...",true,false);

                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run()
                        {
                            try {

                                // The label is split on "-" into month name and year. A label with
                                // no hyphen throws on tmpData[1] and ends in the error toast.
                                String[] tmpData = cmbMonth.getSelectedItem().toString().split("[-]");
                                String paramMonth = tmpobjAppCommon.getMonthNo(tmpData[0]);
                                String paramYear = tmpData[1];

                                // Names and values pair by index, sending the user reference as
                                // accNo.
                                String paramName[]={"month","year","accNo"};
                                String paramValue[]={paramMonth,paramYear,referenceNo};


                                CallSoap objCallSoap = new CallSoap();
                                String xmlResult = objCallSoap.callWebService(paramName,paramValue, "InvoiceRegister", "InvoiceRegister");

                                BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                                InputSource  is = new InputSource(br);

                                XmlParserClient parser = new XmlParserClient();
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                SAXParser saxParser = factory.newSAXParser();
                                XMLReader xmlReader = saxParser.getXMLReader();
                                xmlReader.setContentHandler(parser);
                                xmlReader.parse(is);

                                List<DataModelClient > data = parser.list;
                                // Reset before reading, so an empty reply draws only an empty
                                // header row and the blank summary skips the footer.
                                tableHeader=tableData=new String[0];
                                tableSummary=new String[]{""};
                                if(data!=null){
                                    // Each record overwrites the arrays, so only the last record
                                    // is shown.
                                    for (DataModelClient xmlRowData : data) {

                                        tableHeader=xmlRowData.getInvRegHeader().split("[|]");
                                        tableData=xmlRowData.getInvRegData().split("[~]");
                                        tableSummary=xmlRowData.getInvTotalData().split("[|]");
                                    }
                                }

                                // The reply is posted through the activity the fetch started in,
                                // as the fragment may have left it (a rotation) meanwhile.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {

                                        bgColor="#F0C695";

                                        // fillTableHeader must run first, because it removes the
                                        // previous table.
                                        fillTableHeader();
                                        fillReportData();

                                        if(!tableSummary[0].equals("")){
                                            fillTableFooter();
                                        }

                                    }
                                });

                            } catch (Exception e ) {
                                e.printStackTrace();

                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(activity, "Error While Fetching Data...", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }finally{
                                Loading.dismiss();
                            }
                        }

                    });

                    thread.start();

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        return myView;
    }

    /**
     * Builds the header row from tableHeader, one bold centered cell per field.
     */
    public void fillTableHeader() {

        try {
            tbl.removeAllViews();
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(Color.parseColor("#ed8e1d"));

            int headerLength=tableHeader.length;

            for(int i=0 ;i<headerLength;i++) {

                TextView lblHeader = new TextView(getActivity());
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

    }

    /**
     * Adds one data row per "~"-separated entry of tableData, alternating shades through bgColor.
     */
    public void fillReportData() {

        try {

            int rowLength=tableData.length;

            for(int i =0;i<rowLength;i++){

                //############## Alternating row colors #################

                if(bgColor.equals("#F0C695")){
                    bgColor="#F0DEC8";
                }else{
                    bgColor="#F0C695";  //its orange color
                }

                //#########################################################

                String tmpData [] = tableData[i].split("[|]");

                // Each entry split on "|" must give at least 9 fields. Trailing empty fields are
                // dropped by String.split and count against that. A short entry throws, and the
                // catch keeps the rows already added but skips the rest.
                TableRow tr = new TableRow(getActivity());
                tr.setBackgroundColor(Color.parseColor(bgColor));

                tr.addView(addLabel(tmpData[0],""));
                tr.addView(addLabel(tmpData[1],""));
                tr.addView(addLabel(tmpData[2],""));
                tr.addView(addLabel(tmpData[3],""));
                // Fields 4 to 8 are right-aligned; the first four keep the default gravity.
                tr.addView(addLabel(tmpData[4],"right"));
                tr.addView(addLabel(tmpData[5],"right"));
                tr.addView(addLabel(tmpData[6],"right"));
                tr.addView(addLabel(tmpData[7],"right"));
                tr.addView(addLabel(tmpData[8],"right"));

                tbl.addView(tr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a summary row of six cells. The first spans 4 columns over the four text columns, and
     * the other five sit under the five right-aligned data columns. tableSummary needs at least 6
     * fields; fewer throws, and the catch drops the row.
     */
    public void fillTableFooter() {

        try {

            TableRow tr = new TableRow(getActivity());

            //ROW 1
            for (int i = 0; i < 6; i++) {

                if(i==0) {

                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    params.span = 4;

                    TextView lblFooter = new TextView(getActivity());
                    lblFooter.setText(tableSummary[i]);
                    tr.setBackgroundColor(Color.parseColor("#ed8e1d"));
                    lblFooter.setTypeface(null, Typeface.BOLD);
                    lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                    lblFooter.setPadding(5, 0, 15, 0);
                    lblFooter.setBackground(getActivity().getResources().getDrawable(R.drawable.cellline));

                    tr.addView(lblFooter, params);

                } else{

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

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes one bordered, padded cell. "right" or "center" sets the gravity; any other align
     * value, such as "", keeps the TextView default.
     */
    private TextView addLabel(String strValue, String align){

        TextView label = new TextView(getActivity());
        label.setText(strValue);

        if(align.equals("right")){
            label.setGravity(Gravity.RIGHT);
        }
        if(align.equals("center")){
            label.setGravity(Gravity.CENTER);
        }

        label.setBackground(getActivity().getResources().getDrawable(R.drawable.cellline));
        label.setPadding(5, 0, 15, 0);

        return label;
    }


}
