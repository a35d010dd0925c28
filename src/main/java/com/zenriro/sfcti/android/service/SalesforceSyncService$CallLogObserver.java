/*
 * Watches call-log changes for SalesforceSyncService and, while a user is signed in, asks
 * CallReporter to schedule a delayed sync. Both onChange overloads funnel into one handler.
 */
package com.zenriro.sfcti.android.service;

import android.net.Uri;

import com.zenriro.sfcti.android.call.CallReporter;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.utils.UiThreadContentObserver;

class SalesforceSyncService$CallLogObserver extends UiThreadContentObserver {

	final SalesforceSyncService service;

	SalesforceSyncService$CallLogObserver(SalesforceSyncService service) {
		this.service = service;
	}

	@Override
	public void onChange(boolean selfChange) {
		// This overload has no Uri, so null is passed and only shows up in the log.
		handleChange(selfChange, null);
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		handleChange(selfChange, uri);
	}

	/**
	 * When no user is signed in, the change is logged and dropped, so no sync is scheduled for it.
	 */
	private void handleChange(boolean selfChange, Uri uri) {
		try {
			CurrentUser.current(); // throws when not authenticated
			SalesforceSyncService.logger.debug("Call log changed {}", uri);
			CallReporter.getInstance(service.getApplicationContext()).scheduleSyncDelayed();
		} catch (UserManager.NotAuthenticatedException e) {
			SalesforceSyncService.logger.debug("handleChange NotAuthenticatedException {}", e);
		}
	}
}
