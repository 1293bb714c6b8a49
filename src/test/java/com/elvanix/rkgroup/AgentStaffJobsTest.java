/*
 * Drives the agent and staff home screens through AppFlow against the stub web service. Each test
 * logs in, checks the header and the menu on the home screen, then opens each job from the button
 * table or the drawer and checks the toolbar title and what the screen loads. The agent test also
 * covers back at Home, which asks before logging out. Both tests end with the LOGOUT button, which
 * finishes the activity and clears a session field.
 */
package com.elvanix.rkgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The jobs of agent and staff logins: AgentHome with AgentIndex, StaffHome with StaffIndex. */
public class AgentStaffJobsTest extends AppFlow {

    @Test
    public void agentHomeOpensLocationsTrackingPasswordMessagesAndLogout() {
        // login signs in on a fresh MainActivity, asserts that the started intent names AgentHome,
        // and then builds AgentHome from that intent.
        AgentHome home = login("anil", "anil123", AgentHome.class);
        assertEquals("HOME", AgentHome.toolbar.getTitle());
        // screen joins every shown text in order, so this checks the header lines and the menu
        // labels together; the count in MESSAGES comes from the stub data.
        assertTrue(screen(home).contains("Anil Agencies\nPune\nSERVICE LOCATIONS\nL.R TRACKING\nPASSWORD CHANGE\nMESSAGES (1)\nLOGOUT\n"));
        // Item 4 of the agent drawer menu is the messages entry, and it carries the same count as
        // the button.
        assertEquals("MESSAGES (1)", ((NavigationView) home.findViewById(R.id.agent_nav_view)).getMenu().getItem(4).getTitle());

        menuButton(home, R.id.agentHomeTableMenu, "SERVICE LOCATIONS");
        assertEquals("SERVICE LOCATIONS", AgentHome.toolbar.getTitle());
        ExpandableListView locations = home.findViewById(R.id.client_lstViewBranchLocator);
        // The locations load on a worker thread; waitFor runs the main looper until the adapter
        // has been set.
        waitFor(() -> locations.getExpandableListAdapter() != null);
        assertEquals(3, locations.getExpandableListAdapter().getGroupCount());
        // Back from a job screen brings Home back instead of leaving; idle runs the fragment
        // commit this posts.
        home.onBackPressed();
        idle();
        assertEquals("HOME", AgentHome.toolbar.getTitle());

        menuButton(home, R.id.agentHomeTableMenu, "L.R TRACKING");
        assertEquals("L.R TRACKING", AgentHome.toolbar.getTitle());
        type(home, R.id.client_track_txt, "MUM1001");
        tap(home, R.id.client_track_btn);
        // The status label shows only after the reply is handled, so waiting on it keeps the next
        // check from running before the worker is done.
        waitFor(() -> home.findViewById(R.id.client_trackingLblStatus).isShown());
        assertTrue(home.findViewById(R.id.client_trackbtnDelProof).isShown());

        drawerEntry(home, R.id.agent_nav_view, "PASSWORD CHANGE");
        assertEquals("PASSWORD CHANGE", AgentHome.toolbar.getTitle());
        assertTrue(home.findViewById(R.id.password_change_btn).isShown());

        // The drawer entry is matched by its full title, count included, and the screen it opens
        // is titled MESSAGE VAULT.
        drawerEntry(home, R.id.agent_nav_view, "MESSAGES (1)");
        assertEquals("MESSAGE VAULT", AgentHome.toolbar.getTitle());
        ListView messages = home.findViewById(R.id.lstMessages);
        waitFor(() -> messages.getAdapter() != null);
        // The item is date, newline, text, as NewMessages builds it from one "date|text" entry.
        assertEquals("01/12/2026\nNew booking rates apply from 01/01/2027.", messages.getItemAtPosition(0));

        drawerEntry(home, R.id.agent_nav_view, "HOME");
        // Back is sent as key events rather than through onBackPressed, so the activity's key
        // handling runs; at Home it opens a dialog instead of finishing.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The positive button closes the dialog and leaves the activity running, as the next
        // assertion checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(home.isFinishing());
        menuButton(home, R.id.agentHomeTableMenu, "LOGOUT");
        assertTrue(home.isFinishing());
        // Logout empties the session's login id.
        assertEquals("", session().getGLoginId());
    }

    @Test
    public void staffHomeOpensLocationsTrackingPasswordMessagesAndLogout() {
        StaffHome home = login("suresh", "sur123", StaffHome.class);
        assertEquals("HOME", StaffHome.toolbar.getTitle());
        assertTrue(screen(home).contains("Suresh Patil\nMumbai\nSERVICE LOCATIONS\nL.R TRACKING\nPASSWORD CHANGE\nMESSAGES (1)\nLOGOUT\n"));

        // In the staff screen each job is opened from the button table, and back from it returns
        // to StaffIndex.
        menuButton(home, R.id.staffHomeTableMenu, "SERVICE LOCATIONS");
        assertEquals("SERVICE LOCATIONS", StaffHome.toolbar.getTitle());
        ExpandableListView locations = home.findViewById(R.id.client_lstViewBranchLocator);
        waitFor(() -> locations.getExpandableListAdapter() != null);
        home.onBackPressed();
        idle();
        assertEquals("HOME", StaffHome.toolbar.getTitle());
        // Back replaced the fragment with StaffIndex, so its button table is shown again.
        assertTrue(home.findViewById(R.id.staffHomeTableMenu).isShown());

        menuButton(home, R.id.staffHomeTableMenu, "L.R TRACKING");
        type(home, R.id.client_track_txt, "DEL2002");
        tap(home, R.id.client_track_btn);
        waitFor(() -> home.findViewById(R.id.client_trackingLblStatus).isShown());
        // The from station comes from the stub's record for this L.R. number.
        assertEquals("Delhi", text(home, R.id.client_tracklblFrmStn));
        home.onBackPressed();
        idle();

        menuButton(home, R.id.staffHomeTableMenu, "PASSWORD CHANGE");
        assertEquals("PASSWORD CHANGE", StaffHome.toolbar.getTitle());
        home.onBackPressed();
        idle();

        // menuButton matches by prefix, so "MESSAGES" finds the button whatever count it shows.
        menuButton(home, R.id.staffHomeTableMenu, "MESSAGES");
        assertEquals("MESSAGE VAULT", StaffHome.toolbar.getTitle());
        ListView messages = home.findViewById(R.id.lstMessages);
        waitFor(() -> messages.getAdapter() != null);
        assertEquals(1, messages.getCount());
        home.onBackPressed();
        idle();
        // Back from a job screen returns to the index and does not end the activity.
        assertFalse(home.isFinishing());

        menuButton(home, R.id.staffHomeTableMenu, "LOGOUT");
        assertTrue(home.isFinishing());
        // Logout also empties the user type.
        assertEquals("", session().getGUserTyp());
    }
}
