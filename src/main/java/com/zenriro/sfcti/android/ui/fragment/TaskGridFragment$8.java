package com.zenriro.sfcti.android.ui.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.ui.compat.DrawerLayout;

/**
 * Shows the task grid tutorial, anchored on the swipe controls of the first visible row.
 */
class TaskGridFragment$8
    implements Runnable
{

    TaskGridFragment$8(TaskGridFragment gridfragment)
    {
        super();
        fragment = gridfragment;
    }

    public void run()
    {
        // If the grid has no rows yet, the tutorial is skipped.
        if (fragment.gridView.getChildCount() > 0)
        {
            final DrawerLayout drawerLayout = (DrawerLayout)fragment.gridView.getChildAt(0);
            if(drawerLayout != null)
            {
                RelativeLayout swipe_controls = (RelativeLayout)drawerLayout.findViewById(R.id.swipe_controls);
                
                // The log calls this step opening the drawer. It is done only when
                // isDrawerOpen(Gravity.START) is false, so the swipe controls are on screen under the highlight.
                if(!drawerLayout.isDrawerOpen(Gravity.START))
                {
                	TaskGridFragment.LOG.debug("showTaskGridTutorial opening drawer");
                    drawerLayout.openDrawer(Gravity.START);
                }
                // The showcase is built at most once per fragment. A later run leaves the existing
                // one untouched.
                if(fragment.showcaseView == null)
                {
                	TaskGridFragment.LOG.debug("showTaskGridTutorial creating drawerlayout showcaseview");
                    fragment.showcaseView = (new ShowcaseView.Builder(fragment.getActivity())).setTarget(new ViewTarget(swipe_controls)).setContentTitle(fragment.getString(R.string.tutorial_task_grid_title)).setContentText(fragment.getString(R.string.tutorial_task_grid_message)).setStyle(R.style.ZenriroShowcaseTheme).setOnClickListener(new android.view.View.OnClickListener() {

						// Clicking the showcase also tells the fragment, through
						// onTaskGridTutorialClosed, that the tutorial has ended.
						public void onClick(View view)
						{
							TaskGridFragment.LOG.debug("showTaskGridTutorial drawerLayoutSCV onClick");
                            fragment.showcaseView.hide();
                            drawerLayout.closeDrawer(Gravity.START);
                            fragment.onTaskGridTutorialClosed();
						}
        
                    })
                    .build();
                } else
                {
                	TaskGridFragment.LOG.debug("showTaskGridTutorial drawerlayout showcaseview was already created, do nothing");
                }
            } else
            {
            	TaskGridFragment.LOG.debug("showTaskGridTutorial aborting tutorial because first task is null");
            }
        } else
        {
        	TaskGridFragment.LOG.debug("showTaskGridTutorial gridview without elements, aborting tutorial");
        }
    }

    final TaskGridFragment fragment;
}
