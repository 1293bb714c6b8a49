/*
 * Looks up a parcel by L.R. number and lets the user register a tracking request for it. The
 * lookup path runs from the search field or Go button through validateData, which clears earlier
 * results, into callFunction. callFunction calls the "LrTracking" SOAP operation on a worker
 * thread, parses the reply with XmlParserHome into isFormShow, status and bookingDetail, then
 * reveals the status and booking sections on the UI thread. The request path runs from the request
 * L.R. field or Submit button through validateReqData into SubmitReqFunction, which calls
 * "RegisterTrackReq" and toasts the result. The fields the worker threads write are only read
 * inside runnables posted afterwards through the captured activity.
 */
package com.elvanix.rkgroup;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * A simple {@link Fragment} subclass.
 */
public class PracelTracking extends Fragment {


    EditText edtNo,edtName,edtMobNo;
    Button btnGo,btnSubmit;
    LinearLayout layoutBooking,layoutForm,layoutStatus;
    TextView lblLrNo,lblRefNo,lblPvt,lblBookDate,lblFrmStn,lblToStn,lblGoods,
            lblParcel,lblStatus;
    /**
     * Holds the booking fields split on '|'; indexes 0 to 7 map to the eight booking labels, and
     * an empty first element means there is no booking to show.
     */
    String[] bookingDetail;
    EditText edtReqLrNo;
    /**
     * lrNo keeps the searched number, after quote escaping, for prefilling the request form;
     * status holds the status text, which uses "__" as its line-break marker.
     */
    String lrNo,status;

    View myView;
    /**
     * Set from the server reply and decides whether the request form is revealed after a lookup.
     */
    Boolean isFormShow=false;
    /**
     * Written by the request worker thread and shown by the toast it posts.
     */
    String trackingReqMsg="";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView=inflater.inflate(R.layout.parcel_tracking, container, false);
        edtNo = (EditText) myView.findViewById(R.id.track_txt);
        edtName=(EditText) myView.findViewById(R.id.trackReqEdtName);
        edtMobNo=(EditText) myView.findViewById(R.id.trackReqEdtMob);
        edtReqLrNo=(EditText) myView.findViewById(R.id.trackReqLrNo);

        btnGo = (Button) myView.findViewById(R.id.track_btn);
        btnSubmit=(Button) myView.findViewById(R.id.trackReqBtnSubmit);

        lblLrNo = (TextView) myView.findViewById(R.id.tracklblLrNo);
        lblRefNo = (TextView) myView.findViewById(R.id.tracklblRefNo);
        lblPvt = (TextView) myView.findViewById(R.id.tracklblPvtmarca);
        lblBookDate = (TextView) myView.findViewById(R.id.tracklblBookDate);
        lblFrmStn = (TextView) myView.findViewById(R.id.tracklblFrmStn);
        lblToStn = (TextView) myView.findViewById(R.id.tracklblToStn);
        lblGoods = (TextView) myView.findViewById(R.id.tracklblGoods);
        lblParcel = (TextView) myView.findViewById(R.id.tracklblParcel);
        lblStatus = (TextView) myView.findViewById(R.id.trackingLblStatus);
        layoutBooking = (LinearLayout) myView.findViewById(R.id.llLrBooking);
        layoutForm=(LinearLayout) myView.findViewById(R.id.llTrackingReqForm);
        layoutStatus=(LinearLayout) myView.findViewById(R.id.llTrackingStatus);
        // All four sections start hidden and stay hidden until a lookup completes.
        layoutStatus.setVisibility(View.GONE);
        lblStatus.setVisibility(View.GONE);
        layoutBooking.setVisibility(View.GONE);
        layoutForm.setVisibility(View.GONE);
        lrNo = "";

        edtNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action triggers the lookup, and returning true consumes the event.
                if(validateData()) {
                    callFunction();
                }
                return true;
            }
        });
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateData()) {
                    callFunction();
                }
            }
        });
        edtReqLrNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(validateReqData()) {
                    SubmitReqFunction();
                }

                return true;
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateReqData()){
                    SubmitReqFunction();
                }
            }
        });

        return myView;
    }
    /**
     * Connectivity is tested first, then emptiness without trimming, so a lone space passes here
     * but is sent as "" after the trim in callFunction. A passing check also clears earlier
     * results as a side effect, before the new fetch starts.
     */
    private Boolean  validateData()
    {
        AppCommon obj=new AppCommon();
        if(obj.isConnected(getActivity())) {
            if (edtNo.getText().length() == 0) {
                Toast.makeText(getActivity(), "Enter L.R. Number...", Toast.LENGTH_SHORT).show();
                return false;
            }
            clearControls();
            return true;
        }
        else
        {
            Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();//No Internet Connection Error
            return false;
        }
    }
    /**
     * Resets the labels, the name and mobile inputs, all section visibility and the worker-written
     * fields. If the server then returns no rows, the UI shows an empty status and no booking
     * section. edtReqLrNo is not cleared here because the lookup overwrites it.
     */
    private void clearControls()
    {
        edtName.setText(null);
        edtMobNo.setText(null);
        lblLrNo.setText(null);
        lblRefNo.setText(null);
        lblPvt.setText(null);
        lblBookDate.setText(null);
        lblFrmStn.setText(null);
        lblToStn.setText(null);
        lblGoods.setText(null);
        lblParcel.setText(null);
        lblStatus.setText(null);
        layoutBooking.setVisibility(View.GONE);
        layoutForm.setVisibility(View.GONE);
        layoutStatus.setVisibility(View.GONE);
        lblStatus.setVisibility(View.GONE);
        isFormShow=false;
        status="";
        // A one-element {""} array rather than an empty array keeps bookingDetail[0] readable and
        // equal to "", which hides the booking section when no row replaces it.
        bookingDetail=new String[]{""};
    }

    private void callFunction()
    {
        try {
            // The thread posts through this activity; the fragment may leave it (a rotation).
            final Activity activity = getActivity();
            // Shown before the worker starts and dismissed in its finally block, so it closes on
            // success and on any exception.
            final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait...", "Fetch Tracking Data...", true, false);

            new Thread(new Runnable() {
                public void run() {
                    try {

                        //Hide Soft Keyboard on Button Click
                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        //Escape parameter value if contains Quotation sign
                        String srch = edtNo.getText().toString().trim().replace("'", "''");
                        lrNo = srch;

                        String result = "";
                        String[] paramname = {"paramLrNo"};
                        String[] paramValue = {srch};
                        CallSoap objCallSoap = new CallSoap();
                        // The same name is passed for both the web method and the SOAP action.
                        result = objCallSoap.callWebService(paramname, paramValue, "LrTracking", "LrTracking");

                        BufferedReader br = new BufferedReader(new StringReader(result));
                        InputSource is = new InputSource(br);
                        XmlParserHome parser = new XmlParserHome();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        reader.setContentHandler(parser);
                        reader.parse(is);

                        List<DataModelHome> userData = parser.list;
                        if (userData != null) {
                            // Each row overwrites all three fields, so only the last row is
                            // displayed. Splitting with limit -1 keeps trailing empty fields, so
                            // "A|B||" gives four elements "A", "B", "", "".
                            for (DataModelHome xmlRowdata : userData) {
                                isFormShow=xmlRowdata.getShowForm();
                                status=xmlRowdata.getLRStatus();
                                bookingDetail=xmlRowdata.getLRBookingDetail().split("[|]", -1);
                            }
                        }
                        //Set Tracking data in TextView
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The request form's L.R. field is prefilled whether or not the
                                // form is then revealed.
                                edtReqLrNo.setText(lrNo);
                                if(isFormShow)
                                {
                                    layoutForm.setVisibility(View.VISIBLE);
                                }
                                // The status section is shown after every successful parse, even
                                // when status is still "".
                                layoutStatus.setVisibility(View.VISIBLE);
                                lblStatus.setVisibility(View.VISIBLE);
                                // Each "__" becomes a line break, so "Booked__Dispatched" shows on
                                // two lines.
                                lblStatus.setText(status.replace("__", "\n"));
                                // A non-empty first field requires at least eight pipe-separated
                                // fields, because indexes 1 to 7 are read below.
                                if (!"".equals(bookingDetail[0])) {
                                    layoutBooking.setVisibility(View.VISIBLE);
                                    lblLrNo.setText(bookingDetail[0]);
                                    lblRefNo.setText(bookingDetail[1]);
                                    lblPvt.setText(bookingDetail[2]);
                                    lblBookDate.setText(bookingDetail[3]);
                                    lblFrmStn.setText(bookingDetail[4]);
                                    lblToStn.setText(bookingDetail[5]);
                                    lblGoods.setText(bookingDetail[6]);
                                    lblParcel.setText(bookingDetail[7]);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any worker failure, including XML parse errors, shows the generic toast;
                        // earlier results were already cleared by validateData.
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,"Error While Fetching Data...", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        Loading.dismiss();
                    }
                }
            }).start();
        }
        catch (Exception ex)
        {
            // Only failures while showing the dialog or starting the thread reach this catch,
            // because the worker's exceptions are handled inside run.
            Toast.makeText(getActivity(),"Error While Fetching Data...", Toast.LENGTH_SHORT).show();
        }
    }


    //code for Client Tracking request
    private Boolean  validateReqData()
    {
        // Fields are checked in the order name, mobile, L.R.; the first empty one gets a toast and
        // focus. There is no connectivity test and no trimming here, so input of spaces passes.
        if(edtName.getText().length()==0){
            Toast.makeText(getActivity(), "Enter Name...", Toast.LENGTH_SHORT).show();
            edtName.requestFocus();
            return false;
        }
        if(edtMobNo.getText().length()==0){
            Toast.makeText(getActivity(),"Enter Mobile No..." , Toast.LENGTH_SHORT).show();
            edtMobNo.requestFocus();
            return false;
        }
        if(edtReqLrNo.getText().length()==0){
            Toast.makeText(getActivity(), "Enter L.R. Number...", Toast.LENGTH_SHORT).show();
            edtReqLrNo.requestFocus();
            return false;
        }


        return true;
    }
    private void SubmitReqFunction()
    {
        try {
            // The thread posts through this activity; the fragment may leave it (a rotation).
            final Activity activity = getActivity();
            final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait...", "Fetch Tracking Data...", true, false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        //Hide Soft Keyboard on Button Click
                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        String result = "";
                        String[] paramname = {"name","mobNo","lrNo"};
                        // Name and L.R. are trimmed before sending, while the mobile number is
                        // sent as typed.
                        String[] paramValue = {edtName.getText().toString().trim(),edtMobNo.getText().toString(),edtReqLrNo.getText().toString().trim()};
                        CallSoap objCallSoap = new CallSoap();
                        // The same name is passed for both the web method and the SOAP action.
                        result = objCallSoap.callWebService(paramname, paramValue, "RegisterTrackReq", "RegisterTrackReq");

                        BufferedReader br = new BufferedReader(new StringReader(result));
                        InputSource is = new InputSource(br);
                        XmlParserHome parser = new XmlParserHome();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        reader.setContentHandler(parser);
                        reader.parse(is);

                        List<DataModelHome> userData = parser.list;
                        // The error message is the default, so a null or empty result list reports
                        // an error. Otherwise each row overwrites the message and the last row
                        // decides it.
                        trackingReqMsg="Error While Submitting Request...";
                        if (userData != null) {
                            for (DataModelHome xmlRowdata : userData) {
                                if(xmlRowdata.getTrackReqResult()) {
                                    trackingReqMsg="Request Submitted...";
                                }
                                else
                                {
                                    trackingReqMsg="Error While Submitting Request...";
                                }
                            }
                        }
                        //Clear the request form and show the result
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The form is cleared after any parsed response, accepted or not;
                                // when an exception occurs the typed values stay in place.
                                edtMobNo.setText(null);
                                edtName.setText(null);
                                edtReqLrNo.setText(null);
                                Toast.makeText(activity, trackingReqMsg, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (Exception e) {
                        // Network, SOAP and parse failures all end here with the same message, and
                        // the dialog still closes in finally.
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "Error While Submitting Request...", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        Loading.dismiss();
                    }
                }
            }).start();
        }
        catch (Exception ex)
        {
            Toast.makeText(getActivity(),"Error While Submitting Request...", Toast.LENGTH_SHORT).show();
        }
    }

}
