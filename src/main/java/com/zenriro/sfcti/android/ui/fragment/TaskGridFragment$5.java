package com.zenriro.sfcti.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.data.model.v1.Person;
import com.zenriro.sfcti.android.data.model.v1.PhoneList;
import com.zenriro.sfcti.android.ui.compat.DrawerLayout;
import com.zenriro.sfcti.android.ui.compat.DrawerLayout$DrawerListener;
import com.zenriro.sfcti.android.ui.dialogs.SMSCallDialogFragment;

/**
 * Cursor adapter for the task grid. Each row is a DrawerLayout whose drawer holds the call, SMS
 * and mail actions, and whose body opens the task detail.
 */
class TaskGridFragment$5 extends SimpleCursorAdapter {
	final TaskGridFragment fragment;
	final TaskGridFragment$ViewHolder holder;
	final Activity activity;

	/**
	 * The holder passed in is shared by every row this adapter builds, so one row at a time can be
	 * tracked as the last one dragged.
	 */
	TaskGridFragment$5(TaskGridFragment fragment1, 
			Context context1, int layout, Cursor cursor, String from[], int to[], 
			int flags, TaskGridFragment$ViewHolder viewholder, Activity activity)
	{
		super(context1, layout, cursor, from, to, flags);
		fragment = fragment1;
		holder = viewholder;
		this.activity = activity;
	}

	
	public View getView(final int position, View view, ViewGroup viewgroup)
	{
		// A recycled row in this drawer state is not reused; a fresh one is built instead.
		if (view != null && ((DrawerLayout) view).isDrawerOpen(Gravity.START)) {
			view = null;
		}

		final DrawerLayout drawerLayout = (DrawerLayout) super.getView(position, view, viewgroup);
		final View itemView = drawerLayout.findViewById(R.id.details_container);
		// Listeners are attached only when a row is newly built. A recycled row keeps its
		// listeners and only has its stored position updated at the end.
		if (view == null)
		{
			drawerLayout.setPeekEnabled(false);
			
			drawerLayout.getLeftDragger().setEdgeSize(9000);

			TaskGridFragment$OnGridClickListener listener = new TaskGridFragment$OnGridClickListener(fragment, fragment, this);
			// The click listener is also stored as a tag so the swipe actions can read this row's
			// current position from it. The tag and the click listener must stay the same object.
			itemView.setTag(R.id.task_grid_item_click_listener, listener);
			itemView.setOnClickListener(listener);
						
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

					// For example, a last child 300 px wide with slideBy 0.5 moves the content 150
					// px.
					itemView.setTranslationX(maxWidth * slideBy);
				}

				public void onDrawerStateChanged(int state)
				{

					// 1: the drawer of this row started being dragged
					if (state == 1)
					{
						// Close the row dragged before, if it is another one
						if (holder.itemView != null && holder.itemView != drawerLayout) {
							((DrawerLayout) holder.itemView).closeDrawers();
						}
						
						// Only one row is remembered, and this one is closed when a different row
						// starts dragging.
						holder.itemView = drawerLayout;
					}
				}
			});
					
				
			// "CALL" OPTION	
			drawerLayout.findViewById(R.id.swipe_call).setOnClickListener(new android.view.View.OnClickListener() {
				
				public void onClick(View arg0)
				{	
					TaskGridFragment.LOG.debug("getView onClick swipe call");
					fragment.reportGoogleAction("taskgrid", "swipe_call");
					Cursor cursor = getCursor();
					// The cursor is shared by all rows, so it is moved to this row's position at
					// click time, not at bind time.
					cursor.moveToPosition(((TaskGridFragment$OnGridClickListener)itemView.getTag(R.id.task_grid_item_click_listener)).getPosition());
					Person p = new Person(fragment.personHelper);
					// A null PersonId means no contact is linked to the task, and no person is
					// loaded.
					final String personID = cursor.getString(cursor.getColumnIndexOrThrow("PersonId"));
					if (personID == null)
					{
						TaskGridFragment.LOG.debug("getView onClick swipe call personID null, toast");
						Toast.makeText(activity, fragment.getString(R.string.task_grid_fragment_toast_no_valid_contact), 0).show();
					} else
					{
						p.load(fragment.dataSource.getDatabase(), personID);
						final PhoneList phoneList = p.buildPhoneList(activity.getApplicationContext());
						if (phoneList.isEmpty())
						{
							TaskGridFragment.LOG.debug("getView onClick swipe call empty phone list, toast");
							Toast.makeText(activity, fragment.getString(R.string.task_grid_fragment_toast_no_phone), 0).show();
						} else
						if (phoneList.size() == 1)
						{
							TaskGridFragment.LOG.debug("getView onClick swipe call only one phone, call intent");
							// The task and person IDs are stored under these keys before the call
							// is placed. apply() writes them asynchronously.
							final SharedPreferences.Editor editor = fragment.getActivity().getSharedPreferences("CALL_MANAGER_PREFERENCES", 0).edit();
							editor.putString("CALL_TASK_ID_KEY", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
							editor.putString("CALL_PERSON_ID_KEY", personID);
							editor.apply();
							// The number is URI-encoded so characters such as '#' or '+' survive
							// in the tel: URI. Element 1 of the phone entry is used as the number.
							Intent intentCall = new Intent("android.intent.action.CALL", Uri.parse((new StringBuilder()).append("tel:").append(Uri.encode(phoneList.get(0).get(1))).toString()));
	                        fragment.startActivity(intentCall);
						} else
						{
							TaskGridFragment.LOG.debug("getView onClick swipe call more than one phone, SMSCallDialogFragment");
							// With several numbers, the user picks one in the dialog, which also
							// receives the task and person IDs.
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
						Toast.makeText(activity, fragment.getString(R.string.task_grid_fragment_toast_no_valid_contact), 0).show();
					} else
					{
						p.load(fragment.dataSource.getDatabase(), personID);
						final PhoneList phoneList = p.buildPhoneList(activity.getApplicationContext());
						if (phoneList.isEmpty())
						{
							TaskGridFragment.LOG.debug("getView onClick swipe sms empty phone list, toast");
							Toast.makeText(activity, fragment.getString(R.string.task_grid_fragment_toast_no_phone), 0).show();
						} else
						if (phoneList.size() == 1)
						{
							TaskGridFragment.LOG.debug("getView onClick swipe sms only one phone, call intent");
							Intent sms = new Intent("android.intent.action.SENDTO");
							sms.addCategory("android.intent.category.DEFAULT");
							sms.setType("vnd.android-dir/mms-sms");
							sms.setData(Uri.parse("sms:" + phoneList.get(0).get(1)));
							// The SMS_TEMPLATE text is put in as the message body, and it is empty
							// when no template is saved.
							sms.putExtra("sms_body", fragment.getActivity().getSharedPreferences("SETTINGS_PREFERENCES", 0).getString("SMS_TEMPLATE", ""));
							fragment.startActivity(sms);
						} else
						{
							TaskGridFragment.LOG.debug("getView onClick swipe sms more than one phone, SMSCallDialogFragment");
							// Unlike the call dialog, the SMS dialog gets no task or person ID.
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
					// The address comes from the task row itself, so no person lookup is needed.
					if ((email = cursor.getString(cursor.getColumnIndexOrThrow("email"))) == null)
					{
						TaskGridFragment.LOG.debug("getView onClick swipe mail email null, toast");
						Toast.makeText(activity, fragment.getString(R.string.task_grid_fragment_toast_no_email_address), 0).show();
					} else
					{
						Intent mail = new Intent("android.intent.action.SENDTO");
						mail.setData(Uri.parse((new StringBuilder()).append("mailto:").append(email).toString()));
						mail.putExtra("android.intent.extra.TEXT", fragment.getActivity().getSharedPreferences("SETTINGS_PREFERENCES", 0).getString("EMAIL_TEMPLATE", ""));
						TaskGridFragment.LOG.debug("getView onClick swipe email mailto: {}", email);
						// A chooser is used so the user picks the mail app on each send.
						fragment.startActivity(Intent.createChooser(mail, fragment.getString(R.string.task_grid_fragment_create_chooser_send_email)));
					}
				}         
			});	

		}

		((TaskGridFragment$OnGridClickListener) itemView.getTag(R.id.task_grid_item_click_listener)).setPosition(position);		
		// The position was refreshed above on every bind, new or recycled, so this row's actions
		// act on the cursor row now shown.
		return drawerLayout;
	}
}
