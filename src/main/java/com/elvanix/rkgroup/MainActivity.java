/*
 * Swaps the pre-login screens in and out of content_frame as the drawer is used. onCreate shows
 * Home, links the drawer toggle to the toolbar and makes this activity the drawer's item listener.
 * Each drawer choice goes through showScreen, which replaces the fragment and sets the matching
 * title. Back closes an open drawer first, then returns any other screen to Home, and leaves the
 * activity only from Home.
 */
package com.elvanix.rkgroup;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Launcher screen for everyone before login: hosts Home, Login, Register, BranchLocator,
 * PracelTracking and Complain in content_frame and uses the toolbar title as the record of which
 * screen is showing.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static so Login and RateFreightCalculator can retitle it after swapping fragments.
     */
    public static Toolbar toolbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The static field is assigned first, so fragments that retitle it and the title check in
        // onBackPressed reach this activity's toolbar; a later MainActivity overwrites it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must be the exact text that onBackPressed compares with, or back from Home would swap
        // Home in again instead of leaving.
        toolbar.setTitle("HOME");
        setSupportActionBar(toolbar);

        // replace leaves a single fragment in content_frame even when the frame already holds one.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new Home()).commit();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Makes the toggle's icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!"HOME".equals(toolbar.getTitle())) {
            showScreen(new Home(), "HOME");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // An id matching no branch leaves the screen as it is, yet the drawer still closes and
        // true is returned, which marks the item as selected.
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            showScreen(new Home(), "HOME");
        } else if (id == R.id.nav_login) {
            showScreen(new Login(), "LOGIN");
        } else if (id == R.id.nav_branch_locator) {
            showScreen(new BranchLocator(), "BRANCH LOCATOR");
        } else if (id == R.id.nav_tracking) {
            showScreen(new PracelTracking(), "PARCEL TRACKING");
        } else if (id == R.id.nav_complain) {
            showScreen(new Complain(), "COMPLAINT");
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The swap and the title are set together, so the title check in onBackPressed follows the
     * fragment swapped in. commit is asynchronous: the fragment appears on a later main-loop pass,
     * while the title changes at once.
     */
    private void showScreen(Fragment fragment, String title) {
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        toolbar.setTitle(title);
    }
}
