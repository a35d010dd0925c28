/*
 * Removes account data left by an older sign-in scheme. Every account of the app's account type is
 * deleted through the AccountManager, then three session preference keys are dropped in one editor
 * batch.
 */
package com.zenriro.sfcti.android.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenriro.sfcti.android.SessionPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clears legacy account data
 *
 */
public final class LegacyAuthentication {
    private static final Logger logger = LoggerFactory.getLogger(LegacyAuthentication.class.getSimpleName());

    /**
     * Deletes old accounts and their stored session preferences
     */
    public static void clearLegacyAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.zenriro.sfcti.android");
        // The null check guards the returned array; an empty array just skips the loop.
        if (accounts != null) {
            for (Account account: accounts) {
                logger.debug("Remove legacy account: {}", account);
                // Removal is requested without a callback or handler, so the loop does not wait
                // for each removal or check its result.
                accountManager.removeAccount(account, null, null);
            }
        }

        SharedPreferences prefs = SessionPreferences.getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("com.zenriro.sfcti.android.api.username");
        edit.remove("com.zenriro.sfcti.android.api.device_info");
        edit.remove("com.zenriro.sfcti.android.api.device_id");
        // apply commits the three removals together; keys that are already absent are simply
        // ignored.
        edit.apply();
    }

    private LegacyAuthentication() {}
}
