/*
 * Lets a logged-in user change their password and keeps the app's cached copies in step.
 * onCreateView copies the entry id, cached password and login id from the AppCommon application
 * object into fields, then wires the update button and the new-password editor action to
 * ChagePassword. ChagePassword validates the inputs on the UI thread and sends the new password to
 * the "PasswordChange" SOAP operation on a worker thread. It parses the XML reply with
 * XmlParserClient. On success it updates AppCommon, the Oldpass field and the saved
 * SharedPreferences password, with every view change posted back through the captured activity.
 */
package com.elvanix.rkgroup;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class PasswordChange extends Fragment {
    View myView;
    Button btnUpdatePass,btnReset;
    EditText edtOldPass,edtNewPass;
    CheckBox chkShowPass;
    /**
     * Entryid, Oldpass and loginId are filled once in onCreateView; strMsg is written by the
     * worker thread and read by the toast it posts after the result loop, so its initial "" is
     * what shows if no row sets it.
     */
    String Entryid="",Oldpass="",loginId="",strMsg="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.client_password_change, container, false);
        btnUpdatePass = (Button) myView.findViewById(R.id.password_change_btn);
        btnReset = (Button) myView.findViewById(R.id.password_reset_btn);
        edtOldPass = (EditText) myView.findViewById(R.id.old_password);
        edtNewPass = (EditText) myView.findViewById(R.id.new_password);
        chkShowPass= (CheckBox) myView.findViewById(R.id.chkChangeShowPass);

        // The application context is cast to AppCommon, so the app's application class must be
        // AppCommon or this cast throws ClassCastException.
        final AppCommon tmpobjAppCommon=(AppCommon)getActivity().getApplicationContext();

        Entryid=tmpobjAppCommon.getGEntryId();
        // Oldpass is the value ChagePassword checks the typed old password against; it is replaced
        // after a successful change so a second change in the same view compares against the new
        // password.
        Oldpass=tmpobjAppCommon.getGLoginPassword();
        loginId=tmpobjAppCommon.getGLoginId();

        btnUpdatePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is tested here and again inside ChagePassword; the editor-action
                // path below relies on the inner test alone.
                if(tmpobjAppCommon.isConnected(getActivity()))
                {
                    ChagePassword();
                }
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInputs();
            }
        });
        edtNewPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for any editor action with no actionId filter, and returning true consumes
                // the event.
                ChagePassword();
                return true;

            }
        });
        chkShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the new-password field is toggled; a null transformation shows plain text,
                // and the old-password field keeps whatever masking it has.
                if(isChecked)
                {
                    edtNewPass.setTransformationMethod(null);
                }
                else
                {
                    edtNewPass.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

        return myView;
    }


    /**
     * Returns true only when the background request has been started, not when the server accepted
     * it. It returns false on no connection or on the first failed check, tested in the order old
     * empty, new empty, old mismatch.
     */
    public boolean ChagePassword() {
        boolean result=false;
        // A new AppCommon is constructed here for the connectivity test rather than reusing the
        // application instance.
        AppCommon objAppCommon=new AppCommon();
        if (objAppCommon.isConnected(getActivity())) {
            if (edtOldPass.getText().toString().trim().length() == 0) {
                Toast.makeText(getActivity(), "Enter Old Password", Toast.LENGTH_SHORT).show();
                result= false;
            } else if (edtNewPass.getText().toString().trim().length() == 0) {
                Toast.makeText(getActivity(), "Enter New Password", Toast.LENGTH_SHORT).show();
                result= false;
            } else if (!edtOldPass.getText().toString().equalsIgnoreCase(Oldpass)) {
                Toast.makeText(getActivity(), "Old Password does not match", Toast.LENGTH_SHORT).show();
                result= false;
            } else {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the modal progress dialog covers the screen.
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // The thread posts through this activity; the fragment may leave it (a rotation).
                final Activity activity = getActivity();
                // The dialog is indeterminate and not cancelable, so it stays until the finally
                // block dismisses it, on success or on any exception.
                final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait ... ", "Changing Your Password...", true, false);
                new Thread(new Runnable() {
                    public void run() {

                        try {
                            String[] paramname={"entryId","Password"};
                            // The new password is read untrimmed on the worker thread, so leading
                            // or trailing spaces are sent as typed even though the empty check
                            // trimmed them.
                            String[] paramvalue={Entryid,edtNewPass.getText().toString()};
                            String xmlResult="";
                            CallSoap objCallSoap = new CallSoap();
                            // The same name is passed for both the web method and the SOAP action.
                            xmlResult = objCallSoap.callWebService(paramname, paramvalue, "PasswordChange", "PasswordChange");

                            BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                            InputSource is = new InputSource(br);
                            XmlParserClient parser = new XmlParserClient();
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser sp = factory.newSAXParser();
                            XMLReader reader = sp.getXMLReader();
                            reader.setContentHandler(parser);
                            reader.parse(is);
                            // parser.list is filled by the content handler during parse; if it is
                            // null no toast is posted and only the dialog closes.
                            List<DataModelClient> data = parser.list;
                            if (data != null) {
                                // Each row overwrites strMsg, so the last non-null row decides the
                                // message. Every success row also queues its own UI update.
                                for (DataModelClient xmlRowdata : data) {
                                    if (xmlRowdata != null) {
                                        if (!xmlRowdata.getPasswordChangeResponse()) {
                                            strMsg = "Error While Changing Password...";
                                        } else {
                                            strMsg = "Password Changed Successfully... ";
                                            // This runnable is queued before the toast at the end
                                            // of the loop, so AppCommon, Oldpass and the
                                            // preferences are updated, and the fields cleared,
                                            // before the success toast appears. It reads
                                            // edtNewPass before clearInputs empties it.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppCommon tmpObj = (AppCommon) activity.getApplicationContext();
                                                    tmpObj.setGLoginPassword(edtNewPass.getText().toString());
                                                    Oldpass=edtNewPass.getText().toString();//Old password change
                                                    SharedPreferences sharedpreferences = activity.getSharedPreferences(Login.MyPREFERENCES, Context.MODE_PRIVATE);

                                                    // The saved password is rewritten only when both
                                                    // keys exist and the saved login id equals this
                                                    // user's loginId, so saved credentials of a
                                                    // different account stay unchanged.
                                                    if (sharedpreferences.contains(Login.loginId) && sharedpreferences.contains(Login.loginPass)) {
                                                        if (loginId.equals(sharedpreferences.getString(Login.loginId, ""))) {
                                                            SharedPreferences.Editor editor = sharedpreferences.edit();
                                                            editor.putString(Login.loginPass, edtNewPass.getText().toString());
                                                            // commit writes to disk synchronously on the UI
                                                            // thread.
                                                            editor.commit();
                                                        }
                                                    }
                                                    clearInputs();
                                                }
                                            });
                                        }
                                    }

                                }

                                // With a non-null but empty list, strMsg keeps its initial "" and
                                // an empty toast is shown.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any failure, whether network, SOAP or XML parsing, is reported with
                            // the same generic message.
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "Error While Changing Password...", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            Loading.dismiss();
                        }
                    }
                }).start();
                // Set once the thread is started; the server's answer arrives later through the
                // posted runnables.
                result=true;
            }
        } else {//Internet Connecivity code
            Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show(); //No Internet Connection Error
        }
        return result;
    }
    /**
     * Used by the reset button and after a successful change; it empties both fields but leaves
     * the show-password checkbox as it is.
     */
    public void clearInputs()
    {
        edtOldPass.setText("");
        edtNewPass.setText("");
    }


}
