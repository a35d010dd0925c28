package com.zenriro.sfcti.android.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.loader.LoaderFactory;
import com.zenriro.sfcti.android.loader.LoaderFactory.TaskView;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.ubersync.SyncWatcher;
import com.zenriro.sfcti.android.ubersync.UserContext;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Home screen: the user's open tasks, filtered by the TaskView picked in the action bar list and
 * by the search text (summary). Pull to refresh starts a sync; while the screen is resumed a
 * SyncWatcher reloads the tasks whenever a sync finishes, and at once when it starts watching.
 * On first run the swipe tutorial is shown, then the navigation drawer is opened as a hint.
 */
public class TaskGridFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ActionBar.OnNavigationListener, SearchView.OnQueryTextListener, SyncWatcher.Listener {

    static final Logger LOG = LoggerFactory.getLogger(TaskGridFragment.class.getSimpleName());
    private static final int LOADER_ID = 17;
    private static final String TUTORIAL_SHOWN_KEY = "task_grid_tutorial_shown";
    private static final String TASK_VIEW_KEY = "task_view";

    @Inject
    LoaderFactory loaderFactory;
    UserContext personHelper;
    CurrentUser dataSource;
    SwipeRefreshLayout swipeRefreshLayout;
    GridView gridView;
    ShowcaseView showcaseView;
    String summary = "";
    private TaskView taskView = TaskView.All;
    private SimpleCursorAdapter adapter;
    private SyncWatcher syncWatcher;
    private MenuItem searchItem;
    private final Runnable tutorial = new TaskGridFragment$8(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SfCTIApplication.fromContext(getActivity()).inject(this);
        try {
            dataSource = CurrentUser.current();
            personHelper = new UserContext(dataSource.getAccount().getDbUserId(), dataSource.getAccount(), getActivity().getApplicationContext());
        } catch (UserManager.NotAuthenticatedException e) {
            LOG.debug("onCreate NotAuthenticatedException {}", e);
            getActivity().finish();
        }
        if (savedInstanceState != null) {
            taskView = TaskView.values()[savedInstanceState.getInt(TASK_VIEW_KEY)];
        }
        syncWatcher = new SyncWatcher(getActivity());
        syncWatcher.setListener(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_grid, container, false);
        Activity activity = getActivity();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new TaskGridFragment$7(this, activity));
        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setEmptyView(view.findViewById(android.R.id.empty));
        // TaskGridFragment$6 needs name bound before company.
        String[] from = {"activity_date", "type", "name", "company", "subject"};
        int[] to = {R.id.due_date, R.id.contact_type_badge, R.id.contact_name, R.id.account, R.id.task_subject};
        adapter = new TaskGridFragment$5(this, activity, R.layout.task_grid_item, null, from, to, 0, new TaskGridFragment$ViewHolder(), activity);
        adapter.setViewBinder(new TaskGridFragment$6(this));
        gridView.setAdapter(adapter);

        ActionBar actionBar = activity.getActionBar();
        actionBar.setCustomView(null);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(new ArrayAdapter<String>(actionBar.getThemedContext(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.task_grid_fragment_views)), this);
        actionBar.setSelectedNavigationItem(taskView.ordinal());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        syncWatcher.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        syncWatcher.stop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TASK_VIEW_KEY, taskView.ordinal());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gridView.removeCallbacks(tutorial);
        // An expanded search holds the list navigation aside: close it first, or the filter stays up.
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_task_grid, menu);
        searchItem = menu.findItem(R.id.action_task_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.task_grid_fragment_search_query_hint));
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        if (taskView.ordinal() != position) {
            taskView = TaskView.values()[position];
            LOG.debug("onNavigationItemSelected {}", taskView);
            reloadTasks();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /** Collapsing the search view clears its query, which lands here with "". */
    @Override
    public boolean onQueryTextChange(String text) {
        summary = text;
        reloadTasks();
        return false;
    }

    @Override
    public void onSyncStarted() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onSyncProgress() {
    }

    @Override
    public void onSyncFinished() {
        swipeRefreshLayout.setRefreshing(false);
        reloadTasks();
    }

    private void reloadTasks() {
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return loaderFactory.createTaskGridLoader(taskView, summary);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.changeCursor(cursor);
        if (cursor.getCount() > 0 && !getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean(TUTORIAL_SHOWN_KEY, false)) {
            gridView.post(tutorial);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }

    void reportGoogleAction(String category, String action) {
        SfCTIApplication.trackEventToAnalytics(category, action, getActivity().getApplicationContext());
    }

    /** Remembers that the tutorial was seen, then opens the navigation drawer as the next hint. */
    void onTaskGridTutorialClosed() {
        getActivity().getPreferences(Context.MODE_PRIVATE).edit().putBoolean(TUTORIAL_SHOWN_KEY, true).apply();
        gridView.postDelayed(new TaskGridFragment$9(this), 1500);
    }
}
