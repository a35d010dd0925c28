/*
 * Shows the stored error log as one block of text and lets the user clear it or send it.
 * onActivityCreated starts a CursorLoader over the error-log provider, newest first, and registers
 * a content observer that restarts the same loader on each change so the text is rebuilt.
 * populateErrors turns the rows into errorLogText, which also gates the menu actions: clear asks
 * for confirmation and schedules clearing through ErrorLogManager, and send writes the text to an
 * external file on a background task and opens a chooser. errorLogText is kept across recreation,
 * and when the fragment is destroyed with a non-empty log the errors are scheduled to be marked
 * seen.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.zenriro.sfcti.android.ErrorLogManager;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.provider.ErrorLogContract$Errors;
import com.zenriro.sfcti.android.ui.notification.AppErrorNotification;
import com.zenriro.sfcti.android.utils.AsyncTaskCompat;
import com.zenriro.sfcti.android.utils.IoUtils;
import com.zenriro.sfcti.android.utils.UiThreadContentObserver;
import com.zenriro.sfcti.android.utils.UiUtils;
import com.zenriro.sfcti.android.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorLogFragment extends Fragment implements LoaderCallbacks<Cursor> {
	static final Logger logger = LoggerFactory.getLogger(ErrorLogFragment.class.getSimpleName());

	/**
	 * Formats each row's timestamp as month/day/two-digit year, time and numeric zone offset; the
	 * instance is shared and used only from appendErrorRow.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ssZ", Locale.ENGLISH);
    private View progressView;
    private View emptyView;
    private View errorReportView;
    private TextView errorsView;
    
    /**
     * Text currently shown; null when the log is empty or not yet loaded. Its emptiness decides
     * whether send, clear and marking seen happen.
     */
    String errorLogText;
    private LogObserver logObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_error_list, container, false);
        progressView = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.emptyView);
        errorReportView = view.findViewById(R.id.errorReport);
        errorsView = view.findViewById(R.id.errors);
	    return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only the progress view shows until populateErrors has results.
		errorReportView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);

		// restore the log viewed last time
		errorLogText = null;
	    if (savedInstanceState != null) {
	    	// The restored text lets the send and clear actions work before the loader delivers;
	    	// the views themselves are filled only by populateErrors. The loader is then
	    	// restarted, so each creation queries the provider again.
	    	errorLogText = savedInstanceState.getString("errorLogStr");
	    }
	    
	    // start loading
        getLoaderManager().restartLoader(0, null, this);
        
        // register observer
        logObserver = new LogObserver(this);
        // Passing true also reports changes to URIs below the content URI; each change restarts
        // loader 0. The observer is unregistered in onDestroyView.
        getActivity().getContentResolver().registerContentObserver(ErrorLogContract$Errors.CONTENT_URI, true, logObserver);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// save the error log to view after it is rebuilt 
		outState.putString("errorLogStr", errorLogText);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	   	getActivity().getContentResolver().unregisterContentObserver(logObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// mark all errors as viewed/seen
		if (!TextUtils.isEmpty(errorLogText)) {
			// Marks errors seen only if a non-empty log was loaded or restored.
			ErrorLogManager.getInstance(getActivity()).scheduleMarkErrorsSeen();
		}
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.error_log, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The two handled items return true; others are passed to the superclass.
    	boolean done = true;
        if (item.getItemId() == R.id.menu_delete) {
        	// clear log
        	confirmClearLog();
        	
        } else if (item.getItemId() == R.id.menu_send) {
        	// send log (as plain text)
            sendErrorLog();

        } else {
        	// unknown command
        	done = super.onOptionsItemSelected(item); 
        }
        return done;
    }
    
    // Helper methods
    
    private void confirmClearLog() {
		// confirm clear
		FragmentActivity activity = getActivity();
		if (isAdded() && activity != null) {
			// An empty log shows a toast instead of the confirmation dialog.
			if (TextUtils.isEmpty(errorLogText)) {
				Toast.makeText(activity, getString(R.string.empty_error_log), Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder builder = UiUtils.createDialogBuilder(activity);
				builder.setTitle(R.string.dialog_clear_error_log_title);
				builder.setMessage(R.string.dialog_clear_error_log_message);
				builder.setPositiveButton(R.string.button_clear, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// schedule clear
						ErrorLogManager.getInstance(getActivity()).scheduleClearErrors();
					}
				});
				// A null listener just dismisses the dialog.
				builder.setNegativeButton(R.string.button_cancel, null);
				builder.setCancelable(true);
				builder.show();
			}
		}
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
    	CursorLoader loader = new CursorLoader(getActivity());
    	loader.setUri(ErrorLogContract$Errors.CONTENT_URI);
    	// The projection order must match the index constants in Query.
    	loader.setProjection(Query.columns);
    	loader.setSortOrder("timestamp DESC");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	populateErrors(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { 
    }
    
    public void populateErrors(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor, or a fragment that is no longer attached, leaves the screen unchanged.
        if (cursor != null) {
    		FragmentActivity activity = getActivity(); 
    		if (activity != null && isAdded()) {
    			// Opening the log dismisses the app's error notification.
    			AppErrorNotification.cancel(activity);

    			progressView.setVisibility(View.GONE);
    			if (cursor.getCount() == 0) {
    				// Clearing the text makes send and clear show the empty-log toast.
    				errorLogText = null;
    				errorReportView.setVisibility(View.GONE);
    				showView(emptyView);

    			} else {
    				StringBuilder sb = new StringBuilder();
        			// Walks every row from the position before the first one, newest first because
        			// of the sort order.
        			while (cursor.moveToNext()) {
        				appendErrorRow(sb, cursor);
        			}
        			errorLogText = sb.toString();
        			errorsView.setText(errorLogText);
        			emptyView.setVisibility(View.GONE);
        			showView(errorReportView);
    			}
    		}
        }
    }
    
    /**
     * Appends one block, e.g. "Error code: E\nREST API: /p\nError count: 3\nDescription:
     * msg\n<date>\n\n"; the REST API line appears only when the path is non-empty.
     */
    private void appendErrorRow(StringBuilder sb, Cursor cursor) {
		String errorCode = cursor.getString(Query.ERROR_CODE);
		String message = cursor.getString(Query.ERROR_MESSAGE);
		String count = cursor.getString(Query.ERROR_COUNT);
		String restPath = cursor.getString(Query.REST_PATH);
		long timestamp = cursor.getLong(Query.TIMESTAMP);
		sb.append("Error code: ")
			.append(errorCode)
			.append('\n');
		if (!TextUtils.isEmpty(restPath)) {
			sb.append("REST API: ")
				.append(restPath)
				.append('\n');
		}
		sb.append("Error count: ")
			.append(count)
			.append('\n')
			.append("Description: ")
			.append(message)
			.append('\n')
			.append(dateFormat.format(new Date(timestamp)))
			.append('\n')
			.append('\n');
    }
    
	private void showView(View view) {
    	if (view.getVisibility() != View.VISIBLE) {
    		view.setVisibility(View.VISIBLE);
    		view.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
    	}
	}
	
    private void sendErrorLog() {
    	if (!TextUtils.isEmpty(errorLogText)) {
    		// The text is passed to a background task so the file is written off the UI thread.
    		new ErrorLogSender(this, getActivity(), errorLogText).execute();
    	} else {
    		Toast.makeText(getActivity(), getString(R.string.empty_error_log), Toast.LENGTH_SHORT).show();
    	}
    }
    
    // Inner classes
    
    private static class LogObserver extends UiThreadContentObserver {
    	/**
    	 * A static class with an explicit reference to the fragment.
    	 */
    	final ErrorLogFragment fragment;

		public LogObserver(ErrorLogFragment fragment) {
			super();
			this.fragment = fragment;
		}

        @Override
        public void onChange(boolean selfChange) {
        	// rebuild error log 
    		FragmentActivity activity = fragment.getActivity(); 
    		// Changes that arrive while the fragment is detached are ignored.
    		if (fragment.isAdded() && activity != null) {
    			fragment.getLoaderManager().restartLoader(0, null, fragment);
    		}
        }
    }
    
    /**
     * Writes the log to a timestamped file in external storage and opens a chooser to send it; the
     * result is TRUE on success and FALSE if the write or the launch failed.
     */
    private static class ErrorLogSender extends AsyncTaskCompat<Void, Void, Boolean> {
    	final ErrorLogFragment fragment;
    	private Context context;
    	private String errorLog;
    	
    	public ErrorLogSender(ErrorLogFragment fragment, Context context, String errorLog) {
    		super("ErrorLogFragment");
    		this.fragment = fragment;
    		this.context = context;
    		this.errorLog = errorLog;
    	}
    	
		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays null for an empty log, and onPostExecute treats that as a failure.
			Boolean done = null;
			if (!TextUtils.isEmpty(errorLog)) {
				FileOutputStream output = null;
				OutputStreamWriter writer = null;
				try {
					// The quoted literal is followed by the date and the time to the second, so
					// each send writes a new file.
					String time = new SimpleDateFormat("'error_log'_yyyyMMdd_HHmmss", Locale.US).format(new Date());
					String filename = time + ".txt";
					String path = Utils.getExternalFilePath(context, filename);
					ErrorLogFragment.logger.debug("Write log file to: {}", path);

					// write error log to file
					output = new FileOutputStream(path);
					writer = new OutputStreamWriter(output, "UTF-8");
					writer.write(errorLog);
					writer.flush();
					output.flush();
					
					// let the user pick an application to send the log file with
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Error report");
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
					sendIntent.setType("plain/text");
					// Needed to start the chooser from a context that is not an Activity.
					sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(Intent.createChooser(sendIntent, context.getText(R.string.chooser_sending_email)));
					done = Boolean.TRUE;
					
				} catch (IOException e) {
					ErrorLogFragment.logger.debug(e.toString());
					done = Boolean.FALSE;
				} catch (ActivityNotFoundException e) {
					ErrorLogFragment.logger.debug(e.toString());
					done = Boolean.FALSE;
				} finally {
					// Both are closed whether the write succeeded or not, the writer first.
					IoUtils.closeQuietly(writer);
					IoUtils.closeQuietly(output);
				}
			}
			return done;
		}
		
		@Override
		protected void onPostExecute(Boolean done) {
			super.onPostExecute(done);
			if (!isCancelled()) {
				// Shows the failure toast for FALSE and for null.
				if (!Boolean.TRUE.equals(done)) {
					Toast.makeText(context, R.string.email_send_error, Toast.LENGTH_LONG).show();
				}
			}
		}
    }
    
    /**
     * Column indexes into the projection; _id at 0 is not read by appendErrorRow.
     */
    private interface Query {
		String[] columns = { 
				"_id",
				"error_code",
				"error_message",
				"error_count",
				"rest_path",
				"timestamp" 
		};
		int ERROR_CODE = 1;
		int ERROR_MESSAGE = 2;
		int ERROR_COUNT = 3;
		int REST_PATH = 4;
		int TIMESTAMP = 5;
    }
}
