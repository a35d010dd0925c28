/*
 * Binds the seven views of a call group row into a CallAdapter$ViewHolder: the name, date, task
 * description, logged message, logged marker, call-type icon and expand arrow. Reset clears the
 * same fields. inject requires every id to be present in the source. CallAdapter reads the fields
 * right after construction, so a missing view fails at bind time rather than later.
 */
package com.zenriro.sfcti.android.ui.adapter;

import butterknife.ButterKnife;

import com.zenriro.sfcti.android.R;

public class CallAdapter$ViewHolder$$ViewInjector<T extends CallAdapter$ViewHolder> implements ButterKnife.Injector<T> {
    /**
     * Each view is looked up with findRequiredView and cast to the target field's type. The quoted
     * name is only used in the message reported for a missing or mistyped view.
     */
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.callName = finder.castView(finder.findRequiredView(source, R.id.call_name, "field 'callName'"), R.id.call_name, "field 'callName'");
        target.callDate = finder.castView(finder.findRequiredView(source, R.id.date, "field 'callDate'"), R.id.date, "field 'callDate'");
        target.taskDesc = finder.castView(finder.findRequiredView(source, R.id.task_description, "field 'task_desc'"), R.id.task_description, "field 'task_desc'");
        target.tvCallLoggedMessage = finder.castView(finder.findRequiredView(source, R.id.call_logged_message_textview, "field 'tvCallLoggedMessage'"), R.id.call_logged_message_textview, "field 'tvCallLoggedMessage'");
        target.logged = finder.castView(finder.findRequiredView(source, R.id.call_logged, "field 'logged'"), R.id.call_logged, "field 'logged'");
        target.ivCallType = finder.castView(finder.findRequiredView(source, R.id.call_type_imageview, "field 'ivCallType'"), R.id.call_type_imageview, "field 'ivCallType'");
        target.ivCallItemArrow = finder.castView(finder.findRequiredView(source, R.id.call_item_arrow_imageview, "field 'ivCallItemArrow'"), R.id.call_item_arrow_imageview, "field 'ivCallItemArrow'");
    }

    /**
     * Sets every field that inject assigned back to null, so a detached holder keeps no views
     * alive.
     */
    @Override public void reset(T target) {
        target.callName = null;
        target.callDate = null;
        target.taskDesc = null;
        target.tvCallLoggedMessage = null;
        target.logged = null;
        target.ivCallType = null;
        target.ivCallItemArrow = null;
    }
}
