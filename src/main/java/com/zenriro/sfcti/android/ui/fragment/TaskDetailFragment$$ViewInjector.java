package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.ui.custom.AutofitTextView;
import com.zenriro.sfcti.android.ui.custom.CustomEditText;

/**
 * Fills the fragment's view fields from source and attaches its click listeners; reset undoes only
 * the fields.
 */
public class TaskDetailFragment$$ViewInjector<T extends TaskDetailFragment>
  implements ButterKnife.Injector<T>
{
  /**
   * Ten views only fill a field, six only get a click listener, and five get both. The five shared
   * ones are looked up once into view, so the field and the listener always sit on the same view.
   */
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    target.nameTextView = ((android.widget.TextView)finder.castView((View)finder.findRequiredView(source, R.id.contact_name, "field 'tvContactName'"), R.id.contact_name, "field 'tvContactName'"));
    target.companyTextView = ((android.widget.TextView)finder.castView((View)finder.findRequiredView(source, R.id.account, "field 'tvContactAccount'"), R.id.account, "field 'tvContactAccount'"));
    target.containerLayout = ((RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.badge_relativelayout, "field 'rlBadge'"), R.id.badge_relativelayout, "field 'rlBadge'"));
    target.subjectEditText = ((CustomEditText)finder.castView((View)finder.findRequiredView(source, R.id.task_subject_edit, "field 'cetTaskSubject'"), R.id.task_subject_edit, "field 'cetTaskSubject'"));
    target.descriptionEditText = ((CustomEditText)finder.castView((View)finder.findRequiredView(source, R.id.task_description_edit, "field 'cetTaskDescription'"), R.id.task_description_edit, "field 'cetTaskDescription'"));
    target.statusText = ((android.widget.TextView)finder.castView((View)finder.findRequiredView(source, R.id.task_status, "field 'tvTaskStatus'"), R.id.task_status, "field 'tvTaskStatus'"));
    // The description names both the field and the method, because this one lookup serves the
    // field and the listener together.
    Object view = finder.findRequiredView(source, R.id.task_type, "field 'tsTaskType' and method 'switchCallType'");
    target.callTypeSwitcher = ((TextSwitcher)finder.castView((View)view, R.id.task_type, "field 'tsTaskType'"));
    ((View)view).setOnClickListener(new TaskDetailFragment$$ViewInjector$1(this, target));
    target.resultEditText = ((CustomEditText)finder.castView((View)finder.findRequiredView(source, R.id.task_result, "field 'cetTaskResult'"), R.id.task_result, "field 'cetTaskResult'"));
    target.dueDateText = ((android.widget.TextView)finder.castView((View)finder.findRequiredView(source, R.id.due_date, "field 'tvActivityDate'"), R.id.due_date, "field 'tvActivityDate'"));
    target.reminderText = ((AutofitTextView)finder.castView((View)finder.findRequiredView(source, R.id.task_reminder, "field 'atvTaskReminder'"), R.id.task_reminder, "field 'atvTaskReminder'"));
    view = finder.findRequiredView(source, R.id.task_duration, "field 'tvTaskDuration' and method 'durationTimeClick'");
    target.durationText = ((android.widget.TextView)finder.castView((View)view, R.id.task_duration, "field 'tvTaskDuration'"));
    ((View)view).setOnClickListener(new TaskDetailFragment$$ViewInjector$2(this, target));
    // bottomBar is kept as a plain View, so it gets a single lookup and no widget cast.
    target.bottomBar = ((View)finder.findRequiredView(source, R.id.finished_items, "field 'finishedItems'"));
    view = finder.findRequiredView(source, R.id.contact_call, "field 'ibContactCall' and method 'contactCallClick'");
    target.callButton = ((ImageButton)finder.castView((View)view, R.id.contact_call, "field 'ibContactCall'"));
    ((View)view).setOnClickListener(new TaskDetailFragment$$ViewInjector$3(this, target, finder));
    view = finder.findRequiredView(source, R.id.task_delete_textview, "field 'tvTaskDelete' and method 'deleteTask'");
    target.deleteLabel = ((android.widget.TextView)finder.castView((View)view, R.id.task_delete_textview, "field 'tvTaskDelete'"));
    ((View)view).setOnClickListener(new TaskDetailFragment$$ViewInjector$4(this, target));
    view = finder.findRequiredView(source, R.id.task_create_followup_textview, "field 'tvTaskCreateFollowup' and method 'createFollowupTask'");
    target.followUpLabel = ((android.widget.TextView)finder.castView((View)view, R.id.task_create_followup_textview, "field 'tvTaskCreateFollowup'"));
    ((View)view).setOnClickListener(new TaskDetailFragment$$ViewInjector$5(this, target));
    ((View)finder.findRequiredView(source, R.id.contact_details_linearlayout, "method 'contactDetailsClick'")).setOnClickListener(new TaskDetailFragment$$ViewInjector$6(this, target));
    ((View)finder.findRequiredView(source, R.id.task_status_item, "method 'statusItemClick'")).setOnClickListener(new TaskDetailFragment$$ViewInjector$7(this, target));
    ((View)finder.findRequiredView(source, R.id.open_subject_list_imagebutton, "method 'selectPredefinedSubject'")).setOnClickListener(new TaskDetailFragment$$ViewInjector$8(this, target));
    ((View)finder.findRequiredView(source, R.id.open_result_list_imagebutton, "method 'selectPredefinedResult'")).setOnClickListener(new TaskDetailFragment$$ViewInjector$9(this, target));
    ((View)finder.findRequiredView(source, R.id.activity_date_layout, "method 'activityDateClick'")).setOnClickListener(new TaskDetailFragment$$ViewInjector$10(this, target));
    ((View)finder.findRequiredView(source, R.id.reminder_date_item, "method 'reminderDateClick'")).setOnClickListener(new TaskDetailFragment$$ViewInjector$11(this, target));
  }
  
  /**
   * Nulls all fifteen fields that inject assigns. The click listeners stay on their views and
   * still hold the fragment, so field reads before the next inject see null.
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
}
