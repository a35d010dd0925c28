/*
 * Shows a list of call groups in an expandable list. Each group row is one number, and its
 * children are that number's individual calls. getGroupView renders a group in one of two ways,
 * chosen by call count: more than one call gives a "N calls" summary with an arrow, otherwise the
 * row shows a date and a direction icon. getChildView renders each call with its date and
 * direction icon. Both views are recycled through view holders stored in the row's tag, and both
 * read the shared groups list directly by position.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.zenriro.sfcti.android.DateTimes;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.data.Call;
import com.zenriro.sfcti.android.data.CallGroup;

import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallAdapter extends BaseExpandableListAdapter {

	/**
	 * The logger is named with the simple class name and is used only to record unknown call
	 * directions.
	 */
	private static final Logger log = LoggerFactory.getLogger(CallAdapter.class.getSimpleName());

    private final Activity activity;
    /**
     * Used directly as the data source. Every count and lookup indexes into this list by position.
     */
    private final List<CallGroup> groups;

    @SuppressWarnings("hiding")
	public CallAdapter(Activity activity, List<CallGroup> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the entries of getCalls(), whereas getChild checks getCallCount(). Both are
        // assumed to agree.
        return groups.get(groupPosition).getCalls().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        CallGroup group = groups.get(groupPosition);
        Call call = null;

        // Returns null for an empty group or an out-of-range position. For example, with 2 calls,
        // childPosition 2 yields null instead of throwing.
        if (group.getCallCount() != 0 && group.getCallCount() > childPosition) {
            call = group.getCalls().get(childPosition);
        }

        return call;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0. This is consistent with hasStableIds returning
        // false, so ids are not used to track rows.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CallAdapter$ViewHolder holder;

        // A fresh view gets a new holder stored as its tag. A recycled view reuses that tag, which
        // assumes it was inflated here from call_item.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.call_item, parent, false);

            holder = new CallAdapter$ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CallAdapter$ViewHolder) convertView.getTag();
        }

        CallGroup group = groups.get(groupPosition);

        // Private or unknown numbers ("-1", "-2") get the private number text;
        // otherwise show the contact name if available, else the number
        if (group.getNumber().equals("-1") || group.getNumber().equals("-2")) {
            holder.callName.setText(activity.getString(R.string.call_adapter_private_number));
        } else {
            holder.callName.setText((group.getDisplayName() == null) ? group.getNumber() : group.getDisplayName());
        }

		// With several calls the row becomes a summary. For example, 3 calls show "3 calls" with
		// the date and icon hidden. The arrow points up when the group is expanded and down
		// otherwise. INVISIBLE keeps each hidden view's space, so the row layout stays stable.
		if(group.getCallCount() > 1) {
            holder.logged.setVisibility(View.INVISIBLE);
			holder.tvCallLoggedMessage.setVisibility(View.VISIBLE);
			holder.callDate.setVisibility(View.INVISIBLE);
			holder.ivCallType.setVisibility(View.INVISIBLE);
			holder.ivCallItemArrow.setVisibility(View.VISIBLE);
			holder.ivCallItemArrow.setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
			holder.tvCallLoggedMessage.setText(group.getCallCount() + " calls");

		} else {
			// With one call (or zero), the row shows the date and icon directly. Every visibility
			// is reset here because a recycled view may still carry the summary state.
			holder.tvCallLoggedMessage.setVisibility(View.INVISIBLE);
			holder.callDate.setVisibility(View.VISIBLE);
			holder.ivCallType.setVisibility(View.VISIBLE);
			holder.ivCallItemArrow.setVisibility(View.INVISIBLE);
            holder.logged.setVisibility(View.GONE);

            // The direction is matched against the platform call-log types. Any other value clears
            // the image with resource 0 and is logged instead of failing.
            switch(group.getDirection()) {
            case CallLog.Calls.INCOMING_TYPE :
            	holder.ivCallType.setImageResource(R.drawable.incoming);
            	break;
            case CallLog.Calls.OUTGOING_TYPE :
            	holder.ivCallType.setImageResource(R.drawable.outgoing);
            	break;
            case CallLog.Calls.MISSED_TYPE :
            	holder.ivCallType.setImageResource(R.drawable.missed);
            	break;
            default:
            	holder.ivCallType.setImageResource(0);
                log.debug("Not a valid call type: {}", group.getDirection());
            	break;
            }

            // getStartTime() is passed to the DateTime constructor before formatting.
            holder.callDate.setText(DateTimes.formatDateTime(new DateTime(group.getStartTime()), ""));
		}

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        CallAdapter$ChildViewHolder holder;

    	if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.call_expanded_row, parent, false);

            holder = new CallAdapter$ChildViewHolder(convertView);
            convertView.setTag(holder);
    	} else {
            holder = (CallAdapter$ChildViewHolder) convertView.getTag();
    	}

        // Reads the call straight from getCalls(), without getChild's range check, so the position
        // must be valid.
        Call call = groups.get(groupPosition).getCalls().get(childPosition);

		holder.callDate.setText(DateTimes.formatDateTime(new DateTime(call.getStartTime()), ""));
		// The logged message is never shown on child rows. GONE also removes its space.
		holder.tvCallLoggedMessage.setVisibility(View.GONE);

		// Uses the same mapping as the group row: the three known types get icons, and anything
		// else clears the icon and is logged.
		switch(call.getDirection()) {
	        case CallLog.Calls.INCOMING_TYPE :
	        	holder.ivCallType.setImageResource(R.drawable.incoming);
	        	break;
	        case CallLog.Calls.OUTGOING_TYPE :
	        	holder.ivCallType.setImageResource(R.drawable.outgoing);
	        	break;
	        case CallLog.Calls.MISSED_TYPE :
	        	holder.ivCallType.setImageResource(R.drawable.missed);
	        	break;
	        default:
	        	holder.ivCallType.setImageResource(0);
                log.debug("Not a valid call type: {}", call.getDirection());
	        	break;
		}

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
