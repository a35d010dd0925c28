/*
 * Drives LoginActivity against the fake org through Host.openSignIn and Host.signIn. It checks
 * what a sign-in leaves behind: the result code, the stored account and its user data, the phone
 * registered on the org, or a dialog when the org refuses. assertRefused covers refusals the org
 * answers with: a titled dialog with a message, RESULT_CANCELED and no account. assertCancelled
 * covers redirects whose URLs point where no org answers; it feeds them straight to the WebView's
 * client and expects RESULT_CANCELED.
 */
package com.zenriro.sfcti.android.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenriro.sfcti.android.AppTest;
import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.sf.CurrentUser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void signInStoresTheAccountAndRegistersThePhone() throws Exception {
        LoginActivity login = Host.openSignIn().get();
        Host.signIn(login, org);
        Host.idleUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        AccountManager accounts = AccountManager.get(login);
        // Indexing [0] fails the test if sign-in stored no account.
        Account account = accounts.getAccountsByType("com.zenriro.csi.android.salesforce_account")[0];
        Map<String, Object> user = org.getUsers().get(0);
        assertEquals(user.get("username"), account.name);
        assertEquals(user.get("display_name"), accounts.getUserData(account, "display_name"));
        assertEquals(org.getBaseUrl(), accounts.getUserData(account, "instance_url"));
        // The fake org serves both the instance and the OAuth endpoint, so both user data values
        // equal its base URL.
        assertEquals(org.getBaseUrl(), accounts.getUserData(account, "oauth_endpoint"));
        String phoneId = accounts.getUserData(account, "phone_id");
        // Exactly one phone on the org, and the account and CurrentUser both hold its id.
        assertEquals(1, org.getPhones().size());
        assertEquals(phoneId, org.getPhones().get(0).get("id"));
        assertEquals(phoneId, CurrentUser.current().getPhoneId());
    }

    @Test
    public void aSecondAccountIsRefused() throws Exception {
        Host.signedIn(org);
        LoginActivity second = Host.openSignIn().get();
        // The refusal dialog appears as soon as the screen opens, before any sign-in is attempted.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(second.getString(R.string.login_activity_alert_dialog_no_handle_accounts_title), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's queued work run before the test checks that the
        // screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void theOrgsRefusalsEndTheSignInWithTheirMessage() throws Exception {
        org.setLicensed((String) org.getUsers().get(0).get("user_id"), false);
        assertRefused(R.string.login_activity_alert_dialog_server_error_title);
        // The user is still unlicensed here, so the second sign-in meets both refusals and must
        // still show the package title.
        org.setPackageInstalled(false);
        assertRefused(R.string.login_activity_alert_dialog_no_zenriro_title);
    }

    @Test
    public void anOrgOutOfReachEndsTheSignIn() throws Exception {
        // The instance and identity URLs point here, so calls made after the redirect go to this
        // address instead of the org.
        String unreachable = "http://127.0.0.1:1";
        // The redirect fragment already carries tokens, so the sign-in fails only when the app
        // calls the identity and instance URLs.
        assertCancelled("https://org/success#access_token=a&refresh_token=b&instance_url=" + unreachable + "&id=" + unreachable + "/id/o/u&issued_at=1");
        // The identity answers, the phone registration does not reach the org.
        HttpURLConnection authorize = (HttpURLConnection) new URL(org.getBaseUrl()
                + "/services/oauth2/authorize?response_type=token&client_id=c&redirect_uri=https://org/success").openConnection();
        // Redirects are not followed, so the Location header keeps the org's success URL with its
        // token fragment.
        authorize.setInstanceFollowRedirects(false);
        // Only instance_url is replaced; the id URL in the same fragment still names the org.
        assertCancelled(authorize.getHeaderField("Location").replace("instance_url=" + org.getBaseUrl(), "instance_url=" + unreachable));
    }

    private static void assertCancelled(String redirect) {
        LoginActivity login = Host.openSignIn().get();
        WebView webView = (WebView) login.findViewById(R.id.webview);
        // Calling onPageStarted with the redirect stands in for the WebView loading that URL.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, redirect, null);
        Host.idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    private void assertRefused(int title) throws Exception {
        LoginActivity login = Host.openSignIn().get();
        Host.signIn(login, org);
        // The wait checks the title as well, so an AlertDialog with another title does not end it
        // early.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && login.getString(title).equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The org's refusal text must reach the dialog body, not just the title.
        assertFalse(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        // A refused sign-in keeps no account on the device.
        assertEquals(0, AccountManager.get(login).getAccountsByType("com.zenriro.csi.android.salesforce_account").length);
    }
}
