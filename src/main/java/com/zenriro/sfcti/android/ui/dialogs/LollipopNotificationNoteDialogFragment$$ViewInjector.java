/*
 * Binds the dontShowCheckBox field of LollipopNotificationNoteDialogFragment to the view with id
 * cbDontShow when ButterKnife injects, and clears the field on reset.
 */
package com.zenriro.sfcti.android.ui.dialogs;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.zenriro.sfcti.android.R;

public class LollipopNotificationNoteDialogFragment$$ViewInjector<T extends LollipopNotificationNoteDialogFragment>
        implements Injector<T> {

    @Override
    public void inject(Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the source has no such view, so a layout without cbDontShow
        // fails at injection.
        view = finder.findRequiredView(source, R.id.cbDontShow, "field 'cbDontShow'");
        target.dontShowCheckBox = finder.castView(view, R.id.cbDontShow, "field 'cbDontShow'");
    }

    @Override
    public void reset(T target) {
        target.dontShowCheckBox = null;
    }
}
