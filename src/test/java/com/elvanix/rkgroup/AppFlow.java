package com.elvanix.rkgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import stubs.WebService;

/**
 * Runs the app as a user does: the web-service replacement on loopback with its data, the
 * activities started as the app starts them, taps and typing, then waits for the worker threads
 * and reads the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
    protected WebService service;
    /** Answers every call with a response that holds no record, as a service with nothing to send does. */
    private HttpServer noRecords;
    /** What the worker threads threw and nothing caught: on a device, each one ends the app. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startService() throws IOException {
        // Port 0 takes any free port, so the address changes every test and is set again below.
        service = new WebService(0, Paths.get("stubs/webservice-data.txt"));
        System.setProperty("rkgroup.soap.address", service.address());
        // Worker threads that throw would otherwise only print. Collecting the exceptions lets
        // stopService fail the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void stopService() {
        service.stop();
        if (noRecords != null) {
            noRecords.stop(0);
        }
        // Checked after every test, so a worker that threw fails the test it ran in.
        assertEquals(List.of(), crashes);
    }

    /**
     * Holds the service's replies back while the step starts a call and the activity that it
     * returns is recreated, as a rotation does; then lets the replies through to the screen that
     * is gone and waits until its progress dialog closes and its worker thread is done.
     */
    protected void rotateDuring(Supplier<Activity> step) {
        Dialog progress;
        synchronized (service) {
            // The step and the recreation run while the service's monitor is held, so the old
            // activity is gone before any reply reaches its worker.
            Activity activity = step.get();
            // The latest dialog has to be the progress dialog that the step opened.
            progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            activity.recreate();
            idle();
        }
        // Runs after the monitor is released, letting the reply through to the worker of the
        // screen that is gone.
        waitFor(() -> !progress.isShowing());
        try {
            // The dialog closes in the worker's finally, after its post to the UI thread. The
            // pause lets the thread end, and idle then runs what it posted.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
        assertEquals(List.of(), crashes);
    }

    /** Taps the view and recreates its activity while the reply that the tap asks for is held back. */
    protected void rotateDuringTap(Activity activity, int id) {
        rotateDuring(() -> {
            tap(activity, id);
            return activity;
        });
    }

    /** Runs the step with the app's calls answered by a response that holds no record. */
    protected void withNoRecords(Runnable step) throws IOException {
        if (noRecords == null) {
            // Loopback, any free port, default backlog. It is made once per test and stopped in
            // stopService.
            noRecords = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            noRecords.createContext("/", exchange -> {
                // The SOAPAction header comes quoted. For "ns/ReturnMsgData", the reply element is
                // ReturnMsgDataResponse.
                String action = exchange.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
                // An empty response element, with no result inside it.
                byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                        + "<soap:Body><" + action.substring(action.lastIndexOf('/') + 1) + "Response xmlns=\"http://namespace-host.example/\"/>"
                        + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
                // The body length is known, so the reply is sent with a fixed length, not chunked.
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            });
            noRecords.start();
        }
        // Any path is answered, because the handler is bound to "/".
        System.setProperty("rkgroup.soap.address", "http://127.0.0.1:" + noRecords.getAddress().getPort() + "/webservice.asmx");
        try {
            step.run();
        } finally {
            // Restored even when the step fails, so later steps talk to the data service again.
            System.setProperty("rkgroup.soap.address", service.address());
        }
    }

    /** Lets the main looper run what the worker threads post until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds. The 20 ms pause lets worker threads run between looper runs.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The looper runs before each check, so posts already queued count.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for the screen to change");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        field.requestFocus();
        // Robolectric's activity reports as focused only the view it is told of.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Taps the view; toasts shown before are forgotten, so that what the tap brings can be read. */
    protected static void tap(Activity activity, int id) {
        // Clearing first stops an earlier toast from satisfying waitForToast or toast().
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        idle();
    }

    /** Every text shown under the view, one per line. */
    protected static String screen(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view and everything under it add nothing. Lines follow the depth-first order of
        // the views.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are skipped so that they add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    /** Opens the drawer with the toolbar's navigation button and taps the entry with this title. */
    protected static void drawerEntry(Activity activity, int navId, String title) {
        NavigationView nav = activity.findViewById(navId);
        // When the drawer is closed, its entries are not shown. The toggle button is found by the
        // content description navigation_drawer_open and tapped.
        if (!nav.isShown()) {
            ArrayList<View> buttons = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(buttons,
                    activity.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            buttons.get(0).performClick();
        }
        // Each entry is expected as a direct TextView child. Any other child throws
        // ClassCastException.
        for (int i = 0; i < nav.getChildCount(); i++) {
            TextView row = (TextView) nav.getChildAt(i);
            if (row.getText().toString().equals(title)) {
                row.performClick();
                idle();
                return;
            }
        }
        fail("No drawer entry " + title + " in " + screen(nav));
    }

    /** Taps the menu button whose label starts with this title in a home screen's button table. */
    protected static void menuButton(Activity activity, int tableId, String title) {
        ViewGroup table = activity.findViewById(tableId);
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView button = (TextView) row.getChildAt(j);
                // A prefix match, so "MESSAGES" finds "MESSAGES (2)". The first match in row order
                // wins.
                if (button.getText().toString().startsWith(title)) {
                    button.performClick();
                    idle();
                    return;
                }
            }
        }
        fail("No menu button " + title + " in " + screen(table));
    }

    /** Taps a date label and sets the date in the picker it opens (month from 1). */
    protected static void pickDate(Activity activity, int labelId, int year, int month, int day) {
        tap(activity, labelId);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from 0: month 11 becomes 10, which is November.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Chooses the spinner entry with this text. */
    protected static void choose(Activity activity, int spinnerId, String entry) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(entry)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        fail("No entry " + entry + " in the spinner");
    }

    /** The text of the TextView with this id. */
    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AppCommon session() {
        // The application object is the AppCommon that holds the session.
        return (AppCommon) RuntimeEnvironment.getApplication();
    }

    protected static MainActivity startApp() {
        // setup runs the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the app and opens its login screen with the name and password typed in. */
    protected static MainActivity loginForm(String user, String password) {
        MainActivity main = startApp();
        drawerEntry(main, R.id.nav_view, "LOGIN");
        type(main, R.id.login_txt, user);
        type(main, R.id.login_password, password);
        return main;
    }

    /** Logs in from the launcher and starts the home screen that the login sends the user to. */
    protected static <T extends Activity> T login(String user, String password, Class<T> home) {
        // Each login starts a new home activity from the intent that the login produced.
        return Robolectric.buildActivity(home, loginIntent(user, password, home)).setup().get();
    }

    /** Logs in from the launcher and returns the intent for the home screen, not yet started. */
    protected static Intent loginIntent(String user, String password, Class<? extends Activity> home) {
        MainActivity main = loginForm(user, password);
        tap(main, R.id.login_signin_btn);
        // The intent appears only after the sign-in reply. Peeking leaves it in place;
        // getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next.getComponent());
        // The home class follows from the user, for example AgentHome for anil and StaffHome for
        // suresh.
        assertEquals(home.getName(), next.getComponent().getClassName());
        return next;
    }
}
