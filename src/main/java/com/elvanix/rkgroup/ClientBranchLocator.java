/*
 * Fetches a company list and a branch list from a SOAP web service and shows them as a colored
 * company legend above an expandable list of branches. onCreateView shows a progress dialog and
 * starts a background thread that calls CallSoap and parses the reply with XmlParserHome. The
 * thread splits the reply into arrCompList and arrBranchList and posts the rest of the work to the
 * UI thread. There, fillTable writes the legend, the short names and colors are collected, and
 * prepareListData groups the branch records before an adapter is set. The fields are written on
 * the background thread and read only in that posted runnable.
 */
package com.elvanix.rkgroup;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ClientBranchLocator extends Fragment {

    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    View myView;
    /**
     * Tilde-separated branch records, each pipe-separated with the group key in field 0;
     * prepareListData reads fields 0 to 7 and leaves out the last entry.
     */
    String[] arrBranchList;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    ClientBranchLocatorCustomListView listAdapter;
    ExpandableListView lstView;
    /**
     * Tilde-separated company entries; fillTable and the UI runnable read pipe fields 0, 1 and 2,
     * where field 2 is a hex color without the leading '#'.
     */
    String[] arrCompList;
    /**
     * Index-aligned with arrcolor: entry i here and entry i there come from the same company
     * entry, and the adapter relies on that pairing.
     */
    List arrCompShortName;
    List arrcolor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        myView = inflater.inflate(R.layout.client_branch_locator, container, false);
        lstView = myView.findViewById(R.id.client_lstViewBranchLocator);
        try {
            // The thread posts through this activity; the fragment may leave it (a rotation).
            final Activity activity = getActivity();
            // Indeterminate and not cancelable (last argument false), so it stays up until the
            // finally block of the thread dismisses it.
            final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait ... ", "", true, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Empty name and value arrays: this service call takes no parameters.
                        String[] paramname = new String[0];
                        String[] paramValue = new String[0];
                        String methodname = "BranchLocatorClient";
                        String action = "BranchLocatorClient";

                        String result = "";
                        CallSoap cs = new CallSoap();
                        // Blocking network call, which is why all of this runs off the UI thread.
                        result = cs.callWebService(paramname, paramValue, action, methodname);

                        BufferedReader br;
                        InputSource is;

                        br = new BufferedReader(new StringReader(result));
                        is = new InputSource(br);

                        XmlParserHome parser = new XmlParserHome();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        // external entities in the response are never resolved
                        reader.setEntityResolver(new EntityResolver() {
                            @Override
                            public InputSource resolveEntity(String publicId, String systemId) {
                                return new InputSource(new StringReader(""));
                            }
                        });
                        reader.setContentHandler(parser);
                        reader.parse(is);
                        // Filled by the content handler while parse runs, so it is read only after
                        // parse returns.
                        List<DataModelHome> userData = parser.list;

                        if (userData != null) {
                            // Each non-null row overwrites both arrays, so only the last non-null
                            // row's data is kept.
                            for (DataModelHome xmlRowdata : userData) {
                                if (xmlRowdata != null) {
                                    // Without a limit, trailing empty strings are dropped; an
                                    // empty company string still yields one element, [""], which
                                    // the check in the UI runnable tests for.
                                    arrCompList = xmlRowdata.getBranchDetailCompList().split("[~]");
                                    // A limit of -1 keeps trailing empty strings, so the entry
                                    // count is always the separator count plus one.
                                    // prepareListData stops before the last entry.
                                    arrBranchList = xmlRowdata.getBranchDetailData().split("[~]", -1);
                                }
                            }
                        }
                        // Views may only be touched on the UI thread, so the parsed arrays are
                        // handed over here, through the activity the call started in; a
                        // fragment that has left it (a rotation) has no table to fill.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) return;
                                try {
                                    // If no row was parsed, arrCompList is still null and this
                                    // throws, which the catch below turns into the error toast. An
                                    // empty company string leaves the list unfilled.
                                    if (!arrCompList[0].equals("")) {
                                        fillTable(R.id.tblBranchLocator);
                                        arrCompShortName = new ArrayList();
                                        arrcolor = new ArrayList();
                                        // Each entry must have at least three pipe fields, or
                                        // tmp[1] or tmp[2] throws and the catch shows the error
                                        // toast.
                                        for (int i = 0; i < arrCompList.length; i++) {
                                            String[] tmp = arrCompList[i].split("[|]");
                                            arrCompShortName.add(tmp[1]);
                                            arrcolor.add(tmp[2]);
                                        }
                                        // Must run after both arrays are set; the adapter keeps
                                        // references to the header list and the child map it
                                        // builds.
                                        prepareListData();
                                        listAdapter = new ClientBranchLocatorCustomListView(activity, listDataHeader, listDataChild, arrCompShortName, arrcolor);

                                        // setting list adapter
                                        lstView.setAdapter(listAdapter);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(activity, "Error While Fetching Branch List...", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure in the call or the parse ends up here. The toast is posted
                        // because this code runs on the background thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity,
                                        "Cannot connect to Server.", Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    } finally {
                        // Runs on success and on failure alike, so the dialog never outlives the
                        // request.
                        Loading.dismiss();
                    }
                }

            }).start();
        } catch (Exception ex) {
            // Only catches failures while showing the dialog or starting the thread; errors inside
            // the thread have their own handlers.
            Toast.makeText(getActivity(), "Error While Fetching Branch List...", Toast.LENGTH_SHORT).show();
        }
        // Listview Group expanded listener
        lstView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Null until the background result has set the adapter, so expanding before then
                // does nothing.
                ClientBranchLocatorCustomListView customExpandAdapter = ((ClientBranchLocatorCustomListView) lstView.getExpandableListAdapter());
                if (customExpandAdapter != null) {
                    // Collapses every group except the one just opened, so at most one group is
                    // expanded at a time.
                    for (int i = 0; i < customExpandAdapter.getGroupCount(); i++) {
                        if (i != groupPosition) {
                            lstView.collapseGroup(i);
                        }
                    }
                }
            }
        });

        return myView;
    }

    /**
     * Builds a single row holding one label that lists every company as "field0 : field1", bold
     * and in that entry's color, separated by "   |   ". The table is looked up through the
     * activity, so the fragment's view must already be attached. For example, "Alpha|AL|FF0000"
     * becomes "Alpha : AL" colored with "#FF0000".
     */
    private void fillTable(int tableID) {
        TableLayout tbl = getActivity().findViewById(tableID);
        TextView lbl = new TextView(getActivity());
        TableRow tr = new TableRow(getActivity());
        tbl.setShrinkAllColumns(true);
        int length = arrCompList.length;
        for (int i = 0; i < length; i++) {
            // Separator goes only before the second and later entries.
            if (lbl.getText().length() != 0) {
                lbl.append("   |   ");
            }
            String tmp[] = arrCompList[i].split("[|]");
            Spannable spannedString = new SpannableString(tmp[0] + " : " + tmp[1]);
            spannedString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannedString.setSpan(new ForegroundColorSpan(Color.parseColor("#" + tmp[2])), 0, spannedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lbl.append(spannedString);
        }
        tr.addView(lbl);
        tbl.addView(tr);
    }

    /**
     * Groups consecutive records that share field 0 into one header. Each group gets a one-element
     * child list holding its records joined by "~", with fields 1 to 7 of each record joined by
     * "|". For example, entries "S1|a|…", "S1|b|…", "S2|c|…", "" give headers [S1, S2]; S1 maps to
     * ["a|…~b|…"] and S2 maps to ["c|…"]. Each record needs at least eight fields.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
        String state = "";
        Integer count = 0;
        List<String> tmpLst = new ArrayList<String>();
        Boolean isFirstTime = true;
        String brnch = "";
        // Length minus one leaves out the final entry.
        for (int i = 0; i < arrBranchList.length - 1; i++) {
            String tmp[] = arrBranchList[i].split("[|]", -1);
            if (!state.equals(tmp[0])) {
                state = tmp[0];
                // On the first key there is no previous group to store yet.
                if (isFirstTime == true) {
                    isFirstTime = false;
                } else {
                    // Stores the finished group under the header at index count, then starts an
                    // empty string for the new key.
                    tmpLst = new ArrayList<String>();
                    tmpLst.add(brnch);
                    listDataChild.put(listDataHeader.get(count), tmpLst);
                    brnch = "";
                    ++count;
                }
                listDataHeader.add(tmp[0]);
                if (brnch != "")
                    brnch += "~";
                brnch += tmp[1] + "|" + tmp[2] + "|" + tmp[3] + "|" + tmp[4] + "|" + tmp[5] + "|" + tmp[6] + "|" + tmp[7];
            } else {
                if (brnch != "")
                    brnch += "~";
                brnch += tmp[1] + "|" + tmp[2] + "|" + tmp[3] + "|" + tmp[4] + "|" + tmp[5] + "|" + tmp[6] + "|" + tmp[7];
            }

        }
        // Stores the last group, which the loop never reaches. With one entry or none, no header
        // exists and get(0) throws into the UI runnable's catch.
        tmpLst = new ArrayList<String>();
        tmpLst.add(brnch);
        listDataChild.put(listDataHeader.get(count), tmpLst);
    }
}
