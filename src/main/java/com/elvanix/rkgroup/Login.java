/*
 * Signs a user in through two SOAP methods and routes them to the home screen for their user type.
 * The sign-in button or an editor action on the password field calls callFunction, which runs
 * validateData on the UI thread and then starts a worker thread that sends the app's version to
 * checkAppVersion. If a reply row asks for an update, the store page opens and the login stops.
 * Otherwise the credentials and messaging token go to ValidateUser, and the '|'-separated user
 * record it returns is stored in the AppCommon application object before the matching home
 * activity starts. Each request that starts ends by clearing the fields and the remember box, and
 * saved credentials refill the fields on every resume.
 */
package com.elvanix.rkgroup;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Login extends Fragment implements View.OnClickListener{
    EditText edtname, edtPass;
    CheckBox chk;
    Button btnGo,btnReset,btnSignUp;
    LinearLayout lLayout;
    View myView;
    /**
     * These are the preference file name and the two keys for remembered credentials; onResume
     * reads them, and a successful login with the box ticked writes them.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String loginId = "LoginID";
    public static final String loginPass = "LoginPass";
    /**
     * Assigned in onResume, so the success path that writes to it relies on onResume having run
     * first.
     */
    SharedPreferences sharedpreferences;

    public Login() {}

    /**
     * Runs after onCreateView, so the EditText fields already exist. Each field is refilled only
     * if its key is present, and any error is printed so that super.onResume still runs.
     */
    @Override
    public void onResume() {
        try{
            sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            if (sharedpreferences.contains(loginId)){ edtname.setText(sharedpreferences.getString(loginId, "")); }
            if (sharedpreferences.contains(loginPass)){ edtPass.setText(sharedpreferences.getString(loginPass, "")); }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myView = inflater.inflate(R.layout.login, container, false);
        lLayout=(LinearLayout)myView.findViewById(R.id.linearLayoutLogin);
        edtname=(EditText)myView.findViewById(R.id.login_txt);
        edtPass=(EditText)myView.findViewById(R.id.login_password);
        btnGo=(Button)myView.findViewById(R.id.login_signin_btn);
        btnReset=(Button)myView.findViewById(R.id.login_reset_btn);
        btnSignUp=(Button)myView.findViewById(R.id.login_SignUp_btn);
        chk=(CheckBox)myView.findViewById(R.id.chkLoginRemember);
        // Tapping the background hides the soft keyboard; when nothing has focus, getCurrentFocus
        // returns null and the resulting exception is caught and printed.
        lLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ae) {
                    ae.printStackTrace();
                }

            }
        });
        // Any editor action on the password field, such as Done or Enter, starts a login, and
        // returning true marks the event as handled.
        edtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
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

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null text leaves both fields empty.
                edtname.setText(null);
                edtPass.setText(null);
            }
        });
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration opens only when there is a connection. It swaps the Register
                // fragment into content_frame and retitles the toolbar that MainActivity holds
                // statically.
                AppCommon obj = new AppCommon();
                if (obj.isConnected(getActivity().getApplicationContext())) {
                    FragmentManager fragmentManager=getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.content_frame,new Register()).commit();
                    MainActivity.toolbar.setTitle("REGISTER");
                }
                else{
                    Toast.makeText(getActivity().getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return myView;
    }

    /**
     * Returns false, after a toast, at the first failed check, in this order: connectivity, a
     * non-empty username, then the password rule in AppCommon.validatePass. The heartbeat
     * broadcasts go out on every call, before any check.
     */
    private Boolean validateData(){
        Boolean valid=true;
        AppCommon obj = new AppCommon();
        GcmKeepAlive gcmKeepAlive=new GcmKeepAlive(getActivity());
        gcmKeepAlive.broadcastIntents();
        try {
            if (!obj.isConnected(getActivity())) {
                Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                return false;
            }
            if (edtname.getText().toString().length() == 0) {
                Toast.makeText(getActivity(), "Enter Valid Username...", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!obj.validatePass(edtPass.getText().toString())) {
                Toast.makeText(getActivity(), "Enter Valid Password...", Toast.LENGTH_SHORT).show();
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * Does nothing unless validateData passes. It then shows a blocking dialog and runs both SOAP
     * calls on a new thread, which keeps the network calls off the UI thread.
     */
    private void callFunction(){
        if (validateData()){
            try{
                // The reply may come after the fragment has left its activity (a rotation), so the
                // thread works with the activity that it started in.
                final Activity activity = getActivity();
                final ProgressDialog Loading = ProgressDialog.show(activity,"Please Wait ... ","",true, false);
                Thread ValidateUser = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            PackageManager manager =activity.getPackageManager();
                            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
                            // checkAppVersion receives this package's numeric version code as a
                            // decimal string, together with its version name.
                            String[] ParamName = {"strAppCode", "strAppVersion"};
                            String[] ParamValue = {Integer.toString(info.versionCode), info.versionName};
                            CallSoap objCallSoap= new CallSoap();
                            String result = objCallSoap.callWebService(ParamName, ParamValue,"checkAppVersion","checkAppVersion");
                            BufferedReader br = new BufferedReader(new StringReader(result));
                            InputSource is = new InputSource(br);
                            XmlParserHome parser = new XmlParserHome();
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            XMLReader reader = sp.getXMLReader();
                            reader.setContentHandler(parser);
                            reader.parse(is);
                            List<DataModelHome> userData = parser.list;
                            if(userData!=null){
                                // Each row is handled on its own: a row flagged for update stops
                                // the thread, while each row without the flag sends its own
                                // ValidateUser request.
                                for (DataModelHome home : userData){
                                    if (home.getAppupdate()){
                                        // Send the user to the Play Store to update the app
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(activity,"You need to update Application first...",Toast.LENGTH_LONG).show();
                                                try{
                                                    // Opens the app's store listing through the market
                                                    // scheme; if no activity handles that, the exception
                                                    // leads to the web address instead.
                                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market:details?id=com.elvanix.rkgroup")));
                                                }
                                                catch (Exception anf) {
                                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.elvanix.rkgroup")));
                                                }
                                            }
                                        });
                                        // Leaves run without logging in; the finally block still
                                        // dismisses the dialog and clears the fields.
                                        return;
                                    } else {
                                        // Each single quote is doubled before sending, so "O'Neil"
                                        // becomes "O''Neil"; the preferences saved later keep the
                                        // text as typed.
                                        String userName = edtname.getText().toString().replace("'", "''");
                                        String password = edtPass.getText().toString().replace("'", "''");
                                        String regCode = "";
                                        // The messaging token can be null before it has been
                                        // issued, and in that case an empty string is sent.
                                        if (FirebaseInstanceId.getInstance().getToken() == null) {
                                            regCode = "";
                                        }
                                        else {
                                            regCode = FirebaseInstanceId.getInstance().getToken();
                                        }
                                        String[] paramname = {"loginId", "loginPass", "RegCode"};
                                        String[] paramValue = {userName, password, regCode};
                                        CallSoap objCallSoap1 = new CallSoap();
                                        String result1 = objCallSoap1.callWebService(paramname, paramValue, "ValidateUser", "ValidateUser");
                                        BufferedReader br1 = new BufferedReader(new StringReader(result1));
                                        InputSource is1 = new InputSource(br1);
                                        XmlParserHome parser1 = new XmlParserHome();
                                        SAXParserFactory spf1 = SAXParserFactory.newInstance();
                                        SAXParser sp1 = spf1.newSAXParser();
                                        XMLReader reader1 = sp1.getXMLReader();
                                        reader1.setContentHandler(parser1);
                                        reader1.parse(is1);
                                        List<DataModelHome> userData1 = parser1.list;
                                        if (userData1 != null) {
                                            for (final DataModelHome xmlRowdata : userData1) {
                                                // An empty user record leads only to a toast asking
                                                // for valid login details.
                                                if (xmlRowdata.getUserData().equals("")) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            Toast.makeText(activity, "Enter Valid Login Detail...", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                } else {
                                                    activity.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            // The record must have at least 14 '|'-separated
                                                            // fields. Indexes 0 to 10 and 13 are stored for
                                                            // every user, with 13 parsed as the message count,
                                                            // while 11 and 12 are read only for CUSTOMER. A
                                                            // shorter record or a non-numeric count throws and
                                                            // falls through to the toast below.
                                                            String userData[] = xmlRowdata.getUserData().split("[|]");
                                                            Intent obj;
                                                            try {
                                                                // The application context must be an AppCommon; the
                                                                // values set here are held on the application object
                                                                // rather than in this fragment.
                                                                AppCommon tmpObj=(AppCommon)activity.getApplicationContext();
                                                                tmpObj.setGEntryId(userData[0]);
                                                                tmpObj.setGUserName(userData[1]);
                                                                tmpObj.setGBranchId(userData[2]);
                                                                tmpObj.setGBranchname(userData[3]);
                                                                tmpObj.setGBranchCode(userData[4]);
                                                                tmpObj.setGUserRef(userData[5]);
                                                                tmpObj.setGLoginId(userData[6]);
                                                                tmpObj.setGLoginPassword(userData[7]);
                                                                tmpObj.setGAcpt(userData[8]);
                                                                tmpObj.setGUserTyp(userData[9]);
                                                                tmpObj.setGBackDate(userData[10]);
                                                                tmpObj.setGmsgCount(Integer.parseInt(userData[13]));
                                                                // The user type at index 9 picks the home activity.
                                                                // Any other value starts nothing, though the session
                                                                // values and remembered credentials are still saved.
                                                                switch (userData[9]) {
                                                                    case "STAFF":
                                                                        obj = new Intent(activity,StaffHome.class);
                                                                        activity.startActivity(obj);
                                                                        break;
                                                                    case "AGENT":
                                                                        obj = new Intent(activity, AgentHome.class);
                                                                        activity.startActivity(obj);
                                                                        break;
                                                                    case "CUSTOMER":
                                                                        tmpObj.setGSmsFacility(Boolean.parseBoolean(userData[11]));
                                                                        tmpObj.setGFirmName(userData[12]);
                                                                        obj = new Intent(activity,ClientHome.class);
                                                                        activity.startActivity(obj);
                                                                        break;
                                                                    case "MANAGEMENT":
                                                                        obj = new Intent(activity,MgmtHome.class);
                                                                        activity.startActivity(obj);
                                                                        break;
                                                                }
                                                                // This runnable is queued before the one posted in
                                                                // finally, so the fields are read here before they
                                                                // are cleared.
                                                                if(chk.isChecked()){
                                                                    try {
                                                                        SharedPreferences.Editor  editor = sharedpreferences.edit();
                                                                        editor.putString(loginId, edtname.getText().toString());
                                                                        editor.putString(loginPass, edtPass.getText().toString());
                                                                        editor.commit();
                                                                    }
                                                                    catch(Exception obj1) {
                                                                        obj1.printStackTrace();
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                Toast.makeText(activity, "Cannot Connect to Server. Please Try again...", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity, "Cannot Connect to Server. Please Try again...", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }finally{
                            // Runs on every path, including the early return for an update, so the
                            // dialog is closed and the next attempt starts from empty fields.
                            Loading.dismiss();
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    edtname.setText(null);
                                    edtPass.setText(null);
                                    chk.setChecked(false);
                                }
                            });
                        }
                    }
                });
                ValidateUser.start();
            }catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * Holds two heartbeat broadcast intents, built once in the constructor; broadcastIntents sends
     * both through the given context. validateData creates one instance per login attempt.
     */
    public class GcmKeepAlive {

        protected Context mContext;
        protected CountDownTimer timer;
        protected Intent gTalkHeartBeatIntent;
        protected Intent mcsHeartBeatIntent;

        public GcmKeepAlive(Context context) {
            mContext = context;

            gTalkHeartBeatIntent = new Intent("com.google.android.intent.action.GTALK_HEARTBEAT");
            mcsHeartBeatIntent = new Intent("com.google.android.intent.action.MCS_HEARTBEAT");
        }

        public void broadcastIntents() {

            System.out.println("sending heart beat to keep gcm alive");

            // Both go out as ordinary asynchronous broadcasts to any receivers registered for
            // these actions; nothing here waits for a reply.
            mContext.sendBroadcast(gTalkHeartBeatIntent);
            mContext.sendBroadcast(mcsHeartBeatIntent);
        }
    }

    @Override
    public void onClick(View v) {

    }

}
