/*
 * Feeds an expandable list whose groups are the titles, in list order, and whose children are the
 * items each title maps to. Group rows use the platform's one-line layout. Child rows use a
 * three-text row layout whose texts come from the subclass's rowTexts, so the subclass decides
 * what an item shows while this class handles counting, lookup and view reuse.
 */
package app.core.adapters.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Payouts in named groups; each row shows the three texts its subclass picks from the item.
 */
abstract class PayoutGroupsAdapter<T> extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * The order of this list is the order of the groups, and each entry is also the key into
     * groups.
     */
    private final ArrayList<String> titles;
    /**
     * Must hold a list for every title, because a missing key makes getChildrenCount and getChild
     * throw a NullPointerException.
     */
    private final HashMap<String, ArrayList<T>> groups;

    PayoutGroupsAdapter(Context context, ArrayList<String> titles, HashMap<String, ArrayList<T>> groups) {
        this.context = context;
        this.titles = titles;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(titles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(titles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, so after the data changes an id can mean another row, which is
        // why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(titles.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.account_row_detail, parent, false);
        }
        // The cast is unchecked because getChild returns Object. It holds because getChild only
        // hands out items from the T lists. rowTexts must return at least three strings, or the
        // indexing below throws.
        @SuppressWarnings("unchecked")
        String[] texts = rowTexts((T) getChild(groupPosition, childPosition));
        ((TextView) view.findViewById(R.id.txt_account_row_title)).setText(texts[0]);
        ((TextView) view.findViewById(R.id.txt_account_row_detail)).setText(texts[1]);
        ((TextView) view.findViewById(R.id.txt_account_row_value)).setText(texts[2]);
        return view;
    }

    /** The row's title, detail and value. */
    abstract String[] rowTexts(T item);

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
