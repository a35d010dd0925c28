package com.zenriro.sfcti.android.ui.fragment;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.zenriro.sfcti.android.ui.activity.MainActivity;

/**
 * Maps a clicked row to its task through the same cursor the adapter uses. That cursor must stay
 * open until onDestroyView.
 */
class TaskItemClickListener implements AdapterView.OnItemClickListener {

	Cursor cursor;
	ContactDetailFragment parent;

	TaskItemClickListener(ContactDetailFragment fragment, Cursor log) {
		this.parent = fragment;
		this.cursor = log;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
		// Position i matches the cursor row because the adapter was built over this cursor.
		cursor.moveToPosition(i);
		String taskId = cursor.getString(cursor.getColumnIndex("_id"));
		Fragment taskDetail = TaskDetailFragment.newInstance(this.parent.userId, taskId);
		MainActivity activity = (MainActivity) this.parent.getActivity();
		activity.addFragmentToBackStack(taskDetail);
	}

}
