/*
 * Feeds an expandable list of help tickets grouped under headers. The headers list holds one map
 * per group, and tickets holds that group's tickets at the same index, so both lists must match in
 * length and order. A group row shows the header's NAME_COLUMN value followed by the group's
 * ticket count. A child row shows a ticket's subject, then its date and status. A row view that
 * the list hands back is rebound in place; otherwise a new one is inflated from the row layout.
 */
package app.core.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import app.model.HelpTicket;

import java.util.List;
import java.util.Map;

/**
 * The help tickets in groups: each group's heading (NAME_COLUMN) and count, and per ticket its
 * subject, date and status.
 */
public class HelpTicketsAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<Map<String, String>> headers;
    private final List<List<HelpTicket>> tickets;

    public HelpTicketsAdapter(Context context, List<Map<String, String>> headers, List<List<HelpTicket>> tickets) {
        this.context = context;
        this.headers = headers;
        this.tickets = tickets;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group count comes from headers, so tickets needs an entry at every header index for
        // this lookup to succeed.
        return tickets.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return tickets.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they change whenever the data changes; returning false tells
        // the list not to rely on them.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The title reads "Open (3)" for a header whose NAME_COLUMN is Open and a group of three
        // tickets.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.info_help_ticket_group, parent, false);
        ((TextView) view.findViewById(R.id.info_help_ticket_group_title)).setText(
                headers.get(groupPosition).get("NAME_COLUMN") + " (" + getChildrenCount(groupPosition) + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.info_help_ticket_row, parent, false);
        // The second line joins date and status with two spaces, giving "12-03  Closed" for date
        // 12-03 and status Closed.
        HelpTicket ticket = tickets.get(groupPosition).get(childPosition);
        ((TextView) view.findViewById(R.id.info_help_ticket_row_subject)).setText(ticket.subject);
        ((TextView) view.findViewById(R.id.info_help_ticket_row_date)).setText(ticket.date + "  " + ticket.status);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
