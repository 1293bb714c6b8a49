/*
 * Fetches the logged-in user's messages on a worker thread and shows them in a list, with a count
 * or a "No Messages..." line above it. onCreateView inflates the layout, reads the entry id from
 * the application object, opens a progress dialog and starts a thread. The thread calls the
 * ReturnMsgData service with that id, parses the XML reply with a SAX handler and splits the
 * result into entries. The screen is updated through the activity captured at the start, and the
 * finally block closes the dialog whether the call succeeded or failed.
 */
package com.elvanix.rkgroup;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * MESSAGE VAULT: lists the logged-in user's messages from the ReturnMsgData service, or says that
 * there are none.
 */
public class NewMessages extends Fragment {
    View myView;
    TextView lblStatus;
    ListView lstMessages;
    /**
     * Read by the worker thread, so it is set before the thread starts.
     */
    String entryId = "";
    /**
     * Written by the worker thread and read in the runnable it posts; it stays null when the reply
     * has no rows.
     */
    String[] arrMessages;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.new_messages, container, false);
        lblStatus = (TextView) myView.findViewById(R.id.lblMsgStatus);
        lstMessages = (ListView) myView.findViewById(R.id.lstMessages);
        entryId = ((AppCommon) getActivity().getApplicationContext()).getGEntryId();

        // The thread posts through this activity; the fragment may leave it (a rotation).
        final Activity activity = getActivity();
        // Indeterminate and not cancelable (the last two arguments), so the user waits until the
        // finally block dismisses it.
        final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait ... ", "Fetching Messages...", true, false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String[] paramname = {"entryId"};
                    String[] paramValue = {entryId};
                    // The name and value arrays are parallel: each name pairs with the value at
                    // the same index.
                    String result = new CallSoap().callWebService(paramname, paramValue, "ReturnMsgData", "ReturnMsgData");
                    XmlParserHome parser = new XmlParserHome();
                    XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    reader.setContentHandler(parser);
                    reader.parse(new InputSource(new StringReader(result)));
                    if (parser.list != null) {
                        // Each row overwrites arrMessages, so with several rows only the last
                        // row's entries are shown.
                        for (DataModelHome xmlRowdata : parser.list) {
                            // The messages land in the greetingImg field, as "date|text" entries
                            // joined by "~".
                            arrMessages = xmlRowdata.getGreetingImg().split("[~]");
                        }
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Splitting an empty greetingImg gives one empty element, which counts
                            // as no messages here, as does a reply that gave no rows.
                            if (arrMessages == null || arrMessages[0].equals("")) {
                                lblStatus.setText("No Messages...");
                                return;
                            }
                            List<String> rows = new ArrayList<String>();
                            for (String message : arrMessages) {
                                // Limit 2 splits only at the first "|", so a message text that
                                // holds "|" stays whole; the date goes on the first line and the
                                // text on the second.
                                String[] tmp = message.split("[|]", 2);
                                rows.add(tmp[0] + "\n" + tmp[1]);
                            }
                            // Counts the entries split on "~"; for example "a|x~b|y" gives "2
                            // Message(s)".
                            lblStatus.setText(rows.size() + " Message(s)");
                            // Reuses the trackingitem row layout and puts each string into its
                            // lbltrackingDesc TextView.
                            lstMessages.setAdapter(new ArrayAdapter<String>(activity, R.layout.trackingitem, R.id.lbltrackingDesc, rows));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // A toast needs a thread with a looper, so the failure message is also posted
                    // to the main thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, "Cannot connect to Server.", Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    // Runs on both paths, so the dialog closes once the call ends, however it
                    // ends.
                    Loading.dismiss();
                }
            }
        }).start();
        // Returns at once; the list fills in when the posted runnable runs.
        return myView;
    }
}
