package com.zenriro.sfcti.android.ui.fragment;

import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenriro.sfcti.android.DateTimes;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.data.model.v1.Person;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Binds selected task grid columns. Returning false leaves a column to SimpleCursorAdapter's
 * default text binding.
 */
class TaskGridFragment$6
	implements SimpleCursorAdapter.ViewBinder
{
	final TaskGridFragment fragment;
	/**
	 * This flag carries state from the name column to the company column of the same row, so name
	 * must be bound before company.
	 */
	public boolean noContactName;

	TaskGridFragment$6(TaskGridFragment fragment1)
	{
		super();
		fragment = fragment1;
		noContactName = false;
	}

	public boolean setViewValue(View view, Cursor cursor, int i)
	{
	    if (i == cursor.getColumnIndexOrThrow("activity_date"))
	    {
	        TextView textView = (TextView)view;
	        long dateMillis = cursor.getLong(i);
	        textView.setText(DateTimes.formatRelativeDay(DateTimes.toStartOfDay(dateMillis), fragment.getString(R.string.task_grid_fragment_default_date)));
	        
	        // Dates from today on, and 0 (no date), are shown white. Earlier dates, which the Due
	        // view lists, use the task_due_date colour.
	        if (!new DateTime(dateMillis).isBefore(LocalDate.now().toDateTimeAtStartOfDay(DateTimeZone.UTC)) || dateMillis == 0)
	        {
	        	textView.setTextColor(fragment.getResources().getColor(R.color.white));
	        }
	        else
	        {
	        	textView.setTextColor(fragment.getResources().getColor(R.color.task_due_date));
	        }
	        return true;
	    }
	    if (i == cursor.getColumnIndexOrThrow("type"))
	    {
	    	TextView textView = (TextView)view;
	    	// A type of 0 is a contact, and any other value is a lead.
	    	Person.PersonType personType = (cursor.getInt(i) == 0) ? Person.PersonType.CONTACT : Person.PersonType.LEAD;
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
    	if (i == cursor.getColumnIndexOrThrow("name"))
    	{
	    	TextView textView = (TextView)view;
	    	if (cursor.isNull(i))
	    	{
	    		String fmtedStr = "<i>".concat(fragment.getString(R.string.task_grid_fragment_text_view_no_contact_name)).concat("</i>");
	    		textView.setText(Html.fromHtml(fmtedStr));
	    		noContactName = true;
	    		return true;	    		
	    	}
	    	// A non-null name clears the flag and ends with false, so the default binding sets the
	    	// name text.
	    	noContactName = false;
    	}
    	
    	if (i == cursor.getColumnIndexOrThrow("company"))
    	{
    	    TextView textView = (TextView)view;
	    	if (cursor.isNull(i))
	    	{
		    	// When both the name and the company are missing, a placeholder is shown and the
		    	// flag is reset for the next row.
		    	if (noContactName)
		    	{
		    		String fmtedStr = "<i>".concat(fragment.getString(R.string.task_grid_fragment_text_view_no_company_name)).concat("</i>");
		    		textView.setText(Html.fromHtml(fmtedStr));
		    		noContactName = false;
		    		return true;	   		    		
		    	}
		    	// Without a company, AccountName is shown instead. If that is null too, the
		    	// default binding handles the column.
		    	int accountNameIndex = cursor.getColumnIndexOrThrow("AccountName");
		    	if (!cursor.isNull(accountNameIndex))
		    	{
			    	textView.setText(cursor.getString(accountNameIndex));
			    	return true;
		    	}
	    	}
    	}    	
		return false;
	}
}
