/*
 * Offers a registration form whose nearest-branch field must name a branch from a list fetched at
 * start-up. onCreateView calls the "getBranchList" web service on a background thread and parses
 * the reply with XmlParserHome. It keeps the raw "~"-separated entries in tmparr, puts the names
 * alone in locations, and attaches locations to the branch autocomplete. On submit, ValidateData
 * checks the connection and the fields. callFunction then maps the chosen name back to its tmparr
 * entry by index, sends the form to "AddRegistration" on another thread, and on success shows a
 * confirmation dialog whose OK button returns to Home. tmparr and locations must stay
 * index-aligned for that mapping.
 */
package com.elvanix.rkgroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Register extends Fragment implements View.OnClickListener {
    View myView;
    EditText edtName, edtAddr, edtEmail, edtPhone;
    AutoCompleteTextView edtBranch;
    Spinner cmbUserType;
    /**
     * Scratch space the loader thread uses while it joins branch names.
     */
    String res = "";
    /**
     * Raw branch entries in service order; locations[i] is built from tmparr[i], and callFunction
     * relies on that pairing.
     */
    String tmparr[];
    String locations[] = {};
    Button btnRegister;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public Register() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.register, container, false);
        edtName = (EditText) myView.findViewById(R.id.reg_name);
        edtAddr = (EditText) myView.findViewById(R.id.reg_add_txt);
        edtEmail = (EditText) myView.findViewById(R.id.reg_email);
        edtPhone = (EditText) myView.findViewById(R.id.reg_phone);
        edtBranch = (AutoCompleteTextView) myView.findViewById(R.id.reg_branch);
        cmbUserType = (Spinner) myView.findViewById(R.id.reg_userType);
        btnRegister = (Button) myView.findViewById(R.id.reg_btn);

        // The thread works with this activity, as the fragment may have left it (a rotation) by
        // the time the reply comes.
        final Activity activity = getActivity();
        // The dialog can't be cancelled, so the form stays covered until the loader's finally
        // block dismisses it.
        final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait ... ", "Fetching Branch List...", true, false);
        new Thread(new Runnable() {
            public void run() {
                try {

                    String[] paramname = {};
                    String[] paramValue = {};
                    CallSoap objCallSoap = new CallSoap();
                    String result = objCallSoap.callWebService(paramname, paramValue, "getBranchList", "getBranchList");

                    BufferedReader br = new BufferedReader(new StringReader(result));
                    InputSource is = new InputSource(br);
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    //---get a SAXParser object---
                    SAXParser sp = spf.newSAXParser();
                    //---get the XMLReader of the SAXParser we created---
                    XMLReader reader = sp.getXMLReader();
                    //---create a ContentHandler---
                    XmlParserHome parser = new XmlParserHome();
                    //---assign the handler---
                    reader.setContentHandler(parser);
                    //---read from the StringReader---
                    reader.parse(is);

                    List<DataModelHome> userData = parser.list;
                    if (userData != null) {
                        for (DataModelHome xmlRowdata : userData) {
                            if (xmlRowdata != null) {
                                // For example, "7|North~9|South~" split with limit -1 gives
                                // {"7|North","9|South",""}. The loop below stops before the last
                                // piece, joins "North|South", and locations becomes
                                // {"North","South"}. Each kept entry must contain a |, or index
                                // [1] throws and the catch shows the connection toast.
                                res = xmlRowdata.getBranchList();
                                tmparr = res.split("[~]", -1);
                            }

                            // With several rows, each one rebuilds res and locations from scratch,
                            // so the last row's list wins.
                            res = "";

                            // each entry is "id|name"; collect the names
                            for (int i = 0; i < tmparr.length - 1; i++) {
                                if (res != "") {
                                    res = res + "|";
                                }
                                res = res + tmparr[i].split("[|]")[1];
                            }

                            locations = res.split("[|]");
                        }
                    }

                    // This runs even when no rows came back, leaving the adapter on the empty
                    // initial array.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                                    R.layout.branchlist_item, locations);
                            edtBranch.setAdapter(adapter);
                            edtBranch.setThreshold(1);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, "Cannot connect to Server.", Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    // The dialog is dismissed from the background thread on success or failure;
                    // Dialog.dismiss forwards the work to the dialog's own thread.
                    Loading.dismiss();
                }
            }
        }).start();

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFunction();
            }
        });

        return myView;
    }

    /**
     * Stops at the first failed check with one toast, in this order: network available per
     * AppCommon.isConnected, a non-empty name, and a branch exactly equal to an entry of locations
     * (an unmatched entry is cleared). Then an email that, when given, fits
     * Patterns.EMAIL_ADDRESS, and a phone of exactly 10 characters. The address is not checked,
     * and the phone check counts characters, not digits.
     */
    private Boolean ValidateData() {
        Boolean isFound = false, res;
        AppCommon obj = new AppCommon();

        if (!obj.isConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
            return false;
        } else if (edtName.getText().length() == 0) {
            Toast.makeText(getActivity(), "Enter Full Name", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (edtBranch.getText().length() != 0) {
                for (int i = 0; locations != null && i < locations.length; i++) {
                    if (locations[i].equals(edtBranch.getText().toString())) {
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    Toast.makeText(getActivity(), "Enter Valid Nearest Branch", Toast.LENGTH_SHORT).show();
                    edtBranch.setText(null);
                    return false;
                } else {
                    if (edtEmail.getText().length() != 0) {
                        res = !TextUtils.isEmpty(edtEmail.getText()) && Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText()).matches();
                        if (!res) {
                            Toast.makeText(getActivity(), "Enter Valid Email Address", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }

                    if (edtPhone.getText().length() != 10) {
                        Toast.makeText(getActivity(), "Enter Valid Mobile No", Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        return true;
                    }
                }
            } else {
                Toast.makeText(getActivity(), "Enter Valid Nearest Branch", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }
    /**
     * Does nothing if ValidateData fails; otherwise the request is sent off the UI thread.
     */
    private void callFunction() {
        if (ValidateData()) {

            try {
                // The thread posts through this activity; the fragment may leave it (a rotation).
                final Activity activity = getActivity();
                final ProgressDialog loading = ProgressDialog.show(activity, "Please Wait...", "Submitting Request...", true, false);
                new Thread(new Runnable() {
                    public void run() {
                        boolean sent = false;
                        try {
                            // Each single quote is doubled before sending, so a'b goes out as
                            // a''b. Name and phone are also trimmed, address and email are not,
                            // and an empty email is sent as "".
                            String name = edtName.getText().toString().trim().replace("'", "''");
                            String addr = edtAddr.getText().toString().replace("'", "''");
                            String email;
                            if (edtEmail.getText().toString().length() != 0) {
                                email = edtEmail.getText().toString().replace("'", "''");
                            } else
                                email = "";
                            String phone = edtPhone.getText().toString().trim().replace("'", "''");

                            /* ............................. AutoComplete txt Branch......................................*/
                            int brnchIndex = Arrays.asList(locations).indexOf(edtBranch.getText().toString());
                            // indexOf finds the first locations entry equal to the typed text,
                            // which ValidateData has just confirmed exists. The same index into
                            // tmparr gives the entry whose part before | is sent as branchId. With
                            // locations {"North","South"} and "South" typed, index 1 picks
                            // "9|South" and sends "9".
                            String brnchName = tmparr[brnchIndex].split("[|]")[0];
                            String userType;
                            // Spinner position 2 is sent as "STAFF" whatever its label says; any
                            // other position sends its label in upper case.
                            if (cmbUserType.getSelectedItemPosition() == 2)
                                userType = "STAFF";
                            else
                                userType = cmbUserType.getSelectedItem().toString().toUpperCase();

                            // Names and values are paired by position, so the two arrays must keep
                            // the same order and length.
                            String[] paramname = {"userName", "address", "emailId", "mobileNo", "branchId", "userType"};
                            String[] paramValue = {name, addr, email, phone, brnchName, userType};
                            CallSoap objCallSoap = new CallSoap();
                            String result = objCallSoap.callWebService(paramname, paramValue, "AddRegistration", "AddRegistration");

                            BufferedReader br = new BufferedReader(new StringReader(result));
                            InputSource is = new InputSource(br);
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            //---get a SAXParser object---
                            SAXParser sp = spf.newSAXParser();
                            //---get the XMLReader of the SAXParser we created---
                            XMLReader reader = sp.getXMLReader();
                            //---create a ContentHandler---
                            XmlParserHome parser = new XmlParserHome();
                            //---assign the handler---
                            reader.setContentHandler(parser);
                            //---read from the StringReader---
                            reader.parse(is);

                            // Each returned row has its own outcome: a row whose getRequestDone is
                            // true shows the confirmation and marks the request as sent, and any
                            // other row shows the error toast.
                            List<DataModelHome> userData = parser.list;
                            if (userData != null) {
                                for (DataModelHome xmlRowdata : userData) {
                                    if (xmlRowdata.getRequestDone()) {
                                        sent = true;
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                // The confirmation belongs to this screen; once it
                                                // has left its activity there is nothing to show.
                                                if (isAdded()) showInputDialog();
                                            }
                                        });

                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(activity, "Error While Registration. Please Try again...", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Any exception, including a failed parse or a bad branch index, gives
                            // the same error toast and is not logged.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity, "Error While Registration. Please Try again...", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            // The form is cleared once the request is sent; a failed attempt keeps
                            // what was typed.
                            loading.dismiss();
                            if (sent) activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    edtName.setText(null);
                                    edtAddr.setText(null);
                                    edtEmail.setText(null);
                                    edtPhone.setText(null);
                                    edtBranch.setText(null);
                                    cmbUserType.setSelection(0);
                                }
                            });
                        }
                    }
                }).start();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Builds a non-cancellable confirmation dialog from the dialogmessage layout. OK swaps
     * content_frame to a new Home, sets the toolbar title and closes the dialog.
     */
    protected void showInputDialog() {

        // inflate the dialog message view
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View promptView = layoutInflater.inflate(R.layout.dialogmessage, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptView);
        TextView lbltext = (TextView) promptView.findViewById(R.id.lblConfirmDialog);
        lbltext.setText("Registration Request has been sent to H.O successfully.\nYou will be contacted shortly to complete registration process.");
        lbltext.setTextSize(20);
        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The fragment manager is read when OK is pressed; the transaction
                                // is not added to the back stack.
                                FragmentManager fragmentManager = getFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.content_frame, new Home())
                                        .commit();
                                MainActivity.toolbar.setTitle("HOME");
                                dialog.cancel();
                            }

                        });

        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        alert.getWindow().setBackgroundDrawableResource(R.drawable.logout_bos_style);

        TableRow.LayoutParams params = new TableRow.LayoutParams();

        // At a display density of 2.0, 30dp becomes 60 pixels; the 200 margins are raw pixels, not
        // dp.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        params.width = TableRow.LayoutParams.MATCH_PARENT;
        params.setMargins(200, 0, 200, 0);

        // getButton only returns the button once the dialog has been shown, so styling happens
        // after show(); at a scaled density of 2.0 the 6sp text below becomes 12 pixels.
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setBackgroundColor(Color.parseColor("#ed8e1d"));
        pbutton.setPadding(5, 0, 5, 0);
        pbutton.setTypeface(null, Typeface.BOLD);
        pbutton.setLayoutParams(params);
        // 6sp is converted to pixels, and setTextSize is told the size is in pixels.
        pbutton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, getResources().getDisplayMetrics()));
        pbutton.setTextColor(Color.parseColor("#FFFFFF"));

    }

    @Override
    public void onClick(View v) {

    }
}
