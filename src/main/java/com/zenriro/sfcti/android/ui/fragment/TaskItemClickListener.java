/*
 * Opens task detail for a tapped row in one task section. It moves that section's cursor to the
 * tapped position, reads the _id column, and pushes a TaskDetailFragment for that task and the
 * fragment's user onto MainActivity's back stack. The cursor is the one the section's adapter
 * uses, so it must still be open when the tap arrives.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.zenriro.sfcti.android.ui.activity.MainActivity;

class TaskItemClickListener implements AdapterView.OnItemClickListener {

	Cursor cursor;
	ContactDetailFragment fragment;

	TaskItemClickListener(ContactDetailFragment fragment, Cursor cursor) {
		this.fragment = fragment;
		this.cursor = cursor;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position matches the cursor row because the adapter was built over this cursor.
		cursor.moveToPosition(position);
		String taskId = cursor.getString(cursor.getColumnIndex("_id"));
		Fragment taskDetail = TaskDetailFragment.newInstance(this.fragment.userId, taskId);
		MainActivity activity = (MainActivity) this.fragment.getActivity();
		// The cast requires the fragment to be hosted by a MainActivity.
		activity.addFragmentToBackStack(taskDetail);
	}

}
