package com.zenriro.sfcti.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenriro.sfcti.android.ui.dialogs.ContactSelectionWithSearchDialog;
import com.zenriro.sfcti.android.ui.fragment.ContactListFragment;

import dagger.Module;
import dagger.Provides;

/**
 * Application bindings. The hand-written DefaultModule$$ModuleAdapter is what Dagger reads at run
 * time; its injects list also holds TaskGridFragment.
 */
@Module(injects = {ContactListFragment.class, ContactSelectionWithSearchDialog.class})
public class DefaultModule {

    private final SfCTIApplication application;

    public DefaultModule(SfCTIApplication application) {
        this.application = application;
    }

    @Provides
    Context provideContext() {
        return application;
    }

    /**
     * Read on every request, because the graph is built before the application opens its
     * database.
     */
    @Provides
    SQLiteDatabase provideDatabase() {
        return application.getDatabase();
    }
}
