/*
 * Handles three system broadcasts by their action. An accounts change refreshes the current user,
 * and boot completion starts the sync service. A connectivity change schedules call reporting and
 * a delayed sync, but only for a signed-in user who has a phone id while the device is connected.
 * Anything thrown while handling is caught and logged, so it does not propagate out of onReceive.
 */
package com.zenriro.sfcti.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenriro.sfcti.android.call.CallReporter;
import com.zenriro.sfcti.android.service.RestService;
import com.zenriro.sfcti.android.service.SalesforceSyncService;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.sf.UserManager.NotAuthenticatedException;
import com.zenriro.sfcti.android.utils.NetworkUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublicBroadcastReceiver extends BroadcastReceiver {
	private static final Logger logger = LoggerFactory.getLogger(PublicBroadcastReceiver.class.getSimpleName());

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		try {
			// A null action makes this String switch throw a NullPointerException, which the catch
			// below logs.
			switch (intent.getAction()) {
				case "android.accounts.LOGIN_ACCOUNTS_CHANGED":
					handleAccountsChanged(context, intent);
					break;
				case "android.intent.action.BOOT_COMPLETED":
					context.startService(new Intent(context, SalesforceSyncService.class));
					break;
				case "android.net.conn.CONNECTIVITY_CHANGE":
					handleConnectivityChange(context);
					break;
				default:
					break;
			}
		} catch (Throwable t) {
			// Only the throwable's toString is logged; its stack trace is dropped.
			logger.debug(t.toString());
		}

	}

	private void handleAccountsChanged(Context context, Intent intent) {
		UserManager.getInstance().refreshCurrentUser();
	}

	private void handleConnectivityChange(Context context) {
		String phoneId;
		try {
			// When no user is authenticated this throws, and the handler returns without
			// scheduling anything.
			phoneId = CurrentUser.current().getPhoneId();
		} catch (NotAuthenticatedException e) {
			logger.debug("handleConnectivityAction NotAuthenticatedException {}",e);
			return;
		}

		// Both conditions must hold, so a connected device whose user has a null phone id
		// schedules nothing.
		if (phoneId != null && NetworkUtils.isConnected(context)) {
			RestService.getInstance(context).scheduleReportCalls();
			CallReporter.getInstance(context).scheduleSyncDelayed();
		}
	}
}
