/*
 * Shows a client's account ledger for a month picked from a three-entry spinner, as a table built
 * in code. onCreateView fills the spinner from the application object. The Show button starts a
 * worker thread that calls the AccountLedger web service, parses the XML reply with a SAX handler
 * and splits its fields into the four table arrays. The UI thread then draws the header, the
 * opening balance row, the data rows and, when a summary is present, the footer, in that order.
 * bgColor is shared by the row drawers and is reset before each draw so the row shading restarts.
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
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ClientAccountLedger extends Fragment {

    View myView;
    Spinner cmbMonth;
    Button btnShow;
    TableLayout tbl;
    /**
     * Read from the application object when the view is created, and sent as the accNo parameter
     * of each request.
     */
    String referenceNo="";
    String backDate="";
    /**
     * Shade of the last data row drawn. fillReportData flips it before each row, and the UI
     * runnable resets it to "#F0C695" before every draw, so the first data row of each report
     * always gets "#F0DEC8".
     */
    String bgColor="#F0C695";

    /**
     * Month labels for the spinner. Each must be a month name, a hyphen and a year, because the
     * fetch splits the chosen label on "-".
     */
    String[] arrMonth=new String[3];

    /**
     * These arrays are filled on the worker thread and then read on the UI thread. They are
     * replaced on every fetch. If no record arrives they are left empty, so no rows are drawn.
     */
    String[] tableHeader,tableOpBal,tableData,tableSummary;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        myView=inflater.inflate(R.layout.client_account_ledger,container,false);

        cmbMonth =(Spinner)myView.findViewById(R.id.client_account_month);
        btnShow=(Button)myView.findViewById(R.id.client_account_rpt_show);
        tbl=(TableLayout)myView.findViewById(R.id.tblAccountLedger);

        Calendar calendar = Calendar.getInstance();

        // The application object supplies the user reference, the back date and the month helpers
        // used here and on the worker thread.
        final AppCommon tmpobjAppCommon=(AppCommon) getActivity().getApplicationContext();
        referenceNo=tmpobjAppCommon.getGUserRef();
        backDate=tmpobjAppCommon.getGBackDate();

        try {

            // Three calls with offsets -1, 0 and 1 write indexes 0, 1 and 2 of arrMonth before it
            // backs the adapter. If any call throws, the catch below leaves the spinner without an
            // adapter.
            tmpobjAppCommon.fillMonthCombo(backDate, -1, 0,arrMonth);
            tmpobjAppCommon.fillMonthCombo(backDate, 0, 1,arrMonth);
            tmpobjAppCommon.fillMonthCombo(backDate, 1, 2,arrMonth);

            ArrayAdapter adapter = new ArrayAdapter(getActivity() ,android.R.layout.simple_spinner_item,arrMonth);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            cmbMonth.setAdapter(adapter);
            // Preselects index 2, the entry written with offset 1.
            cmbMonth.setSelection(2);


        } catch (Exception  e) {
            e.printStackTrace();
        }

        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCommon obj=new AppCommon();  //creates the object

                // Without a connection the click only shows a toast; no thread starts and the
                // current table stays.
                if (obj.isConnected(getActivity())) {
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Empties the table while the fetch runs; fillTableHeader clears it again before
                // drawing.
                tbl.removeAllViews();
                try{

                    // The thread posts through this activity; the fragment may leave it (a rotation).
                    final Activity activity = getActivity();
                    // The dialog is indeterminate and not cancelable, so the user waits until the
                    // worker's finally block dismisses it, whether the fetch worked or failed.
                    final ProgressDialog Loading = ProgressDialog.show(activity,"Please Wait ...", "Fetching Data ...",true,false);

                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run()
                        {
                            try {

                                // The selected label is split on "-". getMonthNo turns the first
                                // part into a month number and the second part is taken as the
                                // year. A label with no hyphen makes tmpData[1] throw, which
                                // reaches the catch below and shows the error toast.
                                String[] tmpData = cmbMonth.getSelectedItem().toString().split("[-]");
                                String paramMonth = tmpobjAppCommon.getMonthNo(tmpData[0]);
                                String paramYear = tmpData[1];
                                // Names and values pair by index: month, year, and the user's
                                // reference as accNo.
                                String paramName[]={"month","year","accNo"};
                                String paramValue[]={paramMonth,paramYear,referenceNo};

                                CallSoap objCallSoap = new CallSoap();
                                String xmlResult = objCallSoap.callWebService(paramName,paramValue, "AccountLedger", "AccountLedger");

                                BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                                InputSource  is = new InputSource(br);

                                // The SAX handler collects records in its list while parse runs,
                                // and that list is read only after parse returns.
                                XmlParserClient parser = new XmlParserClient();
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                SAXParser saxParser = factory.newSAXParser();
                                XMLReader xmlReader = saxParser.getXMLReader();
                                xmlReader.setContentHandler(parser);
                                xmlReader.parse(is);

                                List<DataModelClient > data = parser.list;
                                // The arrays are reset first, so a reply with no records draws an
                                // empty table. The one-element blank summary makes the footer
                                // check skip the footer.
                                tableHeader=tableOpBal=tableData=new String[0];
                                tableSummary=new String[]{""};
                                if(data!=null){
                                    // Each record overwrites the arrays, so with several records
                                    // only the last one is drawn. Header, opening balance and
                                    // summary fields are split on "|", and data rows on "~".
                                    for (DataModelClient xmlRowData : data) {
                                        tableHeader=xmlRowData.getAccLdgrHeader().split("[|]");
                                        tableOpBal=xmlRowData.getAccLdgrOpBal().split("[|]");
                                        tableData=xmlRowData.getAccLdgrData().split("[~]");
                                        tableSummary=xmlRowData.getAccLdgrTotalData().split("[|]");
                                    }
                                }

                                // The reply is posted through the activity the fetch started in,
                                // as the fragment may have left it (a rotation) meanwhile.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                    bgColor="#F0C695";
                                        // Order matters: fillTableHeader removes all views, so it
                                        // must run before the other rows are added.
                                        fillTableHeader();
                                        fillOpeningBal();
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

                }
                catch(Exception e){
                    // Reached if the dialog or thread cannot be created; nothing is shown to the
                    // user.
                    e.printStackTrace();
                }

            }
        });

        return myView;
    }

    /**
     * Builds the header row from tableHeader, one bold cell per field. Columns at index 5 and
     * above are right-aligned to sit over the three amount columns that fillReportData
     * right-aligns; the others are centered.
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

                if (i>= 5) {
                    lblHeader.setGravity(Gravity.RIGHT);
                } else {
                    lblHeader.setGravity(Gravity.CENTER);
                }

                lblHeader.setBackground(getActivity().getResources().getDrawable(R.drawable.cellline));
                lblHeader.setTypeface(null, Typeface.BOLD);
                lblHeader.setPadding(5, 0, 15, 0);

                tr.addView(lblHeader);

            }

            tbl.addView(tr);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the opening balance row. The first field goes in a cell spanning 5 columns, over the
     * five text columns of the data rows. Each later field gets its own right-aligned cell.
     */
    public void fillOpeningBal() {

        try {

            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(Color.parseColor("#ed8e1d"));

            int headerLength=tableOpBal.length;

            for(int i=0 ;i<headerLength;i++) {

                if(i==0) {

                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    params.span = 5;

                    TextView lblHeader = new TextView(getActivity());
                    lblHeader.setText(tableOpBal[i]);
                    lblHeader.setTextColor(Color.parseColor("#ffffff"));


                    if (i>= 1) {
                        lblHeader.setGravity(Gravity.RIGHT);
                    }

                    lblHeader.setTypeface(null, Typeface.BOLD);
                    lblHeader.setBackground(getActivity().getResources().getDrawable(R.drawable.cellline));
                    lblHeader.setPadding(5, 0, 15, 0);

                    tr.addView(lblHeader, params);

                }else{

                    TextView lblHeader = new TextView(getActivity());

                    // Later fields must parse as int: "0" shows as a blank cell and other whole
                    // numbers show as given. A field such as "12.50" throws NumberFormatException,
                    // which the catch below swallows before tbl.addView runs, so the whole row is
                    // left out.
                    if(Integer.parseInt(tableOpBal[i])==0){
                        lblHeader.setText("");
                    }else{
                        lblHeader.setText(tableOpBal[i]);
                    }

                    lblHeader.setTextColor(Color.parseColor("#ffffff"));


                    if (i>= 1) {
                        lblHeader.setGravity(Gravity.RIGHT);
                    }

                    lblHeader.setTypeface(null, Typeface.BOLD);
                    lblHeader.setBackground(getActivity().getResources().getDrawable(R.drawable.cellline));
                    lblHeader.setPadding(5, 0, 15, 0);

                    tr.addView(lblHeader);
                }

            }

            tbl.addView(tr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one row per "~"-separated entry of tableData, with alternating background shades driven
     * by bgColor.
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

                // Each entry is split on "|" and needs at least 8 fields. String.split drops
                // trailing empty strings, so "a|b|c|d|e|f|g|" gives only 7 and tmpData[7] throws.
                // The catch then ends the loop, keeping the rows already added and skipping the
                // rest.
                TableRow tr = new TableRow(getActivity());
                tr.setBackgroundColor(Color.parseColor(bgColor));

                tr.addView(addLabel(tmpData[0],""));
                tr.addView(addLabel(tmpData[1],""));
                tr.addView(addLabel(tmpData[2],""));
                tr.addView(addLabel(tmpData[3],""));
                // In the fifth field "__" marks a line break, so one cell can show several lines.
                tr.addView(addLabel(tmpData[4].replace("__","\n"),""));
                // The last three fields are right-aligned; the first five keep the default
                // gravity.
                tr.addView(addLabel(tmpData[5],"right"));
                tr.addView(addLabel(tmpData[6],"right"));
                tr.addView(addLabel(tmpData[7],"right"));

                tbl.addView(tr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one summary row of four cells. The first spans 5 columns and the next three line up
     * with the three amount columns. tableSummary needs at least 4 fields, or the catch drops the
     * row.
     */
    public void fillTableFooter() {

        try {

            TableRow tr = new TableRow(getActivity());

            //ROW 1
            for (int i = 0; i < 4; i++) {

                if(i==0) {

                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    params.span = 5;

                    TextView lblFooter = new TextView(getActivity());
                    lblFooter.setText(tableSummary[i]);
                    tr.setBackgroundColor(Color.parseColor("#ed8e1d"));
                    lblFooter.setTypeface(null, Typeface.BOLD);
                    lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                    lblFooter.setPadding(5, 0, 15, 0);
                    tr.addView(lblFooter, params);

                } else{

                    TextView lblFooter = new TextView(getActivity());
                    lblFooter.setText(String.valueOf(i));
                    lblFooter.setText(tableSummary[i]);
                    lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                    lblFooter.setTypeface(null, Typeface.BOLD);
                    lblFooter.setPadding(5, 0, 15, 0);

                    // The second summary cell keeps the default gravity; the third and fourth are
                    // right-aligned.
                    if(i!=1){
                        lblFooter.setGravity(Gravity.RIGHT);
                    }

                    tr.addView(lblFooter);
                }

            }

            tbl.addView(tr);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes one bordered, padded data cell. An align of "right" or "center" sets the gravity; any
     * other value, such as "", keeps the TextView default.
     */
    public TextView addLabel(String strValue, String align){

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
