/*
 * Adapter for an expandable list whose groups are header strings and whose children are
 * tilde-joined strings of branch records. getChildView turns one child string into a table: a
 * fixed header row followed by one row per record. Company codes in a record are colored by
 * matching them against the index-aligned lists _lstComp and _lstColor. Ids are plain positions
 * and hasStableIds is false. No child can be selected.
 */
package com.elvanix.rkgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.test.espresso.core.deps.guava.base.Splitter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ClientBranchLocatorCustomListView extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<String>> _listDataChild;
    /**
     * Company short names; the entry at index j takes its color from _lstColor at the same index.
     */
    private List<String> _lstComp;
    /**
     * Hex color strings without the '#', index-aligned with _lstComp.
     */
    private List<String> _lstColor;

    public ClientBranchLocatorCustomListView(Context context, List<String> listDataHeader,
                                             HashMap<String, List<String>> listChildData,List<String> lstComp,List<String> lstColor) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this._lstComp = lstComp;
        this._lstColor = lstColor;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the header string first, then indexes that header's child list; a header
        // missing from the map makes get return null and this throws.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Position is the id, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        try {
            final String childText = (String) getChild(groupPosition, childPosition);

            // Inflates only when no recycled view is given; a recycled view keeps its old rows
            // until removeAllViews below clears them.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.client_branch_locator_item, null);
            }
            TableLayout tbl = (TableLayout) convertView.findViewById(R.id.clientBranchLocatorItemTable);
            tbl.setPadding(10, 10, 10, 10);
            tbl.removeAllViews();

            // One child string holds several branch records, one per table row.
            String[] arrTmp = childText.split("[~]");

            TableRow tr = new TableRow(convertView.getContext());
            tr.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.branch_locator_table_style));
            tr.addView(addLabel("CITY", convertView.getContext()));
            tr.addView(addLabel("BRANCH OF", convertView.getContext()));
            tr.addView(addLabel("Address", convertView.getContext()));
            tr.addView(addLabel("Contact Person & No", convertView.getContext()));
            tbl.addView(tr);

            for (int i = 0; i < arrTmp.length; i++) {
                // A limit of -1 keeps empty trailing fields, so a record with all its separators
                // still has indexes 0 to 6 even when the last fields are blank.
                String[] tmp = arrTmp[i].split("[|]", -1);
                TableRow tr1 = new TableRow(convertView.getContext());
                tr1.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.branch_locator_table_style));

                TextView lbl = new TextView(convertView.getContext());
                lbl.setText(tmp[0]);
                lbl.setPadding(15, 15, 15, 15);
                tr1.addView(lbl);

                TextView lbl1 = new TextView(convertView.getContext());

                String[] comp = tmp[1].split("[,]");
                if (comp[0] != "") {
                    // The outer loop runs over the company list, so matched codes appear in
                    // _lstComp order, not record order. With _lstComp [AL, BE] and field "BE,AL",
                    // the label reads "AL , BE", each code in its own color.
                    for (int j = 0; j < _lstComp.size(); j++) {
                        for (int k = 0; k < comp.length; k++) {
                            if (_lstComp.get(j).equals(comp[k])) {
                                if (lbl1.getText().length() != 0) {
                                    lbl1.append(" , ");
                                }
                                Spannable str= new SpannableString(comp[k]);
                                str.setSpan(new ForegroundColorSpan(Color.parseColor("#"+_lstColor.get(j))), 0, str.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                lbl1.append(str);
                            }
                        }
                    }
                }
                // Field 2 goes on its own line after the colored codes.
                lbl1.append("\n Service Type :" + tmp[2]);

                lbl1.setPadding(15, 15, 15, 15);
                tr1.addView(lbl1);

                TextView lbl2 = new TextView(convertView.getContext());

                // Breaks the address into 30-character pieces on separate lines; 65 characters
                // give pieces of 30, 30 and 5.
                for (String token : Splitter.fixedLength(30).split(tmp[3])) {
                    if (lbl2.getText().length() != 0) {
                        lbl2.append("\n");
                    }
                    lbl2.append(token);
                }
                // Field 5 is added only when it is not blank, on a new line, in bold with a fixed
                // color.
                if (!tmp[5].trim().equals("")) {
                    Spannable str1 = new SpannableString("\n");
                    lbl2.append(str1);
                    Spannable str = new SpannableString(tmp[5]);
                    str.setSpan(new ForegroundColorSpan(Color.parseColor("#EB8E1D")), 0, str.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    lbl2.append(str);
                }
                lbl2.setPadding(15, 15, 15, 15);
                tr1.addView(lbl2);

                TextView lbl3 = new TextView(convertView.getContext());
                lbl3.setGravity(Gravity.CENTER);
                // The fourth column shows field 6 above field 4.
                lbl3.setText(tmp[6]+"\n"+tmp[4]);
                lbl3.setPadding(15, 15, 15, 15);
                tr1.addView(lbl3);
                tbl.addView(tr1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // prepareListData puts exactly one string per header, so this is 1 for the lists it
        // builds.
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
        // Same reuse pattern as the child view; only the header text changes.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.branch_locator_header, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.branchLocatorLblHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Builds one header-row cell, in bold white text on a dark background, with the same padding
     * as the data cells.
     */
    public TextView addLabel(String strValue, Context context) {
        TextView label = new TextView(context);
        label.setText(strValue);
        label.setTypeface(null, Typeface.BOLD);
        label.setTextColor(Color.parseColor("#ffffff"));
        label.setBackgroundColor(Color.parseColor("#333333"));
        label.setPadding(15, 15, 15, 15);
        return label;
    }
}
