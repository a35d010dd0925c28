/*
 * Binds a task row's name, due-date and subject text views into a
 * ContactDetailTaskListItemAdapter$ViewHolder, and nulls them on reset. The three ids are
 * required, so the layout passed in must define each of them.
 */
package com.zenriro.sfcti.android.ui.adapter;

import butterknife.ButterKnife;

import com.zenriro.sfcti.android.R;

public class ContactDetailTaskListItemAdapter$ViewHolder$$ViewInjector<T extends ContactDetailTaskListItemAdapter$ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.name = finder.castView(finder.findRequiredView(source, R.id.task_name, "field 'tvName'"), R.id.task_name, "field 'tvName'");
        target.dueDate = finder.castView(finder.findRequiredView(source, R.id.task_due_date, "field 'tvDueDate'"), R.id.task_due_date, "field 'tvDueDate'");
        target.subject = finder.castView(finder.findRequiredView(source, R.id.task_subject, "field 'tvSubject'"), R.id.task_subject, "field 'tvSubject'");
    }

    /**
     * Clears the three fields set by inject.
     */
    @Override public void reset(T target) {
        target.name = null;
        target.dueDate = null;
        target.subject = null;
    }
}
