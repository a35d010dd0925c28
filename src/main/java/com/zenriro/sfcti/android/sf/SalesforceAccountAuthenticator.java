/*
 * Implements the system account authenticator for Salesforce accounts. addAccount answers with an
 * intent that opens the login screen, and getAuthToken returns the cached access token or gets a
 * new one by posting the stored refresh token to the account's OAuth endpoint. Refresh failures
 * become an AuthException carrying an AccountManager error code. getAuthToken copies that code
 * into its result bundle and logs the user out only when the code means bad authentication. Every
 * other operation returns null.
 */
package com.zenriro.sfcti.android.sf;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.ui.activity.LoginActivity;
import com.zenriro.sfcti.android.utils.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticator for the "com.zenriro.csi.android.salesforce_account" type. The account password
 * holds the OAuth refresh token, and the access token is cached as auth token "access_token".
 */
public class SalesforceAccountAuthenticator extends AbstractAccountAuthenticator {

	private static final Logger logger = LoggerFactory.getLogger(SalesforceAccountAuthenticator.class.getSimpleName());

	private final Context context;
	private final AccountManager accountManager;

	SalesforceAccountAuthenticator(Context context) {
		super(context);

		this.context = context;
		// One AccountManager serves every later step: the token cache, the account's user data and
		// its password.
		this.accountManager = AccountManager.get(context);
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
		logger.debug("addAccount accountType: {} authTokenType: {}", accountType, authTokenType);

		// No account is created here: the intent carries the caller's response object so the login
		// screen can report its result back to the AccountManager request.
		final Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, final Account account, String authTokenType, Bundle options) {
		logger.debug("getAuthToken {} account: {} authTokenType: {}", Thread.currentThread().getId(), account, authTokenType);

		// authTokenType is ignored and only the "access_token" slot is read, so a null result
		// means nothing is cached and triggers a network refresh.
		String authToken = accountManager.peekAuthToken(account, "access_token");

		// Placeholder values; they only reach the bundle when a refresh failed, and the catch
		// below always overwrites them first.
		int errorCode = 0;
		String errorMessage = null;

		if (authToken == null) {
			try {
				authToken = refreshAccessToken(account);
				// Caching the new token lets later calls return it from peekAuthToken without
				// another network request.
				accountManager.setAuthToken(account, "access_token", authToken);
			} catch (AuthException e) {
				logger.debug("getAuthToken AuthException {}", e.toString());
				errorCode = e.getErrorCode();
				errorMessage = e.getMessage();
				// Only a refused refresh logs the user out before the error is returned; a network
				// error keeps the account for a later try.
				if (errorCode == AccountManager.ERROR_CODE_BAD_AUTHENTICATION) {
					SfCTIApplication.logout(context, null, true, true);
				}
			}
		}

		final Bundle bundle = new Bundle();
		// Success and failure bundles are exclusive: success holds account name, type and token,
		// failure holds only the error code and message.
		if (authToken != null) {
			bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.zenriro.csi.android.salesforce_account");
			bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
		} else {
			bundle.putInt(AccountManager.KEY_ERROR_CODE, errorCode);
			bundle.putString(AccountManager.KEY_ERROR_MESSAGE, errorMessage);
		}

		return bundle;
	}

	/**
	 * Carries an AccountManager error code so getAuthToken can choose between logging out and
	 * keeping the account.
	 */
	static class AuthException extends Exception {

		private final int errorCode;

		public AuthException(int errorCode, String message) {
			super(message);
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}

	}

	/**
	 * Reads the endpoint and refresh token from the account and returns only the new access token;
	 * every failure leaves as AuthException.
	 */
	private String refreshAccessToken(Account account) throws AuthException {
		final String endpoint = accountManager.getUserData(account, "oauth_endpoint");
		// A missing endpoint counts as bad authentication, so the caller logs the user out instead
		// of retrying.
		if (endpoint == null) {
			logger.debug("Account KEY_OAUTH_ENDPOINT is null");
			throw new AuthException(AccountManager.ERROR_CODE_BAD_AUTHENTICATION, "Account details corrupted");
		}

		try {
			final StringBuilder query = new StringBuilder();
			query.append("grant_type=refresh_token");
			// Both values are URL-encoded because they are joined into an
			// application/x-www-form-urlencoded body.
			query.append("&client_id=").append(URLEncoder.encode(context.getString(R.string.remoteAccessConsumerKey), "UTF-8"));
			query.append("&refresh_token=").append(URLEncoder.encode(accountManager.getPassword(account), "UTF-8"));
			// The client id and refresh token are sent as a form in the body of a POST, not in the URL.
			final HttpURLConnection urlConnection = (HttpURLConnection) new URL(endpoint + "/services/oauth2/token").openConnection();
			// Connect and read are each bounded at 10 seconds.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setDoOutput(true);
			try {
				final OutputStream os = urlConnection.getOutputStream();
				try {
					os.write(query.toString().getBytes("UTF-8"));
				} finally {
					os.close();
				}
				InputStream is = urlConnection.getInputStream();
				final Map tokenResponse;
				try {
					// The JSON reply is parsed into an untyped Map, so only the "access_token"
					// entry is used.
					tokenResponse = JsonUtils.getObjectMapper().readValue(is, Map.class);
				} finally {
					is.close();
				}
				final String accessToken = (String) tokenResponse.get("access_token");
				if (accessToken == null) {
					logger.debug("Response does not contain access_token: {}", tokenResponse);
					// A reply without a token is reported as a network error, so the account
					// survives for a later try.
					throw new AuthException(AccountManager.ERROR_CODE_NETWORK_ERROR, "Network error, try again later");
				}

				return accessToken;
			} catch (IOException e) {
				// Status 400 from the token endpoint is read as a refused refresh token. If
				// getResponseCode itself throws, the outer catch reports a network error.
				if (urlConnection.getResponseCode() == 400) {
					throw new AuthException(AccountManager.ERROR_CODE_BAD_AUTHENTICATION, "User logged out");
				} else {
					logger.debug(e.toString());
					throw new AuthException(AccountManager.ERROR_CODE_NETWORK_ERROR, "HTTP " + urlConnection.getResponseCode());
				}
			} finally {
				// Runs on success and on every error path, releasing the connection before the
				// method returns or throws.
				urlConnection.disconnect();
			}
		} catch (IOException e) {
			logger.debug(e.toString());
			throw new AuthException(AccountManager.ERROR_CODE_NETWORK_ERROR, e.getMessage());
		}
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// The same label is returned for any token type.
		return "Access Token";
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		return null;
	}

}
