/*
 * Binds a child row's date text, logged-message text and call-type image from a source view into a
 * CallAdapter$ChildViewHolder, and clears the same three fields on reset. The layout given to
 * inject must contain all three ids, because each lookup uses findRequiredView.
 */
package com.zenriro.sfcti.android.ui.adapter;

import butterknife.ButterKnife;

import com.zenriro.sfcti.android.R;

public class CallAdapter$ChildViewHolder$$ViewInjector<T extends CallAdapter$ChildViewHolder> implements ButterKnife.Injector<T> {
    /**
     * Each field is found by its id, then cast to the field's declared type. The quoted field name
     * only labels the error raised when a view is missing or has the wrong type.
     */
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.callDate = finder.castView(finder.findRequiredView(source, R.id.date, "field 'callDate'"), R.id.date, "field 'callDate'");
        target.tvCallLoggedMessage = finder.castView(finder.findRequiredView(source, R.id.call_logged_message_textview, "field 'tvCallLoggedMessage'"), R.id.call_logged_message_textview, "field 'tvCallLoggedMessage'");
        target.ivCallType = finder.castView(finder.findRequiredView(source, R.id.call_type_imageview, "field 'ivCallType'"), R.id.call_type_imageview, "field 'ivCallType'");
    }

    /**
     * Nulls every field that inject set, so the holder stops holding references to the row's
     * views.
     */
    @Override public void reset(T target) {
        target.callDate = null;
        target.tvCallLoggedMessage = null;
        target.ivCallType = null;
    }
}
