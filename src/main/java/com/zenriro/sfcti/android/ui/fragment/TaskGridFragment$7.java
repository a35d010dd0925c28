package com.zenriro.sfcti.android.ui.fragment;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.ubersync.UberSyncService;
import com.zenriro.sfcti.android.ubersync.UberSyncer;

/**
 * Pull-to-refresh handler. It starts a sync only when the device is online.
 */
class TaskGridFragment$7 implements SwipeRefreshLayout.OnRefreshListener {
	final TaskGridFragment fragment;
	final Activity activity;

	TaskGridFragment$7(TaskGridFragment fragment1, Activity activity)
	{
		super();
		fragment = fragment1;
		this.activity = activity;
	}

	public void onRefresh()
	{
		fragment.reportGoogleAction("taskgrid", "sync");		
		if (UberSyncer.isOnline(activity.getApplicationContext())) {
			TaskGridFragment.LOG.debug("getView swipeRefreshLayout onRefresh online");
			UberSyncService.startSync(activity);
		} else {
			TaskGridFragment.LOG.debug("getView swipeRefreshLayout onRefresh offline");
			// When offline, the refresh indicator is turned off at once, since no sync is started
			// from here.
			fragment.swipeRefreshLayout.setRefreshing(false);
			Toast.makeText(fragment.getActivity().getApplicationContext(), fragment.getString(R.string.task_grid_fragment_no_connection), 1).show();			
		}
	}
}
