/*
 * Shows one stored task of a signed-in user and lets the user edit its subject, description,
 * status, call result, call type, call duration, due date and reminder, saving the changes when
 * back is pressed. The factories put the task id and user id into the arguments, plus the start
 * time, length and CallLog type when a call is logged. onCreate reads those arguments and the
 * picklists; onCreateView then loads the task, fills the views through populateViews and overlays
 * any saved instance state. Every picker and typed change goes through toggleEditingMode, which
 * compares the screen with the task and with the snapshot taken in populateViews to enter or leave
 * editing mode. exitEditingMode writes the task, schedules or cancels its reminder alarm and saves
 * it; for a logged call the fragment starts in editing mode and finishes the activity when editing
 * mode is left.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.zenriro.sfcti.android.AtomicIntegerProvider;
import com.zenriro.sfcti.android.DateTimes;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.data.model.v1.Person;
import com.zenriro.sfcti.android.data.model.v1.PhoneList;
import com.zenriro.sfcti.android.data.model.v1.Property;
import com.zenriro.sfcti.android.data.model.v1.Task;
import com.zenriro.sfcti.android.service.AlarmTask;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.ubersync.UserContext;
import com.zenriro.sfcti.android.ui.activity.MainActivity;
import com.zenriro.sfcti.android.ui.activity.MainActivity$OnBackPressedListener;
import com.zenriro.sfcti.android.ui.custom.AutofitTextView;
import com.zenriro.sfcti.android.ui.custom.CustomEditText;
import com.zenriro.sfcti.android.ui.dialogs.PhonesSelectionDialog;
import com.zenriro.sfcti.android.ui.notification.TaskReminderNotification;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskDetailFragment extends Fragment implements MainActivity$OnBackPressedListener {

    /**
     * Named after the class's simple name; MyTextWatcher logs through it as well.
     */
    static final Logger logger = LoggerFactory.getLogger(TaskDetailFragment.class.getSimpleName());

    /**
     * Keys of the saved instance state, written in onSaveInstanceState and read back in
     * onCreateView; the date keys hold epoch milliseconds and the duration key seconds, each using
     * -1 for no value.
     */
    protected final String KEY_ACTIVITY_DATE = "bundleActivityDate";

    protected final String KEY_REMINDER = "bundleReminderDateTime";

    protected final String KEY_TASK_STATUS = "bundleTaskStatus";

    protected final String KEY_RESULT = "bundleResult";

    protected final String KEY_TASK_DURATION = "bundleTaskDuration";

    protected final String KEY_CALL_TYPE = "bundleCallType";

    protected final String KEY_TASK_SUBJECT = "bundleTaskSubjectEditTextContent";

    protected final String KEY_TASK_DESCRIPTION = "bundleTaskDescriptionEditTextContent";

    /**
     * Restoring this flag re-locks the drawer and rebuilds the edit menu in onCreateView.
     */
    protected final String KEY_EDITING_MODE = "bundleEditingMode";

    /**
     * Read from the "task_id" argument; loadTask hands it to the task model.
     */
    private String taskId;

    protected Task task;

    /**
     * From the "user_id" argument; passed to UserContext, to the contact and follow-up fragments
     * and to alarm scheduling.
     */
    protected long userId;

    /**
     * Built in onCreate only when arguments exist; the task and its contact Person are created
     * with it.
     */
    protected UserContext userContext;

    /**
     * Call start in epoch milliseconds from newLogCallInstance, or -1 for a plain task; every "!=
     * -1" test on it selects call-log behaviour: title, toasts, preset closed status, preset due
     * date and finishing the activity.
     */
    protected Long activityDateArg;

    /**
     * Call length in seconds for a logged call, or -1; populateViews writes it into the duration
     * row text only.
     */
    protected Long durationArg;

    /**
     * A CallLog.Calls type constant for a logged call, or -1; populateViews maps it onto the two
     * call-type indexes.
     */
    protected Long callTypeArg;

    @InjectView(R.id.name_text_view)
    protected TextView nameTextView;

    @InjectView(R.id.company_text_view)
    protected TextView companyTextView;

    @InjectView(R.id.taskContainerLayout)
    protected RelativeLayout containerLayout;

    @InjectView(R.id.subject_edit_text)
    protected CustomEditText subjectEditText;

    @InjectView(R.id.description_edit_text)
    protected CustomEditText descriptionEditText;

    @InjectView(R.id.status_text)
    protected TextView statusText;

    @InjectView(R.id.call_type_switcher)
    protected TextSwitcher callTypeSwitcher;

    @InjectView(R.id.result_edit_text)
    protected CustomEditText resultEditText;

    @InjectView(R.id.due_date_text)
    protected TextView dueDateText;

    @InjectView(R.id.reminder_text)
    protected AutofitTextView reminderText;

    @InjectView(R.id.duration_text)
    protected TextView durationText;

    /**
     * Visible for a closed status or a logged call, gone otherwise.
     */
    @InjectView(R.id.bottomBar)
    protected View bottomBar;

    /**
     * Shown in onCreateView and hidden again by populateViews for a logged call.
     */
    @InjectView(R.id.contactcall_button_id)
    protected ImageButton callButton;

    @InjectView(R.id.follow_up_label)
    protected TextView followUpLabel;

    @InjectView(R.id.delete_label)
    protected TextView deleteLabel;

    /**
     * Due date as midnight UTC, or null; pickers and populateViews set it and saving copies it
     * into the task.
     */
    protected DateTime activityDate;

    /**
     * Null when the task has no reminder set or the reminder was cleared.
     */
    protected DateTime reminderDateTime;

    /**
     * Call length in seconds as loaded or last picked, or null; saving parses durationText rather
     * than reading this field.
     */
    protected Integer duration;

    /**
     * True while the edit menu is shown and the drawer is locked; enterEditingMode and
     * exitEditingMode guard on it.
     */
    private boolean editingMode;

    /**
     * Index into callTypeLabels: 0 is incoming and stored as "Inbound", 1 is outgoing and stored
     * as "Outbound".
     */
    protected int callType = 0;

    /**
     * Localized labels filled in onCreate; being static, each new instance overwrites them.
     */
    public static String callTypeIncoming;

    public static String callTypeOutgoing;

    /**
     * Index 0 holds the incoming label and index 1 the outgoing one, matching callType.
     */
    protected String[] callTypeLabels;

    /**
     * Predefined choices loaded in onCreate for the account's database user; an empty list makes
     * the matching picker do nothing.
     */
    protected List<String> subjectList;

    protected List<String> statusList;

    /**
     * Statuses that count as closed, parsed from the same property as statusList; they decide
     * which fields isTaskIntact compares, the bottom bar and alarm cancelling on close.
     */
    protected List<String> closedStatuses;

    protected List<String> resultList;

    /**
     * Stays null when no user is signed in; onCreateView then returns no view.
     */
    protected CurrentUser currentUser;

    /**
     * Used when leaving editing mode to hide the soft keyboard.
     */
    protected InputMethodManager inputMethodManager;

    /**
     * True while populateViews fills the views, so MyTextWatcher ignores the text it sets.
     */
    boolean taskLoading;

    /**
     * Reminder flag, reminder time and duration as loaded, snapshotted in populateViews;
     * isTaskIntact compares against them and exitEditingMode uses them to decide alarm changes.
     */
    private boolean initialReminderEnabled;

    private DateTime initialReminderDateTime;

    private Integer initialDuration;

    /**
     * Category passed to trackEvent for every event of this screen.
     */
    private final String analyticsScreen = "taskdet";

    /**
     * Leaves out the call-log keys, so onCreate reads -1 for date, duration and call type and the
     * fragment shows a plain task.
     */
    public static TaskDetailFragment newInstance(long userId, String taskId) {
        logger.debug("create {} {}", userId, taskId);
        TaskDetailFragment instance = new TaskDetailFragment();
        Bundle args = new Bundle();
        args.putString("task_id", taskId);
        args.putLong("user_id", userId);
        instance.setArguments(args);

        return instance;
    }

    /**
     * Opens the task as a logged call: date is the call start in epoch milliseconds, duration its
     * length in seconds and callType a CallLog.Calls type, each stored as a long argument.
     */
    public static TaskDetailFragment newLogCallInstance(long userId, String taskId, long date,
            long duration, long callType) {
        logger.debug("createLogCall {} {} {} {} {}", userId, taskId, date, duration, callType);
        TaskDetailFragment instance = new TaskDetailFragment();
        Bundle args = new Bundle();
        args.putString("task_id", taskId);
        args.putLong("user_id", userId);
        args.putLong("date", date);
        args.putLong("duration", duration);
        args.putLong("call_type", callType);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate savedInstanceState: {}", savedInstanceState);
        super.onCreate(savedInstanceState);

        // Without a signed-in user the activity is finished and onCreate returns early, leaving
        // currentUser, the lists and the task unset; onCreateView checks currentUser for this.
        try {
            currentUser = UserManager.getInstance().getCurrentUser();
            Bundle args = getArguments();
            if (args != null) {
                taskId = args.getString("task_id");
                userId = args.getLong("user_id");
                // A missing key yields the -1 default, which later tests read as "not a logged
                // call".
                activityDateArg = args.getLong("date", -1);
                durationArg = args.getLong("duration", -1);
                callTypeArg = args.getLong("call_type", -1);
                userContext = new UserContext(userId, currentUser.getAccount(), getActivity());
            }
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            setHasOptionsMenu(true);
        } catch (UserManager.NotAuthenticatedException e) {
            logger.debug("onCreate NotAuthenticatedException {}", e);
            getActivity().finish();
            return;
        }

        // The labels must exist before the array is built; the array order fixes index 0 as
        // incoming.
        callTypeIncoming = getString(R.string.task_detail_fragment_call_type_incoming);
        callTypeOutgoing = getString(R.string.task_detail_fragment_call_type_outgoing);
        callTypeLabels = new String[] {
                callTypeIncoming, callTypeOutgoing
        };

        subjectList = Property.parseLabels(Property.getTaskSubject(currentUser.getDatabase(), currentUser.getAccount().getDbUserId()));

        // The status property is parsed twice: all master labels feed the picker, the closed ones
        // the closed-state logic.
        String raw = Property.getTaskStatus(currentUser.getDatabase(), currentUser.getAccount().getDbUserId());
        statusList = Property.parseMasterLabels(raw);
        closedStatuses = Property.parseClosedMasterLabels(raw);

        resultList = Property.parseLabelList(Property.getCallResult(currentUser.getDatabase(), currentUser.getAccount().getDbUserId()));

        // An empty task bound to the user context; loadTask fills it from the database in
        // onCreateView.
        task = new Task(userContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("onCreateView savedInstanceState: {}", savedInstanceState);
        // Not signed in: onCreate has finished the activity and loaded nothing; no view is made.
        if (currentUser == null) {
            return null;
        }
        // The task is reread on every view creation, so returning through the back stack shows the
        // stored state.
        loadTask();
        // An alarm id means a reminder notification may be posted for this task; opening its
        // detail cancels it.
        if (task.getAlarmId() != null) {
            TaskReminderNotification.cancel(getActivity().getApplicationContext(),
                    task.getAlarmId());
        }

        String contactId = task.getWhoId();
        // A task whose contact is marked deleted is not shown: the fragment pops itself off the
        // back stack and returns no view.
        if (contactId != null) {
            Person contact = new Person(userContext);
            contact.load(currentUser.getDatabase(), contactId);
            if (contact.isDeleted()) {
                logger.debug("Contact {} deleted, closing task detail fragment", contact.getId());
                getFragmentManager().popBackStack();
                return null;
            }
        }

        View view = inflater.inflate(R.layout.fragment_task_details, container, false);
        // Binds the annotated view fields and OnClick methods; every use of those fields below
        // depends on it.
        ButterKnife.inject(this, view);

        Activity activity = getActivity();
        ActionBar actionBar = activity.getActionBar();
        configureActionBar(actionBar);
        // swallow click events to avoid going elsewhere
        view.setOnClickListener(new TaskDetailFragment$ClearFocusOnClick(this));

        // Handed to the row listeners below, which show the keyboard after focusing a field.
        final InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        containerLayout.setVisibility(View.GONE);
        // populateViews hides the button again for a logged call.
        callButton.setVisibility(View.VISIBLE);
        // Each editable field gets its own watcher; each one acts only while an edit text has
        // focus, so text set by code does not toggle editing mode.
        subjectEditText.addTextChangedListener(new MyTextWatcher());
        descriptionEditText.addTextChangedListener(new MyTextWatcher());
        resultEditText.addTextChangedListener(new MyTextWatcher());

        // Tapping a row focuses its edit text, puts the cursor at the end and asks for the
        // keyboard.
        view.findViewById(R.id.task_description_item).setOnClickListener(
                new OnViewClickEditTextFocusListener(descriptionEditText, imm));
        view.findViewById(R.id.task_subject_item).setOnClickListener(
                new OnViewClickEditTextFocusListener(subjectEditText, imm));
        view.findViewById(R.id.task_result_item).setOnClickListener(
                new OnViewClickEditTextFocusListener(resultEditText, imm));

        // This watcher reacts only while one of the three edit texts has focus, so a picked status
        // reaches editing mode through the picker's own toggleEditingMode call.
        statusText.addTextChangedListener(new MyTextWatcher());
        statusText.addTextChangedListener(new TaskDetailFragment$ClosedStatusWatcher(this));
        statusText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A closed status shows the bar with its follow-up and delete labels hidden; an
                // open status hides the bar.
                if (closedStatuses.contains(s.toString())) {
                    bottomBar.setVisibility(View.VISIBLE);
                    followUpLabel.setVisibility(View.GONE);
                    deleteLabel.setVisibility(View.GONE);
                } else {
                    bottomBar.setVisibility(View.GONE);
                }
            }
        });

        // Text switcher
        callTypeSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // Called by the switcher for each of its two child views; setText on the switcher
                // in populateViews needs them, so the factory is set first.
                TextView view = new TextView(getActivity());
                view.setTextAppearance(
                        getActivity(), android.R.style.TextAppearance_Medium);

                return view;
            }
        });

        // The task's values are filled in first; the saved state below then overwrites the fields,
        // while the snapshots stay those of the task, so restored edits still count as changes in
        // isTaskIntact.
        populateViews();

        if (savedInstanceState != null) {
            // -1 means no date was saved; a saved date comes back in UTC, the zone the pickers
            // use.
            long activityDateMillis = savedInstanceState.getLong(KEY_ACTIVITY_DATE);
            activityDate = (activityDateMillis == -1) ? null :
                    new DateTime(activityDateMillis).withZone(DateTimeZone.UTC);
            updateActivityDateText();

            long reminderDateTimeMillis = savedInstanceState.getLong(KEY_REMINDER);
            // The reminder is rebuilt in the default zone from its instant.
            reminderDateTime = (reminderDateTimeMillis == -1) ? null :
                    new DateTime(reminderDateTimeMillis);
            updateReminderText();

            statusText.setText(savedInstanceState.getString(KEY_TASK_STATUS));
            resultEditText.setText(savedInstanceState.getString(KEY_RESULT));
            // -1 yields a null duration and an empty row.
            int durationSeconds = savedInstanceState.getInt(KEY_TASK_DURATION);
            duration = (durationSeconds != -1) ? Integer.valueOf(durationSeconds) : null;
            durationText.setText(duration == null ? "" : formatDuration(duration));
            // The saved 0/1 index into callTypeLabels restores both the index and its label.
            callType = savedInstanceState.getInt(KEY_CALL_TYPE);
            // The saved 0 or 1 picks the label from callTypeLabels.
            callTypeSwitcher.setText(callTypeLabels[callType]);
            subjectEditText.setText(savedInstanceState.getString(KEY_TASK_SUBJECT));
            descriptionEditText.setText(savedInstanceState.getString(KEY_TASK_DESCRIPTION));


            // Restores the same state enterEditingMode produces: flag on, drawer locked closed,
            // options menu rebuilt as the edit menu, and the up button turned on.
            if (savedInstanceState.getBoolean(KEY_EDITING_MODE)) {
                editingMode = true;
                actionBar.setDisplayHomeAsUpEnabled(true);
                DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                activity.invalidateOptionsMenu();
            } else {
                // Outside editing mode the action bar is set up again as on a fresh view.
                configureActionBar(actionBar);
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logger.debug("onSaveInstanceState {}", outState);
        super.onSaveInstanceState(outState);
        // save dates as long = instant-ms to keep time zone
        outState.putLong(KEY_ACTIVITY_DATE, activityDate != null ? activityDate.getMillis() : -1);
        // Each field uses -1 for "no value", which onCreateView turns back into null.
        outState.putLong(KEY_REMINDER,
                reminderDateTime != null ? reminderDateTime.getMillis() : -1);

        // The views are null when onCreateView returned no view, so each text is read only when
        // its view exists, with an empty string otherwise.
        outState.putString(KEY_TASK_STATUS,
                statusText != null ? statusText.getText().toString() : "");
        outState.putString(KEY_RESULT,
                resultEditText != null ? resultEditText.getText().toString() : "");

        // The duration comes from the row text rather than the field, so a call length shown from
        // the arguments survives: "02:05" is saved as 125, an empty row as -1.
        outState.putInt(KEY_TASK_DURATION,
                durationText != null && parseDuration(durationText.getText().toString()) != null ?
                        parseDuration(durationText.getText().toString()) : -1);

        // Stored as the label index, 0 or 1.
        outState.putInt(KEY_CALL_TYPE, callType == 0 ? 0 : 1);

        outState.putString(KEY_TASK_SUBJECT,
                subjectEditText != null ? subjectEditText.getText().toString() : "");
        outState.putString(KEY_TASK_DESCRIPTION,
                descriptionEditText != null ? descriptionEditText.getText().toString() : "");
        outState.putBoolean(KEY_EDITING_MODE, editingMode);
    }

    protected void configureActionBar(ActionBar actionBar) {
        // Plain navigation with home, up and title; the title names a logged call when the date
        // argument is set.
        actionBar.setCustomView(null);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                        | ActionBar.DISPLAY_SHOW_TITLE);
        if (activityDateArg != -1) {
            actionBar.setTitle(
                    getString(R.string.task_edit_fragment_actionbar_calllog_title));
        } else {
            actionBar.setTitle(
                    getString(R.string.task_detail_fragment_action_bar_task_detail_title));
        }
    }

    @OnClick(R.id.contactdetails_linearlayout_id)
    public void showContactDetails() {
        logger.debug("contactDetailsClick");
        trackEvent(analyticsScreen, "open_cont");
        // A task with a contact pushes the contact detail onto the back stack; a null or empty
        // contact id only shows a long toast.
        String contactId = task.getWhoId();

        if (!Strings.isNullOrEmpty(contactId)) {
            logger.debug("showContactDetails {} {}", userId, contactId);
            ((MainActivity) getActivity()).addFragmentToBackStack(
                    ContactDetailFragment.newInstance(userId, contactId));
        } else {
            logger.debug("showContactDetails no contact, toast");
            Toast.makeText(getActivity(),
                    getString(R.string.task_detail_fragment_toast_no_contact_associated),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    @OnClick(R.id.status_item)
    public void showStatusPicker() {
        // With no statuses the tap does nothing. A chosen label is written to statusText, firing
        // the status watchers, and toggleEditingMode is called directly because MyTextWatcher
        // ignores text set while no edit text has focus.
        if (statusList.isEmpty()) {
            logger.debug("statusItemClick task status list empty, return");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(
                    getString(R.string.task_detail_fragment_alert_dialog_status_title))
                    .setItems(statusList.toArray(new String[statusList.size()]),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    final String selectedStatus = statusList.get(which);
                                    logger.debug("statusItemClick {}={}", which, selectedStatus);
                                    statusText.setText(selectedStatus);
                                    toggleEditingMode();
                                }
                            }
                    );
            builder.create().show();
        }
    }

    @OnClick(R.id.task_subject_item)
    public void showSubjectPicker() {
        // Picking writes the label into the field and re-evaluates editing mode; an empty list
        // makes the tap do nothing.
        if (subjectList.isEmpty()) {
            logger.debug("selectPredefinedSubject task subject list empty, return");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(
                    getString(R.string.task_detail_fragment_alert_dialog_set_subject_title))
                    .setItems(subjectList.toArray(new String[subjectList.size()]),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    final String subject = subjectList.get(which);
                                    logger.debug("selectPredefinedSubject {}={}", which, subject);
                                    subjectEditText.setText(subject);
                                    toggleEditingMode();
                                }
                            }
                    );
            builder.create().show();
        }
    }

    @OnClick(R.id.task_result_item)
    public void showResultPicker() {
        // Same flow as the subject picker, for the call result field.
        if (resultList.isEmpty()) {
            logger.debug("selectPredefinedResult task result list empty, return");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(
                    getString(R.string.task_detail_fragment_alert_dialog_set_result_title))
                    .setItems(resultList.toArray(new String[resultList.size()]),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    final String result = resultList.get(which);
                                    logger.debug("selectPredefinedResult {}={}", which, result);
                                    resultEditText.setText(result);
                                    toggleEditingMode();
                                }
                            }
                    );
            builder.create().show();
        }
    }

    protected void toggleEditingMode() {
        // Both directions are guarded by the editingMode flag, so repeated calls change nothing;
        // reverting every change by hand leaves editing mode without saving.
        if (isTaskIntact()) {
            exitEditingMode(false, true);
        } else {
            enterEditingMode();
        }
    }

    @OnClick(R.id.due_date_item)
    public void showActivityDatePicker() {
        logger.debug("activityDateClick");
        // The dialog opens on the current due date, or on today when there is none.
        DateTime displayedActivityDate = activityDate;
        if (displayedActivityDate == null) {
            logger.debug("activityDateClick displayedActivityDate == null, setting now");
            displayedActivityDate = DateTime.now();
        }
        final DatePicker datePicker = new DatePicker(getActivity());
        datePicker.init(displayedActivityDate.getYear(),
                displayedActivityDate.getMonthOfYear() - 1, // JodaTime is 1-based
                displayedActivityDate.getDayOfMonth(), null);

        // setCalendarViewShown exists from API 11, so it is called only there; the dialog then
        // shows the spinner form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setCalendarViewShown(false);
        }

        new AlertDialog.Builder(getActivity()).setTitle(
                getString(R.string.task_detail_fragment_alert_dialog_change_due_date_title))
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            // The picked day becomes midnight UTC, the same form as the reset
                            // button and the call-log date; picker month 0 becomes Joda month 1.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // construct DateTime
                                // JodaTime 1-based month
                                activityDate = new DateTime(
                                        datePicker.getYear(),
                                        datePicker.getMonth() + 1,
                                        datePicker.getDayOfMonth(),
                                        0, 0, 0, DateTimeZone.UTC);
                                logger.debug("activityDateClick new activityDate={}",
                                        activityDate);

                                updateActivityDateText();
                                toggleEditingMode();
                            }
                        })
                .setNeutralButton(
                        getString(
                                R.string.task_detail_fragment_alert_dialog_reset_button_title),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Reset means today: the local date taken at the start of its day
                                // in UTC.
                                activityDate = LocalDate.now().toDateTimeAtStartOfDay(DateTimeZone.UTC);
                                logger.debug("activityDateClick set to today {}", activityDate);

                                updateActivityDateText();
                                toggleEditingMode();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                logger.debug("activityDateClick canceled");
                            }
                        })
                .setView(datePicker).show();
    }

    @OnClick(R.id.duration_item)
    public void showDurationPicker() {
        logger.debug("durationTimeClick");
        // Two pickers split the duration into minutes 0 to 99 and seconds 0 to 59, covering 0 to
        // 5999 seconds; a current 125 seconds opens as 02 and 05, a null duration as 00 and 00.
        final NumberPicker minutePicker, secondsPicker;

        View view = View.inflate(getActivity(), R.layout.duration_number_picker_dialog, null);

        minutePicker = view.findViewById(R.id.minutes_numberpicker);
        // Pads single digits so the wheels read like the row text: 5 is shown as "05".
        minutePicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value < 10 ? "0" + value : String.valueOf(value);
            }
        });
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(99);
        minutePicker.setValue(duration != null ? duration / 60 : 0);

        secondsPicker = view.findViewById(R.id.seconds_numberpicker);
        secondsPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value < 10 ? "0" + value : String.valueOf(value);
            }
        });
        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);
        secondsPicker.setValue(duration != null ? duration % 60 : 0);

        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.task_detail_fragment_alert_dialog_set_duration_title))
                .setView(view)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                int minutes = minutePicker.getValue();
                                int seconds = secondsPicker.getValue();
                                // OK recombines the pickers: 2 minutes and 5 seconds give 125,
                                // shown as "02:05".
                                duration = (minutes * 60) + seconds;
                                durationText.setText(formatDuration(duration));
                                toggleEditingMode();

                            }
                        })
                .setNeutralButton(
                        getString(
                                R.string.task_detail_fragment_alert_dialog_reset_button_title),
                        new TaskDetailFragment$DurationResetListener(this))
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                .show();


    }

    @OnClick(R.id.reminder_item)
    public void showReminderPicker() {
        logger.debug("reminderDateClick");
        // The dialog opens on the current reminder, or on now when none is set.
        DateTime displayedReminderDateTime = reminderDateTime;
        if (displayedReminderDateTime == null) {
            logger.debug("reminderDateClick displayedReminderDateTime == null, setting now");
            displayedReminderDateTime = DateTime.now();
        }

        final NumberPicker hourPicker, minutePicker;

        View reminderDatePicker = View.inflate(
                getActivity(), R.layout.reminder_date_time_picker_dialog, null);
        final DatePicker datePicker = reminderDatePicker.findViewById(
                com.zenriro.sfcti.android.R.id.reminder_datePicker);
        datePicker.init(displayedReminderDateTime.getYear(),
                displayedReminderDateTime.getMonthOfYear() - 1, // JodaTime is 1-based
                displayedReminderDateTime.getDayOfMonth(), null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setCalendarViewShown(false);
        }

        // Hours run 0 to 23 and wrap around on the wheel.
        hourPicker = reminderDatePicker.findViewById(
                R.id.reminder_hour_numberpicker);
        hourPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value < 10 ? "0" + value : String.valueOf(value);
            }
        });
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);

        // round the minutes up to the next quarter hour
        double quarters = (double) displayedReminderDateTime.getMinuteOfHour() / (double) 15;
        // Worked cases: 10:07 gives 0.47 quarters, rounded up to 1, so 10:15; 10:50 gives 3.33,
        // rounded up to 4, which wraps to index 0 and becomes 11:00; 10:00 gives 0 and stays
        // 10:00.
        int roundedUp = (int) Math.ceil(quarters);
        int minAsQuarter = roundedUp % 4;
        // The hour is bumped only when rounding wrapped to the next hour, and past 23:45 the day
        // with it. An exact ":00" also gives index 0, but its quotient is 0, so it keeps its hour.
        if (quarters != 0 && minAsQuarter == 0) {
            // plusHours keeps the date picker in step, so at 23:50 both the hour, now 0, and the
            // day move forward.
            DateTime nextHour = displayedReminderDateTime.plusHours(1);
            datePicker.updateDate(nextHour.getYear(), nextHour.getMonthOfYear() - 1,
                    nextHour.getDayOfMonth());
            hourPicker.setValue(nextHour.getHourOfDay());
        } else {
            hourPicker.setValue(displayedReminderDateTime.getHourOfDay());
        }
        hourPicker.setWrapSelectorWheel(true);

        minutePicker = reminderDatePicker.findViewById(
                R.id.reminder_minute_numberpicker);
        minutePicker.setMinValue(0);
        // Holds quarter indexes 0 to 3, labelled 00, 15, 30 and 45; the OK listener reads this
        // picker together with the date and hour pickers.
        minutePicker.setMaxValue(3);
        minutePicker.setDisplayedValues(new String[] { "00", "15", "30", "45" });
        minutePicker.setValue(minAsQuarter);
        minutePicker.setWrapSelectorWheel(true);

        new AlertDialog.Builder(getActivity()).setTitle(
                getString(R.string.task_detail_fragment_alert_dialog_set_reminder_title))
                .setView(reminderDatePicker)
                .setPositiveButton(android.R.string.ok,
                        new TaskDetailFragment$ReminderSetListener(this, datePicker, hourPicker, minutePicker))
                .setNeutralButton(
                        getString(
                                R.string.task_detail_fragment_alert_dialog_reset_button_title),
                        new TaskDetailFragment$ReminderClearListener(this))
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                logger.debug("reminderDateClick canceled");
                            }
                        })
                .show();
    }

    @OnClick(R.id.contactcall_button_id)
    public void onCallClick(ImageButton button) {
        logger.debug("contactCallClick");
        trackEvent(analyticsScreen, "call");
        if (task == null) {
            return;
        }
        // No contact gives a short toast, and so does a contact without numbers; otherwise
        // PhonesSelectionDialog lets the user pick a number and receives the task and contact ids.
        if (task.getWhoId() == null) {
            logger.debug("contactCallClick task without who, toast");
            Toast.makeText(getActivity(),
                    getString(R.string.task_detail_fragment_toast_no_contact_assigned),
                    Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Built from the contact's stored phones using the application context.
            PhoneList phoneList = task.getWho().buildPhoneList(
                    getActivity().getApplicationContext());
            if (phoneList.isEmpty()) {
                logger.debug("contactCallClick task with contact, contact without phones, toast");
                Toast.makeText(getActivity(),
                        getString(R.string.task_detail_fragment_toast_no_phone),
                        Toast.LENGTH_SHORT).show();
            } else {
                logger.debug(
                        "contactCallClick task with contact, contact with phones, "
                                + "PhonesSelectionDialog");

                PhonesSelectionDialog.newInstance(
                        phoneList, task.getId(), task.getWho().getId()).show(
                        getFragmentManager(), null);
            }
        }
    }

    @OnClick({
            R.id.call_type_switcher
    })
    public void switchCallType() {
        logger.debug("switchCallType={}", callType);
        // Flips between the two indexes: 0 becomes 1 and 1 becomes 0.
        callType = callType == 0 ? callType + 1 : callType - 1;
        callTypeSwitcher.setText(callTypeLabels[callType]);
        // Enter or exit edit mode
        if (isTaskIntact()) {
            exitEditingMode(false, true);
        } else {
            enterEditingMode();
        }
    }

    @OnClick(R.id.follow_up_container)
    public void createFollowupTask() {
        // Opens a new task in follow-up mode for the same contact id, which is null when the task
        // has no contact.
        logger.debug("createFollowupTask {} {}", userId, task.getWhoId());
        trackEvent(analyticsScreen, "follow");
        ((MainActivity) getActivity())
                .addFragmentToBackStack(
                        TaskCreationFragment.newInstance(
                                userId, task.getWhoId(), TaskCreationFragment.TaskMode.FollowUp));
    }

    @OnClick(R.id.delete_container_item)
    public void confirmDeleteTask() {
        logger.debug("deleteTask");
        trackEvent(analyticsScreen, "delete");
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.task_detail_fragment_alert_dialog_delete_task_title))
                .setMessage(
                        getString(R.string.task_detail_fragment_alert_dialog_delete_task_message))
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The task is deleted from the database first; then a toast with
                                // call-log or task wording follows, and the dialog is handed to
                                // DeleteConfirmListener.
                                Task.deleteTask(currentUser.getDatabase(), task.getId());
                                Toast.makeText(getActivity().getApplicationContext(),
                                        getActivity().getResources()
                                                .getString(activityDateArg != -1
                                                        ? R.string.
                                                        task_edit_fragment_call_log_delete_toast
                                                        :
                                                        R.string.
                                                                task_detail_fragment_task_deleted_toast_message),
                                        Toast.LENGTH_SHORT).show();

                                new TaskDetailFragment$DeleteConfirmListener(TaskDetailFragment.this).onClick(dialogInterface, i);
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                .show();
    }

    // --- Edit Mode

    /**
     * Whether the displayed fields still match the task.
     */
    private boolean isTaskIntact() {
        // Text fields compare against the task, with a null model value matching an empty field;
        // the due date also compares with the task, while the reminder and the duration compare
        // with the snapshot from populateViews.
        logger.debug("isTaskIntact");

        boolean subjectIntact = textEquals(task.getSubject(), subjectEditText.getText());
        boolean descriptionIntact =
                textEquals(task.getDescription(), descriptionEditText.getText());
        boolean statusIntact = textEquals(task.getStatus(), statusText.getText());
        boolean resultIntact =
                textEquals(task.getCallDisposition(), resultEditText.getText());
        boolean activityDateIntact =
                Objects.equal(task.getActivityDate(), activityDate);
        boolean reminderEnabledIntact = initialReminderEnabled == task.isReminderSet();
        boolean reminderDateTimeIntact =
                Objects.equal(initialReminderDateTime, reminderDateTime);
        boolean durationIntact = Objects.equal(initialDuration, duration);
        // Reads the label the switcher currently shows and compares it with the task's stored call
        // type string.
        String callTypeValue = ((TextView) callTypeSwitcher.getCurrentView()).getText().toString();
        boolean callTypeIntact = textEquals(task.getCallType(), callTypeValue);

        // Call type, duration and result count only for a closed status. Example: with an open
        // status and unchanged subject and description, a new duration leaves openIntact true, so
        // the task is still intact.
        boolean closedIntact = closedStatuses.contains(statusText.getText().toString()) && statusIntact
                && callTypeIntact && durationIntact && resultIntact;
        boolean openIntact = (!closedStatuses.contains(statusText.getText().toString()) && statusIntact);

        // The reminder time counts only when a reminder was set at load time; with none, any
        // reminderDateTime passes.
        return
                subjectIntact && descriptionIntact && (closedIntact || openIntact) &&
                        activityDateIntact && reminderEnabledIntact &&
                        (!initialReminderEnabled || reminderDateTimeIntact);
    }

    private boolean textEquals(String modelText, CharSequence fieldText) {
        // fieldText is dereferenced, so it must not be null; a null modelText matches an empty
        // field.
        if (modelText == null) {
            modelText = "";
        }
        return fieldText.toString().equals(modelText);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        logger.debug("onCreateOptionsMenu editingMode={}", editingMode);
        // enterEditingMode and exitEditingMode call invalidateOptionsMenu, which brings the
        // framework back here to inflate the menu matching the flag.
        if (editingMode) {
            inflater.inflate(R.menu.menu_task_edit, menu);
        } else {
            inflater.inflate(R.menu.menu_empty, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Discard leaves editing mode without saving: the fields are refilled from the task, or
        // the activity finishes for a logged call; the item still goes on to the superclass.
        if (item.getItemId() == R.id.action_discard) {
            logger.debug("onOptionsItemSelected discard changes");
            exitEditingMode(false, false);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Update action bar - options menu & nav drawer to show edit icons.
     */
    protected void enterEditingMode() {
        // Locks the navigation drawer closed and rebuilds the options menu, which then inflates
        // the edit menu; a second call only logs.
        logger.debug("enterEditingMode");
        if (editingMode) {
            logger.debug("enterEditingMode already in editing mode, return");
        } else {
            editingMode = true;

            Activity activity = getActivity();
            DrawerLayout drawerLayout =
                    (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Update action bar. Save to database if requested.
     *
     * @param triggerSave If false, restore fields to model (or finish when logging a call)
     * @param leaveOnly   If true, only leave editing mode without saving or restoring fields
     */
    private void exitEditingMode(boolean triggerSave, boolean leaveOnly) {
        // Does nothing outside editing mode. In this class triggerSave is true only from
        // handleBackPressed, and leaveOnly is true only from toggleEditingMode and switchCallType.
        logger.debug("exitEditingMode {} {}", triggerSave, leaveOnly);
        if (!editingMode) {
            logger.debug("exitEditingMode already in non-editing mode, return");
        } else {
            editingMode = false;

            // With leaveOnly, there is no save, no restore and no keyboard handling. Only the
            // drawer, the menu and the call-log finish below are applied.
            if (!leaveOnly) {
                if (triggerSave) {
                    // Saves only when some compared field differs from the task; an intact task is
                    // left untouched and no toast is shown.
                    if (!isTaskIntact()) {
                        logger.debug("exitEditingMode task modified, save");

                        // The screen's values are copied in a fixed order: subject, description
                        // and due date, then the reminder and its alarm, then the status, then the
                        // call fields, and finally the database save.
                        Context applicationContext = getActivity().getApplicationContext();

                        // populate task
                        task.setSubject(subjectEditText.getText().toString());
                        task.setDescription(descriptionEditText.getText().toString());
                        task.setActivityDate(activityDate);

                        // reminder

                        if (task.isReminderSet()) {
                            // With a reminder set, the new time is stored; an alarm is scheduled
                            // only when the time differs from the loaded one and lies in the
                            // future, reusing the task's alarm id or taking a new one from
                            // nextAlarmId.
                            task.setReminderDateTime(reminderDateTime);

                            // check if date-time was modified and is still in the future
                            if (!Objects.equal(initialReminderDateTime, reminderDateTime) &&
                                    reminderDateTime.isAfterNow()) {
                                logger.debug(
                                        "exitEditingMode reminder changed, rescheduling alarm");

                                // check if alarmId set
                                if (task.getAlarmId() == null) {
                                    logger.debug(
                                            "exitEditingMode reminder changed, rescheduling alarm "
                                                    + "with new alarmId");
                                    task.setAlarmId(
                                            nextAlarmId(getActivity().getApplicationContext()));
                                }

                                // schedule alarm (reminderDateTime changed)
                                AlarmTask.scheduleTask(
                                        applicationContext,
                                        userId, task.getId(), task.getAlarmId(),
                                        task.getReminderDateTime().getMillis());
                            }
                        } else if (initialReminderEnabled != task.isReminderSet() &&
                                // just turned off
                                task.getAlarmId() != null) {
                            // if null, no alarm hence no need to cancel
                            logger.debug("exitEditingMode reminder reset, cancelling alarm");
                            // The reminder was on at load time and is off now, so the task's alarm
                            // is cancelled; without an alarm id there is none to cancel.
                            AlarmTask.cancelTask(applicationContext, task.getAlarmId());
                        }

                        // close/open
                        String initialStatus = task.getStatus();
                        // initialStatus was read from the model before setStatus below overwrites
                        // it, which is what lets the two be compared.
                        String modifiedStatus = statusText.getText().toString();
                        // With no closed statuses configured, the status causes no alarm changes.
                        if (!closedStatuses.isEmpty()) {
                            // Changing to a closed status cancels the task's alarm. Otherwise, if
                            // the loaded status was closed and a reminder is set in the future,
                            // the alarm is scheduled again, allocating an id if needed; this also
                            // applies when the closed status itself is unchanged.
                            if (!initialStatus.equals(modifiedStatus) &&
                                    closedStatuses.contains(modifiedStatus)) {
                                // task just closed: cancel its alarm, if there is one
                                if (task.getAlarmId() != null) {
                                    logger.debug(
                                            "exitEditingMode closing task with alarm, cancelling "
                                                    + "alarm");
                                    AlarmTask.cancelTask(applicationContext, task.getAlarmId());
                                }
                            } else if (
                                    closedStatuses.contains(initialStatus) &&
                                            task.isReminderSet() && task.getReminderDateTime() != null
                                            &&
                                            task.getReminderDateTime().isAfterNow()) {
                                logger.debug(
                                        "exitEditingMode re-opening task with alarm, creating alarm");
                                // check if alarmId set
                                if (task.getAlarmId() == null) {
                                    task.setAlarmId(
                                            nextAlarmId(getActivity().getApplicationContext()));
                                    logger.debug("exitEditingMode alarmId={}", task.getAlarmId());
                                }
                                AlarmTask.scheduleTask(applicationContext, userId, task.getId(),
                                        task.getAlarmId(),
                                        task.getReminderDateTime().getMillis());
                            }
                        } else {
                            logger.debug("exitEditingMode empty closed task statuses!");
                        }
                        task.setStatus(statusText.getText().toString());
                        // Call type, result and duration are written only for closed tasks.
                        // The status watcher has set isClosed() from the new status.
                        if (task.isClosed()) {
                            // callType 0 is stored as "Inbound" and 1 as "Outbound", the strings
                            // populateViews maps back; the duration is parsed from the row text,
                            // so an empty row stores null.
                            task.setCallType(callType == 0 ? "Inbound" : "Outbound");
                            task.setCallDisposition(
                                    resultEditText.getText().toString());
                            task.setCallDurationInSeconds(
                                    parseDuration(durationText.getText().toString()));
                        }
                        // The toast follows the save and uses call-log wording when the date
                        // argument is set.
                        saveTask();
                        Toast.makeText(applicationContext,
                                getActivity().getResources()
                                        .getString(activityDateArg != -1 ?
                                                        R.string.
                                                                task_edit_fragment_call_log_toast :
                                                        R.string.
                                                                task_detail_fragment_task_saved_toast_message
                                        ), Toast.LENGTH_SHORT).show();
                    } else {
                        logger.debug("exitEditingMode task intact, return");
                    }
                } else {
                    // Discard: a logged call ends its activity; otherwise the reminder flag is
                    // reset to its loaded value and populateViews refills every view from the
                    // task, with the watchers held off by taskLoading.
                    if (activityDateArg != -1) {
                        getActivity().finish();
                    } else {
                        task.setReminderSet(initialReminderEnabled);
                        populateViews();
                    }
                }

                // Clearing focus also makes MyTextWatcher.userInitiated false, so text set
                // afterwards by code does not re-enter editing mode; the keyboard is then hidden
                // using the content view's window token.
                if (getView().findFocus() != null) {
                    getView().clearFocus();
                }

                // hide soft keyboard
                inputMethodManager
                        .hideSoftInputFromWindow(
                                getActivity().findViewById(android.R.id.content).getWindowToken(),
                                0);
            }

            // Runs on every exit, leaveOnly included: the drawer is unlocked and the menu rebuilt
            // as the empty one.
            Activity activity = getActivity();
            DrawerLayout drawerLayout =
                    (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            activity.invalidateOptionsMenu();

            // A logged call closes its activity whenever editing mode is left, whether the task
            // was saved, discarded or left unchanged.
            if (activityDateArg != -1) {
                getActivity().finish();
            }
        }
    }

    /**
     * Fills the task shown; TaskCreationFragment builds a new one instead.
     */
    protected void loadTask() {
        task.loadFromDatabase(currentUser.getDatabase(), taskId);
    }

    protected void saveTask() {
        // Writes the whole model to the signed-in user's database; exitEditingMode calls it after
        // copying the fields.
        task.saveToDatabase(currentUser.getDatabase());
    }

    /**
     * Reads and advances a counter kept in the shared database, then adds 10 000: a counter value
     * of 7 yields alarm id 10007. Being static, it needs only a Context.
     */
    public static int nextAlarmId(Context context) {
        logger.debug("getAndIncrementCounter");
        int counter =
                AtomicIntegerProvider.getAndIncrement(
                        SfCTIApplication.getSharedDatabase(context));
        int OPTIMISTIC_OFFSET = 10_000;
        return OPTIMISTIC_OFFSET + counter;
    }

    /**
     * @return false, so the enclosing Activity handles the back press as well.
     */
    @Override
    public boolean handleBackPressed() {
        // Leaves editing mode with saving: a changed task is written, an unchanged one left alone,
        // and a logged call finishes the activity.
        logger.debug("onBackPressed");
        // this method doesn't have to differentiate between modes:
        // non-editing mode -> false -> triggers Activity
        exitEditingMode(true, false);

        return false;
    }

    protected void populateViews() {
        logger.debug("onTaskLoaded");

        // suppresses editing mode changes from the text watchers while the views are filled
        taskLoading = true;

        // With no contact, or one without an id, both rows show italic placeholders; a contact
        // without a name gets a placeholder name, and a missing company falls back to the account
        // name, then to a placeholder.
        Person contact = task.getWho();

        if (contact == null || contact.getId() == null) {
            nameTextView.setText(Html.fromHtml(
                    "<i>" + getString(
                            R.string.task_edit_fragment_text_view_no_contact_name)
                            + "</i>"));
            companyTextView.setText(Html.fromHtml(
                    "<i>" +
                            getString(
                                    R.string.task_grid_fragment_text_view_no_company_name)
                            + "</i>"));

        } else {
            if (contact.getName() == null) {
                nameTextView.setText(Html.fromHtml(
                        "<i>" +
                                getString(
                                        R.string.
                                                task_detail_fragment_text_view_no_contact_name)
                                + "</i>"));
            } else {
                nameTextView.setText(contact.getName());
            }

            if (contact.getCompany() == null) {
                if (contact.getAccount().getName() == null) {
                    companyTextView.setText(Html.fromHtml(
                            "<i>" +
                                    getString(
                                            R.string
                                                    .task_grid_fragment_text_view_no_company_name)
                                    + "</i>"));
                } else {
                    companyTextView.setText(contact.getAccount().getName());
                }
            } else {
                companyTextView.setText(contact.getCompany());
            }
        }

        // A logged call starts with the first closed status when one is configured; a plain task
        // shows its stored status.
        if (activityDateArg != -1) {
            if (!closedStatuses.isEmpty()) {
                statusText.setText(closedStatuses.get(0));
            } else {
                logger.debug("empty closed task status list! :o");
            }
        } else {
            statusText.setText(task.getStatus());
        }

        // The duration snapshot comes from the task; a call length from the arguments goes only
        // into the row text, which is what saving parses.
        duration = task.getCallDurationInSeconds();
        initialDuration = duration;
        if (durationArg != -1) {
            durationText.setText(formatDuration((int) (long) durationArg));
        } else {
            durationText.setText(duration != null ? formatDuration(duration) : "");
        }

        // Only "Inbound" and "Outbound" map to an index; any other or missing value keeps the
        // current index, which starts at 0.
        String callType = task.getCallType();
        if (callType != null) {
            if (callType.equals("Inbound")) {
                this.callType = 0;
            } else if (callType.equals("Outbound")) {
                this.callType = 1;
            }
        }

        resultEditText.setText(
                task.getCallDisposition() != null ? task.getCallDisposition() : "");

        // call type aka. call direction
        if (callTypeArg != -1) {
            // Maps CallLog.Calls types onto the two call types, which saving stores. Outgoing and
            // voicemail are outgoing; every other type is incoming.
            switch ((int) (long) callTypeArg) {
                case CallLog.Calls.OUTGOING_TYPE:
                case CallLog.Calls.VOICEMAIL_TYPE:
                    this.callType = 1;
                    callTypeSwitcher.setText(callTypeLabels[1]);
                    break;
                default:
                    this.callType = 0;
                    callTypeSwitcher.setText(callTypeLabels[0]);
                    break;
            }
        } else {
            callTypeSwitcher.setText(callTypeLabels[this.callType]);
        }
        // In
        Animation inAnimation = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.slide_in_left);
        // The animations are attached after the first label is set, so that label appears without
        // sliding, while later setText calls, as from switchCallType, slide.
        callTypeSwitcher.setInAnimation(inAnimation);
        // Out
        Animation outAnimation = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.slide_out_right);
        callTypeSwitcher.setOutAnimation(outAnimation);

        resultEditText.setText(task.getCallDisposition());

        // Null subject and description are shown as empty text, which textEquals treats as equal
        // to the null model value.
        subjectEditText.setText(nullToEmpty(task.getSubject()));

        descriptionEditText.setText(nullToEmpty(task.getDescription()));

        if (activityDateArg != -1) {
            // The call-log date is an instant in milliseconds; the task is due on its day.
            activityDate = new LocalDate(activityDateArg).toDateTimeAtStartOfDay(DateTimeZone.UTC);
        } else {
            activityDate = task.getActivityDate();
        }

        updateActivityDateText();

        if (task.isReminderSet()) {
            reminderDateTime = task.getReminderDateTime();
        } else {
            reminderDateTime = null;
        }
        // Both reminder snapshots are taken after reminderDateTime is set, so an untouched
        // reminder compares equal in isTaskIntact.
        initialReminderDateTime = reminderDateTime;
        initialReminderEnabled = task.isReminderSet();
        updateReminderText();

        // A logged call shows the bar without its labels, hides the call button and enters editing
        // mode straight away; taskLoading is still true, so no watcher reacts to this fill.
        if (activityDateArg != -1) {
            bottomBar.setVisibility(View.VISIBLE);
            followUpLabel.setVisibility(View.GONE);
            deleteLabel.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
            enterEditingMode();
        } else {
            if (closedStatuses.contains(task.getStatus())) {
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        }

        // From here on, focused edits toggle editing mode again.
        taskLoading = false;
    }

    protected void updateActivityDateText() {
        // Called after every change of activityDate, which may be null; the date and a default
        // resource string are passed to DateTimes.
        dueDateText.setText(DateTimes.formatRelativeDayWithYear(activityDate,
                getString(R.string.task_detail_fragment_default_due_date)));
    }

    protected void updateReminderText() {
        // Called after every change of reminderDateTime, which may be null; the time and a default
        // resource string are passed to DateTimes.
        reminderText.setText(DateTimes.formatRelativeDateTime(
                reminderDateTime,
                getString(R.string.task_detail_fragment_default_reminder)));
    }

    private String nullToEmpty(String in) {
        return in == null ? "" : in;
    }

    protected String formatDuration(int durationInSeconds) {
        logger.debug("formatDurationInMinutes {}", durationInSeconds);
        // Minutes are neither capped at 59 nor folded into hours: 125 gives "02:05" and 6000 gives
        // "100:00".
        int minutes = (durationInSeconds / 60);
        int seconds = (durationInSeconds % 60);
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Parses a "mm:ss" text into seconds; null for an empty text.
     */
    protected Integer parseDuration(String durationText) {
        // Splits on ":" and adds 60 times the first part to the second: "02:05" gives 125 and
        // "100:00" gives 6000. Text that is not two numbers around a colon makes Integer.valueOf
        // or the array index throw.
        logger.debug("getDurationInSeconds {}", durationText);

        return Strings.isNullOrEmpty(durationText) ?
                null :
                (60 * Integer.valueOf(durationText.split(":")[0])) + Integer.valueOf(durationText
                        .split(":")[1]);
    }

    /**
     * After each edit it re-runs toggleEditingMode, so a field typed back to its stored value
     * leaves editing mode again.
     */
    class MyTextWatcher implements TextWatcher {

        public MyTextWatcher() {
        }

        /**
         * Don't react to setText() calls.
         *
         * @return true if one of the edit texts has focus
         */
        public boolean userInitiated() {
            // Focus stands in for user typing, so setText on unfocused fields, as in
            // populateViews, is ignored; statusText is not checked, so its watcher reacts only
            // while one of these edit texts has focus.
            return resultEditText.hasFocus() || subjectEditText.hasFocus() ||
                    descriptionEditText.hasFocus();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            logger.debug("afterTextChanged {}", s);

            // Both conditions are needed: taskLoading covers fills while a field still has focus,
            // and userInitiated covers text set at other times.
            if (!taskLoading && userInitiated()) {
                toggleEditingMode();

            }
        }
    }

    protected void trackEvent(String category, String action) {
        // Sends the screen category and the action through the application class using the
        // application context.
        SfCTIApplication.trackEventToAnalytics(category, action, getActivity().getApplicationContext());
    }

    /**
     * A static class, so it holds only the edit text and keyboard manager it is given, not the
     * fragment.
     */
    static class OnViewClickEditTextFocusListener implements View.OnClickListener {

        private EditText editText;

        private InputMethodManager imm;

        public OnViewClickEditTextFocusListener(EditText editText, InputMethodManager imm) {
            this.editText = editText;
            this.imm = imm;
        }

        @Override
        public void onClick(View view) {
            // The field is made focusable in touch mode first so that requestFocus works after a
            // touch; the cursor then goes to the end of the existing text and the keyboard is
            // requested implicitly.
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
