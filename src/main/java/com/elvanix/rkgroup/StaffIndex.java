/*
 * Builds the staff home menu as a table of two-button rows inside a fragment, and sends button
 * taps to other fragments or logs out. onCreateView reads the user name, branch, message count and
 * access pattern from the application object, then appends rows in a fixed order: service
 * locations with L.R tracking, the rows from generateMenu, password change with messages, and last
 * logout. Every button is made by generateMenuButton and shares one click listener, which tells
 * buttons apart by their label. The tr field holds the row being filled and is shared by
 * onCreateView and generateMenu.
 */
package com.elvanix.rkgroup;

import android.app.Fragment;
import android.app.FragmentManager;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class StaffIndex extends Fragment {

    View myView;
    TableLayout tblMenu;
    TextView lblName, lblBranch;
    /**
     * Current row being filled; each new row reassigns it, so it only ever refers to the last row
     * added to tblMenu.
     */
    TableRow tr;
    /**
     * Unread-message count copied from the application object; it must be set before any button is
     * built, because generateMenuButton reads it to label and enable the MESSAGES button.
     */
    int msgCount = 0;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.staff_index, container, false);
        // The application context is cast to AppCommon, which holds the logged-in user's session
        // values read here and emptied by clearData.
        AppCommon tmpObj = (AppCommon) getActivity().getApplicationContext();

        lblName = (TextView) myView.findViewById(R.id.staff_name_lbl_value);
        lblBranch = (TextView) myView.findViewById(R.id.staff_branch_lbl_value);
        tblMenu = (TableLayout) myView.findViewById(R.id.staffHomeTableMenu);
        lblName.setText(tmpObj.getGUserName());
        lblBranch.setText(tmpObj.getGBranchname());
        msgCount = tmpObj.getGmsgCount();
        try{
            // Forces landscape; a failure is only logged, so the menu is still built.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }catch (Exception e){
            e.printStackTrace();
        }

        String Acpt = tmpObj.getGAcpt();

        try {
            //Service locations and L.R tracking menu, always shown
            tr = new TableRow(getActivity());
            tr.setPadding(0, 10, 0, 0);
            tr.addView(generateMenuButton("SERVICE LOCATIONS", 100, true));
            tr.addView(generateMenuButton("L.R TRACKING", 101, false));
            tblMenu.addView(tr);

            //Rows based on access rights

            try {
                // Caught separately so that a failure while building access-right rows, such as a
                // null pattern, still lets the password, messages and logout rows appear below.
                generateMenu(Acpt);
            }catch(Exception e){
                e.printStackTrace();
            }

            //Generate Password Change Menu
            tr = new TableRow(getActivity());
            tr.setPadding(0, 10, 0, 0);
            tr.addView(generateMenuButton("PASSWORD CHANGE", 102, true));
            tr.addView(generateMenuButton("MESSAGES", 103, false));
            tblMenu.addView(tr);

            //Generate Logout Menu
            tr = new TableRow(getActivity());
            tr.setPadding(0, 10, 0, 0);
            tr.addView(generateMenuButton("LOGOUT", 104, false));
            tblMenu.addView(tr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myView;
    }

    View.OnClickListener menuBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                // Finds the tapped button by its id, one of 100 to 104 set in generateMenuButton,
                // then compares its label to choose what to open.
                Button btn = (Button) myView.findViewById(v.getId());
                FragmentManager fragmentManager = getFragmentManager();

                // Service locations opens only when AppCommon reports a connection; otherwise a
                // short toast shows the network error and the current screen stays.
                if (btn.getText().equals("SERVICE LOCATIONS")) {
                    AppCommon obj = new AppCommon();
                    if (obj.isConnected(getActivity())) {
                        fragmentManager.beginTransaction().replace(R.id.staff_content_frame, new ClientBranchLocator()).commit();
                        StaffHome.toolbar.setTitle("SERVICE LOCATIONS");
                    } else {
                        Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                    }
                } else if (btn.getText().equals("L.R TRACKING")) {
                    fragmentManager.beginTransaction().replace(R.id.staff_content_frame, new ClientParcelTracking()).commit();
                    StaffHome.toolbar.setTitle("L.R TRACKING");

                } else if (btn.getText().equals("PASSWORD CHANGE")) {
                    fragmentManager.beginTransaction().replace(R.id.staff_content_frame, new PasswordChange()).commit();
                    StaffHome.toolbar.setTitle("PASSWORD CHANGE");

                } else if (btn.getText().equals("LOGOUT")) {
                    // Logout swaps no fragment; clearData empties the session and finishes the
                    // activity.
                    clearData();
                }
                else if(btn.getText().toString().contains("MESSAGES")){
                    fragmentManager.beginTransaction().replace(R.id.staff_content_frame, new NewMessages()).commit();
                    StaffHome.toolbar.setTitle("MESSAGE VAULT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Button generateMenuButton(String title, Integer btnId, Boolean leftMargin) {
        Button btn = new Button(getActivity());
        Float scale = getActivity().getResources().getDisplayMetrics().density;
        // Converts 40 dp to pixels rounded to nearest: at density 2.0 this is 40 * 2.0 + 0.5 =
        // 80.5, cast to 80 px.
        int btnHeight = (int) (40 * scale + 0.5f);
        btn.setBackgroundColor(Color.parseColor("#EB8E1D"));
        btn.setText(title);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btn.setPadding(0, 0, 0, 0);
        btn.setTextColor(Color.WHITE);
        btn.setId(btnId);
        // With no unread messages the MESSAGES button is disabled and drawn in black on a duller
        // orange; otherwise the count is appended to its label.
        if(title.equals("MESSAGES")){
            if(msgCount == 0 ){
                btn.setEnabled(false);
                btn.setTextColor(Color.BLACK);
                btn.setBackgroundColor(Color.parseColor("#BE8B4D"));
            }
            else
                btn.setText(title + " (" + msgCount + ")");
        }
        TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, btnHeight);
        // Only the left button of a pair gets a 10 px right margin, which makes the gap between
        // the two buttons.
        if (leftMargin)
            param.setMargins(0, 0, 10, 0);
        // Equal weights of 0.5 let the two buttons of a row share its width evenly.
        param.weight = 0.5f;
        btn.setLayoutParams(param);
        btn.setOnClickListener(menuBtnClick);
        return btn;
    }

    public void generateMenu(String AccessPattern) {

        Boolean flag = false;
        int colCount = 0;

        // Reads the access pattern one character at a time; only a "1" is acted on and any other
        // character is skipped. When colCount is zero a new row with 10 px top padding is appended
        // to tblMenu and becomes tr. An empty pattern adds no rows.
        for (int i = 0; i < AccessPattern.length(); i++) {

            if (AccessPattern.substring(i, i + 1).equals("1")) {
                if (colCount == 0) {
                    tr = new TableRow(getActivity());
                    tr.setPadding(0, 10, 0, 0);
                    tblMenu.addView(tr);
                }
                if (colCount == 0)
                    flag = true;
                else
                    flag = false;

                if (colCount == 2) {
                    colCount = 0;
                }
            }
        }

    }

    private void clearData(){
        // Every session value in the application object is set to an empty string before the
        // activity is finished, so none of the logged-in user's values remain there.
        AppCommon obj = (AppCommon) getActivity().getApplicationContext();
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
        getActivity().finish();
    }

}
