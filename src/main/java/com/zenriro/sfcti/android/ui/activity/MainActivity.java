/*
 * Hosts the app's main screen: a navigation drawer with four menu rows and a content frame whose
 * fragment is swapped by menu taps, launch intents and back-stack pushes. onCreate binds views,
 * reads the signed-in user, sets up the drawer toggle and picks the first fragment from the intent
 * extras or saved state. selectedPosition is shared by the menu handlers, the highlight routines
 * and the saved instance state, and a back-stack listener shows the drawer icon only while the
 * back stack is empty. onResume pushes device registration when the user has no phone id, then
 * starts the background services.
 */
package com.zenriro.sfcti.android.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.call.CallReporter;
import com.zenriro.sfcti.android.service.RestService;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.sf.UserManager.NotAuthenticatedException;
import com.zenriro.sfcti.android.ui.dialogs.LollipopNotificationNoteDialogFragment;
import com.zenriro.sfcti.android.ui.fragment.ContactListFragment;
import com.zenriro.sfcti.android.ui.fragment.DeviceRegisterFragment;
import com.zenriro.sfcti.android.ui.fragment.HistoryFragment;
import com.zenriro.sfcti.android.ui.fragment.SettingsFragment;
import com.zenriro.sfcti.android.ui.fragment.TaskCreationFragment;
import com.zenriro.sfcti.android.ui.fragment.TaskDetailFragment;
import com.zenriro.sfcti.android.ui.fragment.TaskGridFragment;
import com.zenriro.sfcti.android.ui.notification.SignedOutNotification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends FragmentActivity {
	private static final Logger logger = LoggerFactory.getLogger(MainActivity.class.getSimpleName());
	/**
	 * Assigned in onCreate and then read by the back-stack listener, onPostCreate,
	 * onConfigurationChanged and onOptionsItemSelected, so none of them may run before onCreate
	 * has created it.
	 */
	ActionBarDrawerToggle drawerToggle;

	/**
	 * This field and the view fields below are filled by the view injector in onCreate and nulled
	 * by its reset.
	 */
	protected DrawerLayout drawerLayout;
	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	protected RelativeLayout drawerContainer;

	protected TextView headerName;

	protected TextView headerEmail;

	protected LinearLayout contactsMenuItem;

	protected LinearLayout tasksMenuItem;

	protected LinearLayout historyMenuItem;

	protected LinearLayout settingsMenuItem;

	/**
	 * Read by index 0 to 3 in initNavigationDrawerItems, so the string array resource must hold at
	 * least four entries.
	 */
	private String[] menuItemTitles;

	/**
	 * Selected drawer row: 0 tasks, 1 history, 2 contacts, 3 settings; it is unboxed in every
	 * comparison, so it must be set before any highlight or click method runs.
	 */
	private Integer selectedPosition;

	private final String	bundlePositionKey	= "bundlePosition";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.debug("onCreate savedInstanceState: {}", savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must come before the header text is set below, because until injection the view fields
		// are null.
		ButterKnife.inject(this);
		SignedOutNotification.cancel(this);

		CurrentUser currentUser = null;
		// A NotAuthenticatedException only schedules finish; the rest of onCreate still runs with
		// currentUser null, which the intent branches below check for.
		try {
			currentUser = UserManager.getInstance().getCurrentUser();
			headerName.setText(currentUser.getAccount().getDisplayName());
			headerEmail.setText(currentUser.getAccount().getEmail());
		} catch (NotAuthenticatedException e) {
			logger.debug("onCreate NotAuthenticatedException {}", e);
			finish();
		}

		// it is the navigation drawer open and close listener
		drawerToggle = new NavigationDrawerToggle(this, this, drawerLayout, R.drawable.ic_navigation_drawer, R.string.main_activity_open_drawer, R.string.main_activity_close_drawer);
		// Set the drawer toggle as the DrawerListener
		drawerLayout.setDrawerListener(drawerToggle);

		// toggle the nav button
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.pd_logo);
		actionBar.setHomeButtonEnabled(true);

		// Registered once here and removed in onDestroy; the listener toggles the drawer icon
		// whenever the back stack size changes.
		getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

		// Close the drawer on first time activity is opened
		drawerLayout.closeDrawers();

		// Handle intent
		Intent intent = getIntent();
		// Priority is open_task_id, then phoneNumber, then the default task grid; with a saved
		// state and neither extra, the fragment manager restores the previous fragment instead.
		final String openTaskId = intent.getStringExtra("open_task_id");
		final String phoneNumber = intent.getStringExtra("phoneNumber");
		if(openTaskId != null) {
			SfCTIApplication.trackEventToAnalytics("rem_notif", "tap", getApplicationContext());
			intent.removeExtra("open_task_id");
			// Without a signed-in user the activity is already finishing and opens nothing.
			if(currentUser != null) {
				switchToFragment(TaskDetailFragment.newInstance(currentUser.getAccount().getDbUserId(), openTaskId), false);
				// Turning the indicator off makes the home button act as back in
				// onOptionsItemSelected rather than open the drawer.
				drawerToggle.setDrawerIndicatorEnabled(false);
			}
		} else if(phoneNumber != null) {
			intent.removeExtra("phoneNumber");
			// Each call field defaults to -1 when the extra is missing, and these values are
			// passed unchanged to the fragment factories.
			long date = intent.getLongExtra("date", -1);
			long duration = intent.getLongExtra("duration", -1);
			long callType = intent.getLongExtra("call_type", -1);
			String taskId = intent.getStringExtra("task_id");
			String personId = intent.getStringExtra("person_id");
			intent.removeExtra("date");
			intent.removeExtra("duration");
			intent.removeExtra("call_type");
			if(currentUser != null) {
				long userId = currentUser.getAccount().getDbUserId();
				// No task id means the call starts a new task; otherwise the call is logged
				// against the existing task.
				if(taskId == null) {
					logger.debug("onCreate open new task with call data");
					switchToFragment(TaskCreationFragment.newInstance(userId, personId, date, duration, callType), false);
				} else {
					logger.debug("onCreate open task details with call data");
					switchToFragment(TaskDetailFragment.newLogCallInstance(userId, taskId, date, duration, callType), false);
				}
				drawerToggle.setDrawerIndicatorEnabled(false);
			} else {
				logger.debug("onCreate user null, finishing activity");
				finish();
			}
		} else if(savedInstanceState == null) {
			switchToFragment(new TaskGridFragment(), false);
		}

		menuItemTitles = this.getResources().getStringArray(R.array.main_activity_menu_items);
		// Row 0, tasks, is the default, which matches the TaskGridFragment shown when there is no
		// saved state; a saved position overrides it below.
		selectedPosition = 0;

		if(savedInstanceState != null) {
			// getInt returns 0 if the key is missing, so a bundle without the key also selects
			// tasks.
			selectedPosition = savedInstanceState.getInt(bundlePositionKey);
		}

		initNavigationDrawerItems();
		showLollipopNotificationAccessDialog();
	}

	/**
	 * Sets each row's icon, text colour and title from selectedPosition: the selected row gets the
	 * selected icon and zenriro_blue text, every other row the plain icon and white text. For
	 * example, with position 2 only the contacts row is blue.
	 */
	private void initNavigationDrawerItems() {
		logger.debug("initNavigationDrawerItem position={}", selectedPosition);

		ImageView tasksIcon = tasksMenuItem.findViewById(R.id.imageView1);
		TextView tasks = tasksMenuItem.findViewById(R.id.menuItemName);
		tasksIcon.setImageResource(selectedPosition == 0 ? R.drawable.tasks_selected : R.drawable.tasks);
		tasks.setTextColor(this.getResources().getColor(selectedPosition == 0 ? R.color.zenriro_blue : R.color.white));
		tasks.setText(menuItemTitles[0]);

		ImageView call_history_icon = historyMenuItem.findViewById(R.id.imageView1);
		TextView call_history = historyMenuItem.findViewById(R.id.menuItemName);
		call_history_icon.setImageResource(selectedPosition == 1 ? R.drawable.history_selected : R.drawable.history);
		call_history.setTextColor(this.getResources().getColor(selectedPosition == 1 ? R.color.zenriro_blue : R.color.white));
		call_history.setText(menuItemTitles[1]);

		ImageView contactsIcon = contactsMenuItem.findViewById(R.id.imageView1);
		TextView contacts = contactsMenuItem.findViewById(R.id.menuItemName);
		contactsIcon.setImageResource(selectedPosition == 2 ? R.drawable.contacts_selected : R.drawable.contacts);
		contacts.setTextColor(this.getResources().getColor(selectedPosition == 2 ? R.color.zenriro_blue : R.color.white));
		contacts.setText(menuItemTitles[2]);

		ImageView settingsIcon = settingsMenuItem.findViewById(R.id.imageView1);
		TextView settings = settingsMenuItem.findViewById(R.id.menuItemName);
		settingsIcon.setImageResource(selectedPosition == 3 ? R.drawable.settings_selected : R.drawable.settings);
		settings.setTextColor(this.getResources().getColor(selectedPosition == 3 ? R.color.zenriro_blue : R.color.white));
		settings.setText(menuItemTitles[3]);
	}

	/**
	 * Same highlight logic as initNavigationDrawerItems but without resetting titles, and it also
	 * closes the drawer after a menu choice.
	 */
	private void selectNavigationDrawerItem() {
		logger.debug("selectNavigationDrawerItem position={}", selectedPosition);

		ImageView tasksIcon = tasksMenuItem.findViewById(R.id.imageView1);
		TextView tasks = tasksMenuItem.findViewById(R.id.menuItemName);
		tasksIcon.setImageResource(selectedPosition == 0 ? R.drawable.tasks_selected : R.drawable.tasks);
		tasks.setTextColor(this.getResources().getColor(selectedPosition == 0 ? R.color.zenriro_blue : R.color.white));

		ImageView call_history_icon = historyMenuItem.findViewById(R.id.imageView1);
		TextView call_history = historyMenuItem.findViewById(R.id.menuItemName);
		call_history_icon.setImageResource(selectedPosition == 1 ? R.drawable.history_selected : R.drawable.history);
		call_history.setTextColor(this.getResources().getColor(selectedPosition == 1 ? R.color.zenriro_blue : R.color.white));

		ImageView contactsIcon = contactsMenuItem.findViewById(R.id.imageView1);
		TextView contacts = contactsMenuItem.findViewById(R.id.menuItemName);
		contactsIcon.setImageResource(selectedPosition == 2 ? R.drawable.contacts_selected : R.drawable.contacts);
		contacts.setTextColor(this.getResources().getColor(selectedPosition == 2 ? R.color.zenriro_blue : R.color.white));

		ImageView settingsIcon = settingsMenuItem.findViewById(R.id.imageView1);
		TextView settings = settingsMenuItem.findViewById(R.id.menuItemName);
		settingsIcon.setImageResource(selectedPosition == 3 ? R.drawable.settings_selected : R.drawable.settings);
		settings.setTextColor(this.getResources().getColor(selectedPosition == 3 ? R.color.zenriro_blue : R.color.white));

		drawerLayout.closeDrawers();
	}

	private void showLollipopNotificationAccessDialog() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			logger.debug("showLollipopNotificationAccessDialog");
			SharedPreferences sharedPreferences = getSharedPreferences("SETTINGS_PREFERENCES", MODE_PRIVATE);
			// The preference defaults to true, so the dialog appears on every launch on Lollipop
			// and later until the preference is stored as false.
			if(sharedPreferences.getBoolean("DONT_SHOW_LOLLIPOP_NOTIFICATION_DIALOG", true)) {
				logger.debug("showLollipopNotificationAccessDialog showing dialog");
				(new LollipopNotificationNoteDialogFragment()).show(getFragmentManager(), null);
			} else{
				logger.debug("showLollipopNotificationAccessDialog not showing dialog");
			}
		}
	}

	/**
	 * Tapping the row that is already selected only closes the drawer; any other row replaces the
	 * content, clears the back stack, updates selectedPosition and re-highlights. The other three
	 * menu handlers follow the same pattern with their own positions.
	 */
	protected void taskMenuItemClick() {
		logger.debug("taskMenuItemClick position={}", selectedPosition);
		if(selectedPosition == 0) {
			drawerLayout.closeDrawers();
		} else {
			switchToFragment(new TaskGridFragment(), false);
			selectedPosition = 0;
			selectNavigationDrawerItem();
		}
	}
	protected void historyMenuItemClick() {
		logger.debug("historyMenuItemClick position={}", selectedPosition);
		if(selectedPosition == 1) {
			drawerLayout.closeDrawers();
		} else {
			switchToFragment(new HistoryFragment(), false);
			selectedPosition = 1;
			selectNavigationDrawerItem();
		}
	}
	protected void contactMenuItemClick() {
		logger.debug("contactMenuItemClick position={}", selectedPosition);
		if(selectedPosition == 2) {
			drawerLayout.closeDrawers();
		} else {
			switchToFragment(new ContactListFragment(), false);
			selectedPosition = 2;
			selectNavigationDrawerItem();
		}
	}
	protected void settingsMenuItemClick() {
		logger.debug("settingsMenuItemClick position={}", selectedPosition);
		if(selectedPosition == 3) {
			drawerLayout.closeDrawers();
		} else {
			switchToFragment(new SettingsFragment(), false);
			selectedPosition = 3;
			selectNavigationDrawerItem();
		}
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate so the highlighted row survives recreation, such as after a
		// rotation.
		outState.putInt(bundlePositionKey, selectedPosition);
	}

	@Override
	public void onBackPressed() {
		logger.debug("onBackPressed");
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if(! (fragment instanceof MainActivity$OnBackPressedListener) || ! ((MainActivity$OnBackPressedListener) fragment).handleBackPressed()) {
			if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(Gravity.START);
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// While the indicator is enabled the toggle handles the home tap by opening or closing the
		// drawer; when it is disabled because the back stack is non-empty or a detail view was
		// opened from an intent, home hides the keyboard, closes the drawer and acts as back.
		if(drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) {
			result = true;
		} else {
			switch(item.getItemId()) {
				case android.R.id.home:
					logger.debug("onOptionsItemSelected android.R.id.home");
					hideSoftKeyboard();
					drawerLayout.closeDrawer(GravityCompat.START);
					onBackPressed();
					result = true;
					break;
				default:
					result = super.onOptionsItemSelected(item);
					break;
			}
		}
		return result;
	}

	/**
	 * Hides the keyboard using the content view's window token and clears focus so no field keeps
	 * input.
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
		findViewById(android.R.id.content).clearFocus();
	}

	/**
	 * Built during field initialisation, before onCreate, so it only stores the activity; it reads
	 * drawerToggle when a back-stack change arrives.
	 */
	private FragmentManager.OnBackStackChangedListener backStackListener = new DrawerIndicatorBackStackListener(this);

	@Override
	protected void onDestroy() {
		logger.debug("onDestroy");
		super.onDestroy();
		getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
	}

	/**
	 * A pushed fragment gets slide animations for both entry and pop and keeps the previous
	 * content on the back stack; a non-pushed fragment first clears the whole stack, so it becomes
	 * the new root.
	 */
	public void switchToFragment(Fragment fragment, boolean addToBackstack) {
		logger.debug("switchToFragment {} {}", fragment, addToBackstack);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if(addToBackstack) {
			transaction.setCustomAnimations(R.anim.fragment_slide_enter, R.anim.fragment_slide_exit, R.anim.fragment_slide_pop_enter, R.anim.fragment_slide_pop_exit);
			transaction.addToBackStack(fragment.getTag());
		} else {
			clearBackStack(fragmentManager);
		}
		// Tagged with its class name, as onResume looks up DeviceRegisterFragment.
		transaction.replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName());
		transaction.commit();
	}

	private void clearBackStack(FragmentManager fragmentManager) {
		// popBackStack only queues a pop and does not change the count immediately, so the loop
		// queues one pop per entry: with three entries, three pops are queued ahead of the replace
		// committed in switchToFragment.
		for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
			fragmentManager.popBackStack();
		}
	}

	/**
	 * Pushing adds a back-stack entry, which makes the back-stack listener hide the drawer
	 * indicator.
	 */
	public void addFragmentToBackStack(Fragment fragment) {
		switchToFragment(fragment, true);
	}

	@Override
	public void onResume() {
		logger.debug("onResume");
		super.onResume();
		try {
			String phoneId = UserManager.getInstance().getCurrentUser().getPhoneId();
			// The tag lookup keeps repeated onResume calls from stacking more than one
			// registration fragment while the phone id is still null.
			if(phoneId == null && getSupportFragmentManager().findFragmentByTag("DeviceRegisterFragment") == null) {
				addFragmentToBackStack(new DeviceRegisterFragment());
			}
			// Runs on every resume once a user is signed in, whether or not registration is still
			// pending.
			startBackgroundServices();
		} catch (NotAuthenticatedException e) {
			logger.debug("onResume NotAuthenticatedException {}", e);
			finish();
		}
	}

	private void startBackgroundServices() {
		RestService.getInstance(this).registerDevice(false, false);
		CallReporter.getInstance(this).scheduleSync();
	}

	/**
	 * Shows the drawer indicator only when the back stack is empty: pushing one fragment gives a
	 * count of 1 and hides it, and popping back to 0 shows it again.
	 */
	private static class DrawerIndicatorBackStackListener implements FragmentManager.OnBackStackChangedListener {
		final MainActivity activity;

		DrawerIndicatorBackStackListener(MainActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onBackStackChanged() {
			int stackEntries = this.activity.getSupportFragmentManager().getBackStackEntryCount();
			this.activity.drawerToggle.setDrawerIndicatorEnabled(stackEntries == 0);
		}
	}

	/**
	 * Keeps a typed reference to the activity, passed in alongside the host, so the drawer
	 * callbacks can reach its menu and window.
	 */
	private static class NavigationDrawerToggle extends ActionBarDrawerToggle {
		final MainActivity activity;

		NavigationDrawerToggle(MainActivity activity, Activity hostActivity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
			super(hostActivity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
			this.activity = activity;
		}

		@Override
		public void onDrawerClosed(View view) {
			super.onDrawerClosed(view);
			// Rebuilds the options menu so it matches the closed drawer.
			this.activity.supportInvalidateOptionsMenu();
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			// Opening the drawer hides any keyboard left up by the content, then rebuilds the menu
			// and records a navigation analytics event.
			InputMethodManager imm = (InputMethodManager)this.activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.activity.findViewById(android.R.id.content).getWindowToken(), 0);
			this.activity.supportInvalidateOptionsMenu();
			SfCTIApplication.trackEventToAnalytics("main", "nav", this.activity.getApplicationContext());
		}
	}
}
