package com.elvanix.rkgroup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PublicJobsTest extends AppFlow {

    @Test
    public void startShowsHomeAndDrawer() {
        MainActivity main = startApp();
        String text = screen(main);
        System.out.println(text);
        tap(main, R.id.rkxps);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        System.out.println(screen(main.findViewById(R.id.nav_view)));
        main.onBackPressed();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        drawerEntry(main, R.id.nav_view, "COMPLAINT");
        assertEquals("COMPLAINT", MainActivity.toolbar.getTitle());
        main.onBackPressed();
        assertEquals("HOME", MainActivity.toolbar.getTitle());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void register() {
        MainActivity main = startApp();
        drawerEntry(main, R.id.nav_view, "LOGIN");
        tap(main, R.id.login_SignUp_btn);
        AutoCompleteTextView branch = main.findViewById(R.id.reg_branch);
        waitFor(() -> branch.getAdapter() != null);
        for (int i = 0; i < branch.getAdapter().getCount(); i++) System.out.println("branch " + branch.getAdapter().getItem(i));
        type(main, R.id.reg_name, "Kiran Mehta");
        type(main, R.id.reg_branch, "Ahmedabad");
        type(main, R.id.reg_phone, "9876543210");
        ((Spinner) main.findViewById(R.id.reg_userType)).setSelection(2);
        tap(main, R.id.reg_btn);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(screen(dialog.getWindow().getDecorView()));
        for (String[] r : service.records("registration")) System.out.println(String.join(",", r));
    }

    @Test
    public void branchLocatorAndTracking() {
        MainActivity main = startApp();
        drawerEntry(main, R.id.nav_view, "BRANCH LOCATOR");
        ExpandableListView list = main.findViewById(R.id.lstViewBranchLocator);
        waitFor(() -> list.getExpandableListAdapter() != null);
        list.expandGroup(2);
        idle();
        System.out.println(screen(main));
        drawerEntry(main, R.id.nav_view, "PARCEL TRACKING");
        type(main, R.id.track_txt, "MUM1001");
        tap(main, R.id.track_btn);
        waitFor(() -> main.findViewById(R.id.trackingLblStatus).isShown());
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        System.out.println(screen(main));
        type(main, R.id.track_txt, "XYZ9");
        tap(main, R.id.track_btn);
        waitFor(() -> main.findViewById(R.id.trackingLblStatus).isShown());
        System.out.println(screen(main));
        type(main, R.id.track_txt, "DEL2002");
        tap(main, R.id.track_btn);
        waitFor(() -> main.findViewById(R.id.trackingLblStatus).isShown());
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        System.out.println(screen(main));
    }

    @Test
    public void rate() {
        MgmtHome home = login("meena", "meena123", MgmtHome.class);
        Spinner truck = home.findViewById(R.id.truck_type);
        waitFor(() -> truck.getAdapter() != null);
        ((Spinner) home.findViewById(R.id.load_type)).setSelection(2);
        idle();
        type(home, R.id.rate_from_destination, "Mumbai");
        type(home, R.id.rate_to_destination, "Delhi");
        type(home, R.id.rate_weight, "100");
        tap(home, R.id.rate_btn);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        waitFor(() -> home.findViewById(R.id.lblRateDetailStatus) != null && ((android.widget.TextView) home.findViewById(R.id.lblRateDetailStatus)).length() > 0);
        System.out.println(screen(home));
    }
}
