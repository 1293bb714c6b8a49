/*
 * Hosts the agent's main screen: a toolbar, a navigation drawer and a content frame into which one
 * fragment at a time is swapped, starting with AgentIndex. The toolbar title doubles as the record
 * of which screen is showing: drawer selections and AgentIndex's own buttons set it each time they
 * replace the fragment, and the back handling reads it to decide between returning to the index
 * and asking about logout. The toolbar is held in a static field so that AgentIndex can retitle
 * it. Logging out blanks the session strings stored on the AppCommon application object and
 * finishes the activity.
 */
package com.elvanix.rkgroup;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class AgentHome extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Message count copied from AppCommon in onCreate; it only decides whether the drawer's
     * messages entry is disabled or labelled with the count.
     */
    int msgCount = 0;
    /**
     * Static so that fragments shown in this activity, such as AgentIndex, can set the title. It
     * stays null until onCreate assigns it, and it points at the toolbar of the most recently
     * created AgentHome.
     */
    public static Toolbar toolbar = null;

    /**
     * Takes over the back key only while the title reads HOME, turning it into the logout
     * confirmation. On any other screen, or for any other key, the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // getTitle returns a CharSequence, and equals compares its content with the literal.
            if(toolbar.getTitle().equals("HOME"))
            {
                // The press is taken here, so the default back handling does not finish the
                // activity behind the dialog.
                showInputDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the screen in a fixed order: the fullscreen flag, the toolbar set as the action bar,
     * AgentIndex placed in the content frame, the drawer toggle tied to the toolbar, and then the
     * messages entry adjusted from the shared count. Everything after setContentView is inside one
     * try, so a failure part way leaves the later steps undone and is only printed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_home);
        try {
            //Remove notification bar
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            toolbar = (Toolbar) findViewById(R.id.agent_toolbar);
            // HOME is set before the first fragment goes in, so the back handling treats the
            // starting screen as the index.
            toolbar.setTitle("HOME");
            setSupportActionBar(toolbar);

            FragmentManager fragmentManager = getFragmentManager();
            android.app.FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.replace(R.id.agent_content_frame, new AgentIndex()).commit();

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.agent_drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            // syncState makes the toolbar's drawer icon match the drawer's current open or closed
            // state.
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.agent_nav_view);

            AppCommon tmpObj = (AppCommon) (getApplicationContext());
            msgCount = tmpObj.getGmsgCount();
            // The messages entry is found by its position 4 in the drawer menu, not by id, so
            // reordering the menu resource changes which item this touches. A count of 0 disables
            // it; a count of 3 makes it read MESSAGES (3).
            MenuItem item = navigationView.getMenu().getItem(4);
            if (msgCount == 0) {
                item.setEnabled(false);
            } else {
                item.setTitle("MESSAGES (" + msgCount + ")");
            }
            navigationView.setNavigationItemSelectedListener(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Works in three levels: an open drawer is closed first; otherwise a screen other than the
     * index is replaced by a fresh AgentIndex and retitled HOME; only when neither applies does
     * the default back behavior run.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.agent_drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (toolbar.getTitle() != "HOME") {
            FragmentManager fragmentManager = getFragmentManager();
            android.app.FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.replace(R.id.agent_content_frame, new AgentIndex()).commit();
            toolbar.setTitle("HOME");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.agent_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps each drawer id to a fragment and a title, and each branch begins and commits its own
     * transaction. The branch locator opens only when AppCommon reports a connected network;
     * otherwise a short toast appears and the screen stays as it is. Logout goes through
     * clearData. The drawer is closed and true is returned in every case, including unknown ids
     * and caught exceptions, so the tapped item is shown as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
            // Handle navigation view item clicks here.
            int id = item.getItemId();
            FragmentManager fragmentManager = getFragmentManager();
            android.app.FragmentTransaction trans = null;

            if (id == R.id.agent_home) {
                trans = fragmentManager.beginTransaction();
                trans.replace(R.id.agent_content_frame, new AgentIndex()).commit();
                toolbar.setTitle("HOME");
            } else if (id == R.id.agent_tracking) {
                trans = fragmentManager.beginTransaction();
                trans.replace(R.id.agent_content_frame, new ClientParcelTracking()).commit();
                toolbar.setTitle("L.R TRACKING");
            } else if (id == R.id.agent_branch_locator) {
                // A new AppCommon is enough here because isConnected uses only the context passed
                // to it, not the instance's fields.
                AppCommon obj = new AppCommon();
                Boolean isConnected = obj.isConnected(getApplicationContext());

                if (isConnected) {
                    trans = fragmentManager.beginTransaction();
                    trans.replace(R.id.agent_content_frame, new ClientBranchLocator()).commit();
                    toolbar.setTitle("SERVICE LOCATIONS");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.agent_password_change) {
                trans = fragmentManager.beginTransaction();
                trans.replace(R.id.agent_content_frame, new PasswordChange()).commit();
                toolbar.setTitle("PASSWORD CHANGE");
            } else if (id == R.id.agent_logout) {
                clearData();
            } else if (id == R.id.agent_messages) {
                trans = fragmentManager.beginTransaction();
                trans.replace(R.id.agent_content_frame, new NewMessages()).commit();
                toolbar.setTitle("MESSAGE VAULT");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.agent_drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Logout confirmation built from the dialogmessage layout with the logoutAlert string; it
     * cannot be dismissed by back or by an outside touch. The positive slot carries Cancel and the
     * negative slot carries Logout, so the styling below refers to the buttons by those slot
     * constants. getButton only returns the buttons once the dialog has been shown, which is why
     * the styling comes after show().
     */
    protected void showInputDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.dialogmessage, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        final TextView lbltext = (TextView) promptView.findViewById(R.id.lblConfirmDialog);
        lbltext.setText(getApplicationContext().getResources().getString(R.string.logoutAlert));
        lbltext.setTextSize(19);
        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Logout",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearData();
                    }
                });
        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        alert.getWindow().setBackgroundDrawableResource(R.drawable.logout_bos_style);

        // Both buttons are sized 30dp by 163dp, converted to pixels with the screen density: at a
        // density of 2.0 that gives 60 by 326 pixels. The negative button's 50-pixel right margin
        // and the positive button's 50-pixel left margin push the pair apart.
        TableRow.LayoutParams params=new TableRow.LayoutParams();
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.getResources().getDisplayMetrics());
        params.width= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 163, this.getResources().getDisplayMetrics());
        params.weight=0.5f;
        params.setMargins(0, 0, 50, 0);
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setBackgroundColor(Color.parseColor("#ed8e1d"));
        nbutton.setPadding(5, 0, 5, 0);
        nbutton.setLayoutParams(params);
        nbutton.setTypeface(null, Typeface.BOLD);
        // The 6sp value is converted to pixels, truncated, then passed to setTextSize as pixels.
        nbutton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, this.getResources().getDisplayMetrics()));
        nbutton.setTextColor(Color.parseColor("#FFFFFF"));

        TableRow.LayoutParams params1=new TableRow.LayoutParams();
        params1.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.getResources().getDisplayMetrics());
        params1.width= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 163, this.getResources().getDisplayMetrics());
        params1.weight=0.5f;
        params1.setMargins(50,0, 0, 0);
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setBackgroundColor(Color.parseColor("#ed8e1d"));
        pbutton.setPadding(5, 0, 5, 0);

        pbutton.setTypeface(null, Typeface.BOLD);
        pbutton.setLayoutParams(params1);
        pbutton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, this.getResources().getDisplayMetrics()));
        pbutton.setTextColor(Color.parseColor("#FFFFFF"));
    }
    /**
     * Sets each of the ten session strings on AppCommon to an empty string, then finishes this
     * activity. The back date, the firm name, the SMS flag and the message count are left as they
     * were.
     */
    private void clearData() {
        //Clear the logged-in session data held by the application
        AppCommon obj = (AppCommon) (getApplicationContext());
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
        finish();
    }
}
