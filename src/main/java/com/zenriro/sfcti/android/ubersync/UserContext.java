/*
 * Holds a numeric user id, a Salesforce account and the application object resolved from a
 * Context, handing them out read-only; all three are fixed at construction.
 */
package com.zenriro.sfcti.android.ubersync;

import android.content.Context;

import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.sf.SalesforceAccount;

public class UserContext {

    private final long userId;
    private final SalesforceAccount account;
    private final SfCTIApplication application;

    public UserContext(long userId, SalesforceAccount account, Context context) {
        this.userId = userId;
        this.account = account;
        this.application = SfCTIApplication.fromContext(context);
    }

    public long getUserId() {
        return userId;
    }

    public SfCTIApplication getApplication() {
        return application;
    }

    /**
     * Delegates to the account's own user id, a String, separate from the numeric userId field.
     */
    public String getUserSalesforceId() {
        return account.getUserId();
    }
}
