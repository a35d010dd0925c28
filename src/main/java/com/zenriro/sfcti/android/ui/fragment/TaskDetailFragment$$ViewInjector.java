/*
 * Binds the task detail layout to a TaskDetailFragment. inject looks up each required view id
 * under source, stores fifteen of them in fields of the target, and attaches debounced click
 * listeners that forward to fragment methods. reset nulls those fifteen fields again. Eleven views
 * get click handlers: five of them are also stored in fields, and six are bound by listener only,
 * so reset has nothing to clear for them. inject must run before the fragment reads any bound
 * field.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.ui.custom.AutofitTextView;
import com.zenriro.sfcti.android.ui.custom.CustomEditText;

/**
 * Generic over the fragment type, so one injector serves TaskDetailFragment and its subclasses;
 * fields and handlers are reached directly on target, so they cannot be private.
 */
public class TaskDetailFragment$$ViewInjector<T extends TaskDetailFragment>
  implements ButterKnife.Injector<T>
{
  /**
   * Views are looked up in the order written here, and a missing id makes findRequiredView throw,
   * which leaves every field after that point unset.
   */
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    // castView checks the found view against the field's declared type and fails with the
    // description text if it does not match; the quoted names are only message text and need not
    // equal the field names.
    target.nameTextView = finder.castView(finder.findRequiredView(source, R.id.contact_name, "field 'tvContactName'"), R.id.contact_name, "field 'tvContactName'");
    target.companyTextView = finder.castView(finder.findRequiredView(source, R.id.account, "field 'tvContactAccount'"), R.id.account, "field 'tvContactAccount'");
    target.containerLayout = finder.castView(finder.findRequiredView(source, R.id.badge_relativelayout, "field 'rlBadge'"), R.id.badge_relativelayout, "field 'rlBadge'");
    target.subjectEditText = finder.castView(finder.findRequiredView(source, R.id.task_subject_edit, "field 'cetTaskSubject'"), R.id.task_subject_edit, "field 'cetTaskSubject'");
    target.descriptionEditText = finder.castView(finder.findRequiredView(source, R.id.task_description_edit, "field 'cetTaskDescription'"), R.id.task_description_edit, "field 'cetTaskDescription'");
    target.statusText = finder.castView(finder.findRequiredView(source, R.id.task_status, "field 'tvTaskStatus'"), R.id.task_status, "field 'tvTaskStatus'");
    // Kept in a local because this view gets both a field and a click listener; the same local is
    // reused for each such pair below.
    View view = finder.findRequiredView(source, R.id.task_type, "field 'tsTaskType' and method 'switchCallType'");
    target.callTypeSwitcher = finder.castView(view, R.id.task_type, "field 'tsTaskType'");
    // The listener keeps this target and calls its method on each accepted click, even after reset
    // has cleared the fields.
    view.setOnClickListener(new TaskTypeClick(this, target));
    target.resultEditText = finder.castView(finder.findRequiredView(source, R.id.task_result, "field 'cetTaskResult'"), R.id.task_result, "field 'cetTaskResult'");
    target.dueDateText = finder.castView(finder.findRequiredView(source, R.id.due_date, "field 'tvActivityDate'"), R.id.due_date, "field 'tvActivityDate'");
    target.reminderText = finder.castView(finder.findRequiredView(source, R.id.task_reminder, "field 'atvTaskReminder'"), R.id.task_reminder, "field 'atvTaskReminder'");
    view = finder.findRequiredView(source, R.id.task_duration, "field 'tvTaskDuration' and method 'durationTimeClick'");
    target.durationText = finder.castView(view, R.id.task_duration, "field 'tvTaskDuration'");
    view.setOnClickListener(new DurationClick(this, target));
    // Stored as returned, without castView, so no type check is done for this view.
    target.bottomBar = (finder.findRequiredView(source, R.id.finished_items, "field 'finishedItems'"));
    view = finder.findRequiredView(source, R.id.contact_call, "field 'ibContactCall' and method 'contactCallClick'");
    target.callButton = finder.castView(view, R.id.contact_call, "field 'ibContactCall'");
    // Only CallClick also receives the finder, which it needs at click time to cast the clicked
    // view.
    view.setOnClickListener(new CallClick(this, target, finder));
    view = finder.findRequiredView(source, R.id.task_delete_textview, "field 'tvTaskDelete' and method 'deleteTask'");
    target.deleteLabel = finder.castView(view, R.id.task_delete_textview, "field 'tvTaskDelete'");
    view.setOnClickListener(new DeleteClick(this, target));
    view = finder.findRequiredView(source, R.id.task_create_followup_textview, "field 'tvTaskCreateFollowup' and method 'createFollowupTask'");
    target.followUpLabel = finder.castView(view, R.id.task_create_followup_textview, "field 'tvTaskCreateFollowup'");
    // The six views after this line are looked up only to attach listeners; no field keeps them.
    view.setOnClickListener(new FollowupClick(this, target));
    ((View)finder.findRequiredView(source, R.id.contact_details_linearlayout, "method 'contactDetailsClick'")).setOnClickListener(new ContactDetailsClick(this, target));
    ((View)finder.findRequiredView(source, R.id.task_status_item, "method 'statusItemClick'")).setOnClickListener(new StatusClick(this, target));
    ((View)finder.findRequiredView(source, R.id.open_subject_list_imagebutton, "method 'selectPredefinedSubject'")).setOnClickListener(new SubjectListClick(this, target));
    ((View)finder.findRequiredView(source, R.id.open_result_list_imagebutton, "method 'selectPredefinedResult'")).setOnClickListener(new ResultListClick(this, target));
    ((View)finder.findRequiredView(source, R.id.activity_date_layout, "method 'activityDateClick'")).setOnClickListener(new ActivityDateClick(this, target));
    ((View)finder.findRequiredView(source, R.id.reminder_date_item, "method 'reminderDateClick'")).setOnClickListener(new ReminderDateClick(this, target));
  }
  
  /**
   * Clears the fifteen view fields set by inject; the click listeners stay attached to their views
   * and still hold the fragment.
   */
  public void reset(T target)
  {
    target.nameTextView = null;
    target.companyTextView = null;
    target.containerLayout = null;
    target.subjectEditText = null;
    target.descriptionEditText = null;
    target.statusText = null;
    target.callTypeSwitcher = null;
    target.resultEditText = null;
    target.dueDateText = null;
    target.reminderText = null;
    target.durationText = null;
    target.bottomBar = null;
    target.callButton = null;
    target.followUpLabel = null;
    target.deleteLabel = null;
  }

  /**
   * The eleven listener classes below share one shape: each is static, so it has no hidden outer
   * reference, holds the injector and fragment explicitly, and forwards doClick to one fragment
   * method.
   */
  private static class TaskTypeClick
    extends DebouncingOnClickListener
  {
    final TaskDetailFragment$$ViewInjector injector;
    /**
     * The target passed to inject; every accepted click is delivered to this instance.
     */
    final TaskDetailFragment fragment;

    TaskTypeClick(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
    {
      this.injector = injector;
      this.fragment = fragment;
    }

    // Debounced click on the task type switcher
    @Override
    public void doClick(View view)
    {
      // The view argument is not passed on, so the fragment method takes no parameters.
      this.fragment.switchCallType();
    }
  }

  private static class DurationClick
    extends DebouncingOnClickListener
  {
    final TaskDetailFragment$$ViewInjector injector;
    final TaskDetailFragment fragment;

    DurationClick(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
    {
      this.injector = injector;
      this.fragment = fragment;
    }

    // Debounced click on the task duration
    @Override
    public void doClick(View view)
    {
      // Fires on taps of the duration text view itself, the same view stored in durationText.
      this.fragment.showDurationPicker();
    }
  }

  /**
   * Differs from the other listeners only by carrying the Finder, so the clicked view can be typed
   * before the fragment gets it.
   */
  private static class CallClick
    extends DebouncingOnClickListener
  {
    final TaskDetailFragment$$ViewInjector injector;
    final TaskDetailFragment fragment;
    /**
     * The same Finder that inject used; it is needed only for castParam.
     */
    final ButterKnife.Finder finder;

    CallClick(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment, ButterKnife.Finder finder)
    {
      this.injector = injector;
      this.fragment = fragment;
      this.finder = finder;
    }

    // Debounced click on the call button; the clicked view is cast to the handler's parameter type
    @Override
    public void doClick(View view)
    {
      // castParam casts the view to the handler's parameter type, and on mismatch it fails with a
      // message naming doClick and contactCallClick and their parameter positions; here the view
      // is the contact_call button.
      this.fragment.onCallClick((ImageButton)this.finder.castParam(view, "doClick", 0, "contactCallClick", 0));
    }
  }

  private static class DeleteClick
    extends DebouncingOnClickListener
  {
    final TaskDetailFragment$$ViewInjector injector;
    final TaskDetailFragment fragment;

    DeleteClick(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
    {
      this.injector = injector;
      this.fragment = fragment;
    }

    // Debounced click on the delete label
    @Override
    public void doClick(View view)
    {
      // Bound to task_delete_textview, the view also stored in deleteLabel.
      this.fragment.confirmDeleteTask();
    }
  }

  private static class FollowupClick
    extends DebouncingOnClickListener
  {
    final TaskDetailFragment$$ViewInjector injector;
    final TaskDetailFragment fragment;

    FollowupClick(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
    {
      this.injector = injector;
      this.fragment = fragment;
    }

    // Debounced click on the follow-up label
    @Override
    public void doClick(View view)
    {
      // Bound to task_create_followup_textview, also stored in followUpLabel.
      this.fragment.createFollowupTask();
    }
  }

  private static class ContactDetailsClick
    extends DebouncingOnClickListener
  {
    final TaskDetailFragment$$ViewInjector injector;
    final TaskDetailFragment fragment;

    ContactDetailsClick(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
    {
      this.injector = injector;
      this.fragment = fragment;
    }

    // Debounced click on the contact details row
    @Override
    public void doClick(View view)
    {
      // Bound to contact_details_linearlayout, a view no field keeps.
      this.fragment.showContactDetails();
    }
  }

  private static class StatusClick
    extends DebouncingOnClickListener
  {
    final TaskDetailFragment$$ViewInjector injector;
    final TaskDetailFragment fragment;

    StatusClick(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
    {
      this.injector = injector;
      this.fragment = fragment;
    }

    // Debounced click on the status row
    @Override
    public void doClick(View view)
    {
      // Bound to task_status_item, not to the task_status text held in statusText.
      this.fragment.showStatusPicker();
    }
  }

  private static class SubjectListClick
    extends DebouncingOnClickListener
  {
    final TaskDetailFragment$$ViewInjector injector;
    final TaskDetailFragment fragment;

    SubjectListClick(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
    {
      this.injector = injector;
      this.fragment = fragment;
    }

    // Debounced click on the predefined subject button
    @Override
    public void doClick(View view)
    {
      // Bound to open_subject_list_imagebutton, which no field keeps.
      this.fragment.showSubjectPicker();
    }
  }

  private static class ResultListClick
    extends DebouncingOnClickListener
  {
    final TaskDetailFragment$$ViewInjector injector;
    final TaskDetailFragment fragment;

    ResultListClick(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
    {
      this.injector = injector;
      this.fragment = fragment;
    }

    // Debounced click on the predefined result button
    @Override
    public void doClick(View view)
    {
      // Bound to open_result_list_imagebutton, which no field keeps.
      this.fragment.showResultPicker();
    }
  }

  private static class ActivityDateClick
    extends DebouncingOnClickListener
  {
    final TaskDetailFragment$$ViewInjector injector;
    final TaskDetailFragment fragment;

    ActivityDateClick(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
    {
      this.injector = injector;
      this.fragment = fragment;
    }

    // Debounced click on the activity date row
    @Override
    public void doClick(View view)
    {
      // Bound to activity_date_layout; the date text itself is the separate due_date view in
      // dueDateText.
      this.fragment.showActivityDatePicker();
    }
  }

  private static class ReminderDateClick
    extends DebouncingOnClickListener
  {
    final TaskDetailFragment$$ViewInjector injector;
    final TaskDetailFragment fragment;

    ReminderDateClick(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
    {
      this.injector = injector;
      this.fragment = fragment;
    }

    // Debounced click on the reminder date row
    @Override
    public void doClick(View view)
    {
      // Bound to reminder_date_item; the shown reminder text is the separate task_reminder view in
      // reminderText.
      this.fragment.showReminderPicker();
    }
  }
}
