package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zenriro.sfcti.android.R;

/**
 * Binds the settings layout to fragment fields and handlers. findRequiredView throws if an id is
 * missing from the layout. The quoted names only appear in that error text.
 */
public class SettingsFragment$$ViewInjector<T extends com.zenriro.sfcti.android.ui.fragment.SettingsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.settings_user_name, "field 'tvAccount'");
    target.userNameText = (android.widget.TextView) finder.castView(view, R.id.settings_user_name, "field 'tvAccount'");
    view = (View) finder.findRequiredView(source, R.id.sms_template_item, "field 'llSmsTemplate' and method 'setSmsTemplateClick'");
    target.smsTemplateLayout = (android.widget.LinearLayout) finder.castView(view, R.id.sms_template_item, "field 'llSmsTemplate'");
    view.setOnClickListener(new SettingsFragment$$ViewInjector$1(this, target));
    view = (View) finder.findRequiredView(source, R.id.email_template_item, "field 'llEmailTemplate' and method 'setEmailTemplateClick'");
    target.emailTemplateLayout = (android.widget.LinearLayout) finder.castView(view, R.id.email_template_item, "field 'llEmailTemplate'");
    view.setOnClickListener(new SettingsFragment$$ViewInjector$2(this, target));
    view = (View) finder.findRequiredView(source, R.id.call_notification_switch, "field 'swCallNotification' and method 'switchCallNotification'");
    target.callNotificationSwitch = (android.widget.Switch) finder.castView(view, R.id.call_notification_switch, "field 'swCallNotification'");
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(new SettingsFragment$$ViewInjector$3(this, target));
    // The logout row has no field; it only gets a click listener.
    view = (View) finder.findRequiredView(source, R.id.logout_user_textview, "method 'logoutUser'");
    view.setOnClickListener(new SettingsFragment$$ViewInjector$4(this, target));
  }

  /**
   * Clears only the fields; listeners stay on the views. The fragment must not touch these fields
   * after reset.
   */
  @Override public void reset(T target) {
    target.userNameText = null;
    target.smsTemplateLayout = null;
    target.emailTemplateLayout = null;
    target.callNotificationSwitch = null;
  }
}
