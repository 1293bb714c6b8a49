/*
 * Adapts grouped branch data to an ExpandableListView. Each group is a header string, and its
 * children come from the map keyed by that header. Each child string packs '~'-separated
 * "city|codes|service" records, which getChildView renders as a table: a CITY / BRANCH OF heading
 * row, then one row per record. Codes are coloured by finding them in _lstComp and taking the
 * colour at the same index in _lstColor. The constructor keeps the caller's lists and map as
 * given, so views show whatever they hold when drawn.
 */
package com.elvanix.rkgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class BranchLocatorCustomListView extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<String>> _listDataChild;
    /**
     * Parallel lists: index j of _lstColor is the hex colour, without '#', for the code at index j
     * of _lstComp.
     */
    private List<String> _lstComp;
    private List<String> _lstColor;

    public BranchLocatorCustomListView(Context context, List<String> listDataHeader,
                                       HashMap<String, List<String>> listChildData, List<String> lstComp, List<String> lstColor) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this._lstComp = lstComp;
        this._lstColor = lstColor;

    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // A header missing from the map makes get return null, and this call then throws.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        try {


            final String childText = (String) getChild(groupPosition, childPosition);

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.branch_locator_item, null);
            }

            TableLayout tbl = convertView.findViewById(R.id.branchLocatorItemTable);
            TableRow.LayoutParams layoutRow = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            tbl.setLayoutParams(layoutRow);
            tbl.setPadding(10, 10, 10, 10);
            tbl.setColumnShrinkable(0, true);
            tbl.setColumnShrinkable(1, true);
            // A recycled convertView still holds the rows of the child it showed before; without
            // this the new rows would be added after them.
            tbl.removeAllViews();

            // For example, "c1|X,Y|s1~c2|Y|s2" gives two records and so two data rows under the
            // heading row.
            String[] arrTmp = childText.split("[~]");

            TableRow tr = new TableRow(convertView.getContext());
            tr.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.branch_locator_table_style));

            TextView lbl = new TextView(convertView.getContext());
            lbl.setText("CITY");
            lbl.setTypeface(null, Typeface.BOLD);
            lbl.setTextColor(Color.parseColor("#ffffff"));
            lbl.setBackgroundColor(Color.parseColor("#333333"));
            lbl.setPadding(15, 15, 15, 15);
            tr.addView(lbl);

            TextView lbl1 = new TextView(convertView.getContext());
            lbl1.setText("BRANCH OF");
            lbl1.setTypeface(null, Typeface.BOLD);
            lbl1.setTextColor(Color.parseColor("#ffffff"));
            lbl1.setBackgroundColor(Color.parseColor("#333333"));
            lbl1.setPadding(15, 15, 15, 15);
            tr.addView(lbl1);
            tbl.addView(tr);

            for (int i = 0; i < arrTmp.length; i++) {
                // Each record needs three '|' fields, or the indexing below throws.
                String[] tmp = arrTmp[i].split("[|]");

                TableRow tr1 = new TableRow(convertView.getContext());
                tr1.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.branch_locator_table_style));

                TextView lbl2 = new TextView(convertView.getContext());
                lbl2.setText(tmp[0]);
                lbl2.setPadding(15, 15, 15, 15);
                tr1.addView(lbl2);

                TextView lbl3 = new TextView(convertView.getContext());

                String[] comp = tmp[1].split("[,]");

                if (comp[0] != "") {
                    // The outer loop runs over _lstComp, so codes appear in company-list order and
                    // codes not in it are left out. With _lstComp [X, Y] and codes "Y,X" the cell
                    // reads "X , Y", each in its own colour.
                    for (int j = 0; j < _lstComp.size(); j++) {
                        for (int k = 0; k < comp.length; k++) {
                            if (_lstComp.get(j).equals(comp[k])) {
                                if (lbl3.getText().length() != 0) {
                                    lbl3.append(" , ");
                                }
                                Spannable compSpan = new SpannableString(comp[k]);
                                compSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#" + _lstColor.get(j))), 0, compSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                compSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, compSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                lbl3.append(compSpan);

                            }

                        }
                    }
                }
                // Appended even when no code matched, and the cell then starts with a line break.
                lbl3.append("\n Service Type :" + tmp[2]);
                lbl3.setPadding(15, 15, 15, 15);
                tr1.addView(lbl3);
                tbl.addView(tr1);


            }
        } catch (Exception e) {
            // A malformed record stops the build here, and the partly filled view is still
            // returned.
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Data from prepareListData gives 1 here, since a header's records all sit in one child
        // string.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.branch_locator_header, null);
        }

        TextView lblListHeader = convertView.findViewById(R.id.branchLocatorLblHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are bare positions, so they change whenever the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected or clicked.
        return false;
    }
}
