/*
 * Shows branches in an expandable list, grouped by the first field of each branch record, using
 * one SOAP call. onCreateView puts up a non-cancellable progress dialog and starts a worker
 * thread. The thread calls the "BranchLocator" operation, SAX-parses the reply through
 * XmlParserHome and stores the '~'-split company and branch strings in fields. A task posted to
 * the UI thread then draws a coloured company legend with fillTable, builds parallel short-name
 * and colour lists, groups the branches with prepareListData and hands everything to
 * BranchLocatorCustomListView. The fields are written on the worker and read only in that posted
 * task, which runs after the writes.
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

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchLocator extends Fragment {
    View myView;
    ExpandableListView lstView;
    HashMap<String, List<String>> listDataChild;
    List<String> listDataHeader;
    /**
     * Set by the worker thread. Company entries are '|'-separated as [0] label, [1] code and [2]
     * hex colour. Branch entries are [0] group key, [1] city, [2] comma-separated codes and [3]
     * service type.
     */
    String[] arrCompList, arrBranchList;
    List arrCompShortName;
    /**
     * Index i of arrcolor is the colour for index i of arrCompShortName, and the adapter relies on
     * that pairing.
     */
    List arrcolor;
    BranchLocatorCustomListView listAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.branch_locator, container, false);
        lstView = myView.findViewById(R.id.lstViewBranchLocator);

        //fill table with webservice data
        try {

            // The thread works with this activity, as the fragment may have left it (a rotation)
            // by the time the reply comes.
            final Activity activity = getActivity();
            // Dismissed in the worker's finally block, so it closes after both success and
            // failure.
            final ProgressDialog Loading = ProgressDialog.show(activity, "Please Wait ... ", "", true, false);

            new Thread(new Runnable() {
                public void run() {
                    try {
                        String[] paramname = new String[]{};
                        String[] paramValue = new String[]{};
                        // No parameters are sent. callWebService returns an exception message
                        // instead of throwing, so on failure that text, or null, reaches the
                        // parser in place of a reply.
                        String result = new CallSoap().callWebService(paramname, paramValue,
                                "BranchLocator", "BranchLocator");
                        BufferedReader br = new BufferedReader(new StringReader(result));
                        InputSource is = new InputSource(br);
                        XmlParserHome parser = new XmlParserHome();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        reader.setContentHandler(parser);
                        //And this is the statement that fires the parsing process.
                        reader.parse(is);
                        List<DataModelHome> userData = parser.list;
                        //When the 'userData' List has a value in it...
                        if (userData != null) {
                            //Looping through the userData one by one.
                            for (DataModelHome xmlRowdata : userData) {
                                if (xmlRowdata != null) {
                                    // Each non-null row overwrites both arrays, so the last one
                                    // wins. The company split drops trailing empty strings, while
                                    // the -1 limit keeps them for branches: "a~b~" gives
                                    // ["a","b",""].
                                    arrCompList = xmlRowdata.getBranchDetailCompList().split("[~]");
                                    arrBranchList = xmlRowdata.getBranchDetailData().split("[~]", -1);
                                }

                            }
                        }

                        //fill expandable list data

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // A screen that has left its activity has no table to fill.
                                if (!isAdded()) return;
                                try {
                                    // An empty company string splits to [""], which skips the
                                    // whole fill. With no parsed row arrCompList is still null, so
                                    // this line throws and the catch below shows the error toast.
                                    if (!arrCompList[0].equals("")) {
                                        fillTable(R.id.tblBranchLocator);

                                        arrCompShortName = new ArrayList<String>();
                                        arrcolor = new ArrayList<String>();
                                        for (int i = 0; i < arrCompList.length; i++) {
                                            String[] tmp = arrCompList[i].split("[|]");
                                            arrCompShortName.add(tmp[1]);
                                            arrcolor.add(tmp[2]);
                                        }

                                        prepareListData();

                                        listAdapter = new BranchLocatorCustomListView(getActivity(), listDataHeader, listDataChild, arrCompShortName, arrcolor);
                                        // setting list adapter
                                        lstView.setAdapter(listAdapter);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Error While Fetching Branch List...", Toast.LENGTH_SHORT).show();

                                }

                            }
                        });


                    } catch (final Exception e) {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, "Cannot connect to Server.", Toast.LENGTH_LONG).show();
                            }
                        });
                    } finally {
                        Loading.dismiss();

                    }
                }


            }).start();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error While Fetching Branch List...", Toast.LENGTH_SHORT).show();

        }


        // Listview Group expanded listener: keep only one group open
        lstView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Collapses every other group each time one opens. The adapter is null until the reply
            // has been applied.
            public void onGroupExpand(int groupPosition) {
                BranchLocatorCustomListView customExpandAdapter = (BranchLocatorCustomListView) lstView.getExpandableListAdapter();
                if (customExpandAdapter != null) {
                    for (int i = 0; i < customExpandAdapter.getGroupCount(); i++)
                        if (i != groupPosition) {
                            lstView.collapseGroup(i);
                        }
                }

            }
        });

        return myView;
    }

    private void fillTable(int tableID) {
        // Found through the activity rather than myView, so the fragment's view must already be
        // attached. All companies go into one label in one new row.
        TableLayout tbl = getActivity().findViewById(tableID);
        TableRow tr = new TableRow(getActivity());
        TextView lbl = new TextView(getActivity());
        tbl.setShrinkAllColumns(true);
        int legth = arrCompList.length;

        for (int i = 0; i < legth; i++) {
            // The separator goes before every entry but the first, e.g. "L1 : A   |   L2 : B".
            if (lbl.getText().length() != 0) {
                lbl.append("   |   ");
            }
            String[] tmp = arrCompList[i].split("[|]");
            Spannable spannedString = new SpannableString(tmp[0] + " : " + tmp[1]);
            spannedString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // parseColor needs '#' plus 6 or 8 hex digits, so field 2 must be exactly such digits.
            // "FF0000" gives red, and anything else throws into the caller's catch.
            spannedString.setSpan(new ForegroundColorSpan(Color.parseColor("#" + tmp[2])), 0, spannedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            lbl.append(spannedString);

        }
        tr.addView(lbl);
        tbl.addView(tr);
    }

    // method to prepare the listview data

    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        // state is the key of the open group, count is its index in listDataHeader, and brnch
        // holds its records joined by '~'.
        String state = "";
        Integer count = 0;


        List<String> tmpLst = new ArrayList<String>();
        Boolean isFirstTime = true;

        String brnch = "";

        // Stops one short of the end, so the last element (empty when the string ends in '~') is
        // never read. A group's records must be adjacent, since a group closes whenever field 0
        // changes. Example: ["K|c1|X|s1","K|c2|Y|s2","L|c3|X|s1",""] gives headers [K, L], with K
        // -> ["c1|X|s1~c2|Y|s2"] and L -> ["c3|X|s1"].
        for (int i = 0; i < arrBranchList.length - 1; i++) {
            String[] tmp = arrBranchList[i].split("[|]");
            if (!state.equals(tmp[0])) {
                state = tmp[0];
                if (isFirstTime) {

                    isFirstTime = false;
                } else {


                    // Closes the previous group: its joined records become its header's only
                    // child, then brnch resets and count moves to the new header.
                    tmpLst = new ArrayList<String>();
                    tmpLst.add(brnch);
                    listDataChild.put(listDataHeader.get(count), tmpLst);
                    brnch = "";
                    count += 1;

                }

                listDataHeader.add(tmp[0]);

                if (brnch != "") {
                    brnch += "~";
                }
                // Field 0 is left out because it is the header, and each record needs at least
                // four fields.
                brnch += tmp[1] + "|" + tmp[2] + "|" + tmp[3];

            } else {
                if (brnch != "") {
                    brnch += "~";
                }
                brnch += tmp[1] + "|" + tmp[2] + "|" + tmp[3];
            }

        }
        tmpLst = new ArrayList<String>();
        tmpLst.add(brnch);
        // Stores the last group, which the loop never closes. With no records the header list is
        // empty, so get(0) throws into the caller's catch.
        listDataChild.put(listDataHeader.get(count), tmpLst); // Header, Child data


    }
}
