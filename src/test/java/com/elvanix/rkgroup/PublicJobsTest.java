/*
 * Drives the launcher screen through its drawer entries and buttons against the fake service in
 * AppFlow, checking toolbar titles, toasts, started activities and the records the service keeps.
 * Each test starts a new MainActivity, or a home screen through login, and waits on background
 * replies with waitFor or waitForToast. Validation failures are read straight after the tap, while
 * service results are polled. One test rotates the screen while requests are in flight and checks
 * that replies still land. The helpers at the end fill the complaint and rate forms, run one LR
 * lookup, and pull the freight values out of the rate result.
 */
package com.elvanix.rkgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The jobs of the launcher screen, MainActivity, and the rate calculator of a management login. */
public class PublicJobsTest extends AppFlow {

    @Test
    public void startShowsHomeAndTheDrawerWithTitleBasedBack() {
        MainActivity main = startApp();
        // The toolbar is read as a static field of MainActivity, so the title reflects whichever
        // MainActivity set it last.
        assertEquals("HOME", MainActivity.toolbar.getTitle());
        assertTrue(main.findViewById(R.id.home_banner).isShown());
        // The six company codes must appear in this order, one per line, somewhere on the home
        // screen.
        assertTrue(screen(main).contains("RKTC\nRKITC\nRKRW\nRKROR\nRKXPS\nRKPS"));

        // Tapping the last company code opens the navigation drawer rather than a company screen.
        tap(main, R.id.rkps);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals("HOME\nLOGIN\nBRANCH LOCATOR\nPARCEL TRACKING\nCOMPLAINT\n", screen(main.findViewById(R.id.nav_view)));
        // With the drawer open, back only closes the drawer and leaves the activity running.
        main.onBackPressed();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());

        drawerEntry(main, R.id.nav_view, "COMPLAINT");
        assertEquals("COMPLAINT", MainActivity.toolbar.getTitle());
        assertTrue(main.findViewById(R.id.cmp_btn).isShown());
        // Back from a screen other than HOME goes to HOME; idle lets the screen change finish
        // before the title is checked.
        main.onBackPressed();
        idle();
        assertEquals("HOME", MainActivity.toolbar.getTitle());
        assertTrue(main.findViewById(R.id.home_banner).isShown());
        assertFalse(main.isFinishing());
        // Back on HOME finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginSendsEachUserTypeToItsHome() {
        // Each login lands on a different home class, and the session keeps the fields that user
        // type's reply carried.
        login("ramesh", "ram123", ClientHome.class);
        assertEquals("CUSTOMER", session().getGUserTyp());
        assertEquals("Ramesh Traders Pvt Ltd", session().getGFirmName());
        // The customer login also reports two pending messages.
        assertEquals(Integer.valueOf(2), session().getGmsgCount());
        login("anil", "anil123", AgentHome.class);
        assertEquals("A2001", session().getGUserRef());
        login("suresh", "sur123", StaffHome.class);
        assertEquals("STAFF", session().getGUserTyp());
        login("meena", "meena123", MgmtHome.class);
        assertEquals("01/10/2026", session().getGBackDate());
    }

    @Test
    public void loginChecksItsFieldsAndTheDetails() {
        MainActivity main = startApp();
        drawerEntry(main, R.id.nav_view, "LOGIN");
        assertEquals("LOGIN", MainActivity.toolbar.getTitle());
        tap(main, R.id.login_signin_btn);
        assertEquals("Enter Valid Username...", toast());
        type(main, R.id.login_txt, "ramesh");
        // An empty password, one with an apostrophe and one with an equals sign are all rejected
        // on the spot; the toast is read at once, without waiting for the service.
        for (String password : new String[] {"", "ram'123", "a = b"}) {
            type(main, R.id.login_password, password);
            tap(main, R.id.login_signin_btn);
            assertEquals("Enter Valid Password...", toast());
        }
        type(main, R.id.login_password, "wrong");
        tap(main, R.id.login_signin_btn);
        // A wrong password gets a reply from the service, so the toast is awaited; the username
        // field is then cleared and no activity is started.
        waitForToast("Enter Valid Login Detail...");
        waitFor(() -> text(main, R.id.login_txt).isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anOutdatedAppIsSentToTheStoreInsteadOfLoggingIn() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Version code 0 makes the installed app count as outdated, so the version check stops the
        // login.
        info.versionCode = 0;
        MainActivity main = loginForm("ramesh", "ram123");
        tap(main, R.id.login_signin_btn);
        waitForToast("You need to update Application first...");
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The user is sent to the store page for the package, and the session gets no user type
        // because the login never finished.
        assertEquals("market:details?id=com.elvanix.rkgroup", store.getDataString());
        assertNull(session().getGUserTyp());
    }

    @Test
    public void rememberMeFillsTheLoginFieldsAgain() {
        MainActivity main = loginForm("sita", "sita123");
        ((CheckBox) main.findViewById(R.id.chkLoginRemember)).setChecked(true);
        tap(main, R.id.login_signin_btn);
        // Login is done once the next activity has been started; the checkbox is then cleared as
        // the form resets.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        waitFor(() -> !((CheckBox) main.findViewById(R.id.chkLoginRemember)).isChecked());

        // A new MainActivity reads the remembered values back into both login fields.
        MainActivity again = startApp();
        drawerEntry(again, R.id.nav_view, "LOGIN");
        assertEquals("sita", ((EditText) again.findViewById(R.id.login_txt)).getText().toString());
        assertEquals("sita123", ((EditText) again.findViewById(R.id.login_password)).getText().toString());
    }

    @Test
    public void registerSendsTheRequestAndReturnsHome() {
        MainActivity main = startApp();
        drawerEntry(main, R.id.nav_view, "LOGIN");
        tap(main, R.id.login_SignUp_btn);
        assertEquals("REGISTER", MainActivity.toolbar.getTitle());
        AutoCompleteTextView branch = main.findViewById(R.id.reg_branch);
        // The branch list loads in the background, so its adapter is awaited; it holds four names
        // with Ahmedabad at index 3.
        waitFor(() -> branch.getAdapter() != null);
        assertEquals(4, branch.getAdapter().getCount());
        assertEquals("Ahmedabad", branch.getAdapter().getItem(3));

        type(main, R.id.reg_name, "Kiran Mehta");
        type(main, R.id.reg_add_txt, "5 Station Road");
        type(main, R.id.reg_branch, "Ahmedabad");
        type(main, R.id.reg_phone, "9876543210");
        ((Spinner) main.findViewById(R.id.reg_userType)).setSelection(2);
        tap(main, R.id.reg_btn);
        // A ProgressDialog is itself an AlertDialog and is shown while the request runs, so the
        // wait skips it to reach the result dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(screen(dialog.getWindow().getDecorView()).startsWith("Registration Request has been sent to H.O successfully."));
        // The record holds the kind, name, address, the empty email, phone, the branch sent as 4
        // rather than its name, and the user type.
        assertEquals("[registration, Kiran Mehta, 5 Station Road, , 9876543210, 4, STAFF]",
                java.util.Arrays.toString(service.records("registration").get(0)));

        // Confirming the result dialog returns to HOME.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("HOME", MainActivity.toolbar.getTitle());
        assertTrue(main.findViewById(R.id.home_banner).isShown());
    }

    @Test
    public void registerChecksItsFields() {
        MainActivity main = startApp();
        drawerEntry(main, R.id.nav_view, "LOGIN");
        tap(main, R.id.login_SignUp_btn);
        AutoCompleteTextView branch = main.findViewById(R.id.reg_branch);
        waitFor(() -> branch.getAdapter() != null);
        tap(main, R.id.reg_btn);
        assertEquals("Enter Full Name", toast());
        type(main, R.id.reg_name, "Kiran Mehta");
        tap(main, R.id.reg_btn);
        assertEquals("Enter Valid Nearest Branch", toast());
        // A branch not in the loaded list is rejected and the field is cleared.
        type(main, R.id.reg_branch, "Nagpur");
        tap(main, R.id.reg_btn);
        assertEquals("Enter Valid Nearest Branch", toast());
        assertEquals("", branch.getText().toString());
        type(main, R.id.reg_branch, "Pune");
        type(main, R.id.reg_email, "kiran@");
        tap(main, R.id.reg_btn);
        assertEquals("Enter Valid Email Address", toast());
        type(main, R.id.reg_email, "kiran@example.com");
        type(main, R.id.reg_phone, "98765");
        tap(main, R.id.reg_btn);
        assertEquals("Enter Valid Mobile No", toast());
        // No failed validation reaches the service, so no registration record exists.
        assertTrue(service.records("registration").isEmpty());
    }

    @Test
    public void branchLocatorShowsTheCompaniesAndTheBranchesByState() {
        MainActivity main = startApp();
        drawerEntry(main, R.id.nav_view, "BRANCH LOCATOR");
        ExpandableListView list = main.findViewById(R.id.lstViewBranchLocator);
        // The branch locator loads in the background; the adapter appears only once the reply has
        // been read.
        waitFor(() -> list.getExpandableListAdapter() != null);
        assertTrue(screen(main.findViewById(R.id.tblBranchLocator)).contains(
                "RK Transport Co : RKTC   |   RK International Transport Co : RKITC   |   RK Road Ways : RKRW"));
        // Branches are grouped by state: three groups, with Maharashtra at index 2.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Maharashtra", list.getExpandableListAdapter().getGroup(2));
        // Expanding group 2 and letting the UI idle renders its children, each city followed by
        // its company codes and an optional service type line.
        list.expandGroup(2);
        idle();
        String text = screen(list);
        assertTrue(text, text.contains("Mumbai\nRKTC , RKITC\n Service Type :Booking & Delivery\nPune\nRKRW\n"));
    }

    @Test
    public void parcelTrackingShowsEachLrsOwnStatusAndBooking() {
        MainActivity main = startApp();
        drawerEntry(main, R.id.nav_view, "PARCEL TRACKING");
        // An empty LR number is rejected before any request.
        tap(main, R.id.track_btn);
        assertEquals("Enter L.R. Number...", toast());

        track(main, "MUM1001");
        // A delivered LR shows its delivery lines and booking details, and hides the tracking
        // request form.
        assertEquals("Delivered on 05/11/2026\nReceived by R. Shah", text(main, R.id.trackingLblStatus));
        assertEquals("Delhi", text(main, R.id.tracklblToStn));
        assertEquals("12", text(main, R.id.tracklblParcel));
        assertFalse(main.findViewById(R.id.llTrackingReqForm).isShown());

        track(main, "DEL2002");
        // An LR still in transit shows the request form, with the LR number filled in.
        assertEquals("In Transit\nExpected at Pune on 20/11/2026", text(main, R.id.trackingLblStatus));
        assertEquals("Machinery Parts", text(main, R.id.tracklblGoods));
        assertTrue(main.findViewById(R.id.llTrackingReqForm).isShown());
        assertEquals("DEL2002", text(main, R.id.trackReqLrNo));
    }

    @Test
    public void anUnknownLrOffersTheTrackingRequestForm() {
        MainActivity main = startApp();
        drawerEntry(main, R.id.nav_view, "PARCEL TRACKING");
        track(main, "XYZ9");
        // An unknown LR hides the booking section and offers the request form instead.
        assertEquals("L.R. No. XYZ9 Not Found...\nSend a tracking request below.", text(main, R.id.trackingLblStatus));
        assertFalse(main.findViewById(R.id.llLrBooking).isShown());
        assertTrue(main.findViewById(R.id.llTrackingReqForm).isShown());

        tap(main, R.id.trackReqBtnSubmit);
        assertEquals("Enter Name...", toast());
        type(main, R.id.trackReqEdtName, "Kiran");
        tap(main, R.id.trackReqBtnSubmit);
        assertEquals("Enter Mobile No...", toast());
        type(main, R.id.trackReqEdtMob, "9876543210");
        tap(main, R.id.trackReqBtnSubmit);
        waitForToast("Request Submitted...");
        // The request carries the unknown LR number searched for earlier, after the name and
        // mobile number.
        assertEquals("[trackrequest, Kiran, 9876543210, XYZ9]", java.util.Arrays.toString(service.records("trackrequest").get(0)));
    }

    @Test
    public void complaintIsSentOnceItsFieldsPass() {
        MainActivity main = startApp();
        drawerEntry(main, R.id.nav_view, "COMPLAINT");
        tap(main, R.id.cmp_btn);
        // This message is the one shown for an empty name field.
        assertEquals("Enter Full LOGIN_ID", toast());
        type(main, R.id.cmp_name, "Kiran");
        tap(main, R.id.cmp_btn);
        assertEquals("Enter Valid Email Address", toast());
        type(main, R.id.cmp_email, "kiran@example.com");
        type(main, R.id.cmp_phone, "98765");
        tap(main, R.id.cmp_btn);
        assertEquals("Enter Valid Mobile No", toast());
        type(main, R.id.cmp_phone, "9876543210");
        tap(main, R.id.cmp_btn);
        assertEquals("Enter Message", toast());
        // The form is filled in full again after the partial entries above, so the send runs with
        // every field set.
        fillComplaint(main);
        tap(main, R.id.cmp_btn);
        waitForToast("Your Enquiry/Feedback Sent Successfully.\nYou will be contacted shortly By H.O.");
        assertEquals("[complaint, Kiran, kiran@example.com, 9876543210, MUM1001, Two bales were wet.]",
                java.util.Arrays.toString(service.records("complaint").get(0)));
        // After a successful send the form is cleared; polled because the clearing follows the
        // reply.
        waitFor(() -> text(main, R.id.cmp_name).isEmpty());
    }

    @Test
    public void aFailedComplaintKeepsWhatWasTyped() {
        MainActivity main = startApp();
        drawerEntry(main, R.id.nav_view, "COMPLAINT");
        fillComplaint(main);
        // The service is stopped after filling the form, so the send itself fails.
        service.stop();
        tap(main, R.id.cmp_btn);
        waitForToast("Error While Sending Enquiry/Feedback...");
        // Idle lets any reset after the failure run before checking that the typed values are
        // still there.
        idle();
        assertEquals("Kiran", text(main, R.id.cmp_name));
        assertEquals("Two bales were wet.", text(main, R.id.cmp_msg));
    }

    @Test
    public void repliesThatComeAfterARotationCrashNothing() {
        MainActivity login = loginForm("ramesh", "ram123");
        rotateDuringTap(login, R.id.login_signin_btn);
        // The rotated login still starts the customer home.
        assertEquals(ClientHome.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        MainActivity register = startApp();
        drawerEntry(register, R.id.nav_view, "LOGIN");
        rotateDuringTap(register, R.id.login_SignUp_btn);
        // The register form is filled on a freshly started activity; the rotated send must be
        // recorded exactly once.
        MainActivity form = startApp();
        drawerEntry(form, R.id.nav_view, "LOGIN");
        tap(form, R.id.login_SignUp_btn);
        AutoCompleteTextView branch = form.findViewById(R.id.reg_branch);
        waitFor(() -> branch.getAdapter() != null);
        type(form, R.id.reg_name, "Kiran Mehta");
        type(form, R.id.reg_branch, "Pune");
        type(form, R.id.reg_phone, "9876543210");
        rotateDuringTap(form, R.id.reg_btn);
        assertEquals(1, service.records("registration").size());

        MainActivity branches = startApp();
        rotateDuring(() -> {
            drawerEntry(branches, R.id.nav_view, "BRANCH LOCATOR");
            return branches;
        });

        MainActivity tracking = startApp();
        drawerEntry(tracking, R.id.nav_view, "PARCEL TRACKING");
        type(tracking, R.id.track_txt, "MUM1001");
        rotateDuringTap(tracking, R.id.track_btn);

        MainActivity complaint = startApp();
        drawerEntry(complaint, R.id.nav_view, "COMPLAINT");
        fillComplaint(complaint);
        rotateDuringTap(complaint, R.id.cmp_btn);
        // The complaint reply still shows its success toast after the rotation.
        assertEquals("Your Enquiry/Feedback Sent Successfully.\nYou will be contacted shortly By H.O.", toast());

        Intent management = loginIntent("meena", "meena123", MgmtHome.class);
        // A MgmtHome is built from a login intent while rotating, so its first loads arrive after
        // the rotation.
        rotateDuring(() -> Robolectric.buildActivity(MgmtHome.class, management).setup().get());
        MgmtHome rates = login("meena", "meena123", MgmtHome.class);
        Spinner truck = rates.findViewById(R.id.truck_type);
        waitFor(() -> truck.getAdapter() != null);
        fillPartTruckLoad(rates, "100");
        // No assertion follows: the rate request only has to complete without throwing.
        rotateDuringTap(rates, R.id.rate_btn);
    }

    @Test
    public void rateCalculatorWorksOutTheFreightFromTheWeight() {
        MgmtHome home = login("meena", "meena123", MgmtHome.class);
        Spinner truck = home.findViewById(R.id.truck_type);
        waitFor(() -> truck.getAdapter() != null);
        assertEquals(3, truck.getCount());
        // The truck spinner has three entries, with 32 Ft Truck last.
        assertEquals("32 Ft Truck", truck.getItemAtPosition(2));

        // Freight grows with weight: 100 gives 950.00 and 1200.00, and 250 gives 2375.00 and
        // 3000.00, that is 2.5 times each.
        assertEquals("950.00\n1200.00", freight(home, "100"));
        // The second weight is worked out on a fresh MgmtHome from a new login.
        home = login("meena", "meena123", MgmtHome.class);
        Spinner reloaded = home.findViewById(R.id.truck_type);
        waitFor(() -> reloaded.getAdapter() != null);
        assertEquals("2375.00\n3000.00", freight(home, "250"));
    }

    @Test
    public void rateCalculatorChecksItsInputsByLoadType() {
        MgmtHome home = login("meena", "meena123", MgmtHome.class);
        Spinner truck = home.findViewById(R.id.truck_type);
        waitFor(() -> truck.getAdapter() != null);
        // The truck spinner stays hidden until Full Truck Load is chosen, and the rate button
        // first asks for a load type.
        assertFalse(truck.isShown());
        tap(home, R.id.rate_btn);
        assertEquals("Select Load Type", toast());

        choose(home, R.id.load_type, "Full Truck Load");
        assertTrue(truck.isShown());
        assertFalse(home.findViewById(R.id.rate_weight).isShown());
        tap(home, R.id.rate_btn);
        assertEquals("Enter From Station", toast());
        type(home, R.id.rate_from_destination, "Goa");
        tap(home, R.id.rate_btn);
        assertEquals("Enter Valid From Station", toast());
        // An unknown station is rejected and its field is cleared.
        assertEquals("", text(home, R.id.rate_from_destination));
        type(home, R.id.rate_from_destination, "Mumbai");
        tap(home, R.id.rate_btn);
        assertEquals("Enter To Station", toast());
        type(home, R.id.rate_to_destination, "Goa");
        tap(home, R.id.rate_btn);
        assertEquals("Enter Valid To Station", toast());

        // Part Truck Load shows the weight and goods type fields, and with both stations valid the
        // weight is checked next.
        choose(home, R.id.load_type, "Part Truck Load");
        assertTrue(home.findViewById(R.id.rate_weight).isShown());
        assertTrue(home.findViewById(R.id.goods_type).isShown());
        type(home, R.id.rate_to_destination, "Delhi");
        tap(home, R.id.rate_btn);
        assertEquals("Enter Weight", toast());

        choose(home, R.id.load_type, "Parcel");
        // Parcel hides the weight again but keeps the goods type.
        assertFalse(home.findViewById(R.id.rate_weight).isShown());
        assertTrue(home.findViewById(R.id.goods_type).isShown());
    }

    private static String freight(MgmtHome home, String weight) {
        fillPartTruckLoad(home, weight);
        tap(home, R.id.rate_btn);
        // The status label may not exist until the result layout is shown, so its lookup is
        // checked for null before its text.
        waitFor(() -> home.findViewById(R.id.lblRateDetailStatus) != null
                && !text(home, R.id.lblRateDetailStatus).isEmpty());
        assertEquals("Rate Detail From Mumbai To Delhi", text(home, R.id.lblRateDetailStatus));
        String shown = screen(home.findViewById(R.id.layoutDispRateData));
        StringBuilder freights = new StringBuilder();
        // Each line reading Freight is followed by its value; stopping one line short keeps i + 1
        // in range, and the values are joined with newlines, as in 950.00 then 1200.00.
        String[] lines = shown.split("\n");
        for (int i = 0; i < lines.length - 1; i++) {
            if (lines[i].equals("Freight")) {
                freights.append(freights.length() == 0 ? "" : "\n").append(lines[i + 1]);
            }
        }
        return freights.toString();
    }

    /** Part Truck Load from Mumbai to Delhi with this weight. */
    private static void fillPartTruckLoad(MgmtHome home, String weight) {
        // The load type is chosen first, since it decides which fields are shown.
        choose(home, R.id.load_type, "Part Truck Load");
        type(home, R.id.rate_from_destination, "Mumbai");
        type(home, R.id.rate_to_destination, "Delhi");
        type(home, R.id.rate_weight, weight);
    }

    private static void fillComplaint(MainActivity main) {
        type(main, R.id.cmp_name, "Kiran");
        type(main, R.id.cmp_email, "kiran@example.com");
        type(main, R.id.cmp_phone, "9876543210");
        type(main, R.id.cmp_lr, "MUM1001");
        type(main, R.id.cmp_msg, "Two bales were wet.");
    }

    private static void track(MainActivity main, String lrNo) {
        type(main, R.id.track_txt, lrNo);
        tap(main, R.id.track_btn);
        // The status label is shown only once the lookup reply has been handled, so its visibility
        // marks the end of the request.
        waitFor(() -> main.findViewById(R.id.trackingLblStatus).isShown());
    }
}
