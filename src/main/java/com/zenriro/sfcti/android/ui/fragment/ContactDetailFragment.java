/*
 * Shows one contact or lead. onCreate reads the user id and record id from the arguments and
 * builds a Person in that user's context. onCreateView loads the record from the signed-in user's
 * database, fills the header, email, badge and phone list, and adds one section per non-empty task
 * group. The task cursors it opens are closed in onDestroyView. If the record is deleted or not in
 * the database, the fragment pops the back stack and returns no view. Taps on email, a phone row,
 * a task row, log call, new task or the edit menu open an email chooser, start a call, or push a
 * fragment onto MainActivity's back stack.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.data.model.v1.Entity;
import com.zenriro.sfcti.android.data.model.v1.Person;
import com.zenriro.sfcti.android.data.model.v1.PhoneList;
import com.zenriro.sfcti.android.data.model.v1.Task;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.ubersync.UserContext;
import com.zenriro.sfcti.android.ui.activity.MainActivity;
import com.zenriro.sfcti.android.ui.adapter.ContactDetailPhoneListItemAdapter;
import com.zenriro.sfcti.android.ui.adapter.ContactDetailTaskListItemAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A fragment representing a single Person detail screen.
 */
public class ContactDetailFragment extends Fragment {
    private static final Logger log = LoggerFactory
        .getLogger(ContactDetailFragment.class.getSimpleName());

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_CONTACT_DETAIL_ID = "contact_detail_id";
    private static final String ARG_USER_ID = "user_id";

    /**
     * Package-visible because PhoneItemClickListener reads contactDetailId and
     * TaskItemClickListener reads userId.
     */
    String contactDetailId;
    Long userId;

    /**
     * Filled by the view injector during onCreateView and set back to null by its reset; they are
     * not private because the injector assigns them.
     */
    protected TextView nameView;
    protected TextView badgeView;
    protected TextView accountView;
    protected LinearLayout emailLayout;
    protected TextView emailView;

    /**
     * Stays null when onCreate catches NotAuthenticatedException; onCreateView checks for that and
     * returns no view.
     */
    private CurrentUser currentUser;
    private UserContext userContext;
    private Person person;

    /**
     * Opened in onCreateView, one per task group, and each backs both a list adapter and its
     * TaskItemClickListener. They stay open while the view exists and are closed in onDestroyView.
     * A cursor with no rows is still kept and closed, even though it gets no section.
     */
    private Cursor overdueTasksCursor;
    private Cursor todayTasksCursor;
    private Cursor nextTasksCursor;
    private Cursor somedayTasksCursor;
    private Cursor closedTasksCursor;

    /**
     * Analytics screen name sent with every trackEvent call from this fragment.
     */
    private final String screenName;

    public ContactDetailFragment(){
        screenName = "contdet";
    }

    /**
     * Returns a new instance of this fragment for the given id.
     */
    public static ContactDetailFragment newInstance(long userId, String contactDetailId) {
        // The ids go into the arguments bundle because the system recreates fragments through the
        // no-argument constructor and restores only the arguments.
        log.debug("create {} {}", userId, contactDetailId);

        ContactDetailFragment fragment = new ContactDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTACT_DETAIL_ID, contactDetailId);
        args.putLong(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a mailto intent for the shown address. The body is prefilled from EMAIL_TEMPLATE in
     * SETTINGS_PREFERENCES, and is empty when that setting is unset.
     */
    public void sendEmail(TextView tvContactEmail){
        log.debug("sendEmail {}",tvContactEmail.getText());
        String email = (String) tvContactEmail.getText();
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + email));
        SharedPreferences settings = getActivity().getSharedPreferences("SETTINGS_PREFERENCES", Context.MODE_PRIVATE);
        String emailContent = settings.getString("EMAIL_TEMPLATE", "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailContent);
        // createChooser makes the user pick an app each time instead of using a default email
        // handler.
        startActivity(Intent.createChooser(emailIntent, getString(R.string.contact_detail_fragment_create_chooser_send_email)));
    }

    /**
     * Pushes a HistoryFragment prefilled with the loaded person's name, company and title, so
     * person must have been loaded by onCreateView.
     */
    public void logContactCall(){
        log.debug("logContactCall {} {} {} {} {} {}", userId, contactDetailId, person.getFirstName(), person.getLastName(),
            person.getCompany(), person.getTitle());
        trackEvent(screenName,"log_call");
        // The cast requires the hosting activity to be a MainActivity, otherwise a
        // ClassCastException is thrown.
        MainActivity activity = (MainActivity) getActivity();
        // The account id is used as the record type id, or null when the person has no account.
        String recordTypeId = person.getAccount() == null ? null : person.getAccount().getId();
        Fragment historyFragment =
            HistoryFragment.newInstance(userId, contactDetailId, person.getFirstName(), person.getLastName(), person.getCompany(),
                person.getTitle(), recordTypeId);
        activity.addFragmentToBackStack(historyFragment);
    }

    public void createNewTask(){
        log.debug("createNewTask {} {}", userId, contactDetailId);
        trackEvent(screenName,"new_task");
        MainActivity activity = (MainActivity) getActivity();
        Fragment taskCreationFragment =
            TaskCreationFragment.newInstance(userId, contactDetailId, TaskCreationFragment.TaskMode.New);
        activity.addFragmentToBackStack(taskCreationFragment);
    }

    /*************************
     * Lifecycle Overrides
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        log.debug("onCreate savedInstanceState: {}", savedInstanceState);
        super.onCreate(savedInstanceState);
        try {
            // Throws NotAuthenticatedException when nobody is signed in. The catch then finishes
            // the activity and leaves currentUser null.
            currentUser = UserManager.getInstance().getCurrentUser();
            Bundle arguments = getArguments();
            // Without arguments the ids and userContext stay null, and person is built with a null
            // context.
            if (arguments != null) {
                contactDetailId = arguments.getString(ARG_CONTACT_DETAIL_ID);
                userId = arguments.getLong(ARG_USER_ID);
                userContext = new UserContext(userId, currentUser.getAccount(), getActivity());
            }
            person = new Person(userContext);
            // Needed so that onCreateOptionsMenu is called and the edit item appears.
            setHasOptionsMenu(true);
        } catch (UserManager.NotAuthenticatedException ex) {
            log.debug("onCreateView NotAuthenticatedException {}", ex);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.debug("onCreateView savedInstanceState: {}", savedInstanceState);
        View rootView = null;
        // Not signed in: onCreate has finished the activity, so no view is made.
        if (currentUser == null) {
            return null;
        }
        // Loads the record before any field is read; a missing row is reported through
        // getPersistence rather than by an exception.
        person.load(currentUser.getDatabase(), contactDetailId);
        // A soft-deleted record and a record absent from the database are both treated as gone.
        boolean isDeleted = person.isDeleted() || person.getPersistence() == Entity.Persistence.NOT_FOUND_IN_DB;
        if (!isDeleted) {
            ActionBar actionBar = getActivity().getActionBar();
            configureActionBar(actionBar);

            rootView = inflater.inflate(R.layout.contact_detail, container, false);
            // Must come before the nameView, accountView, emailView and badgeView uses below,
            // which are null until injected.
            ButterKnife.inject(this, rootView);

            nameView.setText(person.getName());

            //Account Name
            String accountName = person.getAccountName();
            // When the person has no account name of its own, the name of the linked account
            // object is shown instead.
            accountName = accountName != null ? accountName : person.getAccount().getName();
            accountView.setText(accountName);

            actionBar.setTitle(person.getName());

            String email = person.getEmail();
            if(email != null) {
                emailView.setText(email);
            } else {
                // The whole email row is hidden, not just the text, so no empty clickable field is
                // left.
                emailLayout.setVisibility(View.GONE);
            }

            boolean isOwn = person.isOwn();
            // An owned record gets the "MY " prefix before the type's string, so an owned contact
            // whose type prints as CONTACT reads "MY CONTACT".
            String badgeText = isOwn ? "MY " : "";
            badgeText += person.getType().toString();
            badgeView.setText(badgeText);
            // CONTACT uses the contact drawables; every other type uses the lead drawables.
            if(person.getType().equals(Person.PersonType.CONTACT)) {
                updateBadgeBackground(isOwn, R.drawable.my_contact_rounded, R.drawable.contact_rounded);
            } else {
                updateBadgeBackground(isOwn, R.drawable.my_lead_rounded, R.drawable.lead_rounded);
            }
            badgeView.setTextColor(Color.WHITE);

            ListView listPhone = rootView.findViewById(R.id.contact_phone_list);
            PhoneList contactPhones = person.buildPhoneList(getActivity().getApplicationContext());

            if (!contactPhones.isEmpty()) {
                listPhone.setAdapter(new ContactDetailPhoneListItemAdapter(contactPhones));
                // Sizes the list to show every row at once instead of scrolling inside its own
                // frame.
                setListViewHeight(listPhone);
                listPhone.setOnItemClickListener(new PhoneItemClickListener(this, contactPhones));
            } else {
                // With no phones, no adapter is set, and the list's top margin is removed so it
                // leaves no gap above the task sections.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) listPhone.getLayoutParams();
                linearParams.topMargin = 0;
                listPhone.setLayoutParams(linearParams);
            }

            // Sections are appended in a fixed order: overdue, today, next, someday, completed.
            // Groups with no rows add nothing.
            LinearLayout layoutTaskList = rootView.findViewById(R.id.contact_detail_task_list);
            SQLiteDatabase db = currentUser.getDatabase();

            // Overdue Tasks
            String taskType = getString(R.string.contact_detail_fragment_filter_overdue_tasks);
            overdueTasksCursor = Task.findOverdue(db, contactDetailId);
            addTasksByTypeView(layoutTaskList, taskType, overdueTasksCursor, container);

            // Today Tasks
            taskType = getString(R.string.contact_detail_fragment_filter_today_tasks);
            todayTasksCursor = Task.findToday(db, contactDetailId);
            addTasksByTypeView(layoutTaskList, taskType, todayTasksCursor, container);

            // Next Tasks
            taskType = getString(R.string.contact_detail_fragment_filter_next_task);
            nextTasksCursor = Task.findUpcoming(db, contactDetailId);
            addTasksByTypeView(layoutTaskList, taskType, nextTasksCursor, container);

            // Someday Tasks
            taskType = getString(R.string.contact_detail_fragment_filter_someday_tasks);
            somedayTasksCursor = Task.findUndated(db, contactDetailId);
            addTasksByTypeView(layoutTaskList, taskType, somedayTasksCursor, container);

            // Completed Tasks
            taskType = getString(R.string.contact_detail_fragment_filter_completed_tasks);
            closedTasksCursor = Task.findClosed(db, contactDetailId);
            addTasksByTypeView(layoutTaskList, taskType, closedTasksCursor, container);
        } else {
            log.debug("Contact {} deleted, closing contact detail fragment", person.getId());
            // Removes this fragment, and rootView stays null, so no layout is shown.
            getFragmentManager().popBackStack();
        }

        return rootView;
    }

    /**
     * The null checks cover the paths where no view was built, such as a signed-out user or a
     * deleted record.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (overdueTasksCursor != null) {
            log.debug("onDestroyView closing overdueTasksCursor");
            overdueTasksCursor.close();
        }
        if (todayTasksCursor != null) {
            log.debug("onDestroyView closing todayTasksCursor");
            todayTasksCursor.close();
        }
        if (nextTasksCursor != null) {
            log.debug("onDestroyView closing nextTasksCursor");
            nextTasksCursor.close();
        }
        if (somedayTasksCursor != null) {
            log.debug("onDestroyView closing somedayTasksCursor");
            somedayTasksCursor.close();
        }
        if (closedTasksCursor != null) {
            log.debug("onDestroyView closing closedTasksCursor");
            closedTasksCursor.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        log.debug("onCreateOptionsMenu");
        inflater.inflate(R.menu.menu_contact_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        log.debug("onOptionsItemSelected {}", item.getTitle());

        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_edit:
                trackEvent(screenName,"edit");
                Fragment editFragment = ContactEditFragment.newInstance(userId, contactDetailId);
                ((MainActivity) getActivity()).addFragmentToBackStack(editFragment);
                result = true;
                break;
            default:
        }
        // The || short-circuits, so super is only asked about items this switch did not handle.
        result = result || super.onOptionsItemSelected(item);
        return result;
    }

    /*************************
     * Helpers
     */
    private void addTasksByTypeView(LinearLayout taskList, String taskType, Cursor cursor, ViewGroup container) {
        log.debug("addTasksByTypeView {} {}", taskType, cursor);
        LinearLayout layoutTaskList;
        ListView listTaskList;
        TextView listTypeView;

        // Only a non-empty cursor gets a section: a header and a list inflated from one item
        // layout, labelled with taskType, bound to the cursor and appended to taskList.
        if (cursor.getCount() != 0) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing container with attach set to false lets the inflater build layout params
            // without adding the view; it is added to taskList afterwards instead.
            layoutTaskList = (LinearLayout) layoutInflater.inflate(R.layout.contact_detail_task_list_type_item, container, false);

            listTypeView = ButterKnife.findById(layoutTaskList, R.id.task_type_textview);
            listTypeView.setText(taskType);

            listTaskList = ButterKnife.findById(layoutTaskList, R.id.contact_task_list_type);
            ListAdapter adapter = new ContactDetailTaskListItemAdapter(getActivity(), cursor);
            listTaskList.setAdapter(adapter);
            setListViewHeight(listTaskList);
            // The listener shares this cursor with the adapter, so row positions match cursor
            // rows.
            listTaskList.setOnItemClickListener(new TaskItemClickListener(this, cursor));

            taskList.addView(layoutTaskList);
        }
    }

    /**
     * Clears any custom view another screen left and shows home, up and the title, which is set
     * later from the person's name.
     */
    private void configureActionBar(ActionBar actionBar) {
        actionBar.setCustomView(null);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    }

    private void updateBadgeBackground(boolean isOwn, int myDrawableId, int drawableId) {
        if (isOwn) {
            setBadgeBackground(myDrawableId);
        } else {
            setBadgeBackground(drawableId);
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    private void setBadgeBackground(int drawableId) {
        // setBackground exists from JELLY_BEAN on; older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            badgeView.setBackgroundDrawable(getResources().getDrawable(drawableId));
        } else {
            badgeView.setBackground(getResources().getDrawable(drawableId));
        }
    }

    /**
     * Sets the list's height to the sum of its rows' measured heights, with 5 px added per row,
     * plus the dividers between rows. For example, three rows of 40 px with a 2 px divider give
     * 3×(40+5) + 2×2 = 139. The list is left unchanged when it has no adapter or no rows.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();

        if (adapter == null || adapter.isEmpty()) {
            return;
        }

        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < adapter.getCount(); i++) {
            // The previous row view is passed back as the convert view so an adapter can reuse it
            // across rows.
            view = adapter.getView(i, view, listView);

            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(widthSpec, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            // Each row gets 5 extra pixels on top of its measured height.
            totalHeight += view.getMeasuredHeight() + 5;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // A list of n rows has n−1 dividers.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));

        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private void trackEvent(String screenName, String actionName){
        // Uses the application context so the analytics call does not hold the activity.
        SfCTIApplication.trackEventToAnalytics(screenName, actionName, getActivity().getApplicationContext());
    }
}
