/*
 * Binds the settings fragment's views to its fields and routes their events to fragment methods.
 * inject looks up each required view by id, casts it into the matching target field, and attaches
 * a listener that forwards to showSmsTemplateDialog, showEmailTemplateDialog,
 * onCallNotificationToggled or showLogoutConfirmation. reset clears those fields again.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenriro.sfcti.android.R;

public class SettingsFragment$$ViewInjector<T extends com.zenriro.sfcti.android.ui.fragment.SettingsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted description when the id is missing
    // from the inflated layout, so every view bound here must exist in it.
    view = finder.findRequiredView(source, R.id.settings_user_name, "field 'tvAccount'");
    target.userNameText = finder.castView(view, R.id.settings_user_name, "field 'tvAccount'");
    view = finder.findRequiredView(source, R.id.sms_template_item, "field 'llSmsTemplate' and method 'setSmsTemplateClick'");
    target.smsTemplateLayout = finder.castView(view, R.id.sms_template_item, "field 'llSmsTemplate'");
    // The listener is set on the same view object that was just cast into the field.
    view.setOnClickListener(new SmsTemplateClick(this, target));
    view = finder.findRequiredView(source, R.id.email_template_item, "field 'llEmailTemplate' and method 'setEmailTemplateClick'");
    target.emailTemplateLayout = finder.castView(view, R.id.email_template_item, "field 'llEmailTemplate'");
    view.setOnClickListener(new EmailTemplateClick(this, target));
    view = finder.findRequiredView(source, R.id.call_notification_switch, "field 'swCallNotification' and method 'switchCallNotification'");
    target.callNotificationSwitch = finder.castView(view, R.id.call_notification_switch, "field 'swCallNotification'");
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(new CallNotificationCheckedChange(this, target));
    // Only a listener is bound here; the logout view has no field in the fragment.
    view = finder.findRequiredView(source, R.id.logout_user_textview, "method 'logoutUser'");
    view.setOnClickListener(new LogoutClick(this, target));
  }

  /**
   * Clears the view fields only; the listeners stay attached to the views.
   */
  @Override public void reset(T target) {
    target.userNameText = null;
    target.smsTemplateLayout = null;
    target.emailTemplateLayout = null;
    target.callNotificationSwitch = null;
  }

  /**
   * DebouncingOnClickListener ignores further clicks until the current one has been handled, so a
   * quick double tap opens one dialog, not two.
   */
  private static class SmsTemplateClick extends DebouncingOnClickListener
  {
    SmsTemplateClick( SettingsFragment$$ViewInjector injector, SettingsFragment fragment ) {
      this.injector = injector;
      this.fragment = fragment;
    }

    @Override
    public void doClick( View view )
    {
      fragment.showSmsTemplateDialog();
    }

    final SettingsFragment$$ViewInjector injector;
    final SettingsFragment fragment;
  }

  private static class EmailTemplateClick extends DebouncingOnClickListener
  {
    EmailTemplateClick( SettingsFragment$$ViewInjector injector, SettingsFragment fragment ) {
      this.injector = injector;
      this.fragment = fragment;
    }

    @Override
    public void doClick( View view )
    {
      fragment.showEmailTemplateDialog();
    }

    final SettingsFragment$$ViewInjector injector;
    final SettingsFragment fragment;
  }

  /**
   * Ignores the isChecked argument, because the fragment reads the switch state itself.
   */
  private static class CallNotificationCheckedChange implements CompoundButton.OnCheckedChangeListener
  {
    CallNotificationCheckedChange( SettingsFragment$$ViewInjector injector, SettingsFragment fragment ) {
      this.injector = injector;
      this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
    {
      fragment.onCallNotificationToggled();
    }

    final SettingsFragment$$ViewInjector injector;
    final SettingsFragment fragment;
  }

  private static class LogoutClick extends DebouncingOnClickListener
  {
    LogoutClick( SettingsFragment$$ViewInjector injector, SettingsFragment fragment ) {
      this.injector = injector;
      this.fragment = fragment;
    }

    @Override
    public void doClick( View view )
    {
      fragment.showLogoutConfirmation();
    }

    final SettingsFragment$$ViewInjector injector;
    final SettingsFragment fragment;
  }
}
