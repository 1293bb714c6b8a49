/*
 * Fragment form that collects a name, email, phone, LR number and message and submits them as a
 * complaint to a SOAP web service. The send button and any editor action on the message field both
 * call callFunction. callFunction first runs ValidateData on the UI thread and only then starts a
 * worker thread. That thread reads the fields, calls the AddComplain operation through CallSoap,
 * parses the XML reply with XmlParserHome and reports the outcome by toasts posted to the captured
 * activity. A progress dialog covers the send and is dismissed at the end, and the fields are
 * cleared only after a reply row reports success.
 */
package com.elvanix.rkgroup;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Complain extends Fragment implements View.OnClickListener {
    /**
     * Bound to the complain layout in onCreateView; both the validator and the worker thread read
     * these fields directly, so they must not be used before the view is inflated.
     */
    EditText edtname,edtEmail,edtphone,edtLr,edtMessage;
    Button btnGo;
    View myView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.complain, container, false);
        edtname=(EditText)myView.findViewById(R.id.cmp_name);
        edtEmail=(EditText)myView.findViewById(R.id.cmp_email);
        edtphone=(EditText)myView.findViewById(R.id.cmp_phone);
        edtLr=(EditText)myView.findViewById(R.id.cmp_lr);
        edtMessage=(EditText)myView.findViewById(R.id.cmp_msg);
        btnGo=(Button)myView.findViewById(R.id.cmp_btn);
        // Any editor action on the message field, whatever its actionId, submits the form;
        // returning true marks the action as handled.
        edtMessage.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                callFunction();
                return true;
            }
        });
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFunction();
            }
        });
        return myView;
    }

    /**
     * Checks run in a fixed order: network, name, email, phone, message. Only the first failure is
     * reported, with one toast, and true is returned only when every check passes.
     */
    private Boolean ValidateData(){
        AppCommon obj=new AppCommon();
        // When offline, the network toast is shown and control falls through to the final return
        // false.
        if (obj.isConnected(getActivity()) == false) {
            Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
        } else if (edtname.getText().length() == 0) {
            Toast.makeText(getActivity(), "Enter Full LOGIN_ID", Toast.LENGTH_SHORT).show();
            return false;
        }else { Boolean res;
            if(edtEmail.getText().length()!=0 || edtEmail.getText().length() == 0){
                res= !TextUtils.isEmpty(edtEmail.getText()) && android.util.Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText()).matches();
                if(res==false){
                    Toast.makeText(getActivity(), "Enter Valid Email Address", Toast.LENGTH_SHORT).show();
                    return false;}}
            // Only the length is tested: exactly 10 characters passes, so 98765 43210 (11 with the
            // space) fails. The LR number field is never checked and may be empty.
            if (edtphone.getText().length() != 10) {
                Toast.makeText(getActivity(), "Enter Valid Mobile No", Toast.LENGTH_SHORT).show();
            } else if (edtMessage.getText().length() == 0) {
                Toast.makeText(getActivity(), "Enter Message", Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
        }
        return false;
    }
    private void callFunction(){
        if (ValidateData()) {
            try {
                // The thread works with this activity, as the fragment may have left it (a
                // rotation) by the time the reply comes.
                final Activity activity = getActivity();
                // Indeterminate and not cancelable, so it stays up until the worker's finally
                // block dismisses it.
                final ProgressDialog loading = ProgressDialog.show(activity, "Please Wait...", "Submitting Complain...", true, false);
                Thread complainThread=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean sent = false;
                        try {
                            // Each apostrophe is doubled before sending, so O'Brien is sent as
                            // O''Brien.
                            String name= edtname.getText().toString().replace("'","''");
                            String email=edtEmail.getText().toString().replace("'","''");
                            String phone=edtphone.getText().toString().replace("'","''");
                            String lr=edtLr.getText().toString().replace("'","''");
                            String message=edtMessage.getText().toString().replace("'","''");
                            // Names and values are paired by index; adding a parameter means
                            // adding to both arrays at the same position.
                            String[] paramname={"paramName", "paramEmail", "paramPhn", "paramLrNo", "paramMsg"};
                            String[] paramValue={name,email,phone,lr,message};
                            CallSoap objCallSoap =new CallSoap();
                            String result =objCallSoap.callWebService(paramname, paramValue, "AddComplain" , "AddComplain");
                            BufferedReader br = new BufferedReader(  new StringReader(result));
                            InputSource is = new InputSource(br);
                            XmlParserHome parser = new XmlParserHome();
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser sp = factory.newSAXParser();
                            XMLReader reader = sp.getXMLReader();
                            reader.setContentHandler(parser);
                            reader.parse(is);
                            // XmlParserHome fills list while reader.parse runs, so the list is
                            // read only after parse returns.
                            List<DataModelHome> userData=parser.list;
                            // A null or empty list shows no toast, and the fields are kept.
                            if (userData!=null) {
                                for (DataModelHome xmlRowdata : userData) {
                                    // getRequestDone unboxes the Boolean, so a row whose flag was
                                    // set to null throws and lands in the catch below. Each row
                                    // gets its own toast: rows true and false give both toasts,
                                    // yet sent is true and the fields are cleared.
                                    if(xmlRowdata.getRequestDone()) {
                                        sent = true;
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(activity, "Your Enquiry/Feedback Sent Successfully.\nYou will be contacted shortly By H.O.", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }else{
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(activity, "Error While Sending Enquiry/Feedback...", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }
                        }catch(Exception e1){
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity, "Error While Sending Enquiry/Feedback...", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }finally {
                            // Fields are cleared once the enquiry is sent; a failed attempt keeps
                            // what was typed.
                            loading.dismiss();
                            if (sent) activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    edtname.setText(null);
                                    edtEmail.setText(null);
                                    edtphone.setText(null);
                                    edtLr.setText(null);
                                    edtMessage.setText(null);
                                }
                            });

                        }
                    }
                });
                complainThread.start();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
