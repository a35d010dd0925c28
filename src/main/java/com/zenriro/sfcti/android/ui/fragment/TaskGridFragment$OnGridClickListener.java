/*
 * Opens the task detail screen when a grid cell is clicked. The caller stores the cell's row with
 * setPosition before a click. onClick moves the adapter's cursor to that row and reads the task id
 * and user id from it. It then pushes a TaskDetailFragment for them onto MainActivity's back
 * stack.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.zenriro.sfcti.android.ui.activity.MainActivity;

public class TaskGridFragment$OnGridClickListener implements android.view.View.OnClickListener
{

	public TaskGridFragment$OnGridClickListener(TaskGridFragment gridFragment, TaskGridFragment fragment, SimpleCursorAdapter cursorAdapter)
	{
		this.gridFragment = gridFragment;
		this.taskFragment = fragment;
		this.adapter = cursorAdapter;
	}

	public void onClick(View view)
	{
		TaskGridFragment.LOG.debug("OnGridClickListener onClick");
		gridFragment.reportGoogleAction("taskgrid", "open_task");
		gridFragment.summary = "";
		Cursor cursor = adapter.getCursor();
		// The row comes from setPosition and starts at 0, so a listener never given a position
		// opens the first row.
		cursor.moveToPosition(position);
		String taskId = cursor.getString(cursor.getColumnIndex("_id"));
		long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
		((MainActivity)taskFragment.getActivity()).addFragmentToBackStack(TaskDetailFragment.newInstance(userId, taskId));
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}
	
	private final SimpleCursorAdapter adapter;
	final TaskGridFragment gridFragment;
	private final TaskGridFragment taskFragment;
	/**
	 * Cursor row index read by onClick; only setPosition changes it.
	 */
	private int position;
}
