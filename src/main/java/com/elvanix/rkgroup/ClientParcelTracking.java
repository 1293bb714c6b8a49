/*
 * Shows parcel tracking for a typed L.R. number and lets the user file a tracking request.
 * onCreateView binds the views, hides the result sections and wires the search, request and
 * delivery proof controls. A search first passes validateData, which checks connectivity and input
 * and then clears old results through clearControls. callFunction then calls the LrTracking SOAP
 * operation on a worker thread, parses the XML reply with XmlParserHome into fields shared with
 * the UI thread, and posts back to show status, booking detail, transit rows, the optional request
 * form and the proof button. SubmitReqFunction follows the same thread, SOAP and parse path for
 * RegisterTrackReq and reports the result in a toast, while characters of the acpt string from
 * AppCommon decide whether transit rows and the proof button may appear.
 */
package com.elvanix.rkgroup;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Holds view references and per-search results as fields, because the worker threads write them
 * and the Runnables posted to the UI thread read them.
 */
public class ClientParcelTracking extends Fragment {
    View myView;
    EditText edtNo, edtName, edtMobNo, edtReqLrNo;
    Button btnGo, btnSubmit, btnDelPrf;
    /**
     * The searched number after quote doubling, set by the worker in callFunction; it pre-fills
     * the request form and is passed to DialogDeliveryProof under the extra key lrNo, so the proof
     * screen uses the last fetched number, not whatever is in the box now.
     */
    String lrNo;
    /**
     * Pipe-separated booking fields from the last reply; clearControls sets it to a single empty
     * string, so an empty index 0 means there is nothing to show.
     */
    String[] bookingDetail;
    ListView lstTransit;
    /**
     * Transit rows from the last reply, split on '|' with trailing empty parts dropped; each row's
     * '__' becomes a line break when shown.
     */
    String[] transitData;
    /**
     * Row models built on the worker thread and handed to CenterListAdapter; a fresh list is made
     * for each search.
     */
    ArrayList<CenterListDataModel> centerDetail;
    TextView lblLrNo, lblRefNo, lblPvt, lblBookDate, lblFrmStn, lblToStn, lblConsignor, lblConsignee,
            lblGoods, lblParcel, lblStatus, lblCompanyName;
    LinearLayout layoutBooking, layoutForm, layoutStatus, layoutDelProof, layoutTransit;
    /**
     * Flags from the last parsed row: isFormShow reveals the request form and isPodFound the
     * delivery proof button; clearControls resets both to false before each search.
     */
    Boolean isFormShow = false, isPodFound = false;
    /**
     * Message toasted after a request submit; it starts empty and keeps its previous value when
     * the reply has no rows.
     */
    String trackingReqMsg = "";
    /**
     * Read from AppCommon.getGAcpt; only the characters at index 4 and 7 are read, and a '1' there
     * enables the proof button and the transit list respectively, so it needs at least eight
     * characters for those reads.
     */
    String acpt = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        myView = inflater.inflate(R.layout.client_parcel_tracking, container, false);
        edtNo = (EditText) myView.findViewById(R.id.client_track_txt);
        edtName = (EditText) myView.findViewById(R.id.client_trackReqEdtName);
        edtMobNo = (EditText) myView.findViewById(R.id.client_trackReqEdtMob);
        edtReqLrNo = (EditText) myView.findViewById(R.id.client_trackReqLrNo);
        btnGo = (Button) myView.findViewById(R.id.client_track_btn);
        btnSubmit = (Button) myView.findViewById(R.id.client_trackReqBtnSubmit);
        btnDelPrf = (Button) myView.findViewById(R.id.client_trackbtnDelProof);
        lblLrNo = (TextView) myView.findViewById(R.id.client_tracklblLrNo);
        lblRefNo = (TextView) myView.findViewById(R.id.client_tracklblRefNo);
        lblPvt = (TextView) myView.findViewById(R.id.client_tracklblPvtmarca);
        lblBookDate = (TextView) myView.findViewById(R.id.client_tracklblBookDate);
        lblFrmStn = (TextView) myView.findViewById(R.id.client_tracklblFrmStn);
        lblToStn = (TextView) myView.findViewById(R.id.client_tracklblToStn);
        lblConsignor = (TextView) myView.findViewById(R.id.client_tracklblConsignor);
        lblConsignee = (TextView) myView.findViewById(R.id.client_tracklblConsignee);
        lblGoods = (TextView) myView.findViewById(R.id.client_tracklblGoods);
        lblParcel = (TextView) myView.findViewById(R.id.client_tracklblParcel);
        lblStatus = (TextView) myView.findViewById(R.id.client_trackingLblStatus);
        lblCompanyName=(TextView)myView.findViewById(R.id.client_tracklblCompName);
        layoutBooking = (LinearLayout) myView.findViewById(R.id.client_llLrBooking);
        layoutForm = (LinearLayout) myView.findViewById(R.id.client_llTrackingReqForm);
        layoutStatus = (LinearLayout) myView.findViewById(R.id.client_llTrackingStatus);
        layoutDelProof = (LinearLayout) myView.findViewById(R.id.client_trackllDelProof);
        layoutTransit = (LinearLayout) myView.findViewById(R.id.client_llTransithistory);
        lstTransit = (ListView) myView.findViewById(R.id.client_trackLstTransit);
        // Every result section starts hidden and is revealed only after a fetch posts its results.
        layoutStatus.setVisibility(View.GONE);
        lblStatus.setVisibility(View.GONE);
        layoutBooking.setVisibility(View.GONE);
        layoutForm.setVisibility(View.GONE);
        layoutDelProof.setVisibility(View.GONE);
        layoutTransit.setVisibility(View.GONE);

        try {
            // Locked to portrait; a failure here is only logged, so the screen is still built.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Stays empty until the first search sets it.
        lrNo = "";

        // The application context is cast to AppCommon to read the acpt string; a different
        // Application class would throw a cast exception here and end onCreateView.
        AppCommon tmpobjAppCommon = (AppCommon) getActivity().getApplicationContext();
        acpt = tmpobjAppCommon.getGAcpt();

        // The keyboard action on the number box searches just as btnGo does; returning true marks
        // every editor action as handled, even when validation fails.
        edtNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (validateData())
                    callFunction();
                return true;
            }
        });

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateData())
                    callFunction();
            }
        });

        // Same pattern for the request form: the keyboard action on its number field submits just
        // as btnSubmit does.
        edtReqLrNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (validateReqData())
                    SubmitReqFunction();
                return true;
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateReqData())
                    SubmitReqFunction();
            }
        });

        // Opens DialogDeliveryProof with the last searched number only when a network is present,
        // otherwise shows the network error string; any exception here is dropped without a
        // message.
        btnDelPrf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppCommon obj = new AppCommon();
                    if(obj.isConnected(getActivity()))
                    {
                        Intent intent = new Intent(getActivity(), DialogDeliveryProof.class);
                        intent.putExtra("lrNo", lrNo);
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                }
            }
        });
        return myView;
    }

    /**
     * Checks connectivity first, then that the number box is not empty, so an empty box with no
     * network shows only the network toast. Only on success does it clear old results, so a
     * rejected search leaves the earlier results on screen.
     */
    private Boolean validateData() {
        AppCommon obj = new AppCommon();
        if (!obj.isConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
            return false;
        } else if (edtNo.getText().length() == 0) {
            Toast.makeText(getActivity(), "Enter L.R. Number...", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Clearing here runs on the UI thread before callFunction starts its worker, so the
        // worker's fields start from the reset values.
        clearControls();
        return true;
    }

    /**
     * Resets the request form's name and mobile fields, the booking and status labels, hides every
     * result section and detaches the transit adapter.
     */
    private void clearControls() {
        edtName.setText(null);
        edtMobNo.setText(null);
        lblLrNo.setText(null);
        lblCompanyName.setText(null);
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
        layoutDelProof.setVisibility(View.GONE);
        layoutTransit.setVisibility(View.GONE);
        lblStatus.setVisibility(View.GONE);
        // Dropping the adapter removes the previous search's rows even if the new one brings none.
        lstTransit.setAdapter(null);
        lstTransit.setVisibility(View.GONE);
        isFormShow = false;
        isPodFound = false;
        // status, booking and transit are reset here so a fetch that returns no rows shows an
        // empty status and no detail, not those from the last search.
        status = "";
        bookingDetail = new String[]{""};
        transitData = new String[]{""};
    }

    /**
     * Runs the LrTracking lookup on a new thread behind a modal, non-cancelable, indeterminate
     * progress dialog.
     */
    private void callFunction() {
        try {
            // The thread posts through this activity; the fragment may leave it (a rotation).
            final Activity activity = getActivity();
            final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait...", "Fetch Tracking Data...", true, false);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //Hiding Keypad...........
                        InputMethodManager inputManager = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

                        // Each single quote is doubled before sending, so A'12 goes out as A''12,
                        // and lrNo keeps this doubled form too.
                        String srch = edtNo.getText().toString().trim().replace("'", "''");
                        lrNo = srch;
                        String paramname[] = {"paramLrNo"};
                        String paramValue[] = {srch};
                        CallSoap objCallSoap = new CallSoap();
                        // Parameter names and values are parallel arrays matched by index; the
                        // returned string is fed to the SAX parser below.
                        String result = objCallSoap.callWebService(paramname, paramValue, "LrTracking", "LrTracking");

                        BufferedReader br = new BufferedReader(new StringReader(result));
                        InputSource is = new InputSource(br);

                        XmlParserHome parser = new XmlParserHome();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        try {
                            // These two features stop the parser from fetching external general
                            // and parameter entities named in the reply.
                            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (Exception ignored) {
                            // parser does not support switching these features
                        }
                        reader.setContentHandler(parser);
                        reader.parse(is);

                        // parser.list holds one DataModelHome per parsed row; null or empty leaves
                        // the values clearControls set.
                        List<DataModelHome> userData = parser.list;
                        if (userData != null) {
                            // With several rows, each overwrites the fields, so only the last
                            // row's values are shown.
                            for (DataModelHome xmlRowdata : userData) {
                                isFormShow = xmlRowdata.getShowForm();
                                isPodFound = xmlRowdata.getPodFound();
                                status = xmlRowdata.getLRStatus();
                                // The -1 limit keeps trailing empty parts, so a|b|c|d|e|f|g|h|i|j|
                                // splits into eleven parts, the last one empty.
                                bookingDetail = xmlRowdata.getLRBookingDetail().split("[|]", -1);
                                // With no limit, trailing empty parts are dropped: X__Y|Z| gives
                                // the two rows X__Y and Z.
                                transitData = xmlRowdata.getLRTransitDetail().split("[|]");
                            }
                        }

                        //Below code for show transit list...............
                        if (acpt.substring(7, 8).equals("1")) {
                            // Transit rows are built only when the character at index 7 of acpt is
                            // '1'; otherwise the transit section stays hidden.
                            centerDetail = new ArrayList<>();
                            // An empty reply still splits into one element, because "".split gives
                            // {""}. So checking element 0 for empty is how "no transit rows" is
                            // detected, as when the parser returned no rows.
                            if (!"".equals(transitData[0])) {
                                for (int i = 0; i < transitData.length; i++) {
                                    CenterListDataModel nwData = new CenterListDataModel();
                                    // Each '__' becomes a line break, so Booked__Hub shows on two
                                    // lines.
                                    nwData.setTrackingDesc(transitData[i].replace("__", "\n"));
                                    centerDetail.add(nwData);
                                }
                                // Views may only be touched on the UI thread, so the list is shown
                                // through the captured activity rather than from the worker.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutTransit.setVisibility(View.VISIBLE);
                                        lstTransit.setVisibility(View.VISIBLE);
                                        lstTransit.setAdapter(new CenterListAdapter(activity, centerDetail));
                                        // Measured once the list has been laid out and has its width.
                                        lstTransit.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Utility.setListViewHeightBasedOnChildren(lstTransit);
                                            }
                                        });
                                    }
                                });
                            }
                        }


                        // Posted after the transit Runnable from the same thread, so it runs after
                        // that one on the UI thread; both read fields the worker has already set.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                //set parcel tracking request form, pre-filled with the searched number
                                edtReqLrNo.setText(lrNo);
                                // The form appears only when the last row asks for it; the number
                                // box is filled either way.
                                if (isFormShow)
                                    layoutForm.setVisibility(View.VISIBLE);

                                //set delivery proof button visibility............
                                if (acpt.substring(4, 5).equals("1")) {
                                    // The proof button needs both a '1' at index 4 of acpt and the
                                    // row's proof flag.
                                    if (isPodFound)
                                        layoutDelProof.setVisibility(View.VISIBLE);
                                }

                                //setting up status.............................
                                layoutStatus.setVisibility(View.VISIBLE);
                                // The status section is shown after every successful parse, even
                                // when the status is still the empty value from clearControls.
                                lblStatus.setVisibility(View.VISIBLE);
                                // As with transit rows, '__' in the status becomes a line break.
                                lblStatus.setText(status.replace("__", "\n"));


                                //below code for set booking detail.................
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
                                    lblConsignor.setText(bookingDetail[8]);
                                    lblConsignee.setText(bookingDetail[9]);
                                    lblCompanyName.setText(bookingDetail[10]);
                                }
                            }
                        });
                    } catch (final Exception ex) {
                        // Any failure on the worker, from hiding the keypad through parsing, is
                        // logged and reported by one generic toast posted to the UI thread.
                        ex.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "Error While Fetching Data...", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        // Dismissed in finally, so the dialog closes after both success and
                        // failure.
                        Loading.dismiss();
                    }
                }
            });

            thread.start();
        } catch (Exception ex) {
            // Reached only if showing the dialog or starting the thread throws, not for failures
            // inside the worker.
            Toast.makeText(getActivity(), "Error While Fetching Data...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks name, mobile and number in that order and stops at the first empty one, moving focus
     * there so the user lands on the missing field.
     */
    private Boolean validateReqData() {
        if (edtName.getText().length() == 0) {
            Toast.makeText(getActivity(), "Enter Name...", Toast.LENGTH_SHORT).show();
            edtName.requestFocus();
            return false;
        } else if (edtMobNo.getText().length() == 0) {
            Toast.makeText(getActivity(), "Enter Mobile No...", Toast.LENGTH_SHORT).show();
            edtMobNo.requestFocus();
            return false;
        } else if (edtReqLrNo.getText().length() == 0) {
            Toast.makeText(getActivity(), "Enter L.R. Number...", Toast.LENGTH_SHORT).show();
            edtReqLrNo.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Sends the tracking request to RegisterTrackReq on a worker thread, following the same
     * dialog, parse and post-back steps as callFunction.
     */
    private void SubmitReqFunction() {
        try {
            // The thread posts through this activity; the fragment may leave it (a rotation).
            final Activity activity = getActivity();
            final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait...", "Fetch Tracking Data...", true, false);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //Hiding Keypad...........
                        InputMethodManager inputManager = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

                        String paramname[] = {"name", "mobNo", "lrNo"};
                        // Name and number are trimmed, but the mobile number is sent as typed.
                        String paramValue[] = {edtName.getText().toString().trim(), edtMobNo.getText().toString(), edtReqLrNo.getText().toString().trim()};
                        CallSoap objCallSoap = new CallSoap();
                        String result = objCallSoap.callWebService(paramname, paramValue, "RegisterTrackReq", "RegisterTrackReq");


                        BufferedReader br = new BufferedReader(new StringReader(result));
                        InputSource is = new InputSource(br);

                        XmlParserHome parser = new XmlParserHome();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        try {
                            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (Exception ignored) {
                            // parser does not support switching these features
                        }
                        reader.setContentHandler(parser);
                        reader.parse(is);

                        List<DataModelHome> userData = parser.list;
                        if (userData != null) {
                            for (DataModelHome xmlRowdata : userData) {
                                // Each row sets the message from its result flag, so the last row
                                // decides the toast text.
                                if (xmlRowdata.getTrackReqResult())
                                    trackingReqMsg = "Request Submitted...";
                                else
                                    trackingReqMsg = "Error While Submitting Request...";
                            }
                        }
                        // The form fields are cleared after every parsed reply, whether the
                        // request succeeded or not; the form itself stays visible.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                edtMobNo.setText(null);
                                edtName.setText(null);
                                edtReqLrNo.setText(null);
                                Toast.makeText(activity, trackingReqMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (final Exception ex) {
                        ex.printStackTrace();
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
            });

            thread.start();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error While Submitting Request...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Status text of the last row, written on the worker and read in the posted Runnable;
     * clearControls resets it to empty before each search.
     */
    String status;

    /**
     * Inner model holding one transit row's display text.
     */
    public class CenterListDataModel {
        private String trackingDesc;

        public String getTrackingDesc() {
            return trackingDesc;
        }

        public void setTrackingDesc(String trackingDesc) {
            this.trackingDesc = trackingDesc;
        }

    }

    /**
     * Lists transit rows, each inflated from trackingitem with a single text view.
     */
    public class CenterListAdapter extends BaseAdapter {

        private ArrayList<CenterListDataModel> listData;


        private LayoutInflater layoutInflater;


        /**
         * Keeps the given list reference and an inflater built from the context.
         */
        public CenterListAdapter(Context aContext, ArrayList<CenterListDataModel> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(aContext);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since rows carry no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means there is no recycled row: one is inflated and its text view
            // cached in a ViewHolder tag, while a recycled row reuses the cached view and skips
            // findViewById.
            if (convertView == null) {
                // Inflated with a null parent, so no parent supplies layout params while
                // inflating.
                convertView = layoutInflater.inflate(R.layout.trackingitem, null);
                holder = new ViewHolder();
                holder.txtDesc = (TextView) convertView.findViewById(R.id.lbltrackingDesc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txtDesc.setText(listData.get(position).getTrackingDesc());
            return convertView;
        }

        class ViewHolder {
            TextView txtDesc;
        }
    }

    /**
     * Static helper that sets a ListView's height to the sum of its rows' heights plus dividers.
     */
    public static class Utility {
        /**
         * Sets the height so every row is laid out at once; does nothing when no adapter is set.
         */
        public static void setListViewHeightBasedOnChildren(ListView listView) {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null)
                return;

            // AT_MOST with the list's current width lets rows wrap text the way they will on
            // screen, so the list must have been laid out before this runs.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
            int totalHeight = 0;
            View view = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // Each row is built fresh, with no recycled view, and measured at the list's width
                // with unbounded height.
                view = listAdapter.getView(i, null, listView);
                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds one divider between each pair of rows: three rows of 60 px with a 2 px divider
            // give 180 + 2 * 2 = 184. The caller sets an adapter only when there is at least one
            // row, so count minus one is not negative there.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            // requestLayout makes the new height take effect in the next layout pass.
            listView.requestLayout();
        }
    }
}
