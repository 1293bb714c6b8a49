/*
 * Index screen shown inside AgentHome's content frame: it shows the logged-in user's name and
 * branch from AppCommon and fills a table with menu buttons, two to a row, that lead to the same
 * screens as the drawer. generateMenuButton builds each button, and all of them share one click
 * listener, which picks the destination by reading the button's text, replaces the fragment and
 * retitles AgentHome's static toolbar. Logout here blanks the same session fields as AgentHome and
 * finishes the host activity.
 */
package com.elvanix.rkgroup;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class AgentIndex extends Fragment {
    /**
     * Root view from onCreateView; the click listener finds the clicked button again through it.
     */
    View myView;
    TextView lblName, lblBranch;
    /**
     * Copied from AppCommon before the buttons are built, because generateMenuButton reads it to
     * disable or label MESSAGES.
     */
    int msgCount = 0;
    TableLayout tblMenu;
    /**
     * The row currently being filled, replaced with a new TableRow for each row.
     */
    TableRow tr;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.agent_index, container, false);

        AppCommon tmpObj = (AppCommon) (getActivity().getApplicationContext());
        lblName = (TextView) myView.findViewById(R.id.agent_name_lbl_value);
        lblBranch = (TextView) myView.findViewById(R.id.agent_branch_lbl_value);
        tblMenu = (TableLayout) myView.findViewById(R.id.agentHomeTableMenu);
        lblName.setText(tmpObj.getGUserName());
        lblBranch.setText(tmpObj.getGBranchname());
        try {
            // Forces landscape each time the index view is created; a failure is only printed.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        msgCount = tmpObj.getGmsgCount();
        try {

            // Five buttons are laid out in three rows: two pairs and then LOGOUT on its own. The
            // first button of each pair asks for a margin so the two are separated. The ids 100 to
            // 104 are distinct, which the listener needs to find the clicked button again.
            tr = new TableRow(getActivity());
            tr.setPadding(0, 10, 0, 0);
            tr.addView(generateMenuButton("SERVICE LOCATIONS", 100, true));
            tr.addView(generateMenuButton("L.R TRACKING", 101, false));
            tblMenu.addView(tr);

            tr = new TableRow(getActivity());
            tr.setPadding(0, 10, 0, 0);
            tr.addView(generateMenuButton("PASSWORD CHANGE", 102, true));
            tr.addView(generateMenuButton("MESSAGES", 103, false));
            tblMenu.addView(tr);

            tr = new TableRow(getActivity());
            tr.setPadding(0, 10, 0, 0);
            tr.addView(generateMenuButton("LOGOUT", 104, false));
            tblMenu.addView(tr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return myView;
    }

    /**
     * Builds one styled button 40dp high, rounded to whole pixels: at a density of 1.5, 40 * 1.5 +
     * 0.5 = 60.5, which truncates to 60. Weight 0.5 gives it half of its row. MESSAGES is disabled
     * and recolored when the count is 0 and otherwise shows the count, as in MESSAGES (2), which
     * is why the listener matches it with contains rather than equals.
     */
    public Button generateMenuButton(String title, Integer btnId, Boolean leftMargin) {
        Button btn = new Button(getActivity());
        float scale = getActivity().getResources().getDisplayMetrics().density;
        int btnHeight = (int) (40 * scale + 0.5f);
        btn.setBackgroundColor(Color.parseColor("#EB8E1D"));
        btn.setText(title);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setTextSize(COMPLEX_UNIT_SP, 15);
        btn.setPadding(0, 0, 0, 0);
        btn.setTextColor(Color.WHITE);
        btn.setId(btnId);

        if (title.equals("MESSAGES")) {
            if (msgCount == 0) {
                btn.setEnabled(false);
                btn.setTextColor(Color.BLACK);
                btn.setBackgroundColor(Color.parseColor("#BE8B4D"));
            } else {
                btn.setText(title + " (" + msgCount + ")");
            }
        }

        TableRow.LayoutParams param = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                btnHeight
        );
        // The margin is placed on the button's right side: a 10-pixel gap before the button that
        // follows it in the row.
        if (leftMargin) {
            param.setMargins(0, 0, 10, 0);
        }
        param.weight = 0.5f;

        btn.setLayoutParams(param);
        btn.setOnClickListener(menuBtnClick);
        return btn;
    }

    public void generateMenu(String accessPattern) {
        int colCount = 0;
        for (int i = 0; i < accessPattern.length(); i++) {
            if (accessPattern.substring(i, i + 1).equals("1")) {
                if (colCount == 0) {
                    tr = new TableRow(getActivity());
                    tr.setPadding(0, 10, 0, 0);
                    tblMenu.addView(tr);
                }

                Boolean colSpanValue = false;
                if (colCount == 0) {
                    colSpanValue = true;
                } else {
                    colSpanValue = false;
                }

                if (colCount == 2) {
                    colCount = 0;
                }
            }
        }
    }

    /**
     * Dispatches on the button's visible text, so the titles passed to generateMenuButton and the
     * strings compared here must stay identical.
     */
    View.OnClickListener menuBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The button is looked up again by id inside myView, which depends on each menu
                // button having a distinct id.
                Button btn = (Button) myView.findViewById(view.getId());
                android.app.FragmentTransaction trans = null;
                FragmentManager fragmentManager = getFragmentManager();
                if (btn.getText().equals("SERVICE LOCATIONS")) {

                    // isConnected reads only the context argument, so a fresh AppCommon works
                    // here.
                    AppCommon obj = new AppCommon();
                    Boolean isConnected = obj.isConnected(getActivity());

                    if (isConnected) {
                        trans = fragmentManager.beginTransaction();
                        trans.replace(R.id.agent_content_frame, new ClientBranchLocator()).commit();
                        AgentHome.toolbar.setTitle("SERVICE LOCATIONS");
                    } else {
                        Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                    }
                } else if (btn.getText().equals("L.R TRACKING")) {
                    trans = fragmentManager.beginTransaction();
                    trans.replace(R.id.agent_content_frame, new ClientParcelTracking()).commit();
                    AgentHome.toolbar.setTitle("L.R TRACKING");
                } else if (btn.getText().equals("PASSWORD CHANGE")) {
                    trans = fragmentManager.beginTransaction();
                    trans.replace(R.id.agent_content_frame, new PasswordChange()).commit();
                    AgentHome.toolbar.setTitle("PASSWORD CHANGE");
                } else if (btn.getText().toString().contains("MESSAGES")) {
                    trans = fragmentManager.beginTransaction();
                    trans.replace(R.id.agent_content_frame, new NewMessages()).commit();
                    AgentHome.toolbar.setTitle("MESSAGE VAULT");
                } else if (btn.getText().equals("LOGOUT")) {
                    clearData();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Blanks the same ten fields as AgentHome.clearData. Finishing the host activity closes the
     * whole agent screen, not just this fragment.
     */
    private void clearData()
    {
        //Clear the logged-in session data held by the application
        AppCommon obj = (AppCommon) (getActivity().getApplicationContext());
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
