package com.zenriro.sfcti.android.ui.fragment;

import android.view.Gravity;

import com.zenriro.sfcti.android.ui.activity.MainActivity;

class TaskGridFragment$9
    implements Runnable
{

    TaskGridFragment$9(TaskGridFragment gridfragment)
    {
        super();
        fragment = gridfragment;
    }

    /**
     * This runs delayed, and the fragment may be detached by then, so a missing activity skips it.
     */
    public void run()
    {
    	TaskGridFragment.LOG.debug("showNavigationDrawerTutorial open drawer after 1.5 secs");
        if(fragment.getActivity() != null)
        {
            ((MainActivity)fragment.getActivity()).getDrawerLayout().openDrawer(Gravity.START);
        }
    }

    final TaskGridFragment fragment;
}
