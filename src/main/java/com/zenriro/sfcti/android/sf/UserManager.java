/*
 * Keeps a single process-wide UserManager that holds the CurrentUser for the Salesforce account
 * found on the device. initialize must run before getInstance returns anything, and reset clears
 * the singleton so initialize can run again. refreshCurrentUser compares the device account with
 * the held user and clears it, replaces it or creates it. Sync starts only when moving from no
 * user to a user. Both refreshCurrentUser and getCurrentUser lock on the instance around
 * currentUser.
 */
package com.zenriro.sfcti.android.sf;

import android.accounts.AccountManager;
import android.content.Context;

import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.ubersync.UberSyncService;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User manager provides access to the {@link CurrentUser} object for the
 * logged-in user.
 */
public final class UserManager {

	@SuppressWarnings("NullableProblems")
	private static UserManager instance;

	private static final Logger logger = LoggerFactory.getLogger(UserManager.class.getSimpleName());

	private final SfCTIApplication app;

	private CurrentUser currentUser;

	/**
	 * A second call without reset() in between throws instead of replacing the instance.
	 */
	public static synchronized void initialize(Context context) {
		if (instance != null) {
			throw new IllegalStateException("UserManager is already initialized");
		}

		instance = new UserManager(context);
	}

	public static synchronized void reset() {
		instance = null;
	}

	private UserManager(Context context) {
		app = SfCTIApplication.fromContext(context);

		// The user is loaded at construction, so getCurrentUser works right after initialize when
		// an account exists.
		refreshCurrentUser();
	}

	/**
	 * Returns null before initialize and after reset.
	 */
	public static UserManager getInstance() {
		return instance;
	}

	public CurrentUser getCurrentUser() throws NotAuthenticatedException {
		synchronized (this) {
			if (currentUser == null) {
				throw new NotAuthenticatedException();
			} else {
				return currentUser;
			}
		}
	}

	public void refreshCurrentUser() {
		logger.debug("refreshCurrentUser");
		logger.debug("Already existing account: {}", Arrays.asList(AccountManager.get(app).getAccountsByType("com.zenriro.csi.android.salesforce_account")));

		synchronized (this) {
			final SalesforceAccount account = SalesforceAccount.findAccount(app);
			// If the same account is still present, the existing CurrentUser object is kept
			// unchanged. A changed account builds a new CurrentUser but does not start a sync.
			if (currentUser != null) {
				if (account == null) {
					logger.debug("User logged out");
					this.currentUser = null;
				} else if (!account.equals(currentUser.getAccount())) {
					logger.debug("User changed");
					final CurrentUser currentUser = new CurrentUser(account, app.getDatabase());
					this.currentUser = currentUser;
				}
			} else {
				if (account != null) {
					logger.debug("User logged in");
					final CurrentUser currentUser = new CurrentUser(account, app.getDatabase());
					this.currentUser = currentUser;

					UberSyncService.startSync(app);
				}
			}
		}
	}

	public static class NotAuthenticatedException extends Exception {
	}
}
