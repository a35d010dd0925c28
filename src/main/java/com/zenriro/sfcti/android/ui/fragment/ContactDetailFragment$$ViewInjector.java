/*
 * Binds the contact detail layout to a ContactDetailFragment. inject looks up each required view
 * by id and casts it into one of the fragment's view fields. It also attaches debounced click
 * listeners that call back into the fragment's email, log-call and new-task methods. reset clears
 * the view fields again. inject must run on an inflated layout before the fragment reads any of
 * those fields.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenriro.sfcti.android.R;

/**
 * The generic bound lets this injector serve ContactDetailFragment or any subclass of it.
 */
public class ContactDetailFragment$$ViewInjector<T extends ContactDetailFragment>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    // Each lookup fails with an error naming the quoted field or method when the id is absent from
    // the layout, so a renamed layout id shows up at inject time rather than as a null field
    // later.
    View view = finder.findRequiredView(source, R.id.contact_name, "field 'tvContactName'");
    target.nameView = finder.castView(view, R.id.contact_name, "field 'tvContactName'");
    view = finder.findRequiredView(source, R.id.contact_type_badge, "field 'tvContactBadge'");

    target.badgeView = finder.castView(view, R.id.contact_type_badge, "field 'tvContactBadge'");
    view = finder.findRequiredView(source, R.id.account, "field 'tvAccount'");

    target.accountView = finder.castView(view, R.id.account, "field 'tvAccount'");
    view = finder.findRequiredView(source, R.id.ll_contact_detail_email, "field 'emailLinearLayout'");
    target.emailLayout = finder.castView(view, R.id.ll_contact_detail_email, "field 'emailLinearLayout'");
    // One view feeds both the emailView field and the sendEmail handler, so its description names
    // both.
    view = 
      finder.findRequiredView(source, R.id.contact_email, "field 'tvContactEmail' and method 'sendEmail'");
    target.emailView = finder.castView(view, R.id.contact_email, "field 'tvContactEmail'");
    
    // The finder is passed along so the listener can cast the clicked view to the TextView that
    // sendEmail expects.
    view.setOnClickListener(new SendEmailClickListener(target, finder));
    
    // The log-call and new-task views are only given listeners; the fragment keeps no field for
    // them.
    view = 
      finder.findRequiredView(source, R.id.contact_log_call, "method 'logContactCall'");
    
    view.setOnClickListener(new LogCallClickListener(target));
    view = 
      finder.findRequiredView(source, R.id.contact_new_task, "method 'createNewTask'");
    
    view.setOnClickListener(new NewTaskClickListener(target));
  }

  /**
   * Only the five view fields are cleared; the listeners stay on views that are discarded with the
   * layout.
   */
  @Override
  public void reset(T target)
  {
    target.nameView = null;
    target.badgeView = null;
    target.accountView = null;
    target.emailLayout = null;
    target.emailView = null;
  }
}
