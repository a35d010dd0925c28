/*
 * Fills a grid of task rows from a cursor that LoaderFactory builds from the current TaskView and
 * search text. The single loader is restarted whenever either of those changes or a sync ends.
 * Each row is a DrawerLayout whose swipe-out panel offers call, SMS and mail actions.
 * TaskGridAdapter wires those once for each newly built row and keeps the row's current position
 * in the click listener stored in its tag, so the actions read the right cursor row.
 * TaskColumnBinder formats the columns, the ViewHolder shared by every row tracks which row was
 * dragged last, and two posted runnables run the first-run tutorial and the drawer hint.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.ViewDragHelper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.zenriro.sfcti.android.DateTimes;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.data.model.v1.Person;
import com.zenriro.sfcti.android.data.model.v1.PhoneList;
import com.zenriro.sfcti.android.loader.LoaderFactory;
import com.zenriro.sfcti.android.loader.LoaderFactory.TaskView;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.ubersync.SyncWatcher;
import com.zenriro.sfcti.android.ubersync.UberSyncService;
import com.zenriro.sfcti.android.ubersync.UberSyncer;
import com.zenriro.sfcti.android.ubersync.UserContext;
import com.zenriro.sfcti.android.ui.activity.MainActivity;
import com.zenriro.sfcti.android.ui.compat.DrawerLayout;
import com.zenriro.sfcti.android.ui.compat.DrawerLayout$DrawerListener;
import com.zenriro.sfcti.android.ui.dialogs.SMSCallDialogFragment;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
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
    /**
     * The one loader id this screen uses. reloadTasks restarts the loader under it, so the
     * previous loader is replaced rather than a second one being added.
     */
    private static final int LOADER_ID = 17;
    /**
     * Activity-private preference flag. Once it is true, onLoadFinished no longer posts the
     * tutorial.
     */
    private static final String TUTORIAL_SHOWN_KEY = "task_grid_tutorial_shown";
    /**
     * Bundle key for the TaskView ordinal, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String TASK_VIEW_KEY = "task_view";

    /**
     * Set by the application's injection in onCreate, and used by onCreateLoader to build each
     * task grid loader.
     */
    @Inject
    LoaderFactory loaderFactory;
    /**
     * Built in onCreate from the current account, and passed to each Person the swipe actions
     * create. It stays null when no user is signed in, and the activity is then finished.
     */
    UserContext personHelper;
    /**
     * The signed-in user. Its database is where the swipe actions load the person of a row.
     */
    CurrentUser dataSource;
    SwipeRefreshLayout swipeRefreshLayout;
    GridView gridView;
    ShowcaseView showcaseView;
    /**
     * Search text that is passed to the loader together with taskView. It is replaced on every
     * query text change.
     */
    String summary = "";
    /**
     * The selected filter. Its ordinal must match the position of the same entry in the
     * task_grid_fragment_views array, because both the navigation list and the saved state convert
     * between the two by index.
     */
    private TaskView taskView = TaskView.All;
    private SimpleCursorAdapter adapter;
    /**
     * Created in onCreate, then started in onResume and stopped in onPause, so sync callbacks
     * arrive only while the screen is resumed.
     */
    private SyncWatcher syncWatcher;
    /**
     * Kept so that onDestroyView can collapse the search view. It is null until the options menu
     * has been created.
     */
    private MenuItem searchItem;
    /**
     * A single instance is kept so the same runnable can be posted and later removed from the
     * grid's queue.
     */
    private final Runnable tutorial = new ShowTaskGridTutorial(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first, so loaderFactory is set before any loader can be created.
        SfCTIApplication.fromContext(getActivity()).inject(this);
        // If no user is signed in, the activity is finished. Both user fields then stay null, and
        // the rest of onCreate still runs.
        try {
            dataSource = CurrentUser.current();
            personHelper = new UserContext(dataSource.getAccount().getDbUserId(), dataSource.getAccount(), getActivity().getApplicationContext());
        } catch (UserManager.NotAuthenticatedException e) {
            LOG.debug("onCreate NotAuthenticatedException {}", e);
            getActivity().finish();
        }
        if (savedInstanceState != null) {
            // Restores the filter from its saved ordinal. onCreateView then selects the same list
            // entry.
            taskView = TaskView.values()[savedInstanceState.getInt(TASK_VIEW_KEY)];
        }
        // The fragment listens for sync start, progress and finish events from the watcher.
        syncWatcher = new SyncWatcher(getActivity());
        syncWatcher.setListener(this);
        // Without this, onCreateOptionsMenu is never called and the search item never exists.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_grid, container, false);
        Activity activity = getActivity();
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Pull to refresh starts a sync, or reports that the device is offline. The spinner is
        // then driven by the sync callbacks below.
        swipeRefreshLayout.setOnRefreshListener(new SyncOnRefreshListener(this, activity));
        gridView = view.findViewById(R.id.gridView);
        // The empty view shows in place of the grid whenever the adapter has no rows, including
        // before the first load.
        gridView.setEmptyView(view.findViewById(android.R.id.empty));
        // TaskColumnBinder needs name bound before company.
        String[] from = {"activity_date", "type", "name", "company", "subject"};
        int[] to = {R.id.due_date, R.id.contact_type_badge, R.id.contact_name, R.id.account, R.id.task_subject};
        // The adapter starts with no cursor, and rows appear when onLoadFinished swaps one in. One
        // ViewHolder instance is shared by every row this adapter builds.
        adapter = new TaskGridAdapter(this, activity, R.layout.task_grid_item, null, from, to, 0, new TaskGridFragment$ViewHolder(), activity);
        // Wherever the binder returns false, SimpleCursorAdapter's own text binding fills the
        // view.
        adapter.setViewBinder(new TaskColumnBinder(this));
        gridView.setAdapter(adapter);

        ActionBar actionBar = activity.getActionBar();
        // Clears any custom view left by another screen, then switches to list navigation, which
        // holds the TaskView filter.
        actionBar.setCustomView(null);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(new ArrayAdapter<String>(actionBar.getThemedContext(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.task_grid_fragment_views)), this);
        // Restores the spinner to taskView. If this fires onNavigationItemSelected, the position
        // already equals taskView's ordinal, so no reload follows from it.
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
        // Only the filter is saved. The search text is not saved.
        outState.putInt(TASK_VIEW_KEY, taskView.ordinal());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a tutorial that is still waiting in the grid's queue, so it does not run against a
        // destroyed view.
        gridView.removeCallbacks(tutorial);
        // An expanded search holds the list navigation aside: close it first, or the filter stays up.
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
        // Leaves the action bar in standard mode for the next screen, since list navigation
        // belongs to this one.
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_task_grid, menu);
        // Kept so the expanded search can be collapsed when the view is destroyed.
        searchItem = menu.findItem(R.id.action_task_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.task_grid_fragment_search_query_hint));
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // Picking the entry already shown does nothing. Otherwise the new filter is stored before
        // the reload, because onCreateLoader reads taskView.
        if (taskView.ordinal() != position) {
            taskView = TaskView.values()[position];
            LOG.debug("onNavigationItemSelected {}", taskView);
            reloadTasks();
        }
        // Returns true so the selection is treated as handled.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling. Filtering has
        // already happened as the text changed.
        return false;
    }

    /** Collapsing the search view clears its query, which lands here with "". */
    @Override
    public boolean onQueryTextChange(String text) {
        // Every change to the text, down to a single keystroke, restarts the loader with the new
        // text.
        summary = text;
        reloadTasks();
        return false;
    }

    @Override
    public void onSyncStarted() {
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Progress is not shown beyond the spinner that onSyncStarted turned on.
     */
    @Override
    public void onSyncProgress() {
    }

    @Override
    public void onSyncFinished() {
        // Stops the spinner, whether it was started by pull to refresh or by a sync from
        // elsewhere, and loads the synced data.
        swipeRefreshLayout.setRefreshing(false);
        reloadTasks();
    }

    private void reloadTasks() {
        // restartLoader discards any loader with this id and calls onCreateLoader again, so the
        // new cursor uses the taskView and summary current at this moment.
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return loaderFactory.createTaskGridLoader(taskView, summary);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor closes the previous cursor while it installs the new one.
        adapter.changeCursor(cursor);
        // The tutorial needs at least one row to point at, and it runs only until the flag is set.
        // It is posted so the grid has laid out its children before ShowTaskGridTutorial reads
        // child 0. Each load before the tutorial is closed posts it again, and the showcaseView
        // check keeps it to a single showcase.
        if (cursor.getCount() > 0 && !getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean(TUTORIAL_SHOWN_KEY, false)) {
            gridView.post(tutorial);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the cursor so the grid no longer reads from it.
        adapter.changeCursor(null);
    }

    void reportGoogleAction(String category, String action) {
        // Sends one analytics event, made of a category and an action, through the application.
        SfCTIApplication.trackEventToAnalytics(category, action, getActivity().getApplicationContext());
    }

    /** Remembers that the tutorial was seen, then opens the navigation drawer as the next hint. */
    void onTaskGridTutorialClosed() {
        // apply writes the flag without waiting, so no later load posts the tutorial again.
        getActivity().getPreferences(Context.MODE_PRIVATE).edit().putBoolean(TUTORIAL_SHOWN_KEY, true).apply();
        // The main drawer opens 1500 ms later, and only if the fragment is still attached by then.
        gridView.postDelayed(new OpenNavigationDrawer(this), 1500);
    }

    /**
     * Adds a swipe drawer with call, SMS and mail actions to the column binding of
     * SimpleCursorAdapter. Each row view is a DrawerLayout whose details_container holds the
     * visible content.
     */
    private static class TaskGridAdapter extends SimpleCursorAdapter {
		final TaskGridFragment fragment;
		final TaskGridFragment$ViewHolder holder;
		final Activity activity;

		TaskGridAdapter(TaskGridFragment fragment, 
				Context context, int layout, Cursor cursor, String from[], int to[], 
				int flags, TaskGridFragment$ViewHolder holder, Activity activity)
		{
			super(context, layout, cursor, from, to, flags);
			this.fragment = fragment;
			this.holder = holder;
			this.activity = activity;
		}


		/**
		 * Builds or reuses a row and always records its current position in the listener stored in
		 * the row's tag.
		 */
		public View getView(final int position, View view, ViewGroup parent)
		{
			// A recycled row in this drawer state is not reused; a fresh one is built instead.
			if (view != null && ((DrawerLayout) view).isDrawerOpen(Gravity.START)) {
				view = null;
			}

			// The parent reuses or inflates the row and binds its columns. Afterwards, a null view
			// still means this row was newly built.
			final DrawerLayout drawerLayout = (DrawerLayout) super.getView(position, view, parent);
			final View itemView = drawerLayout.findViewById(R.id.details_container);
			// Listeners are set only on a newly built row. A recycled row keeps the ones set when
			// it was built, and reaches its new position through the tag.
			if (view == null)
			{
				drawerLayout.setPeekEnabled(false);

				drawerLayout.getLeftDragger().setEdgeSize(9000);

				// One listener is made per row and found again through the tag, so the row click
				// and the three swipe actions share its position.
				TaskGridFragment$OnGridClickListener listener = new TaskGridFragment$OnGridClickListener(fragment, fragment, this);
				itemView.setTag(R.id.task_grid_item_click_listener, listener);
				itemView.setOnClickListener(listener);

				// The listener lets the content follow the drawer as it slides, and keeps track of
				// the row dragged last.
				drawerLayout.setDrawerListener(new DrawerLayout$DrawerListener()
				{

					public void onDrawerClosed(View view)
					{
					}

					public void onDrawerOpened(View view)
					{
					}


					public void onDrawerSlide(View view, float slideBy)
					{			
						// Shift the row content along with the drawer; the loop
						// leaves the width of the last child in maxWidth
						float maxWidth = 0;
						for (int i = 0; i < drawerLayout.getChildCount(); i++) {
							maxWidth = Math.min(drawerLayout.getChildAt(i).getMeasuredWidth(),
									drawerLayout.getChildAt(i).getMeasuredWidth());
						}

						// Example: if the last child measures 300 px and slideBy is 0.5, the
						// content shifts by 150 px; at 0 it is back in place.
						itemView.setTranslationX(maxWidth * slideBy);
					}

					public void onDrawerStateChanged(int state)
					{

						// The drawer of this row started being dragged
						if (state == ViewDragHelper.STATE_DRAGGING)
						{
							// Close the row dragged before, if it is another one
							if (holder.itemView != null && holder.itemView != drawerLayout) {
								((DrawerLayout) holder.itemView).closeDrawers();
							}

							// Kept in the holder shared by all rows, so the next drag of any row
							// can close this one.
							holder.itemView = drawerLayout;
						}
					}
				});


				// "CALL" OPTION	
				drawerLayout.findViewById(R.id.swipe_call).setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v)
					{	
						TaskGridFragment.LOG.debug("getView onClick swipe call");
						fragment.reportGoogleAction("taskgrid", "swipe_call");
						Cursor cursor = getCursor();
						// The row's current position comes from the listener in the tag, which
						// getView updates on every bind. The cursor is moved there before any of
						// its columns are read.
						cursor.moveToPosition(((TaskGridFragment$OnGridClickListener)itemView.getTag(R.id.task_grid_item_click_listener)).getPosition());
						Person p = new Person(fragment.personHelper);
						// A task with no person gets a toast and no call.
						final String personID = cursor.getString(cursor.getColumnIndexOrThrow("PersonId"));
						if (personID == null)
						{
							TaskGridFragment.LOG.debug("getView onClick swipe call personID null, toast");
							Toast.makeText(activity, fragment.getString(R.string.task_grid_fragment_toast_no_valid_contact), Toast.LENGTH_SHORT).show();
						} else
						{
							p.load(fragment.dataSource.getDatabase(), personID);
							// The person's numbers decide the path: none gives a toast, one dials
							// directly, and several open a picker.
							final PhoneList phoneList = p.buildPhoneList(activity.getApplicationContext());
							if (phoneList.isEmpty())
							{
								TaskGridFragment.LOG.debug("getView onClick swipe call empty phone list, toast");
								Toast.makeText(activity, fragment.getString(R.string.task_grid_fragment_toast_no_phone), Toast.LENGTH_SHORT).show();
							} else
							if (phoneList.size() == 1)
							{
								TaskGridFragment.LOG.debug("getView onClick swipe call only one phone, call intent");
								// The task and person of the call are stored in
								// CALL_MANAGER_PREFERENCES before dialling, so they are already
								// under those keys when the call starts.
								final SharedPreferences.Editor editor = fragment.getActivity().getSharedPreferences("CALL_MANAGER_PREFERENCES", Context.MODE_PRIVATE).edit();
								editor.putString("CALL_TASK_ID_KEY", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
								editor.putString("CALL_PERSON_ID_KEY", personID);
								editor.apply();
								// The number is element 1 of the first phone entry, URI-encoded
								// after the tel: scheme. ACTION_CALL dials without a confirmation
								// screen.
								Intent intentCall = new Intent("android.intent.action.CALL", Uri.parse((new StringBuilder()).append("tel:").append(Uri.encode(phoneList.get(0).get(1))).toString()));
		                        fragment.startActivity(intentCall);
							} else
							{
								TaskGridFragment.LOG.debug("getView onClick swipe call more than one phone, SMSCallDialogFragment");
								// With several numbers, the picker opens in Call mode and is given
								// the task and person ids too.
								SMSCallDialogFragment.newInstance(phoneList, cursor.getString(cursor.getColumnIndexOrThrow("_id")), personID, SMSCallDialogFragment.SMSorCallMode.Call).show(fragment.getFragmentManager(), null);
							}
						}
					}               
				});

				// SMS OPTION
				drawerLayout.findViewById(R.id.swipe_sms).setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v)
					{	
						TaskGridFragment.LOG.debug("getView onClick swipe sms");
						fragment.reportGoogleAction("taskgrid", "swipe_sms");
						Cursor cursor = getCursor();
						cursor.moveToPosition(((TaskGridFragment$OnGridClickListener)itemView.getTag(R.id.task_grid_item_click_listener)).getPosition());
						Person p = new Person(fragment.personHelper);
						String personID = cursor.getString(cursor.getColumnIndexOrThrow("PersonId"));
						if (personID == null)
						{
							TaskGridFragment.LOG.debug("getView onClick swipe sms personID null, toast");
							Toast.makeText(activity, fragment.getString(R.string.task_grid_fragment_toast_no_valid_contact), Toast.LENGTH_SHORT).show();
						} else
						{
							p.load(fragment.dataSource.getDatabase(), personID);
							final PhoneList phoneList = p.buildPhoneList(activity.getApplicationContext());
							if (phoneList.isEmpty())
							{
								TaskGridFragment.LOG.debug("getView onClick swipe sms empty phone list, toast");
								Toast.makeText(activity, fragment.getString(R.string.task_grid_fragment_toast_no_phone), Toast.LENGTH_SHORT).show();
							} else
							if (phoneList.size() == 1)
							{
								TaskGridFragment.LOG.debug("getView onClick swipe sms only one phone, call intent");
								// A SENDTO intent opens the messaging app addressed to the single
								// number.
								Intent sms = new Intent("android.intent.action.SENDTO");
								sms.addCategory("android.intent.category.DEFAULT");
								sms.setType("vnd.android-dir/mms-sms");
								sms.setData(Uri.parse("sms:" + phoneList.get(0).get(1)));
								// The SMS_TEMPLATE setting becomes the message body.
								sms.putExtra("sms_body", fragment.getActivity().getSharedPreferences("SETTINGS_PREFERENCES", Context.MODE_PRIVATE).getString("SMS_TEMPLATE", ""));
								fragment.startActivity(sms);
							} else
							{
								TaskGridFragment.LOG.debug("getView onClick swipe sms more than one phone, SMSCallDialogFragment");
								// Unlike the call picker, the SMS picker gets no task or person
								// id.
								SMSCallDialogFragment.newInstance(phoneList, null, null, SMSCallDialogFragment.SMSorCallMode.Sms).show(fragment.getFragmentManager(), null);
							}
						}
					}         
				});

				// MAIL OPTION
			    drawerLayout.findViewById(R.id.swipe_mail).setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v)
					{	
						TaskGridFragment.LOG.debug("getView onClick swipe mail");
						fragment.reportGoogleAction("taskgrid", "swipe_email");
						Cursor cursor = getCursor();
						cursor.moveToPosition(((TaskGridFragment$OnGridClickListener)itemView.getTag(R.id.task_grid_item_click_listener)).getPosition());
						String email;
						// Mail needs only the row's email column and no person lookup. A null
						// address gets a toast.
						if ((email = cursor.getString(cursor.getColumnIndexOrThrow("email"))) == null)
						{
							TaskGridFragment.LOG.debug("getView onClick swipe mail email null, toast");
							Toast.makeText(activity, fragment.getString(R.string.task_grid_fragment_toast_no_email_address), Toast.LENGTH_SHORT).show();
						} else
						{
							// Builds a mailto: intent with the EMAIL_TEMPLATE setting as its text.
							Intent mail = new Intent("android.intent.action.SENDTO");
							mail.setData(Uri.parse((new StringBuilder()).append("mailto:").append(email).toString()));
							mail.putExtra("android.intent.extra.TEXT", fragment.getActivity().getSharedPreferences("SETTINGS_PREFERENCES", Context.MODE_PRIVATE).getString("EMAIL_TEMPLATE", ""));
							TaskGridFragment.LOG.debug("getView onClick swipe email mailto: {}", email);
							// A chooser lets the user pick the mail app each time.
							fragment.startActivity(Intent.createChooser(mail, fragment.getString(R.string.task_grid_fragment_create_chooser_send_email)));
						}
					}         
				});	

			}

			((TaskGridFragment$OnGridClickListener) itemView.getTag(R.id.task_grid_item_click_listener)).setPosition(position);		
			return drawerLayout;
		}
    }

    /**
     * Formats the date, type, name and company columns itself. It returns false for every other
     * column, and for a name that is present, so the adapter writes those as plain text.
     */
    private static class TaskColumnBinder
		implements SimpleCursorAdapter.ViewBinder
    {
		final TaskGridFragment fragment;
		/**
		 * Carries state from the name column to the company column of the same row. It is set when
		 * the name is null and cleared when the company is bound.
		 */
		public boolean noContactName;

		TaskColumnBinder(TaskGridFragment fragment)
		{
			super();
			this.fragment = fragment;
			noContactName = false;
		}

		public boolean setViewValue(View view, Cursor cursor, int columnIndex)
		{
		    if (columnIndex == cursor.getColumnIndexOrThrow("activity_date"))
		    {
		        TextView textView = (TextView)view;
		        long dateMillis = cursor.getLong(columnIndex);
		        // The day that contains the due date is formatted relative to today, with the
		        // default-date string passed along as well.
		        textView.setText(DateTimes.formatRelativeDay(DateTimes.toStartOfDay(dateMillis), fragment.getString(R.string.task_grid_fragment_default_date)));

		        // Dates from today on, and 0 (no date), are shown white. Earlier dates, which the Due
		        // view lists, use the task_due_date colour.
		        if (!new DateTime(dateMillis).isBefore(LocalDate.now().toDateTimeAtStartOfDay(DateTimeZone.UTC)) || dateMillis == 0)
		        {
		        	// The cutoff is midnight UTC of the current local date. Example: yesterday's
		        	// date falls before it and gets task_due_date, while today's does not.
		        	textView.setTextColor(fragment.getResources().getColor(R.color.white));
		        }
		        else
		        {
		        	textView.setTextColor(fragment.getResources().getColor(R.color.task_due_date));
		        }
		        return true;
		    }
		    if (columnIndex == cursor.getColumnIndexOrThrow("type"))
		    {
		    	TextView textView = (TextView)view;
		    	// A type of 0 means a contact, and any other value means a lead. Contacts get no
		    	// badge. A lead with is_own set shows "My Lead" on my_lead_rounded; otherwise it
		    	// shows "Lead" on lead_rounded.
		    	Person.PersonType personType = (cursor.getInt(columnIndex) == 0) ? Person.PersonType.CONTACT : Person.PersonType.LEAD;
		    	if (personType == Person.PersonType.CONTACT)
		    	{
		    		textView.setVisibility(View.GONE);
		    	} else {
		    		boolean isMyLead = cursor.getInt(cursor.getColumnIndexOrThrow("is_own")) != 0;
		    		textView.setVisibility(View.VISIBLE);
		    		textView.setText((isMyLead ? "My " : "") + "Lead");
		    		textView.setBackgroundResource(isMyLead ? R.drawable.my_lead_rounded : R.drawable.lead_rounded);
		    	}
		    	return true;
		    }
        	if (columnIndex == cursor.getColumnIndexOrThrow("name"))
        	{
		    	TextView textView = (TextView)view;
		    	// A null name gets the italic no-contact placeholder and sets the flag for the
		    	// company column.
		    	if (cursor.isNull(columnIndex))
		    	{
		    		String fmtedStr = "<i>".concat(fragment.getString(R.string.task_grid_fragment_text_view_no_contact_name)).concat("</i>");
		    		textView.setText(Html.fromHtml(fmtedStr));
		    		noContactName = true;
		    		return true;	    		
		    	}
		    	// A present name clears the flag and falls through to the final return false, so
		    	// the adapter writes the name itself.
		    	noContactName = false;
        	}

        	if (columnIndex == cursor.getColumnIndexOrThrow("company"))
        	{
        	    TextView textView = (TextView)view;
		    	// A null company after a missing name gets the italic no-company placeholder, and
		    	// the flag is reset for the next row.
		    	if (cursor.isNull(columnIndex))
		    	{
			    	if (noContactName)
			    	{
			    		String fmtedStr = "<i>".concat(fragment.getString(R.string.task_grid_fragment_text_view_no_company_name)).concat("</i>");
			    		textView.setText(Html.fromHtml(fmtedStr));
			    		noContactName = false;
			    		return true;	   		    		
			    	}
			    	// After a present name, a null company falls back to the AccountName column.
			    	// If that is null too, false is returned and the default binding fills the
			    	// view.
			    	int accountNameIndex = cursor.getColumnIndexOrThrow("AccountName");
			    	if (!cursor.isNull(accountNameIndex))
			    	{
				    	textView.setText(cursor.getString(accountNameIndex));
				    	return true;
			    	}
		    	}
        	}    	
			// Returning false lets SimpleCursorAdapter bind the column's text itself.
			return false;
		}
    }

    /**
     * Handles pull to refresh: it starts a sync only when the device is online.
     */
    private static class SyncOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		final TaskGridFragment fragment;
		final Activity activity;

		SyncOnRefreshListener(TaskGridFragment fragment, Activity activity)
		{
			super();
			this.fragment = fragment;
			this.activity = activity;
		}

		public void onRefresh()
		{
			fragment.reportGoogleAction("taskgrid", "sync");		
			// Sends the analytics event first, so every pull is counted, whether online or not.
			if (UberSyncer.isOnline(activity.getApplicationContext())) {
				TaskGridFragment.LOG.debug("getView swipeRefreshLayout onRefresh online");
				// The spinner stays on until onSyncFinished turns it off.
				UberSyncService.startSync(activity);
			} else {
				TaskGridFragment.LOG.debug("getView swipeRefreshLayout onRefresh offline");
				// No sync will start to end the spinner, so it is stopped here, before the toast.
				fragment.swipeRefreshLayout.setRefreshing(false);
				Toast.makeText(fragment.getActivity().getApplicationContext(), fragment.getString(R.string.task_grid_fragment_no_connection), Toast.LENGTH_LONG).show();			
			}
		}
    }

    /**
     * Points the tutorial at the swipe controls of the first visible row, and opens that row's
     * drawer so the controls are on screen.
     */
    private static class ShowTaskGridTutorial
        implements Runnable
    {

        ShowTaskGridTutorial(TaskGridFragment fragment)
        {
            super();
            this.fragment = fragment;
        }

        public void run()
        {
            // If the grid has no children yet, the tutorial is dropped with a log line. A later
            // load posts it again.
            if (fragment.gridView.getChildCount() > 0)
            {
                final DrawerLayout drawerLayout = (DrawerLayout)fragment.gridView.getChildAt(0);
                if(drawerLayout != null)
                {
                    RelativeLayout swipe_controls = drawerLayout.findViewById(R.id.swipe_controls);

                    // The log calls this step opening the drawer. It is done only when
                    // isDrawerOpen(Gravity.START) is false, so the swipe controls are on screen under the highlight.
                    if(!drawerLayout.isDrawerOpen(Gravity.START))
                    {
                    	TaskGridFragment.LOG.debug("showTaskGridTutorial opening drawer");
                        drawerLayout.openDrawer(Gravity.START);
                    }
                    // Only the first run builds a ShowcaseView. The field is not cleared after
                    // hiding, so later runs build none.
                    if(fragment.showcaseView == null)
                    {
                    	TaskGridFragment.LOG.debug("showTaskGridTutorial creating drawerlayout showcaseview");
                        fragment.showcaseView = (new ShowcaseView.Builder(fragment.getActivity())).setTarget(new ViewTarget(swipe_controls)).setContentTitle(fragment.getString(R.string.tutorial_task_grid_title)).setContentText(fragment.getString(R.string.tutorial_task_grid_message)).setStyle(R.style.ZenriroShowcaseTheme).setOnClickListener(new android.view.View.OnClickListener() {

							public void onClick(View view)
							{
								TaskGridFragment.LOG.debug("showTaskGridTutorial drawerLayoutSCV onClick");
                                // Hides the showcase and closes the first row, then records the
                                // flag and schedules the drawer hint.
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

    /**
     * Opens the main navigation drawer of the hosting activity. The cast requires that activity to
     * be a MainActivity.
     */
    private static class OpenNavigationDrawer
        implements Runnable
    {

        OpenNavigationDrawer(TaskGridFragment fragment)
        {
            super();
            this.fragment = fragment;
        }

        public void run()
        {
        	TaskGridFragment.LOG.debug("showNavigationDrawerTutorial open drawer after 1.5 secs");
            // The delay can outlast the fragment's attachment, so a detached fragment skips
            // opening the drawer.
            if(fragment.getActivity() != null)
            {
                ((MainActivity)fragment.getActivity()).getDrawerLayout().openDrawer(Gravity.START);
            }
        }

        final TaskGridFragment fragment;
    }
}
