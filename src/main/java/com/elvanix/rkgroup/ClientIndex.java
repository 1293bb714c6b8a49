/*
 * Builds the client home screen. It shows the signed-in user's name, branch and firm from the
 * shared application object, lays out a two-column grid of menu buttons, and saves an SMS alert
 * checkbox setting to the server. onCreateView reads the stored values, calls generateMenu to add
 * one button per enabled position of the access-pattern string, and then appends two fixed rows.
 * Every button is made by generateMenuButton and shares the menuBtnClick listener, which swaps the
 * matching fragment into the host's content frame. Toggling the checkbox sends the new value to a
 * SOAP service on a worker thread and reports the XML reply in a toast, while LOGOUT blanks the
 * stored login values and finishes the activity.
 */
package com.elvanix.rkgroup;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class ClientIndex extends Fragment {

    View myView;
    TextView lblBranch;
    TextView lblName;
    TextView lblFirmName;
    LinearLayout llFirmName;
    TableLayout tblMenu;
    /**
     * Row currently being filled; generateMenu and onCreateView both reassign it, so after
     * onCreateView it points at the last row added.
     */
    TableRow tr;
    CheckBox chkAlert;
    String refNo;
    /**
     * Unread message count copied from AppCommon in onCreateView; generateMenuButton reads it to
     * label or disable the MESSAGES button, so it must be set before any button is built.
     */
    int msgCount=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.client_index, container, false);

        // The application context is cast to AppCommon, the holder of the logged-in client's
        // values; the cast throws if the application object is of any other class.
        AppCommon tmpObj=(AppCommon) getActivity().getApplicationContext();

        lblName=(TextView) myView.findViewById(R.id.client_name_lbl_value);
        llFirmName=(LinearLayout) myView.findViewById(R.id.layout_Client_Firm_Name);
        lblFirmName=(TextView) myView.findViewById(R.id.client_lbl_Firmname);
        lblBranch=(TextView) myView.findViewById(R.id.client_branch_lbl_value);
        tblMenu=(TableLayout) myView.findViewById(R.id.ClientHomeTableMenu);
        chkAlert=(CheckBox) myView.findViewById(R.id.chkSmsAlert);

        lblName.setText(tmpObj.getGUserName());
        lblBranch.setText(tmpObj.getGBranchname());

        // A failure to force landscape is only logged, so the rest of the view is still built.
        try {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }catch (Exception ex)
        {ex.printStackTrace();}


        // An empty firm name hides the whole firm row; the label below is still set, to the empty
        // string.
        if(tmpObj.getGFirmName().equals(""))
        {
            llFirmName.setVisibility(View.GONE);
        }

        lblFirmName.setText(tmpObj.getGFirmName());
        // Read before generateMenu runs so the MESSAGES button can show the count.
        msgCount = tmpObj.getGmsgCount();
        chkAlert.setChecked(tmpObj.getGSmsFacility());
        refNo=tmpObj.getGEntryId();
        String Acpt=tmpObj.getGAcpt();

        // Access-pattern buttons are added first, so they sit above the fixed rows; an exception
        // here is logged and the fixed rows are still added.
        try {
            generateMenu(Acpt);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Two fixed rows shown to every client, with ids 101 to 104, which stay clear of the 0 to
        // 6 ids given to access-pattern buttons; the first button of each row gets the gap margin.
        try {
            tr = new TableRow(getActivity());
            tr.setPadding(0, 10, 0, 0);
            tr.addView(generateMenuButton("L.R. TRACKING", 101, true));
            tr.addView(generateMenuButton("PASSWORD CHANGE", 102, false));

            tblMenu.addView(tr);

            tr = new TableRow(getActivity());
            tr.setPadding(0, 10, 0, 0);
            tr.addView(generateMenuButton("MESSAGES", 103, true));
            tr.addView(generateMenuButton("LOGOUT", 104, false));
            tblMenu.addView(tr);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // While attached, this listener runs on every change of the checkbox, whether it comes
        // from a tap or from setChecked.
        chkAlert.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        AppCommon obj = new AppCommon();
                        // Connectivity is checked before any network work; when offline, the box
                        // is put back to its previous state instead of being saved.
                        if (!obj.isConnected(getActivity()))
                        {
                            Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                            // revert the toggle without firing this listener again
                            chkAlert.setOnCheckedChangeListener(null);
                            // isChecked already holds the new state here, so flipping it restores
                            // the value from before the tap.
                            if (chkAlert.isChecked()) {
                                chkAlert.setChecked(false);
                            }
                            else
                            {
                                chkAlert.setChecked(true);
                            }
                            // Re-attaching this same listener lets later taps be handled again.
                            chkAlert.setOnCheckedChangeListener(this);
                        }
                        else {
                            // The dialog cannot be cancelled. It is closed only in the finally
                            // block of the worker thread, so it goes away on both success and
                            // failure.
                            // The thread works with this activity, as the fragment may have left
                            // it (a rotation) by the time the reply comes.
                            final Activity activity = getActivity();
                            final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait ... ",
                                    "Updating Preferences...", true, false);
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        String[] paramname = {"updateValue", "loginId"};
                                        // The flag is read from the checkbox when the thread runs,
                                        // not at tap time, and sent as "1" or "0" along with the
                                        // client's entry id under the names updateValue and
                                        // loginId.
                                        String[] paramValue = new String[]{String.valueOf((chkAlert.isChecked()) ? 1 : 0), refNo};
                                        CallSoap objCallSoap = new CallSoap();
                                        // Blocking SOAP call, made on this worker thread rather
                                        // than the UI thread; the reply is a string of XML.
                                        String _xmlStr = objCallSoap.callWebService(paramname, paramValue, "UpdateSmsFunction", "UpdateSmsFunction");
                                        // The reply string is wrapped as a SAX input source and
                                        // fed through XmlParserHome, whose list field holds the
                                        // parsed rows afterwards.
                                        BufferedReader br = new BufferedReader(new StringReader(_xmlStr));
                                        InputSource is = new InputSource(br);
                                        XmlParserHome parser = new XmlParserHome();
                                        SAXParserFactory factory = SAXParserFactory.newInstance();
                                        SAXParser sp = factory.newSAXParser();
                                        XMLReader reader = sp.getXMLReader();
                                        reader.setContentHandler(parser);
                                        reader.parse(is);

                                        // A null list shows no toast at all; the dialog is still
                                        // closed in the finally block.
                                        final List<DataModelHome> userData = parser.list;
                                        if (userData != null) {
                                            // Shows one toast per non-null row, so a reply with
                                            // two rows shows two toasts; toasts are posted through
                                            // runOnUiThread on the captured activity because this
                                            // code runs off the UI thread.
                                            for (final DataModelHome xmlRowdata : userData) {
                                                if (xmlRowdata != null) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Only an exact, case-sensitive SUCCESS status
                                                            // counts as saved; any other value shows the error
                                                            // toast.
                                                            if (xmlRowdata.getLRStatus().equals("SUCCESS")) {
                                                                Toast.makeText(activity, "Setting Saved...", Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                Toast.makeText(activity, "Error While Updating Setting...", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        // Any failure in the call or the parse, including a
                                        // malformed reply, ends here with a connection message;
                                        // the checkbox keeps its new state.
                                        ex.printStackTrace();
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(activity, "Cannot connect to Server.", Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    } finally {
                                        Loading.dismiss();
                                    }
                                }
                            }).start();
                        }
                    }
                }
        );
        return myView;
    }

    /**
     * Builds one orange, bold, white-text menu button with the given view id and the shared click
     * handler; the caller adds it to a row.
     */
    public Button generateMenuButton(String title,Integer id,Boolean leftMargin)
    {
        Button btn=new Button(getActivity());
        float density=getActivity().getResources().getDisplayMetrics().density;
        // Converts 40 dp to pixels, rounding to nearest: density 2.0 gives 80.5, cut to 80 px;
        // density 1.5 gives 60.5, cut to 60 px.
        int height = (int)(40*density+ 0.5f);
        btn.setBackgroundColor(Color.parseColor("#EB8E1D"));
        btn.setText(title);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        btn.setPadding(0,0,0,0);
        btn.setTextColor(Color.WHITE);
        btn.setId(id);
        // Matched on the plain title before any count is appended. With no messages the button is
        // disabled with black text on a duller background; with, say, 3 it reads MESSAGES (3),
        // which is why the click handler matches it with contains.
        if (title.equals("MESSAGES"))
        {
            if(msgCount==0)
            {
                btn.setEnabled(false);
                btn.setTextColor(Color.BLACK);
                btn.setBackgroundColor(Color.parseColor("#BE8B4D"));
            }
            else
            {
                btn.setText(title+" ("+msgCount+")");
            }
        }

        // Each button asks for MATCH_PARENT width with weight 0.5 and a fixed height of 40 dp in
        // pixels.
        TableRow.LayoutParams param=new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);

        // The first button of a row gets a 10 px right margin as the gap to its neighbour; the
        // value is in raw pixels, not dp.
        if(leftMargin)
        {
            param.setMargins(0,0,10,0);
        }
        param.weight=0.5f;
        btn.setLayoutParams(param);

        btn.setOnClickListener(menuBtnClick);

        return btn;
    }
    /**
     * Single handler for every menu button. It picks the target by the button's visible text, not
     * by its id, so a changed title in a generateMenuButton call must be matched here too.
     */
    View.OnClickListener menuBtnClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            try {
                int id=v.getId();

                // The id is used only to look the button up again in this fragment's view; any
                // failure along the way is caught and logged below.
                Button btn=(Button) myView.findViewById(id);
                FragmentManager ft=getFragmentManager();

                // The booking, delivery, service-location and delivery-stock screens check
                // connectivity first and show a toast on failure, while invoice, ledger, tracking,
                // password and messages open without a check. Each screen replaces the content of
                // client_content_frame and sets the static ClientHome toolbar title.
                if(btn.getText().equals("BOOKING REGISTER"))
                {
                    AppCommon obj=new AppCommon();
                    if(obj.isConnected(getActivity()))
                    {
                        ft.beginTransaction().replace(R.id.client_content_frame,new ClientBookingRegister()).commit();
                        ClientHome.toolbar.setTitle("BOOKING REGISTER");
                    }
                    else
                    {
                        Toast.makeText(getActivity(),R.string.nwErrorName,Toast.LENGTH_SHORT).show();
                    }
                }
                else if(btn.getText().equals("DELIVERY REGISTER"))
                {
                    AppCommon obj=new AppCommon();
                    if(obj.isConnected(getActivity()))
                    {
                        ft.beginTransaction().replace(R.id.client_content_frame,new ClientDeliveryRegister()).commit();
                        ClientHome.toolbar.setTitle("DELIVERY REGISTER");
                    }
                    else
                    {
                        Toast.makeText(getActivity(),R.string.nwErrorName,Toast.LENGTH_SHORT).show();
                    }
                }
                else if(btn.getText().equals("INVOICE REGISTER"))
                {
                    ft.beginTransaction().replace(R.id.client_content_frame,new ClientBillRegister()).commit();
                    ClientHome.toolbar.setTitle("INVOICE REGISTER");
                }
                else if(btn.getText().equals("ACCOUNT LEDGER"))
                {
                    ft.beginTransaction().replace(R.id.client_content_frame,new ClientAccountLedger()).commit();
                    ClientHome.toolbar.setTitle("ACCOUNT LEDGER");
                }
                else if(btn.getText().equals("SERVICE LOCATIONS"))
                {
                    AppCommon obj=new AppCommon();
                    if(obj.isConnected(getActivity()))
                    {
                        ft.beginTransaction().replace(R.id.client_content_frame,new ClientBranchLocator()).commit();
                        ClientHome.toolbar.setTitle("SERVICE LOCATIONS");
                    }
                    else
                    {
                        Toast.makeText(getActivity(),R.string.nwErrorName,Toast.LENGTH_SHORT).show();
                    }
                }
                else if(btn.getText().equals("DELIVERY STOCK"))
                {
                    AppCommon obj=new AppCommon();
                    if(obj.isConnected(getActivity()))
                    {
                        ft.beginTransaction().replace(R.id.client_content_frame,new ClientDeliveryStock()).commit();
                        ClientHome.toolbar.setTitle("DELIVERY STOCK");
                    }
                    else
                    {
                        Toast.makeText(getActivity(),R.string.nwErrorName,Toast.LENGTH_SHORT).show();
                    }
                }
                else if(btn.getText().equals("L.R. TRACKING"))
                {
                    ft.beginTransaction().replace(R.id.client_content_frame,new ClientParcelTracking()).commit();
                    ClientHome.toolbar.setTitle("L.R. TRACKING");
                }
                else if(btn.getText().equals("PASSWORD CHANGE"))
                {
                    ft.beginTransaction().replace(R.id.client_content_frame,new PasswordChange()).commit();
                    ClientHome.toolbar.setTitle("PASSWORD CHANGE");
                }
                else if(btn.getText().toString().contains("MESSAGES"))
                {
                    // The toolbar title MESSAGE VAULT differs from the button text.
                    ft.beginTransaction().replace(R.id.client_content_frame,new NewMessages()).commit();
                    ClientHome.toolbar.setTitle("MESSAGE VAULT");
                }
                else if(btn.getText().equals("LOGOUT"))
                {
                    // LOGOUT opens no screen; clearData blanks the login values and closes the
                    // activity.
                    clearData();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads accessPattern one character at a time. A "1" at position 0, 1, 2, 3, 5 or 6 adds the
     * button for that position, with the position as its id, and rows are filled two at a time.
     * For example, with "1101011", positions 0 and 1 fill the first row, 3 and 5 the second, and 6
     * starts a third row holding one button.
     */
    public void generateMenu(String accessPattern)
    {
        Boolean isLeftPoint;
        // Number of buttons in the current row; it is 0 or 1 between iterations.
        int tracker=0;
        for(int ctr=0;ctr<accessPattern.length();ctr++)
        {
            // Any character other than 1 is skipped.
            if(accessPattern.substring(ctr,ctr+1).equals("1"))
            {
                // A new row is added to the table as soon as its first button is due, before the
                // switch checks whether that position has a button.
                if(tracker==0)
                {
                    tr = new TableRow(getActivity());
                    tr.setPadding(0,10,0,0);
                    tblMenu.addView(tr);

                }

                // The first button of a row is the left one and gets the margin.
                if(tracker==0)
                    isLeftPoint=true;
                else
                    isLeftPoint=false;

                switch (ctr) {
                    case 0:
                        tr.addView(generateMenuButton("BOOKING REGISTER", ctr, isLeftPoint));
                        tracker++;
                        break;
                    case 1:
                        tr.addView(generateMenuButton("DELIVERY REGISTER", ctr, isLeftPoint));
                        tracker++;
                        break;
                    case 2:
                        tr.addView(generateMenuButton("INVOICE REGISTER", ctr, isLeftPoint));
                        tracker++;
                        break;
                    case 3:
                        tr.addView(generateMenuButton("ACCOUNT LEDGER", ctr, isLeftPoint));
                        tracker++;
                        break;
                    case 5:
                        tr.addView(generateMenuButton("SERVICE LOCATIONS",ctr,isLeftPoint));
                        tracker++;
                        break;
                    case 6:
                        tr.addView(generateMenuButton("DELIVERY STOCK",ctr,isLeftPoint));
                        tracker++;
                        break;
                    // Position 4 and positions past 6 have no button. If such a position has just
                    // opened a row, that row is removed and tracker stays 0; if it falls on a
                    // half-filled row nothing changes, so the next button still joins that row.
                    default:
                        // No button: the row opened for it above is taken out again.
                        if(tracker==0)
                            tblMenu.removeView(tr);
                }

                // After the second button, the next "1" starts a fresh row.
                if(tracker==2)
                    tracker=0;
            }
        }
    }

    /**
     * Blanks the entry id, user name, branch, login, access-pattern and user-type values held in
     * AppCommon, then closes the host activity.
     */
    private void clearData() {
        final AppCommon obj=(AppCommon) getActivity().getApplicationContext();
        obj.setGEntryId("");
        obj.setGUserName("");
        obj.setGBranchId("");
        obj.setGBranchCode("");
        obj.setGBranchname("");
        obj.setGUserRef("");
        obj.setGLoginId("");
        obj.setGLoginPassword("");
        obj.setGAcpt("");
        obj.setGUserTyp("");

        // The values are cleared before finish, while getActivity still returns the host.
        getActivity().finish();

    }

}
