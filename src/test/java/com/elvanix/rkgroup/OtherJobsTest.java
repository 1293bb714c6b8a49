/*
 * Checks four separate jobs against the fake service and the local storage that AppFlow shares: a
 * token refresh reaching the service, the notification dialog's text, DbHelper's hashed password
 * change and bulk delete, and CallSoap replies read by the SAX parsers. The last test stops the
 * service and checks the register screen's connection error. The private helpers make one CallSoap
 * request, run one parser over a reply string, and dump every stored password in Entry_Id order.
 */
package com.elvanix.rkgroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.widget.AutoCompleteTextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** Token refresh, the notification dialog, the local database, and CallSoap with the parsers. */
public class OtherJobsTest extends AppFlow {

    @Test
    public void tokenRefreshSendsTheTokenToTheService() {
        Robolectric.buildService(ServiceTokenGenerate.class).create().get().onTokenRefresh();
        // The token is reported in the background, so the test polls until a token record exists;
        // element 1 of that record holds the token itself.
        waitFor(() -> !service.records("token").isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), service.records("token").get(0)[1]);
    }

    @Test
    public void notificationDialogShowsItsLayout() {
        DilaogDispNotification dialog = Robolectric.buildActivity(DilaogDispNotification.class).setup().get();
        // screen ends each line of text with a newline, so the dialog must show exactly the one
        // notification string and nothing else.
        assertEquals(dialog.getString(R.string.notification_text) + "\n", screen(dialog));
    }

    @Test
    public void dbHelperChangesThePasswordOfOneEntryAndDeletesAll() throws Exception {
        DbHelper helper = new DbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // The two users are inserted directly rather than through DbHelper, so the only change to
        // the Password column comes from changePassword.
        db.execSQL("INSERT INTO User_master VALUES (?, ?, ?)", new Object[] {101, "ramesh", "ram123"});
        db.execSQL("INSERT INTO User_master VALUES (?, ?, ?)", new Object[] {201, "anil", "anil123"});
        helper.changePassword("fresh456", "101");
        // The changed password is stored as two Base64 parts joined by a colon, salt then hash;
        // the bracketed regex is needed because a bare | would split between every character.
        String[] stored = passwords(db).split("[|]")[0].split(":");
        // Only entry 101 changes: the dump must be its salt:hash value followed by the untouched
        // anil123 of entry 201.
        assertEquals(stored[0] + ":" + stored[1] + "|anil123|", passwords(db));
        // Rehashing the new password with the stored salt, 10000 iterations and a 256-bit key must
        // reproduce the stored hash, which fixes the hashing parameters DbHelper has to use.
        PBEKeySpec typed = new PBEKeySpec("fresh456".toCharArray(), Base64.decode(stored[0], Base64.NO_WRAP), 10000, 256);
        assertArrayEquals(Base64.decode(stored[1], Base64.NO_WRAP),
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(typed).getEncoded());
        helper.delete_User_Detail();
        // After the bulk delete no rows remain, so the dump is the empty string.
        assertEquals("", passwords(db));
        helper.closeDb();
    }

    @Test
    public void parsersReadTheServicesRepliesByWrapperAndField() throws Exception {
        XmlParserHome home = new XmlParserHome();
        parse(call(new String[] {"loginId", "loginPass", "RegCode"}, new String[] {"ramesh", "ram123", ""}, "ValidateUser"), home);
        assertEquals(1, home.list.size());
        assertTrue(home.list.get(0).getUserData().startsWith("101|Ramesh Traders|1|Mumbai|MUM|C1001|ramesh|"));
        // Each assertion reads index 0 right after its parse, so the checks rely on each parse
        // leaving its own result first in the parser's list.
        parse(call(new String[] {"updateValue", "loginId"}, new String[] {"1", "999"}, "UpdateSmsFunction"), home);
        assertEquals("FAILED", home.list.get(0).getLRStatus());
        parse(call(new String[] {"strAppCode", "strAppVersion"}, new String[] {"0", "0.9"}, "checkAppVersion"), home);
        assertTrue(home.list.get(0).getAppupdate());

        XmlParserClient client = new XmlParserClient();
        parse(call(new String[] {"entryId", "Password"}, new String[] {"999", "x"}, "PasswordChange"), client);
        assertEquals(Boolean.FALSE, client.list.get(0).getPasswordChangeResponse());
        parse(call(new String[] {"lrNo"}, new String[] {"DEL2002"}, "RetrieveDeliveryProof"), client);
        // A known LR without a delivery proof yields an empty string rather than null.
        assertEquals("", client.list.get(0).getRetrieveDeliveryProofResult());
        parse(call(new String[] {"accNo"}, new String[] {"C1002"}, "CerterListForClient"), client);
        // Branch list replies come back as name|kind pairs, each ended by a tilde.
        assertEquals("Delhi|FromStn~Mumbai|FromStn~Pune|ToStn~Delhi|ToStn~", client.list.get(0).getReportBranchList());
    }

    @Test
    public void anUnreachableServiceShowsCannotConnect() {
        // With the service stopped the branch list request fails, so the register screen shows the
        // connection error and its branch field never gets an adapter.
        service.stop();
        MainActivity main = startApp();
        drawerEntry(main, R.id.nav_view, "LOGIN");
        tap(main, R.id.login_SignUp_btn);
        waitForToast("Cannot connect to Server.");
        assertEquals(null, ((AutoCompleteTextView) main.findViewById(R.id.reg_branch)).getAdapter());
    }

    private static String call(String[] names, String[] values, String operation) {
        // The operation name is passed as both of the last two arguments of callWebService.
        return new CallSoap().callWebService(names, values, operation, operation);
    }

    private static void parse(String reply, org.xml.sax.helpers.DefaultHandler parser) throws Exception {
        // A new SAX reader is built for each reply, and the given handler collects the parsed
        // fields.
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(parser);
        reader.parse(new InputSource(new BufferedReader(new StringReader(reply))));
    }

    private static String passwords(SQLiteDatabase db) {
        StringBuilder out = new StringBuilder();
        // Rows come in Entry_Id order and each password is followed by a pipe, so an empty table
        // gives an empty string and two rows end in two pipes.
        try (Cursor cursor = db.rawQuery("SELECT Password FROM User_master ORDER BY Entry_Id", null)) {
            while (cursor.moveToNext()) {
                out.append(cursor.getString(0)).append('|');
            }
        }
        return out.toString();
    }
}
