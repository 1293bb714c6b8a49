/*
 * Hosts the client screens in a navigation drawer, swapping fragments into client_content_frame
 * and using the toolbar title as the record of which screen is showing. onCreate opens the index
 * screen, hides drawer entries according to the access string and message count held in the
 * application object, and registers itself as the drawer listener. Back handling reads the title:
 * on HOME the back key opens a logout confirmation, on DELIVERY PROOF it returns to tracking, and
 * elsewhere it returns to HOME. Logging out, from the drawer or from the dialog, blanks the stored
 * session fields and finishes the activity.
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

/**
 * Every drawer selection sets the toolbar title along with the fragment, because onKeyDown and
 * onBackPressed decide what back does from that title alone.
 */
public class ClientHome extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    //Declaring variables
    public static Toolbar toolbar = null;
    /**
     * Message count copied from the application object in onCreate; zero disables the messages
     * entry.
     */
    int msgCount = 0;

    // Overriding Button of Hardware
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Capture the Back Button Press Event Only for Home Page
        if (keyCode == KeyEvent.KEYCODE_BACK && toolbar.getTitle().equals("HOME")) {
            showInputDialog();
            // Taken here, so the default back handling does not finish the activity.
            return true;
        }
        // Other keys, and back on screens other than HOME, keep the default handling, so
        // onBackPressed below deals with back there.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_home);
        try
        {
            // To Hide Notification Bar
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The toolbar is held in a public static field, so other classes can reach it, and the
            // title set here is the state the back handlers read.
            toolbar = (Toolbar) findViewById(R.id.client_toolbar);
            toolbar.setTitle("HOME");
            setSupportActionBar(toolbar);

            //By Default Loading Index Form
            FragmentManager fragmentManager = getFragmentManager();
            // The index fragment is shown first, matching the HOME title set above.
            fragmentManager.beginTransaction().replace(R.id.client_content_frame, new ClientIndex()).commit();

            // Loading Navigation View
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle ties the drawer to the toolbar's navigation button; syncState draws the
            // indicator to match whether the drawer is open or closed.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            AppCommon tmpObj = (AppCommon) getApplicationContext();
            // Acpt holds one flag character per position; a "0" at a position hides the drawer
            // entry mapped to it below, and an empty string hides nothing.
            String Acpt = tmpObj.getGAcpt();
            msgCount = tmpObj.getGmsgCount();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

            // Hiding menu entries whose access flag is "0"
            for (int i = 0; i < Acpt.length(); i++) {
                // Positions 0 to 3 map to menu items 2 to 5, and positions 5 and 6 to items 6 and
                // 7; position 4 and any position past 6 have no case and hide nothing. Example:
                // "1011011" has "0" at positions 1 and 4, so only item 3 is hidden.
                if (Acpt.substring(i, i + 1).equals("0")) {
                    switch (i) {
                        case 0:
                            navigationView.getMenu().getItem(2).setVisible(false);
                            break;
                        case 1:
                            navigationView.getMenu().getItem(3).setVisible(false);
                            break;
                        case 2:
                            navigationView.getMenu().getItem(4).setVisible(false);
                            break;
                        case 3:
                            navigationView.getMenu().getItem(5).setVisible(false);
                            break;
                        case 5:
                        	navigationView.getMenu().getItem(6).setVisible(false);
                            break;
                        case 6:
                        	navigationView.getMenu().getItem(7).setVisible(false);
                            break;
                    }
                }
            }

            // Set Messages Count
            MenuItem item = navigationView.getMenu().getItem(9);
            // Item 9 is the messages entry: with no messages it is disabled, otherwise its title
            // shows the count, e.g. 3 gives MESSAGES (3).
            if (msgCount == 0) {
                item.setEnabled(false);
            } else {
                item.setTitle("MESSAGES (" + msgCount + ")");
            }

            navigationView.setNavigationItemSelectedListener(this);
        }
        catch(Exception ex)
        {
            // Setup errors are printed and swallowed, so a failure partway through leaves the
            // later steps undone while the activity stays open.
            ex.printStackTrace();
        }
    }

    /**
     * Back first closes an open drawer. Otherwise DELIVERY PROOF steps back to the tracking
     * screen, other screens return to HOME, and default handling runs only on HOME.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else if(toolbar.getTitle().equals("DELIVERY PROOF"))
        {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.client_content_frame, new ClientParcelTracking()).commit();
            // The title changes together with the fragment, so the next back press sees L.R.
            // TRACKING and goes to HOME.
            toolbar.setTitle("L.R. TRACKING");
        }
        else if(toolbar.getTitle() != "HOME")
        {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.client_content_frame, new ClientIndex()).commit();
            toolbar.setTitle("HOME");
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.client_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each entry replaces the content fragment and sets its matching title. Booking register,
     * delivery register, delivery stock and service locations first check for a connection;
     * without one they only show the nwErrorName toast and leave the current screen as it is.
     * Errors are printed and swallowed.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        try
        {
            int id = item.getItemId();
            FragmentManager fragmentManager = getFragmentManager();
            if (id == R.id.client_home) {
                fragmentManager.beginTransaction().replace(R.id.client_content_frame, new ClientIndex()).commit();
                toolbar.setTitle("HOME");
            } else if (id == R.id.client_tracking) {
                fragmentManager.beginTransaction().replace(R.id.client_content_frame, new ClientParcelTracking()).commit();
                toolbar.setTitle("L.R. TRACKING");
            } else if (id == R.id.client_booking_register) {
                AppCommon obj = new AppCommon();
                if (obj.isConnected(getApplicationContext())) {
                    fragmentManager.beginTransaction().replace(R.id.client_content_frame, new ClientBookingRegister()).commit();
                    toolbar.setTitle("BOOKING REGISTER");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.client_delivery_register) {
                AppCommon obj = new AppCommon();
                if (obj.isConnected(getApplicationContext())) {
                    fragmentManager.beginTransaction().replace(R.id.client_content_frame, new ClientDeliveryRegister()).commit();
                    toolbar.setTitle("DELIVERY REGISTER");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.client_bill_register) {
                fragmentManager.beginTransaction().replace(R.id.client_content_frame, new ClientBillRegister()).commit();
                toolbar.setTitle("INVOICE REGISTER");
            }else if (id == R.id.client_account_ledger) {
                fragmentManager.beginTransaction().replace(R.id.client_content_frame, new ClientAccountLedger()).commit();
                toolbar.setTitle("ACCOUNT LEDGER");
            } else if (id == R.id.client_party_stock) {
                AppCommon obj = new AppCommon();
                if (obj.isConnected(getApplicationContext())) {
                    fragmentManager.beginTransaction().replace(R.id.client_content_frame, new ClientDeliveryStock()).commit();
                    toolbar.setTitle("DELIVERY STOCK");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.client_branch_locator) {
                AppCommon obj = new AppCommon();
                if (obj.isConnected(getApplicationContext())) {
                    fragmentManager.beginTransaction().replace(R.id.client_content_frame, new ClientBranchLocator()).commit();
                    toolbar.setTitle("SERVICE LOCATIONS");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.password_change) {
                fragmentManager.beginTransaction().replace(R.id.client_content_frame, new PasswordChange()).commit();
                toolbar.setTitle("PASSWORD CHANGE");
            } else if (id == R.id.client_logout) {
                // Clearing All Global Data Variables
    			clearData();
            } else if (id == R.id.client_messages) {
                fragmentManager.beginTransaction().replace(R.id.client_content_frame, new NewMessages()).commit();
                toolbar.setTitle("MESSAGE VAULT");
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Closing the drawer comes after the try, so it shuts even when a selection threw or was
        // refused for lack of a connection; returning true shows the tapped item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Dialog for Logout
    protected void showInputDialog() {

        // get dialogmessage.xml view
        View promptView = LayoutInflater.from(this).inflate(R.layout.dialogmessage, null);
        // The dialog is not cancelable, so back and outside taps leave it open; only the two
        // buttons close it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        // Customizing Dialog Message
        final TextView lbltext = (TextView) promptView.findViewById(R.id.lblConfirmDialog);
        lbltext.setText(getApplicationContext().getResources().getString(R.string.logoutAlert));
        lbltext.setTextSize(20);

        // setup a dialog window
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            // The positive slot carries the Cancel label and only closes the
                            // dialog, while the negative slot carries Logout.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("Logout",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Clearing All Global Data Variables
                    			//Calling Finish Function to Close this Activity
                    			clearData();
                            }
                        });

        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        // The buttons are styled after show, because getButton returns null until the dialog has
        // been shown and its buttons created.
        alert.show();

        // Setting Background
        alert.getWindow().setBackgroundDrawableResource(R.drawable.logout_bos_style);

        // Customizing Negative Button
        android.widget.TableRow.LayoutParams params = new android.widget.TableRow.LayoutParams();
        // 30 dp by 163 dp are converted to pixels for the screen density; at density 2.0 the
        // button is 60 by 326 pixels. Both buttons get the same 0.5 weight.
        params.height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 30,
                getResources().getDisplayMetrics());
        params.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 163,
                getResources().getDisplayMetrics());
        params.weight = 0.5f;
        // setMargins takes pixels, so the 50 is not scaled; the right margin on Logout and the
        // left margin on Cancel push the two buttons apart.
        params.setMargins(0, 0, 50, 0);
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setBackgroundColor((Color.parseColor("#ed8e1d")));
        nbutton.setPadding(5, 0, 5, 0);
        nbutton.setLayoutParams(params);
        nbutton.setTypeface(null, Typeface.BOLD);
        // The sp value is turned into pixels and passed to setTextSize as pixels.
        nbutton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 6,
                getResources().getDisplayMetrics()));
        nbutton.setTextColor(Color.parseColor("#FFFFFF"));

        // Customizing Positive Button
        android.widget.TableRow.LayoutParams params1 = new android.widget.TableRow.LayoutParams();
        params1.height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 30,
                getResources().getDisplayMetrics());
        params1.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 163,
                getResources().getDisplayMetrics());
        params1.weight = 0.5f;
        params1.setMargins(50, 0, 0, 0);
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setBackgroundColor((Color.parseColor("#ed8e1d")));
        pbutton.setPadding(5, 0, 5, 0);
        pbutton.setTypeface(null, Typeface.BOLD);
        pbutton.setLayoutParams(params1);
        // Same 6 sp text size as Logout; with a scaled density of 2.0 it becomes 12 pixels.
        pbutton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 6,
                getResources().getDisplayMetrics()));
        pbutton.setTextColor(Color.parseColor("#FFFFFF"));
    }
    
	/**
	 * Shared by the drawer logout entry and the dialog's Logout button. The user reference, access
	 * string and other listed values that other screens read from the application object become
	 * empty strings before the activity finishes.
	 */
	private void clearData() {

		// Clearing All Global Data Variables
		AppCommon obj = (AppCommon) getApplicationContext();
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

		// Finally calling finish to exit from this activity
        finish();
    }
}
