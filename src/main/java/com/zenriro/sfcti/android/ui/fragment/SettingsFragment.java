/*
 * Settings screen that shows the signed-in user's name, lets the user edit an SMS and an email
 * template, toggles the call notification flag, and starts logout. SettingsFragment$$ViewInjector
 * fills the view fields in onCreateView, and its listeners call back into the show and toggle
 * methods here. Templates and the flag live in the "SETTINGS_PREFERENCES" shared preferences under
 * SMS_TEMPLATE, EMAIL_TEMPLATE and LOG_NOTIFICATION. onCreateView and loadTemplates read these
 * keys, while saveTemplate and onCallNotificationToggled write them. Dialog buttons use small
 * static listener classes that hold the fragment and forward to saveTemplate or performLogout.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.ui.notification.AppErrorNotification;
import com.zenriro.sfcti.android.ui.notification.LogCallNotification;
import com.zenriro.sfcti.android.ui.notification.SignedOutNotification;
import com.zenriro.sfcti.android.ui.notification.UbersyncNotification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsFragment extends Fragment {

    static final Logger logger = LoggerFactory.getLogger(SettingsFragment.class.getSimpleName());

    /**
     * Used as the analytics category for every event sent from this screen.
     */
    private final String screenName = "settings";

    /**
     * These fields are package-visible rather than private so the injector can assign them. They
     * are null before inject runs and after reset.
     */
    protected TextView userNameText;

    protected LinearLayout smsTemplateLayout;

    protected LinearLayout emailTemplateLayout;

    protected Switch callNotificationSwitch;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        logger.debug("onCreateView savedInstanceState: {}", savedInstanceState);

        final Activity activity = getActivity();
        configureActionBar(activity.getActionBar());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View result = inflater.inflate(R.layout.settings_layout, container, false);

        // This must run before the fields below are used, or they are still null.
        ButterKnife.inject(this, result);

        try {
            final CurrentUser currentUser = UserManager.getInstance().getCurrentUser();
            userNameText.setText(currentUser.getAccount().getUsername());
        } catch (final UserManager.NotAuthenticatedException e) {
            logger.debug("onCreateView NotAuthenticatedException {}", e);
            // Without a signed-in user the activity is finished, but the method does not return,
            // so the templates and the switch are still set up on the returned view.
            activity.finish();
        }

        loadTemplates();

        final SharedPreferences preferences = activity.getSharedPreferences("SETTINGS_PREFERENCES", Context.MODE_PRIVATE);
        // Defaults to true, so the switch is on until the user has turned it off once.
        final boolean showNotification = preferences.getBoolean("LOG_NOTIFICATION", true);
        // The injector has already attached the checked-change listener. If this call changes the
        // switch state, onCallNotificationToggled runs, writes the same value back and sends an
        // analytics event.
        callNotificationSwitch.setChecked(showNotification);

        return result;
    }

    /**
     * setDisplayOptions with a full mask replaces every display option, so only the title, home
     * icon and up affordance stay on. Clearing the custom view and choosing standard navigation
     * resets whatever else was set on the activity's action bar.
     */
    private void configureActionBar(ActionBar actionBar) {
        actionBar.setCustomView(null);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_HOME_AS_UP
        );
        final String appTitle = getString(R.string.settings_fragment_action_bar_title);
        actionBar.setTitle(appTitle);
    }


    protected void showLogoutConfirmation() {
        // The event is tracked when the dialog opens, before the user decides; only the OK button
        // leads to performLogout.
        trackSettingsEvent(screenName, "logout");
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.settings_fragment_confirm_logout_title))
                .setMessage(getString(R.string.settings_fragment_confirm_logout_message))
                .setPositiveButton(android.R.string.ok, new LogoutConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new LogoutCancelListener(this))
                .show();
    }

    /*******************
     * Templates section
     *******************/

    private void loadTemplates() {
        // Both template rows reuse the same child ids, so each lookup is scoped to its own layout.
        // A template that was never saved reads as an empty string, which lets the hint show
        // instead.
        logger.debug("initTemplates");

        final SharedPreferences preferences = getActivity().getSharedPreferences("SETTINGS_PREFERENCES", Context.MODE_PRIVATE);

        final TextView smsTemplatesHeader = smsTemplateLayout.findViewById(R.id.template_header);
        final TextView smsTemplatesText = smsTemplateLayout.findViewById(R.id.template_text);
        smsTemplatesHeader.setText(getString(R.string.settings_fragment_sms_template_header));
        smsTemplatesText.setText(preferences.getString("SMS_TEMPLATE", ""));
        smsTemplatesText.setHint(R.string.settings_fragment_sms_template_hint);

        final TextView emailTemplatesHeader = emailTemplateLayout.findViewById(R.id.template_header);
        final TextView emailTemplatesText = emailTemplateLayout.findViewById(R.id.template_text);
        emailTemplatesHeader.setText(getString(R.string.settings_fragment_email_template_header));
        emailTemplatesText.setText(preferences.getString("EMAIL_TEMPLATE",""));
        emailTemplatesText.setHint(R.string.settings_fragment_email_template_hint);
    }

    /**
     * The flag picks the key: true writes SMS_TEMPLATE, false writes EMAIL_TEMPLATE. The on-screen
     * row updates at once, while apply writes to storage asynchronously. A reset passes an empty
     * string, so the stored template becomes empty and the hint reappears.
     */
    final void saveTemplate(TextView templateTextView, String templateText, boolean isSmsTemplate) {
        logger.debug("setTemplate: {} {} {}", templateTextView.getText(), templateText, isSmsTemplate);
        final SharedPreferences.Editor editor = getActivity().getSharedPreferences("SETTINGS_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putString(isSmsTemplate ? "SMS_TEMPLATE" : "EMAIL_TEMPLATE", templateText);
        templateTextView.setText(templateText);
        editor.apply();
    }

    protected void showSmsTemplateDialog() {
        logger.debug("setSmsTemplateClick");
        trackSettingsEvent(screenName, "sms_template");
        // A new editor is built each time the dialog opens, pre-filled from the stored preference
        // rather than from the text on screen.
        final EditText smsTextsEditText = new EditText(getActivity());
        smsTextsEditText.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        // Setting both lines and max lines to 5 fixes the editor at five lines high.
        smsTextsEditText.setLines(5);
        smsTextsEditText.setMaxLines(5);
        smsTextsEditText.setHint(R.string.settings_fragment_template_edit_text_sms_hint);
        final SharedPreferences preferences = getActivity().getSharedPreferences("SETTINGS_PREFERENCES", Context.MODE_PRIVATE);
        final String oldSmsText = preferences.getString("SMS_TEMPLATE", "");
        smsTextsEditText.setText(oldSmsText);

        // The on-screen row is passed to the listeners so a save or reset can update it without
        // reloading the preferences.
        final TextView smsTextsTextView = smsTemplateLayout.findViewById(R.id.template_text);

        // OK stores the edited text, the neutral button stores an empty template and Cancel
        // changes nothing; AlertDialog closes itself after any of them.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.settings_fragment_alert_dialog_sms_title))
                .setView(smsTextsEditText)
                .setPositiveButton(android.R.string.ok, new SmsSaveListener(this, smsTextsTextView, smsTextsEditText))
                .setNeutralButton(getString(R.string.settings_fragment_reset_button), new SmsResetListener(this, smsTextsTextView))
                .setNegativeButton(android.R.string.cancel, new SmsEditCancelListener(this)).show();
    }

    protected void showEmailTemplateDialog() {
        logger.debug("setEmailTemplateClick");
        // Same flow as the SMS dialog, but with the EMAIL_TEMPLATE key and saveTemplate's flag set
        // to false.
        trackSettingsEvent(screenName, "email_template");
        final EditText emailTextsEditText = new EditText(getActivity());
        emailTextsEditText.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        emailTextsEditText.setMaxLines(5);
        emailTextsEditText.setLines(5);
        emailTextsEditText.setHint(R.string.settings_fragment_template_edit_text_email_hint);
        final SharedPreferences preferences = getActivity().getSharedPreferences("SETTINGS_PREFERENCES", Context.MODE_PRIVATE);
        final String oldEmailText = preferences.getString("EMAIL_TEMPLATE", "");
        emailTextsEditText.setText(oldEmailText);

        final TextView emailTextsTextView = emailTemplateLayout.findViewById(R.id.template_text);

        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.settings_fragment_alert_dialog_email_title))
                .setView(emailTextsEditText)
                .setPositiveButton(android.R.string.ok, new EmailSaveListener(this, emailTextsTextView, emailTextsEditText))
                .setNeutralButton(getString(R.string.settings_fragment_reset_button), new EmailResetListener(this, emailTextsTextView))
                .setNegativeButton(android.R.string.cancel, new EmailEditCancelListener(this)).show();
    }

    /*******************
     * Logout section
     *******************/


    final void performLogout() {
        // execute returns at once, so the four notification cancels run on the main thread while
        // the task's database work may still be in progress. The task uses the application context
        // to start LoginActivity, hence the NEW_TASK flag there. The activity is used for the
        // progress dialog and is finished afterwards.
        logger.debug("performLogout");
        final Context context = getActivity().getApplicationContext();
        new LogoutAsyncTask(context, getActivity()).execute();
        SignedOutNotification.cancel(context);
        UbersyncNotification.cancel(context);
        LogCallNotification.cancel(context);
        AppErrorNotification.cancel(context);
    }

    /*******************
     * Call Notification
     *******************/

    protected void onCallNotificationToggled() {
        // Reads the state from the switch field, not from the listener argument. Checked maps to
        // the action log_yes and a stored true; unchecked maps to log_no and false.
        logger.debug("switchCallNotification isChecked={}", callNotificationSwitch.isChecked());
        trackSettingsEvent(screenName, callNotificationSwitch.isChecked() ? "log_yes" : "log_no");
        final SharedPreferences.Editor editor = getActivity().getSharedPreferences("SETTINGS_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putBoolean("LOG_NOTIFICATION", callNotificationSwitch.isChecked());
        editor.apply();
    }

    private void trackSettingsEvent(String category, String action) {
        // getActivity is dereferenced without a check, so this must only be called while the
        // fragment is attached.
        SfCTIApplication.trackEventToAnalytics(category, action, getActivity().getApplicationContext());
    }

    /**
     * Only logs; the dialog dismisses itself, so nothing else is needed to abandon the logout.
     */
    private static class LogoutCancelListener implements DialogInterface.OnClickListener
    {
      LogoutCancelListener( SettingsFragment fragment ) {
        this.fragment = fragment;
      }

      public void onClick( DialogInterface dialog, int which )
      {
        SettingsFragment.logger.debug("logoutUser alertdialog onClick negative button");
      }

      final SettingsFragment fragment;
    }

    /**
     * Starts the logout, with performLogout running on the main thread inside the dialog's click
     * callback.
     */
    private static class LogoutConfirmListener implements DialogInterface.OnClickListener
    {
      LogoutConfirmListener( SettingsFragment fragment ) {
        this.fragment = fragment;
      }

      public void onClick( DialogInterface dialog, int which )
      {
        SettingsFragment.logger.debug("logoutUser alertdialog onClick positive button");
        fragment.performLogout();
      }

      final SettingsFragment fragment;
    }

    /**
     * Empty: cancelling leaves the stored SMS template and the on-screen row as they were.
     */
    private static class SmsEditCancelListener implements DialogInterface.OnClickListener
    {
      SmsEditCancelListener( SettingsFragment fragment ) {
        this.fragment = fragment;
      }

      public void onClick( DialogInterface dialog, int which )
      {
      }

      final SettingsFragment fragment;
    }

    /**
     * Clears the SMS template by saving an empty string, which also blanks the row so its hint
     * shows.
     */
    private static class SmsResetListener implements DialogInterface.OnClickListener
    {
      SmsResetListener( SettingsFragment fragment, TextView smsTextsTextView ) {
        this.fragment = fragment;
        this.smsTextsTextView = smsTextsTextView;
      }

      public void onClick( DialogInterface dialog, int which )
      {
        fragment.saveTemplate(smsTextsTextView, "", true);
      }

      final SettingsFragment fragment;
      final TextView smsTextsTextView;
    }

    /**
     * Reads the editor text at click time, so whatever the user typed before pressing OK is what
     * gets stored.
     */
    private static class SmsSaveListener implements DialogInterface.OnClickListener
    {
      SmsSaveListener( SettingsFragment fragment, TextView smsTextsTextView, EditText smsTextsEditText ) {
        this.fragment = fragment;
        this.smsTextsTextView = smsTextsTextView;
        this.smsTextsEditText = smsTextsEditText;
      }

      public void onClick( DialogInterface dialog, int which )
      {
        fragment.saveTemplate(smsTextsTextView, smsTextsEditText.getText().toString(), true);
      }

      final SettingsFragment fragment;
      final EditText smsTextsEditText;
      final TextView smsTextsTextView;
    }

    /**
     * Email counterpart of the SMS cancel listener: nothing is saved.
     */
    private static class EmailEditCancelListener implements DialogInterface.OnClickListener
    {
      EmailEditCancelListener( SettingsFragment fragment ) {
        this.fragment = fragment;
      }

      public void onClick( DialogInterface dialog, int which )
      {
      }

      final SettingsFragment fragment;
    }

    /**
     * Saves an empty email template, just as the SMS reset does for SMS.
     */
    private static class EmailResetListener implements DialogInterface.OnClickListener
    {
      EmailResetListener( SettingsFragment fragment, TextView emailTextsTextView ) {
        this.fragment = fragment;
        this.emailTextsTextView = emailTextsTextView;
      }

      public void onClick( DialogInterface dialog, int which )
      {
        fragment.saveTemplate(emailTextsTextView, "", false);
      }

      final SettingsFragment fragment;
      final TextView emailTextsTextView;
    }

    /**
     * Stores the edited email text under EMAIL_TEMPLATE by calling saveTemplate with the flag set
     * to false.
     */
    private static class EmailSaveListener implements DialogInterface.OnClickListener
    {
      EmailSaveListener( SettingsFragment fragment, TextView emailTextsTextView, EditText emailTextsEditText ) {
        this.fragment = fragment;
        this.emailTextsTextView = emailTextsTextView;
        this.emailTextsEditText = emailTextsEditText;
      }

      public void onClick( DialogInterface dialog, int which )
      {
        fragment.saveTemplate(emailTextsTextView, emailTextsEditText.getText().toString(), false);
      }

      final SettingsFragment fragment;
      final EditText emailTextsEditText;
      final TextView emailTextsTextView;
    }
}
