/*
 * Bound service whose onBind builds a new Salesforce account authenticator and returns its binder
 * to the system.
 */
package com.zenriro.sfcti.android.sf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SalesforceAuthenticatorService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		final SalesforceAccountAuthenticator authenticator = new SalesforceAccountAuthenticator(this);
		return authenticator.getIBinder();
	}
}
