/*
 * Starts a phone call to the tapped number of a contact. Before dialing it records in
 * CALL_MANAGER_PREFERENCES that the call belongs to this person and to no task, so code reading
 * those keys can link the call to the contact. The number is element 1 of the phone list row at
 * the tapped position.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.zenriro.sfcti.android.data.model.v1.PhoneList;

class PhoneItemClickListener implements AdapterView.OnItemClickListener {

	PhoneList phoneList;
	ContactDetailFragment fragment;

	PhoneItemClickListener(ContactDetailFragment fragment, PhoneList phoneList) {
		this.fragment = fragment;
		this.phoneList = phoneList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		SharedPreferences sharedPreferences = this.fragment.getActivity().getSharedPreferences("CALL_MANAGER_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Storing null removes the task key, so a task id left by an earlier call is not attached
		// to this one.
		editor.putString("CALL_TASK_ID_KEY", null);
		editor.putString("CALL_PERSON_ID_KEY", this.fragment.contactDetailId);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// the keys are readable before the call starts.
		editor.apply();

		Intent phoneIntent = new Intent(Intent.ACTION_CALL);
		// Uri.encode escapes characters such as '#' that would otherwise break the tel URI.
		// ACTION_CALL dials directly and needs the CALL_PHONE permission.
		phoneIntent.setData(Uri.parse("tel:" + Uri.encode(phoneList.get(position).get(1))));
		phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.fragment.startActivity(phoneIntent);
	}

}
