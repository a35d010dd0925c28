/*
 * Runs the OAuth login that adds a Salesforce account. onCreate refuses a second account of the
 * type, sets up a WebView, picks the endpoint from the saved login mode and loads the
 * authorization page. The nested WebViewClient reads the tokens from the redirect URL fragment and
 * passes them to handleAuthTokens. That method fetches the identity record on a background
 * executor, then registerDevice registers the phone, and onDeviceRegistered stores a users row,
 * the account, its user data and the access token. The failure paths end in onLoginFailed, or in a
 * blocking dialog that returns RESULT_CANCELED with error code 9. oauthEndpoint is shared state:
 * processMode sets it, loadLoginUrl builds the URL from it and onDeviceRegistered saves it.
 */
package com.zenriro.sfcti.android.ui.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.common.io.ByteStreams;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.sf.MyExecutors;
import com.zenriro.sfcti.android.sf.PhoneManager;
import com.zenriro.sfcti.android.sf.SalesforceClient;
import com.zenriro.sfcti.android.utils.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginActivity extends AccountAuthenticatorActivity {

    //region Private
    private final String customModePrefKey = "custom_mode_endpoint_pref";
    /**
     * Obtained in onCreate and used by onDeviceRegistered to add the account, its user data and
     * its token.
     */
    private AccountManager accountManager;
    /**
     * Base URL of the OAuth server, starting as the production login host. processMode replaces it
     * per mode, loadLoginUrl formats the authorization URL from it, and onDeviceRegistered stores
     * it as the oauth_endpoint user data.
     */
    String oauthEndpoint = "https://login.salesforce.com";
    /**
     * Created in onCreate only after the early return for an existing account. It stays shown
     * while the identity record is fetched and the phone is registered, and is cancelled or
     * dismissed on each outcome.
     */
    ProgressDialog progressDialog;
    //endregion


    //region Views
    protected WebView webView;

    /**
     * Hidden in production mode; visible with a label naming the sandbox or custom endpoint in the
     * other two modes.
     */
    protected TextView loginModeTextView;
    //endregion


    final static Logger logger = LoggerFactory.getLogger(LoginActivity.class.getSimpleName());


    //region Activity overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Fills webView and loginModeTextView through the generated injector; it must come after
        // setContentView so that the ids exist in the inflated layout.
        ButterKnife.inject(this);

        accountManager = AccountManager.get(this);

        Account[] salesforceAccounts = accountManager.getAccountsByType("com.zenriro.csi.android.salesforce_account");
        // Any existing account of this type stops the login here. The dialog cannot be cancelled,
        // and OK finishes the activity. The return skips all WebView and progress dialog setup, so
        // progressDialog stays null on this path.
        if(salesforceAccounts.length != 0) {
            logger.debug("onCreate user tried to create a second account");
            // Only one account is supported
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(getString(R.string.login_activity_alert_dialog_no_handle_accounts_title))
                    .setMessage(getString(R.string.login_activity_alert_dialog_no_handle_accounts_message))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
            return;
        }

        // Set up the webview and restore its state
        webView.setWebViewClient(new SalesforceLoginWebViewClient(LoginActivity.this));
        // JavaScript is enabled so the login page's scripts run; the WebView is told not to save
        // passwords.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        // On recreation the WebView state comes back from the saved bundle. On a fresh start all
        // cookies are removed, so no session left from an earlier login carries over.
        if(savedInstanceState!=null)
            webView.restoreState(savedInstanceState);
        else
        {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }

        // Load the default mode and update the URL
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // The saved mode is a menu item id, and the production mode is the default. processMode
        // with updateUrl false only sets the endpoint and label, with no reload and no save,
        // because loadLoginUrl runs at the end of onCreate anyway.
        int loginModePreference = prefs.getInt("predef_login_mode_pref", R.id.salesforce_mode);
        processMode(prefs, loginModePreference, false);

        // Not cancelable, so the user cannot close it while the background requests are running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getString(R.string.login_activity_dialog_waiting_title));
        loadLoginUrl();
    }

    /**
     * Process the mode and update the values accordingly to the mode selected.
     * @param prefs - the preferences
     * @param loginMode - the current selected login mode
     * @param updateUrl - pass true if the login url is updated.
     */
    private void processMode(final SharedPreferences prefs, int loginMode, boolean updateUrl) {
        // The label is only used in the log line below; an unknown id yields text such as "Not
        // valid 42".
        String loginModeLabel;
        switch (loginMode) {
            case R.id.salesforce_mode:
                loginModeLabel = "Salesforce";
                break;
            case R.id.sandbox_mode:
                loginModeLabel = "Sandbox";
                break;
            case R.id.custom_mode:
                loginModeLabel = "Custom";
                break;
            default:
                loginModeLabel = "Not valid " + loginMode;
        }
        logger.debug("processMode loginMode={} isMenuSelection={}", loginModeLabel, updateUrl);
        // This second switch does the work. It has no default, so an id other than the three modes
        // leaves the endpoint, label and page unchanged.
        switch (loginMode) {
            case R.id.salesforce_mode:
                oauthEndpoint = "https://login.salesforce.com";
                loginModeTextView.setVisibility(View.GONE);
                // Only a menu choice (updateUrl true) reloads the page and saves the mode; the
                // startup call just applies the saved one.
                if (updateUrl) {
                    loadLoginUrl();
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putInt("predef_login_mode_pref", R.id.salesforce_mode);
                    ed.apply();
                }
                logger.debug("processMode salesforce oauthEndpoint={}", oauthEndpoint);
                break;
            case R.id.sandbox_mode:
                oauthEndpoint = "https://test.salesforce.com";
                loginModeTextView.setVisibility(View.VISIBLE);
                loginModeTextView.setText(getString(R.string.login_activity_sandbox_menu_item_title));
                if (updateUrl) {
                    loadLoginUrl();
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putInt("predef_login_mode_pref", R.id.sandbox_mode);
                    ed.apply();
                }
                logger.debug("processMode sandbox oauthEndpoint={}", oauthEndpoint);
                break;
            case R.id.custom_mode:
                // From the menu, the endpoint is asked for in a dialog and nothing changes until
                // OK is pressed. Cancel only logs, leaving the previous endpoint, label and page
                // in place.
                if (updateUrl) {
                    final EditText edittext = new EditText(this);
                    edittext.setHint(Html.fromHtml(getString(R.string.login_activity_custom_domain_dialog_edittext_hint)));
                    new android.app.AlertDialog.Builder(this)
                            .setTitle(getString(R.string.login_activity_custom_domain_dialog_title))
                            .setView(edittext)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Get endpoint from the edittext
                                    oauthEndpoint = edittext.getText().toString();
                                    loginModeTextView.setVisibility(View.VISIBLE);
                                    loginModeTextView.setText(getString(R.string.login_activity_custom_domain_menu_item_title));
                                    loadLoginUrl();

                                    SharedPreferences.Editor ed = prefs.edit();
                                    ed.putInt("predef_login_mode_pref", R.id.custom_mode);
                                    // The endpoint is saved beside the mode so that a later
                                    // startup restores it through the else branch below.
                                    ed.putString(customModePrefKey, oauthEndpoint);
                                    ed.apply();

                                    logger.debug("processMode custom domain dialog positive button oauthEndpoint={}", oauthEndpoint);
                                }
                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logger.debug("processMode custom domain dialog negative button oauthEndpoint={}", oauthEndpoint);
                        }
                    }).show();
                } else {
                    // At startup the custom endpoint is read back from the value the dialog's OK
                    // handler saved, with an empty-string default.
                    oauthEndpoint = prefs.getString(customModePrefKey, "");
                    loginModeTextView.setVisibility(View.VISIBLE);
                    loginModeTextView.setText(getString(R.string.login_activity_custom_domain_menu_item_title));
                }
                break;
        }
    }
    //endregion



    final void loadLoginUrl() {
        logger.debug("loadURLinWebView");

        // The WebView is blanked before the new page loads: clearView before API 18, about:blank
        // from API 18 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            webView.clearView();
        else
            webView.loadUrl("about:blank");

        // The loginUrl resource is formatted with three arguments: the endpoint, the consumer key,
        // and the redirect URI. The redirect URI is built as the endpoint plus the
        // oauthRedirectURI resource, then percent-encoded with Uri.encode.
        String loginURL = getString(R.string.loginUrl, oauthEndpoint, getString(R.string.remoteAccessConsumerKey), Uri.encode(oauthEndpoint+getString(R.string.oauthRedirectURI)));
        webView.loadUrl(loginURL);
    }

    /**
     * Called by the WebViewClient once tokens appear in a redirect. The future is completed in
     * onPostExecute on the main thread, and the two-argument addCallback runs the callback on that
     * same thread, so the callback can touch dialogs and the activity.
     */
    final void handleAuthTokens(final String accessToken, final String refreshToken, final String instanceUrl, final String identityUrl) {
        progressDialog.setMessage(getString(R.string.login_activity_dialog_fetching_user_message));
        progressDialog.show();
        ListenableFuture<SalesforceClient.Response> userInfoFuture = fetchUserInfo(identityUrl, accessToken);

        Futures.addCallback(userInfoFuture, new FutureCallback<SalesforceClient.Response>() {
            @Override
            public void onSuccess(SalesforceClient.Response result) {
                try {
                    logger.debug("salesforceAuthSuccess onSuccess userdetails {} {}", result.getStatusCode(), result.getError());

                    // The body is parsed whatever the status code; a transport failure (status 0,
                    // no body) or a parse IOException ends the login through onLoginFailed.
                    if (result.getStatusCode() == 0) throw new IOException(result.getError());
                    // Jackson parse errors are IOException subtypes, so a malformed or non-JSON
                    // body also reaches the catch below and fails the login.
                    Map<String, Object> toplevel = JsonUtils.getObjectMapper().readValue(result.getBody(), Map.class);
                    final String displayName = JsonUtils.getString(toplevel, "display_name");
                    final String email = JsonUtils.getString(toplevel, "email");
                    final String username = JsonUtils.getString(toplevel, "username");
                    final String userID = JsonUtils.getString(toplevel, "user_id");
                    final String orgID = JsonUtils.getString(toplevel, "organization_id");

                    // The progress dialog stays shown; registerDevice only replaces its message.
                    registerDevice(accessToken, refreshToken, instanceUrl, identityUrl, displayName, email, username, userID, orgID);
                } catch (IOException e) {
                    SfCTIApplication.reportError(e);
                    logger.debug(e.toString());
                    onLoginFailed();
                }
            }
            @Override
            public void onFailure(Throwable t) {
                logger.debug("salesforceAuthSuccess onFailure");
                logger.debug(t.toString());
                onLoginFailed();
            }
        });
    }

    /**
     * A 404 status and a 500 status each show a blocking dialog and cancel the login, and a
     * transport failure (status 0) fails it. Any other status is read as the created phone record,
     * whose "id" becomes phoneID.
     */
    final void registerDevice(final String accessToken, final String refreshToken, final String instanceUrl, final String identityUrl, final String displayName, final String email, final String username, final String userID, final String orgID) {
        // Keeps the dialog opened by handleAuthTokens and changes only its message.
        progressDialog.setMessage(getString(R.string.login_activity_dialog_registering_message));
        try {
            // registerPhone can throw IOException before any future exists; the outer catch at the
            // end of this method handles that and fails the login.
            Futures.addCallback(PhoneManager.registerPhone(LoginActivity.this, true, accessToken, instanceUrl), new FutureCallback<SalesforceClient.Response>() {
                @Override
                public void onSuccess(SalesforceClient.Response result) {
                    try {
                        // A transport failure (status 0) has no body; it ends the login as an
                        // IOException does.
                        if (result.getStatusCode() == 0) throw new IOException(result.getError());
                        logger.debug("userInfoFetched onSuccess createphone {} {} {}", result.getStatusCode(), result.getError(), result.getBodyString());

                        switch (result.getStatusCode()) {
                            case HttpURLConnection.HTTP_NOT_FOUND:
                                // The progress dialog is closed before a non-cancelable dialog
                                // whose OK alone returns RESULT_CANCELED with code 9 and finishes.
                                // The return skips the dismiss at the end of onSuccess.
                                progressDialog.cancel();
                                new AlertDialog.Builder(LoginActivity.this)
                                        .setTitle(getString(R.string.login_activity_alert_dialog_no_zenriro_title))
                                        .setMessage(getString(R.string.login_activity_alert_dialog_no_zenriro_message))
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                final Intent res = new Intent();
                                                res.putExtra(AccountManager.KEY_ERROR_CODE, 9);
                                                res.putExtra(AccountManager.KEY_ERROR_MESSAGE, "Account without Ringbridge");
                                                setAccountAuthenticatorResult(res.getExtras());
                                                setResult(RESULT_CANCELED, res);
                                                finish();
                                            }
                                        })
                                        .setCancelable(false)
                                        .create().show();
                                return;

                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                progressDialog.cancel();
                                new AlertDialog.Builder(LoginActivity.this)
                                        .setTitle(getString(R.string.login_activity_alert_dialog_server_error_title))
                                        .setMessage(extractErrorMessage(result.getBodyString())+getString(R.string.login_activity_alert_dialog_server_error_message))
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                final Intent res = new Intent();
                                                res.putExtra(AccountManager.KEY_ERROR_CODE, 9);
                                                res.putExtra(AccountManager.KEY_ERROR_MESSAGE, "Account without valid license");
                                                setAccountAuthenticatorResult(res.getExtras());
                                                setResult(RESULT_CANCELED, res);
                                                finish();
                                            }
                                        })
                                        .setCancelable(false)
                                        .create().show();
                                return;

                            default:
                                // Every status other than 0, 404 and 500 is parsed as the phone
                                // record. A body that is not JSON throws, and the catch below
                                // fails the login.
                                Map<String, Object> toplevel = JsonUtils.getObjectMapper().readValue(result.getBody(), Map.class);
                                final String phoneID = JsonUtils.getString(toplevel, "id");

                                onDeviceRegistered(accessToken, refreshToken, instanceUrl, identityUrl, displayName, email, username, userID, orgID, phoneID);
                        }
                    } catch (IOException e) {
                        SfCTIApplication.reportError(e);
                        logger.debug(e.toString());
                        onLoginFailed();
                    }

                    // Reached after the default branch and after a caught IOException. The 404 and
                    // 500 branches return before it and close the dialog themselves.
                    progressDialog.dismiss();
                }

                // The first and last character of the body are dropped before parsing. For
                // example, [{"message":"Bad request"}] becomes the inner object, and the result is
                // "Bad request". Any exception, such as a body shorter than two characters, falls
                // back to the raw body.
                private String extractErrorMessage(String body) {
                    String message;
                    try {
                        Map<String, Object> jsonObject = JsonUtils.toMap(body.substring(1, body.length() - 1));
                        message = (String) jsonObject.get("message");
                    } catch (Exception e) {
                        // Fall back to the raw body
                        message = body;
                    }
                    return message;
                }

                @Override
                public void onFailure(Throwable t) {
                    logger.debug("userInfoFetched onFailure");
                    logger.debug(t.toString());
                    onLoginFailed();
                    // A failed future ends the login the same way a transport failure or parse
                    // error does.
                    progressDialog.dismiss();
                }
            });
        } catch (IOException e) {
            SfCTIApplication.reportError(e);
            logger.debug(e.toString());
            onLoginFailed();
        }
    }

    final void onDeviceRegistered(String accessToken, String refreshToken, String instanceUrl, String identityUrl, String displayName, String email, String username, String userID, String orgID, String phoneID) {
        logger.debug("deviceRegistered instanceUrl {} identityUrl {} displayName {} email {} username {} userId {} orgId {} phoneId {}", instanceUrl, identityUrl, displayName, email, username, userID, orgID, phoneID);

        // The username from the identity record becomes the account name.
        Account account = new Account(username, "com.zenriro.csi.android.salesforce_account");
        ContentValues cv = new ContentValues();
        // A row holding only a null _ID lets SQLite assign the next row id, which insert returns.
        // That id is kept in the account data as db_user_id.
        cv.putNull(BaseColumns._ID);

        long rowID = SfCTIApplication.fromContext(LoginActivity.this).getDatabase().insert("users", null, cv);

        Bundle userData = new Bundle();
        userData.putString("instance_url", instanceUrl);
        userData.putString("identity_url", identityUrl);
        userData.putString("oauth_endpoint", oauthEndpoint);
        userData.putString("display_name", displayName);
        userData.putString("email", email);
        userData.putString("username", username);
        userData.putString("user_id", userID);
        userData.putString("org_id", orgID);
        userData.putString("phone_id", phoneID);
        // Account user data holds strings, so a row id of 7 is stored as "7".
        userData.putString("db_user_id", "" + rowID);

        // The refresh token is stored as the account password. If addAccountExplicitly returns
        // false, for instance when the account already exists, only a log line is written and the
        // flow continues.
        if (!accountManager.addAccountExplicitly(account, refreshToken, userData)) {
            logger.debug("cannot add account");
        }

        // The user data is written again key by key, so an account that was not newly added still
        // gets the current values.
        for (String key : userData.keySet()) {
            accountManager.setUserData(account, key, userData.getString(key));
        }
        // Caches the access token under the token type access_token, so it can be read later
        // without a new login.
        accountManager.setAuthToken(account, "access_token", accessToken);

        // Account name, type and access token go both to the authenticator response and to the
        // caller through setResult, then the activity closes.
        final Intent res = new Intent();
        res.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
        res.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        res.putExtra(AccountManager.KEY_AUTHTOKEN, accessToken);
        setAccountAuthenticatorResult(res.getExtras());
        setResult(RESULT_OK, res);
        finish();
    }

    /**
     * Common failure exit: cancels the progress dialog, then reports error code 9 with the
     * localized authentication error to the authenticator response and the caller, and finishes.
     */
    final void onLoginFailed() {
        logger.debug("fail");
        progressDialog.cancel();

        final Intent res = new Intent();
        res.putExtra(AccountManager.KEY_ERROR_CODE, 9);
        res.putExtra(AccountManager.KEY_ERROR_MESSAGE, getString(R.string.login_activity_authentication_error));
        setAccountAuthenticatorResult(res.getExtras());
        setResult(RESULT_CANCELED, res);
        finish();
    }

    /**
     * Sends a GET to the identity URL with the bearer access token on MyExecutors.executor and
     * returns a future that onPostExecute sets on the main thread. The future is only ever set
     * with a Response, never with an exception. HTTP errors carry their status and error-stream
     * body, and a connection failure carries status 0, a null body and the exception.
     */
    private static ListenableFuture<SalesforceClient.Response> fetchUserInfo(final String identityUrl, final String accessToken) {
        logger.debug("fetchUserInfo identityUrl {}", identityUrl);
        final SettableFuture<SalesforceClient.Response> future = SettableFuture.create();

        new AsyncTask<Void, Void, SalesforceClient.Response>() {
            @Override
            protected SalesforceClient.Response doInBackground(Void... params) {
                logger.debug("fetchUserInfo doInBackground");
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(identityUrl).openConnection();
                    // Connect and read timeouts of 10000 ms, i.e. 10 seconds each.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.addRequestProperty("Authorization", "Bearer " + accessToken);

                    byte[] body = null;
                    try {
                        // getInputStream throws for error statuses. The error stream then supplies
                        // the body, and it is null when the server sent none, which leaves body
                        // null.
                        InputStream is = conn.getInputStream();
                        try {
                            body = ByteStreams.toByteArray(is);
                        } finally {
                            is.close();
                        }
                    } catch (IOException e) {
                        SfCTIApplication.reportError(e);
                        logger.debug(e.toString());
                        InputStream es = conn.getErrorStream();
                        if (es != null) {
                            try {
                                body = ByteStreams.toByteArray(es);
                            } finally {
                                es.close();
                            }
                        }
                    }
                    // The status is read after the body. If getResponseCode itself throws, the
                    // outer catch turns that into a status-0 Response.
                    return new SalesforceClient.Response(conn.getResponseCode(), body, null);
                } catch (IOException e) {
                    SfCTIApplication.reportError(e);
                    logger.debug(e.toString());
                    return new SalesforceClient.Response(0, null, e);
                } finally {
                    // The connection is disconnected on every path, including the status-0 return.
                    if (conn != null) conn.disconnect();
                }
            }

            @Override
            protected void onPostExecute(SalesforceClient.Response result) {
                logger.debug("fetchUserInfo onPostExecute");
                future.set(result);
            }
        }.executeOnExecutor(MyExecutors.executor);
        return future;
    }

    //region Menu overrides
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        logger.debug("onCreateOptionsMenu");
        MenuInflater inflater = getMenuInflater();
        // Item ids from this menu are the values processMode switches on as login modes.
        inflater.inflate(R.menu.menu_sandbox, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logger.debug("onOptionsItemSelected {}", item.getTitle());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // The selected item id is treated as a login mode with updateUrl true, so a mode change
        // reloads the page and is saved; any other id leaves processMode with nothing to do.
        processMode(prefs, item.getItemId(), true);
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region WebViewClient
    /**
     * used to interact with the OAuth 2 web login form
     */
    public class SalesforceLoginWebViewClient extends WebViewClient {
        final LoginActivity activity;
        /**
         * Set once a URL with error=access_denied is seen. After that, a token fragment no longer
         * starts a login, so a failed login cannot be followed by a success.
         */
        boolean accessDenied = false;
        /**
         * These four fields hold the values parsed from the last token redirect and are passed
         * straight to handleAuthTokens.
         */
        String accessToken = null;
        String refreshToken = null;
        String instanceUrl = null;
        String identityUrl = null;

        public SalesforceLoginWebViewClient(final LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The tokens arrive in the URL fragment after #, so the fragment is checked each time
            // a page starts loading.
            Uri uri = Uri.parse(url);

            String urlFragments = uri.getFragment();

            if (urlFragments != null && urlFragments.contains("access_token=") && accessDenied != true) {

                // Extract the access token and refresh tokens
                int accessTokenStart = urlFragments.indexOf("access_token=");
                // Each value runs from just after its key up to the next &. For example, in
                // access_token=abc&refresh_token=def the access token is abc. The identity URL is
                // found at the first occurrence of id=.
                int accessTokenEnd = urlFragments.indexOf("&", accessTokenStart);
                accessToken = urlFragments.substring(accessTokenStart + "access_token=".length(), accessTokenEnd);

                int refreshTokenStart = urlFragments.indexOf("refresh_token=");
                int refreshTokenEnd = urlFragments.indexOf("&", refreshTokenStart);
                refreshToken = urlFragments.substring(refreshTokenStart + "refresh_token=".length(), refreshTokenEnd);

                int instanceUrlStart = urlFragments.indexOf("instance_url=");
                int instanceUrlEnd = urlFragments.indexOf("&", instanceUrlStart);
                instanceUrl = urlFragments.substring(instanceUrlStart + "instance_url=".length(), instanceUrlEnd);

                int identityUrlStart = urlFragments.indexOf("id=");
                int identityUrlEnd = urlFragments.indexOf("&", identityUrlStart);
                identityUrl = urlFragments.substring(identityUrlStart + "id=".length(), identityUrlEnd);

                // Hands off to the activity, which shows the progress dialog and fetches the
                // identity record.
                activity.handleAuthTokens(accessToken, refreshToken, instanceUrl, identityUrl);
            } else if (url.contains("error=access_denied")) {
                logger.debug("SalesforceLoginWebViewClient", "ACCESS_DENIED_HERE");
                accessDenied = true;
                activity.onLoginFailed();
            }
        }
    }
    //endregion
}
