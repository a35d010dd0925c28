package com.zenriro.sfcti.android.ui.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zenriro.sfcti.android.AtomicIntegerProvider;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.data.model.v1.Entity;
import com.zenriro.sfcti.android.data.model.v1.Person;
import com.zenriro.sfcti.android.data.model.v1.Property;
import com.zenriro.sfcti.android.ui.dialogs.ContactSelectionWithSearchDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a task on the task detail screen: it starts in editing mode on a new task of the given
 * person, which back saves locally (sent by the next sync as "$Id") and discard drops. Opened from
 * a call it logs that call, as TaskDetailFragment's call-log mode does, and a task without a
 * contact lets one be chosen from the contact header.
 */
public class TaskCreationFragment extends TaskDetailFragment
        implements ContactSelectionWithSearchDialog.OnContactSelectionItemClickListener {

    static final Logger logger = LoggerFactory.getLogger(TaskCreationFragment.class.getSimpleName());

    public enum TaskMode {New, FollowUp}

    private static final String ARG_PERSON_ID = "person_id";

    private static final String ARG_MODE = "mode";

    private String personId;

    private TaskMode mode;

    /**
     * A new task of the person, or a follow-up task for the person of the task shown.
     */
    public static TaskCreationFragment newInstance(long userId, String personId, TaskMode mode) {
        logger.debug("create {} {} {}", userId, personId, mode);
        TaskCreationFragment instance = new TaskCreationFragment();
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        args.putString(ARG_PERSON_ID, personId);
        args.putString(ARG_MODE, mode.name());
        instance.setArguments(args);
        return instance;
    }

    /**
     * A new task logging a call: date in milliseconds, duration in seconds, a CallLog.Calls type.
     * The person may be null.
     */
    public static TaskCreationFragment newInstance(long userId, String personId, long date,
            long durationSeconds, long callType) {
        logger.debug("createLogCall {} {} {} {} {}", userId, personId, date, durationSeconds, callType);
        TaskCreationFragment instance = new TaskCreationFragment();
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        args.putString(ARG_PERSON_ID, personId);
        args.putString(ARG_MODE, TaskMode.New.name());
        args.putLong("date", date);
        args.putLong("duration", durationSeconds);
        args.putLong("call_type", callType);
        instance.setArguments(args);
        return instance;
    }

    /**
     * A temporary id for a record made in the app, replaced by the org's id after the sync. It
     * never starts with a Salesforce prefix (00T, 003, 00Q).
     */
    public static String generateLocalId(Context context) {
        return "local" + AtomicIntegerProvider.getAndIncrement(SfCTIApplication.getSharedDatabase(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        personId = getArguments().getString(ARG_PERSON_ID);
        mode = TaskMode.valueOf(getArguments().getString(ARG_MODE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            enterEditingMode();
        }
        return view;
    }

    /**
     * Builds the new task once; a view built again keeps it.
     */
    @Override
    protected void loadTask() {
        if (task.getId() != null) {
            return;
        }
        SQLiteDatabase db = currentUser.getDatabase();
        if (personId != null) {
            task.setWhoId(personId);
            task.getWho().load(db, personId);
        }
        String status = Property.findDefaultMasterLabel(Property.getTaskStatus(db, currentUser.getAccount().getDbUserId()));
        task.setStatus(status != null ? status : statusList.isEmpty() ? "" : statusList.get(0));
        task.setId(generateLocalId(getActivity()));
        task.setCreatedInApp(true);
        task.setDirty(true);
        task.setOwn(true);
        task.setPersistence(Entity.Persistence.LOCAL_NEW);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        followUpLabel.setVisibility(View.GONE);
        deleteLabel.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
    }

    @Override
    protected void configureActionBar(ActionBar actionBar) {
        super.configureActionBar(actionBar);
        if (activityDateArg == -1) {
            actionBar.setTitle(mode == TaskMode.FollowUp
                    ? R.string.task_creation_fragment_actionbar_followup_title
                    : R.string.task_creation_fragment_actionbar_new_title);
        }
    }

    /**
     * The form stays in editing mode until it is saved or discarded.
     */
    @Override
    protected void toggleEditingMode() {
        enterEditingMode();
    }

    /**
     * Inserts the task: the edits that marked it changed do not make it a stored one.
     */
    @Override
    protected void saveTask() {
        task.setPersistence(Entity.Persistence.LOCAL_NEW);
        super.saveTask();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        // Discarding a call log finishes the activity; a new task leaves the screen.
        if (item.getItemId() == R.id.action_discard && activityDateArg == -1) {
            getFragmentManager().popBackStack();
        }
        return result;
    }

    @Override
    public void showContactDetails() {
        if (task.getWhoId() != null) {
            super.showContactDetails();
        } else {
            ContactSelectionWithSearchDialog dialog = new ContactSelectionWithSearchDialog();
            dialog.setListener(this);
            dialog.show(getFragmentManager(), "contact_selection");
        }
    }

    @Override
    public void onContactSelected(String id) {
        logger.debug("onContactSelected {}", id);
        Person who = new Person(userContext);
        if (id != null) {
            who.load(currentUser.getDatabase(), id);
        }
        task.setWho(who);
        task.setWhoId(id);
        personId = id;
        getArguments().putString(ARG_PERSON_ID, id);

        nameTextView.setText(id == null || who.getName() == null
                ? Html.fromHtml("<i>" + getString(R.string.task_detail_fragment_text_view_no_contact_name) + "</i>")
                : who.getName());
        String company = id == null ? null
                : who.getCompany() != null ? who.getCompany() : who.getAccount().getName();
        companyTextView.setText(company == null
                ? Html.fromHtml("<i>" + getString(R.string.task_grid_fragment_text_view_no_company_name) + "</i>")
                : company);
    }
}
