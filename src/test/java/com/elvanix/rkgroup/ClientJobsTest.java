/*
 * Exercises a client's home screen and every screen it opens, end to end, through AppFlow and the
 * stub service. It covers what an account's access shows, the saved SMS setting, the five reports
 * with their date and station filters, service locations, tracking with the delivery-proof image
 * and its pinch zoom, password change, messages, back and logout. Two client logins with different
 * access are compared by which menus and tracking parts they show. Report checks go through
 * report(), which clears a table, taps Show and reads the rows back as pipe-separated lines. The
 * rotation and empty-reply tests use REPORTS, SHOWS and TABLES, whose entries line up by index.
 */
package com.elvanix.rkgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of a customer's login, ClientHome and the screens it opens. */
public class ClientJobsTest extends AppFlow {

    @Test
    public void indexShowsTheUserAndTheMenusThatTheAccessAllows() {
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        assertEquals("HOME", ClientHome.toolbar.getTitle());
        // The full-access login shows the firm's full name and every menu button; the screen text
        // checked below for the second login has neither the name line nor some of the buttons.
        assertTrue(screen(home).contains("Ramesh Traders\nMumbai\nRamesh Traders Pvt Ltd\nSMS Alert\n"
                + "BOOKING REGISTER\nDELIVERY REGISTER\nINVOICE REGISTER\nACCOUNT LEDGER\nSERVICE LOCATIONS\nDELIVERY STOCK\n"
                + "L.R. TRACKING\nPASSWORD CHANGE\nMESSAGES (2)\nLOGOUT\n"));
        assertTrue(((CheckBox) home.findViewById(R.id.chkSmsAlert)).isChecked());
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Item 9 of the client drawer is MESSAGES; 11 drawer items are visible for this access.
        assertEquals("MESSAGES (2)", nav.getMenu().getItem(9).getTitle());
        assertEquals(11, visibleItems(nav));

        home = login("sita", "sita123", ClientHome.class);
        String text = screen(home);
        // Passing the screen text as the message prints the whole screen if the check fails.
        assertTrue(text, text.contains("Sita Textiles\nDelhi\nSMS Alert\nBOOKING REGISTER\nINVOICE REGISTER\nSERVICE LOCATIONS\n"
                + "L.R. TRACKING\nPASSWORD CHANGE\nMESSAGES\nLOGOUT\n"));
        assertFalse(home.findViewById(R.id.layout_Client_Firm_Name).isShown());
        nav = home.findViewById(R.id.nav_view);
        // Three fewer drawer items are visible than for the full account: item 3 is hidden, and
        // the messages entry, item 9, is disabled.
        assertEquals(8, visibleItems(nav));
        assertFalse(nav.getMenu().getItem(3).isVisible());
        assertFalse(nav.getMenu().getItem(9).isEnabled());
    }

    @Test
    public void smsAlertSwitchSavesTheSetting() {
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        // Each tap flips the switch and saves it; the stub's user record holds the flag as text in
        // column 12.
        tap(home, R.id.chkSmsAlert);
        waitForToast("Setting Saved...");
        assertEquals("false", service.records("user").get(0)[12]);
        tap(home, R.id.chkSmsAlert);
        waitForToast("Setting Saved...");
        assertEquals("true", service.records("user").get(0)[12]);

        ClientHome rotated = login("ramesh", "ram123", ClientHome.class);
        // rotateDuringTap holds the stub's reply while the activity is recreated; the confirmation
        // toast still arrives from the reply to the screen that is gone.
        rotateDuringTap(rotated, R.id.chkSmsAlert);
        assertEquals("Setting Saved...", toast());
    }

    @Test
    public void screenRepliesThatComeAfterARotationCrashNothing() {
        // Each screen that loads on opening is opened with its reply held back and the activity
        // recreated; the crash check in rotateDuring fails the test if the late reply throws on a
        // worker thread.
        for (String screen : new String[] {"BOOKING REGISTER", "DELIVERY REGISTER", "SERVICE LOCATIONS", "DELIVERY STOCK", "MESSAGES"}) {
            ClientHome home = login("ramesh", "ram123", ClientHome.class);
            rotateDuring(() -> {
                menuButton(home, R.id.ClientHomeTableMenu, screen);
                return home;
            });
        }
        // The reports are opened first, since openReport waits for their first load, and then Show
        // is tapped under rotation.
        for (int i = 0; i < REPORTS.length; i++) {
            ClientHome home = openReport(i);
            rotateDuringTap(home, SHOWS[i]);
        }

        // Tracking, the tracking request form and password change are each rotated at the tap that
        // sends them.
        ClientHome tracking = login("ramesh", "ram123", ClientHome.class);
        menuButton(tracking, R.id.ClientHomeTableMenu, "L.R. TRACKING");
        type(tracking, R.id.client_track_txt, "DEL2002");
        rotateDuringTap(tracking, R.id.client_track_btn);
        ClientHome request = login("ramesh", "ram123", ClientHome.class);
        menuButton(request, R.id.ClientHomeTableMenu, "L.R. TRACKING");
        // The request form appears only for a number with no delivery proof, which this number is,
        // as the tracking test shows.
        clientTrack(request, "DEL2002");
        type(request, R.id.client_trackReqEdtName, "Kiran");
        type(request, R.id.client_trackReqEdtMob, "9876543210");
        rotateDuringTap(request, R.id.client_trackReqBtnSubmit);
        ClientHome password = login("ramesh", "ram123", ClientHome.class);
        menuButton(password, R.id.ClientHomeTableMenu, "PASSWORD CHANGE");
        type(password, R.id.old_password, "ram123");
        type(password, R.id.new_password, "fresh456");
        rotateDuringTap(password, R.id.password_change_btn);
    }

    @Test
    public void reportsThatComeBackWithNoRecordShowNoRows() throws IOException {
        // For every report, an empty reply must show no rows and a real reply must show some; the
        // empty, real, empty order checks both a first load and a load that follows a filled
        // table.
        for (int i = 0; i < REPORTS.length; i++) {
            ClientHome home = openReport(i);
            String name = REPORTS[i];
            int show = SHOWS[i];
            int table = TABLES[i];
            // withNoRecords points the app at a server whose replies hold no record, and restores
            // the stub afterwards even if the assertion fails.
            withNoRecords(() -> assertEquals(name, "", report(home, show, table)));
            assertFalse(name, report(home, show, table).isEmpty());
            withNoRecords(() -> assertEquals(name, "", report(home, show, table)));
        }
    }

    @Test
    public void bookingRegisterListsTheRowsAndTotalsOfTheRange() {
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        menuButton(home, R.id.ClientHomeTableMenu, "BOOKING REGISTER");
        assertEquals("BOOKING REGISTER", ClientHome.toolbar.getTitle());
        Spinner from = home.findViewById(R.id.client_booking_rpt_FromStation);
        // The station spinners fill from a reply after the screen opens, so the test waits; each
        // holds four entries.
        waitFor(() -> from.getAdapter() != null);
        assertEquals(4, from.getCount());
        assertEquals("Ahmedabad", from.getItemAtPosition(3));
        assertEquals(4, ((Spinner) home.findViewById(R.id.client_booking_rpt_ToStation)).getCount());

        // pickDate takes months from 1, so these pick the first and last day of one month.
        pickDate(home, R.id.client_booking_from_date, 2026, 11, 1);
        pickDate(home, R.id.client_booking_to_date, 2026, 11, 30);
        // Only rows inside the range appear, and the total row gives the L.R. count and the sum of
        // the amounts: 8400 + 2200 = 10600.
        assertEquals("L.R. No|Date|From|To|Consignee|Parcels|Amount\nMUM1001|01/11/2026|Mumbai|Delhi|Shah Fabrics|12|8400\n"
                + "MUM1005|08/11/2026|Mumbai|Pune|Patil Engineering|4|2200\nTotal (2 L.R.)|10600",
                report(home, R.id.client_booking_rpt_show, R.id.tblBookRegister));

        // Choosing a to-station narrows the same range to one row, and the total drops to that
        // row's amount.
        choose(home, R.id.client_booking_rpt_ToStation, "Pune");
        assertEquals("L.R. No|Date|From|To|Consignee|Parcels|Amount\nMUM1005|08/11/2026|Mumbai|Pune|Patil Engineering|4|2200\n"
                + "Total (1 L.R.)|2200", report(home, R.id.client_booking_rpt_show, R.id.tblBookRegister));
    }

    @Test
    public void reportDatesMustFollowTheBackDateAndEachOther() {
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        menuButton(home, R.id.ClientHomeTableMenu, "DELIVERY REGISTER");
        Spinner from = home.findViewById(R.id.client_delivery_rpt_from_station);
        waitFor(() -> from.getAdapter() != null);
        // A from-date earlier than the account's allowed back date is refused with a toast.
        pickDate(home, R.id.client_delivery_from_date, 2026, 9, 30);
        tap(home, R.id.client_delivery_rpt_show);
        assertEquals("From Date is earlier than the allowed date...", toast());
        pickDate(home, R.id.client_delivery_from_date, 2026, 11, 10);
        // A to-date one day before the from-date is refused as well; the table stays empty because
        // neither tap added rows.
        pickDate(home, R.id.client_delivery_to_date, 2026, 11, 9);
        tap(home, R.id.client_delivery_rpt_show);
        assertEquals("To Date must not be earlier than From Date...", toast());
        assertEquals(0, ((TableLayout) home.findViewById(R.id.tblDeliveryRegister)).getChildCount());
    }

    @Test
    public void deliveryRegisterListsTheDeliveriesOfTheRange() {
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        // Opened from the drawer rather than the button table; the title changes the same way.
        drawerEntry(home, R.id.nav_view, "DELIVERY REGISTER");
        assertEquals("DELIVERY REGISTER", ClientHome.toolbar.getTitle());
        Spinner from = home.findViewById(R.id.client_delivery_rpt_from_station);
        waitFor(() -> from.getAdapter() != null);
        pickDate(home, R.id.client_delivery_from_date, 2026, 11, 1);
        pickDate(home, R.id.client_delivery_to_date, 2026, 11, 30);
        // Filtering on the from-station leaves only the delivery from that station.
        choose(home, R.id.client_delivery_rpt_from_station, "Ahmedabad");
        assertEquals("L.R. No|Delivery Date|From|To|Consignor|Parcels|Amount\n"
                + "AHM3004|20/11/2026|Ahmedabad|Mumbai|Naroda Mills|9|4700\nTotal (1 L.R.)|4700",
                report(home, R.id.client_delivery_rpt_show, R.id.tblDeliveryRegister));
    }

    @Test
    public void invoiceRegisterOffersTheMonthsAroundTheBackDate() {
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        menuButton(home, R.id.ClientHomeTableMenu, "INVOICE REGISTER");
        Spinner month = home.findViewById(R.id.client_invoice_month);
        // Read without waitFor, so the months are in place once the screen's commit has run; the
        // first month offered is earlier than the one selected by default.
        assertEquals("September-2026", month.getItemAtPosition(0));
        assertEquals("November-2026", month.getSelectedItem());
        // Each row's total adds its columns, for example 8400 + 240 + 60 + 1512 = 10212, and the
        // total row sums each column, for example 10212 + 2696 = 12908.
        assertEquals("Invoice No|Date|L.R. No|Station|Freight|Hamali|Other|GST|Total\n"
                + "INV/26/101|05/11/2026|MUM1001|Mumbai|8400|240|60|1512|10212\n"
                + "INV/26/117|20/11/2026|MUM1005|Mumbai|2200|80|20|396|2696\n"
                + "Total (2 Invoices)|10600|320|80|1908|12908",
                report(home, R.id.client_invoice_rpt_show, R.id.tblInvoiceRegister));
        // A month with no invoices yields only the header row.
        choose(home, R.id.client_invoice_month, "October-2026");
        assertEquals("Invoice No|Date|L.R. No|Station|Freight|Hamali|Other|GST|Total",
                report(home, R.id.client_invoice_rpt_show, R.id.tblInvoiceRegister));
    }

    @Test
    public void accountLedgerRunsFromTheOpeningBalance() {
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        drawerEntry(home, R.id.nav_view, "ACCOUNT LEDGER");
        // The balance starts at the opening debit minus credit, 6000 - 4000 = 2000, then adds each
        // debit and subtracts each credit: 12212, 14908, 5908. The closing row sums only this
        // month's debits and credits, 12908 and 9000.
        assertEquals("Date|Type|Voucher No|L.R. No|Narration|Debit|Credit|Balance\n"
                + "Opening Balance|6000|4000|2000\n"
                + "05/11/2026|Invoice|INV/26/101|MUM1001|Freight bill|10212|0|12212\n"
                + "20/11/2026|Invoice|INV/26/117|MUM1005|Freight bill|2696|0|14908\n"
                + "28/11/2026|Receipt|RC/26/067||NEFT UTR 99812|0|9000|5908\n"
                + "Closing Balance|12908|9000|5908",
                report(home, R.id.client_account_rpt_show, R.id.tblAccountLedger));
        choose(home, R.id.client_account_month, "October-2026");
        String october = report(home, R.id.client_account_rpt_show, R.id.tblAccountLedger);
        // Here the opening cells are empty and a narration that holds a newline spills onto the
        // next line of the text read back, so the check uses contains; the balance runs 0 + 6000 =
        // 6000.
        assertTrue(october, october.contains("Opening Balance|||\n15/10/2026|Invoice|INV/26/088|MUM0990|Freight bill\nOctober bookings|6000|0|6000\n"));
    }

    @Test
    public void deliveryStockFiltersByTheFromStation() {
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        menuButton(home, R.id.ClientHomeTableMenu, "DELIVERY STOCK");
        // This spinner filters by from-station, as the choice of a city below shows.
        Spinner from = home.findViewById(R.id.client_delivery_stock_month);
        waitFor(() -> from.getAdapter() != null);
        String all = report(home, R.id.client_delivery_stock_rpt_show, R.id.tblDeliveryStock);
        // The total row sums weight, not amount: 820 + 350 = 1170, the 350 being the Delhi row
        // shown below.
        assertTrue(all, all.endsWith("AHM3011|08/12/2026|Ahmedabad|Mumbai|Naroda Mills|Yarn|NM/9|10|820\nTotal Weight (2 L.R.)|1170"));
        choose(home, R.id.client_delivery_stock_month, "Delhi");
        assertEquals("L.R. No|Date|From|To|Consignor|Goods|Pvt Marka|Parcels|Weight (Kg)\n"
                + "DEL2015|06/12/2026|Delhi|Mumbai|Kapoor Stores|Garments|KS/4|7|350\nTotal Weight (1 L.R.)|350",
                report(home, R.id.client_delivery_stock_rpt_show, R.id.tblDeliveryStock));
    }

    @Test
    public void serviceLocationsShowAddressesAndContacts() {
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        menuButton(home, R.id.ClientHomeTableMenu, "SERVICE LOCATIONS");
        assertEquals("SERVICE LOCATIONS", ClientHome.toolbar.getTitle());
        ExpandableListView list = home.findViewById(R.id.client_lstViewBranchLocator);
        waitFor(() -> list.getExpandableListAdapter() != null);
        // Groups start collapsed, and expanding one adds its children to the list so that screen()
        // can read them.
        list.expandGroup(1);
        idle();
        assertTrue(screen(list), screen(list).contains("Surat\nRKRW\n Service Type :Delivery Only\nPlot 7, Sachin GIDC\n\n9825000009\n"));
        list.expandGroup(2);
        idle();
        String text = screen(list);
        // With two groups expanded, their children are read in group order, each giving station,
        // code, service type, address lines, contact and number.
        assertTrue(text, text.contains("Mumbai\nRKTC , RKITC\n Service Type :Booking & Delivery\n45 Transport Nagar, Kalamboli,\n"
                + " Navi Mumbai 410218\nHead Office\nRavi Kulkarni\n9820000002\nPune\nRKRW\n Service Type :Delivery Only\n"
                + "8 Market Yard, Gultekdi\nSunil Jadhav\n9822000003\n"));
    }

    @Test
    public void trackingShowsTheTransitAndOpensTheZoomableDeliveryProof() {
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        menuButton(home, R.id.ClientHomeTableMenu, "L.R. TRACKING");
        // clientTrack types the number, taps Track and waits for the status label that the handled
        // reply shows.
        clientTrack(home, "MUM1001");
        assertEquals("RKTC", text(home, R.id.client_tracklblCompName));
        assertEquals("Shah Fabrics", text(home, R.id.client_tracklblConsignee));
        ListView transit = home.findViewById(R.id.client_trackLstTransit);
        // One transit item per movement; an item's text can hold two lines, a movement and its
        // truck.
        assertEquals(3, transit.getCount());
        assertEquals("03/11/2026 Dispatched from Mumbai\nTruck MH04 AB 1234",
                ((ClientParcelTracking.CenterListDataModel) transit.getItemAtPosition(1)).getTrackingDesc());
        // This number has a delivery proof, so the button is shown; tapping it starts
        // DialogDeliveryProof with the number as lrNo.
        assertTrue(home.findViewById(R.id.client_trackbtnDelProof).isShown());

        tap(home, R.id.client_trackbtnDelProof);
        Intent proof = shadowOf(home).getNextStartedActivity();
        assertEquals("MUM1001", proof.getStringExtra("lrNo"));
        // Robolectric records the started intent without running it, so the proof screen is built
        // from the intent here.
        DialogDeliveryProof dialog = Robolectric.buildActivity(DialogDeliveryProof.class, proof).setup().get();
        LinearLayout frame = dialog.findViewById(R.id.DialogLldelivery_proof);
        // The image is added to the frame as a TouchImageView once its reply arrives.
        waitFor(() -> frame.getChildCount() == 1);
        TouchImageView image = (TouchImageView) frame.getChildAt(0);
        // The bitmap keeps its decoded width; any scaling happens in the view's matrix.
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // A second number on the same screen replaces the first: no proof button, two movements,
        // and the request form filled in with this number.
        clientTrack(home, "DEL2002");
        assertFalse(home.findViewById(R.id.client_trackbtnDelProof).isShown());
        assertEquals(2, transit.getCount());
        assertTrue(home.findViewById(R.id.client_llTrackingReqForm).isShown());
        assertEquals("DEL2002", text(home, R.id.client_trackReqLrNo));
    }

    /** Native graphics, so that text wraps by the width that the transit list is measured at. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trackingShowsOnlyWhatTheReplyHolds() throws IOException {
        // A reply with no record shows neither a toast nor the booking block.
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        menuButton(home, R.id.ClientHomeTableMenu, "L.R. TRACKING");
        withNoRecords(() -> clientTrack(home, "MUM1001"));
        assertNull(toast());
        assertFalse(home.findViewById(R.id.client_llLrBooking).isShown());

        clientTrack(home, "MUM1001");
        ListView transit = home.findViewById(R.id.client_trackLstTransit);
        // The list height set from its items is saved, so the refill after an empty reply can be
        // checked to size the list the same way.
        int height = transit.getLayoutParams().height;
        withNoRecords(() -> clientTrack(home, "MUM1001"));
        assertFalse(home.findViewById(R.id.client_llLrBooking).isShown());
        assertFalse(transit.isShown());
        clientTrack(home, "MUM1001");
        assertEquals(height, transit.getLayoutParams().height);

        // This reply names a consignee but no company, and the company label is emptied rather
        // than left at the previous number's value.
        clientTrack(home, "PUN4001");
        assertEquals("Ramesh Traders", text(home, R.id.client_tracklblConsignee));
        assertEquals("", text(home, R.id.client_tracklblCompName));
    }

    @Test
    public void deliveryProofZoomsWithAPinchUpToTheMaximumAndPansWhenZoomed() {
        Intent proof = new Intent(RuntimeEnvironment.getApplication(), DialogDeliveryProof.class).putExtra("lrNo", "MUM1001");
        DialogDeliveryProof dialog = Robolectric.buildActivity(DialogDeliveryProof.class, proof).setup().get();
        LinearLayout frame = dialog.findViewById(R.id.DialogLldelivery_proof);
        waitFor(() -> frame.getChildCount() == 1);
        // Extra looper time lets the view lay out and fit the drawable, which fitImage skips while
        // the width is 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TouchImageView image = (TouchImageView) frame.getChildAt(0);
        float fit = matrix(image)[Matrix.MSCALE_X];
        // The fitted scale is above 1 because the small bitmap is scaled up to fill the view.
        assertTrue(fit > 1f);

        // A drag at the fitted size must not move the image, since TouchImageView pans only when
        // zoom is above 1.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        float left = matrix(image)[Matrix.MTRANS_X];
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 50));
        assertEquals(left, matrix(image)[Matrix.MTRANS_X], 0.01f);

        // A second pointer going down at index 1 starts the pinch; the pointer index goes in the
        // upper bits of the action.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 200, 200));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -20, -20, 220, 220));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -40, -40, 240, 240));
        float zoomed = matrix(image)[Matrix.MSCALE_X];
        // Two small widenings of the fingers zoom in by less than twice the fit.
        assertTrue(zoomed > fit && zoomed < 2 * fit);
        // However far the fingers spread, the scale ends at exactly four times the fit, so the
        // maximum zoom is 4 here.
        for (int spread = 160; spread <= 520; spread += 40) {
            image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 - spread, 100 - spread, 100 + spread, 100 + spread));
        }
        assertEquals(4 * fit, matrix(image)[Matrix.MSCALE_X], 0.01f);
        // Lifting the second finger ends the pinch, so the following one-finger moves pan.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -420, -420, 620, 620));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50));
        // The first move after the pinch is measured from the last point recorded, where the
        // lifted pinch ended, so left is read after that move and only the second move is checked.
        left = matrix(image)[Matrix.MTRANS_X];
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 50));
        // Zoomed in, a 30 px move to the right shifts the translation by exactly 30.
        assertEquals(left + 30, matrix(image)[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void trackingLeavesOutWhatTheAccessDoesNotAllow() {
        // The limited login tracks the same number but gets neither the proof button nor the
        // transit history.
        ClientHome home = login("sita", "sita123", ClientHome.class);
        menuButton(home, R.id.ClientHomeTableMenu, "L.R. TRACKING");
        clientTrack(home, "MUM1001");
        assertEquals("MUM1001", text(home, R.id.client_tracklblLrNo));
        assertFalse(home.findViewById(R.id.client_trackbtnDelProof).isShown());
        assertFalse(home.findViewById(R.id.client_llTransithistory).isShown());
    }

    @Test
    public void passwordChangeChecksTheOldPasswordAndStoresTheNewOne() {
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        menuButton(home, R.id.ClientHomeTableMenu, "PASSWORD CHANGE");
        assertEquals("PASSWORD CHANGE", ClientHome.toolbar.getTitle());
        // The checks run in order, each ending in a toast: old password empty, new password empty,
        // then an old password that does not match the stored one.
        tap(home, R.id.password_change_btn);
        assertEquals("Enter Old Password", toast());
        type(home, R.id.old_password, "ram999");
        tap(home, R.id.password_change_btn);
        assertEquals("Enter New Password", toast());
        type(home, R.id.new_password, "fresh456");
        tap(home, R.id.password_change_btn);
        assertEquals("Old Password does not match", toast());
        type(home, R.id.old_password, "ram123");
        tap(home, R.id.password_change_btn);
        waitForToast("Password Changed Successfully... ");
        // The session now holds the new password, and a fresh login with it reaches ClientHome
        // again.
        assertEquals("fresh456", session().getGLoginPassword());
        login("ramesh", "fresh456", ClientHome.class);
    }

    @Test
    public void messagesShowTheUsersMessages() {
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        drawerEntry(home, R.id.nav_view, "MESSAGES (2)");
        assertEquals("MESSAGE VAULT", ClientHome.toolbar.getTitle());
        ListView list = home.findViewById(R.id.lstMessages);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("2 Message(s)", text(home, R.id.lblMsgStatus));
        // The first entry shows its date and its text on two lines.
        assertEquals("02/12/2026\nYour invoices for November 2026 are ready.", list.getItemAtPosition(0));
        // Back returns to the home button table rather than leaving the activity.
        home.onBackPressed();
        idle();
        assertEquals("HOME", ClientHome.toolbar.getTitle());
        assertTrue(home.findViewById(R.id.ClientHomeTableMenu).isShown());
    }

    @Test
    public void backAtHomeAsksBeforeLoggingOut() {
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog has a message, a positive button labelled Logout and a negative one labelled
        // Cancel.
        assertEquals("Are you sure you want to logout?\nLogout\nCancel\n", screen(dialog.getWindow().getDecorView()));
        // The positive button only closes the dialog; the activity keeps running.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        // A key down alone is enough to open the dialog again.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The negative button finishes the activity and empties the session's user name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
        assertEquals("", session().getGUserName());
    }

    @Test
    public void logoutFromTheDrawerAndFromTheMenuButton() {
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        // Both logout paths, drawer and button, finish the activity and empty a session field.
        drawerEntry(home, R.id.nav_view, "LOGOUT");
        assertTrue(home.isFinishing());
        assertEquals("", session().getGEntryId());
        home = login("ramesh", "ram123", ClientHome.class);
        menuButton(home, R.id.ClientHomeTableMenu, "LOGOUT");
        assertTrue(home.isFinishing());
        assertEquals("", session().getGAcpt());
    }

    private static float[] matrix(TouchImageView image) {
        // The nine values that Matrix.getValues fills, indexed by constants such as MSCALE_X and
        // MTRANS_X.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values;
    }

    /** A touch screen event with one pointer for each x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Coordinates come in x, y pairs, so a trailing odd value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so pointer 1 keeps id 1 across all the events of the
            // pinch.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time 0 and the current uptime as event time, sent from the touchscreen source as
        // finger input is.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static int visibleItems(NavigationView nav) {
        int visible = 0;
        for (int i = 0; i < nav.getMenu().size(); i++) {
            // Counts the items set visible, disabled ones included.
            visible += nav.getMenu().getItem(i).isVisible() ? 1 : 0;
        }
        return visible;
    }

    private static void clientTrack(ClientHome home, String lrNo) {
        type(home, R.id.client_track_txt, lrNo);
        tap(home, R.id.client_track_btn);
        // Waits on the status label, which the tracking screen shows once it has handled a reply.
        waitFor(() -> home.findViewById(R.id.client_trackingLblStatus).isShown());
    }

    /**
     * REPORTS, SHOWS and TABLES line up by index: entry i of each belongs to the same report.
     */
    private static final String[] REPORTS = {"BOOKING REGISTER", "DELIVERY REGISTER", "INVOICE REGISTER", "ACCOUNT LEDGER", "DELIVERY STOCK"};
    private static final int[] SHOWS = {R.id.client_booking_rpt_show, R.id.client_delivery_rpt_show, R.id.client_invoice_rpt_show,
            R.id.client_account_rpt_show, R.id.client_delivery_stock_rpt_show};
    private static final int[] TABLES = {R.id.tblBookRegister, R.id.tblDeliveryRegister, R.id.tblInvoiceRegister,
            R.id.tblAccountLedger, R.id.tblDeliveryStock};

    /** Logs ramesh in and opens the report with this index, waiting until what it loads first has come. */
    private static ClientHome openReport(int index) {
        ClientHome home = login("ramesh", "ram123", ClientHome.class);
        menuButton(home, R.id.ClientHomeTableMenu, REPORTS[index]);
        // A report's first load shows a progress dialog; waiting until it closes keeps that load
        // apart from later Show taps.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return home;
    }

    /** Taps Show and reads the table it fills, a row a line, cells split by "|". */
    private static String report(ClientHome home, int showId, int tableId) {
        TableLayout table = home.findViewById(tableId);
        // Clearing first means the following wait sees only rows that this tap's reply adds.
        table.removeAllViews();
        tap(home, showId);
        waitFor(() -> table.getChildCount() > 0);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            android.view.ViewGroup row = (android.view.ViewGroup) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                // Cells of a row are joined with "|" and rows with a newline, with none before the
                // first row; a header and one row read "A|B\nc|d".
                out.append(j == 0 ? (i == 0 ? "" : "\n") : "|").append(((TextView) row.getChildAt(j)).getText());
            }
        }
        return out.toString();
    }
}
