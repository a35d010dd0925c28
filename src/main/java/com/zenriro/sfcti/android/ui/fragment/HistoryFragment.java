package com.zenriro.sfcti.android.ui.fragment;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.data.Call;
import com.zenriro.sfcti.android.data.CallGroup;
import com.zenriro.sfcti.android.data.model.v1.Person;
import com.zenriro.sfcti.android.data.model.v1.PhoneList;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.ubersync.UserContext;
import com.zenriro.sfcti.android.ui.activity.PostLogCallTransparentActivity;
import com.zenriro.sfcti.android.ui.adapter.CallAdapter;
import com.zenriro.sfcti.android.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The device call log, newest first, consecutive calls with one number grouped. Opened for a
 * contact (newInstance) it lists only the calls with that contact's phones. Choosing a call logs
 * it the way the log-call notification does, through PostLogCallTransparentActivity.
 */
public class HistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    private static final Logger log = LoggerFactory.getLogger(HistoryFragment.class.getSimpleName());

    private static final String[] PROJECTION = {CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
            CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.CACHED_NAME};

    private final List<CallGroup> groups = new ArrayList<CallGroup>();
    private CallAdapter adapter;
    /** The contact whose calls are shown, or null for the whole call log. */
    private String contactId;
    private PhoneList contactPhones;

    public static Fragment newInstance(long userId, String contactId, String firstName, String lastName,
            String company, String title, String accountId) {
        log.debug("newInstance {} {}", userId, contactId);
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        args.putString("contact_id", contactId);
        args.putString("contact_name", firstName == null ? lastName : firstName + " " + lastName);
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            contactId = args.getString("contact_id");
            contactPhones = new PhoneList();
            try {
                CurrentUser currentUser = UserManager.getInstance().getCurrentUser();
                Person person = new Person(new UserContext(args.getLong("user_id"), currentUser.getAccount(), getActivity()));
                person.load(currentUser.getDatabase(), contactId);
                contactPhones = person.buildPhoneList(getActivity().getApplicationContext());
            } catch (UserManager.NotAuthenticatedException e) {
                log.debug("onCreate NotAuthenticatedException {}", e);
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        ExpandableListView list = view.findViewById(R.id.history_list);
        list.setEmptyView(view.findViewById(R.id.history_empty));
        adapter = new CallAdapter(getActivity(), groups);
        list.setAdapter(adapter);
        list.setOnGroupClickListener(this);
        list.setOnChildClickListener(this);

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setCustomView(null);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setTitle(contactId == null ? getString(R.string.menu_item_adapter_list_position_history)
                : getArguments().getString("contact_name"));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), CallLog.Calls.CONTENT_URI, PROJECTION, null, null, CallLog.Calls.DATE + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        groups.clear();
        CallGroup group = null;
        for (boolean more = cursor != null && cursor.moveToFirst(); more; more = cursor.moveToNext()) {
            String number = TextUtils.isEmpty(cursor.getString(0)) ? "-1" : cursor.getString(0);
            if (!isContactNumber(number)) {
                continue;
            }
            Call call = new Call();
            call.setNumber(number);
            call.setDirection(cursor.getInt(1));
            call.setStartTime(cursor.getLong(2));
            call.setEndTime(call.getStartTime() + cursor.getLong(3) * 1000);
            call.setName(cursor.getString(4));
            if (group == null || !group.getNumber().equals(number)) {
                group = new CallGroup(call);
                group.setNumber(number);
                group.setDirection(call.getDirection());
                group.setStartTime(call.getStartTime());
                group.setEndTime(call.getEndTime());
                groups.add(group);
            }
            group.getCalls().add(call);
        }
        log.debug("onLoadFinished {} groups", groups.size());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        groups.clear();
        adapter.notifyDataSetChanged();
    }

    /** A group of several calls expands; a single call is logged. */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        CallGroup group = groups.get(groupPosition);
        if (group.getCallCount() > 1) {
            return false;
        }
        logCall(group.getCalls().get(0));
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        logCall(groups.get(groupPosition).getCalls().get(childPosition));
        return true;
    }

    private boolean isContactNumber(String number) {
        if (contactPhones == null) {
            return true;
        }
        for (List<String> phone : contactPhones) {
            if (PhoneUtils.numbersMatch(getActivity(), phone.get(1), number)) {
                return true;
            }
        }
        return false;
    }

    /** Sends the call with the extras LogCallNotification gives: duration in seconds, CallLog type. */
    private void logCall(Call call) {
        log.debug("logCall {} {} {}", call.getNumber(), call.getStartTime(), contactId);
        SfCTIApplication.trackEventToAnalytics("history", "log_call", getActivity().getApplicationContext());
        Intent intent = new Intent(getActivity(), PostLogCallTransparentActivity.class);
        intent.putExtra("phoneNumber", call.getNumber());
        intent.putExtra("date", call.getStartTime());
        intent.putExtra("duration", (call.getEndTime() - call.getStartTime()) / 1000);
        intent.putExtra("call_type", (long) call.getDirection());
        intent.putExtra("person_id", contactId);
        startActivity(intent);
    }
}
