/*
 * Drives the device-registration screen as a small state machine. On activity creation it
 * registers a local broadcast receiver, restores the saved state and its extras, and applies that
 * state. The no-state and register states show the progress view and ask RestService to register
 * the device. The receiver maps the service's result code either to a success, which calls
 * onBackPressed on the host, or to a conflict, unsupported, API-error or network-error screen.
 * Each error screen fills the title, message and two shared buttons: retry or "this device"
 * re-enter a registering state, and the negative button logs out. onSaveInstanceState keeps the
 * state and extras so a rebuilt fragment resumes on the same screen.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.service.RestService;
import com.zenriro.sfcti.android.ui.activity.MainActivity;
import com.zenriro.sfcti.android.utils.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceRegisterFragment extends Fragment {
	static final Logger logger = LoggerFactory.getLogger(DeviceRegisterFragment.class.getSimpleName()); 

	/**
	 * State codes held in state, saved under "state" and dispatched by applyState; a value outside
	 * this set matches no case there and leaves the screen unchanged.
	 */
	private static final int STATE_NO_STATE 				= 1;
	private static final int STATE_REGISTER 				= 2;
	private static final int STATE_CONFLICT 				= 3;
	private static final int STATE_SFCTI_NOT_SUPPORTED 		= 4;
	private static final int STATE_UNKNOWN_API_ERROR 		= 5;
	private static final int STATE_NETWORK_ERROR 			= 6;
	
	/**
	 * Starts at 0, which is no defined state, until onActivityCreated calls applyState.
	 */
	private int state;
    private View progressView;
    private View contentView;
    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;

    private RestService restService;
    private LocalBroadcastManager broadcastManager;
    
    // extra param
    String conflictDevice;
    String errorCode;
    String errorMessage;

	@Override
	public void onAttach(Activity activity) {
		logger.debug("onAttach");
		super.onAttach(activity);
		// Both services are obtained here so they exist before onActivityCreated registers the
		// receiver and issues the first request.
		this.restService = RestService.getInstance(activity);
		broadcastManager = LocalBroadcastManager.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logger.debug("onCreateView savedInstanceState: {}", savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_device_register, container, false);
	   
		progressView = view.findViewById(R.id.progress);
		contentView = view.findViewById(R.id.content);
		titleView = view.findViewById(R.id.textTitle);
		messageView = view.findViewById(R.id.textMessage);
		negativeButton = view.findViewById(R.id.negativeButton);
		positiveButton = view.findViewById(R.id.positiveButton);
		
	    return view;
	    
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		logger.debug("onActivityCreated savedInstanceState: {}", savedInstanceState);
		super.onActivityCreated(savedInstanceState);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenriro.sfcti.android.service.RestService.ACTION_DEVICE_REGISTERED");
		// The receiver is registered before applyState below, so it is already listening when the
		// registration request goes out.
		broadcastManager.registerReceiver(resultReceiver, filter);

	    // restore state
		int newState = STATE_NO_STATE;
	    // Only conflictDevice is reset; errorCode and errorMessage keep any earlier values when
	    // there is no bundle.
	    conflictDevice = null;
	    if (savedInstanceState != null) {
	    	// A bundle without the key falls back to STATE_NO_STATE, meaning a fresh non-forced
	    	// registration.
	    	newState = savedInstanceState.getInt("state", STATE_NO_STATE);
	    	conflictDevice = savedInstanceState.getString("conflict_device");
	    	errorCode = savedInstanceState.getString("error_code");
	    	errorMessage = savedInstanceState.getString("error_msg");
	    }
	    // A rebuilt fragment that was in a registering state sends its request again instead of
	    // waiting for the earlier one.
	    applyState(newState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		logger.debug("onSaveInstanceState outState: {}", outState);
		super.onSaveInstanceState(outState);
	    // Keys must match the ones read in onActivityCreated.
	    outState.putInt("state", state);
	    outState.putString("conflict_device", conflictDevice);
	    outState.putString("error_code", errorCode);
	    outState.putString("error_msg", errorMessage); 
	}

	@Override
	public void onDestroyView() {
		logger.debug("onDestroyView");
		super.onDestroyView();
		// Pairs with the registration in onActivityCreated; results sent after this are not
		// delivered to this fragment.
		broadcastManager.unregisterReceiver(resultReceiver);
	}

    /**
     * state is stored before dispatching so onSaveInstanceState sees the screen being shown; e.g.
     * result code 2 leads to STATE_CONFLICT and then to showDeviceConflict.
     */
    private void applyState(int newState) {
        logger.debug("applyState previousState={} newState={}", state, newState);

        this.state = newState;
        switch (state) {
        case STATE_REGISTER:
        	registerDevice(true);
        	break;
        case STATE_CONFLICT:
        	showDeviceConflict();
        	break;
        case STATE_SFCTI_NOT_SUPPORTED:
        	showSfCTINotSupported();
        	break;
        case STATE_UNKNOWN_API_ERROR:
        	showUnknownApiError();
        	break;
        case STATE_NETWORK_ERROR:
        	showNetworkError();
        	break;
        case STATE_NO_STATE:
        	registerDevice(false);
        	break;
        }
	}
    
    /**
     * force is true only from STATE_REGISTER (the conflict screen's positive button); the initial
     * load and retry pass false. The progress view stays up until a broadcast arrives.
     */
    private void registerDevice(boolean force) {
    	logger.debug("register {}", force);
    	showProgressView();
		restService.registerDevice(true, force);
    }
    
    private void showDeviceConflict() {
    	logger.debug("showDeviceConflict");
    	showContentView();
		titleView.setText(R.string.error_too_many_devices_title);
		
		String message;
		// A missing or empty device name picks the message variant without a name.
		if (TextUtils.isEmpty(conflictDevice)) {
			message = getString(R.string.error_too_many_devices_msg_noname);
		} else {
			message = getString(R.string.error_too_many_devices_msg, conflictDevice);
		}
		// The message is parsed as HTML, so markup in the string resource is shown formatted.
		messageView.setText(Html.fromHtml(message));
		
		positiveButton.setText(R.string.error_too_many_devices_this);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-registers with force true through STATE_REGISTER.
				applyState(STATE_REGISTER);
			}
		});
		
		negativeButton.setText(R.string.error_too_many_devices_other);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SfCTIApplication.logout(getActivity(), getActivity(), true, false);
			}
		});
    }

    private void showSfCTINotSupported() {
    	logger.debug("showSfCTINotSupported");
		showContentView();
    	titleView.setText(R.string.error_no_sfcti_title);
    	messageView.setText(R.string.error_no_sfcti_message);
    	setupRetryButtons();
    }

    private void showUnknownApiError() {
    	logger.debug("showUnknownApiError");
		showContentView();
    	// The shared error extras are appended as they stand; a null value appends the text
    	// "null".
    	StringBuilder sb = new StringBuilder()
    		.append(getText(R.string.error_gereric_api_message))
    		.append('\n')
    		.append('\n')
    		.append(getText(R.string.error_gereric_api_details))
    		.append('\n')
    		.append(getText(R.string.error_gereric_api_error_code))
    		.append(" ")
    		.append(errorCode)
    		.append('\n')
    		.append(getText(R.string.error_gereric_api_error_msg))
    		.append(" ")
    		.append(errorMessage);
    	titleView.setText(R.string.error_generic_api_title);
    	messageView.setText(sb.toString());
    	setupRetryButtons();
    }

    private void showNetworkError() {
    	logger.debug("showNetworkError");
		showContentView();
    	titleView.setText(R.string.error_network_title);
    	messageView.setText(R.string.error_network_message);
    	setupRetryButtons();
    }
    
    /**
     * The same two buttons serve every screen, so each screen sets its own listeners and replaces
     * the ones set before. Retry goes back to STATE_NO_STATE, a non-forced registration.
     */
    private void setupRetryButtons() {
    	logger.debug("setupRetryButtons");
		positiveButton.setText(R.string.button_retry);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logger.debug("onClick positiveButton");
				applyState(STATE_NO_STATE);
			}
		});
		
		negativeButton.setText(R.string.button_quit);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logger.debug("onClick negativeButton");
				SfCTIApplication.logout(getActivity(), getActivity(), true, false);
			}
		});
    }
    
    private void showProgressView() {
    	logger.debug("showProgressView");
    	progressView.setVisibility(View.VISIBLE);
    	contentView.setVisibility(View.GONE);
	}

    private void showContentView() {
    	logger.debug("showContentView");
    	progressView.setVisibility(View.GONE);
    	// The fade-in runs only when the content was hidden, so moving from one error screen to
    	// another does not replay it.
    	if (contentView.getVisibility() != View.VISIBLE) {
	    	contentView.setVisibility(View.VISIBLE);
			contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
    	}
    }
    
    
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		logger.debug("onReceive broadcastReceiver");
    		
    		// The cast assumes the host is a MainActivity; the null and isAdded checks drop
    		// results that arrive after detaching.
    		MainActivity activity = (MainActivity) getActivity();
    		if (activity != null && isAdded()) {
	        	// A missing result extra reads as -1, which reaches the default branch and is only
	        	// logged.
	        	int resultCode = intent.getIntExtra("extra_result", -1);
	        	
	        	// The error extras are read before the switch, for every result code, so the
	        	// API-error screen shows the values from this broadcast.
	        	errorCode = intent.getStringExtra("extra_error_code");
	        	errorMessage = intent.getStringExtra("extra_error_msg");
	        	
	        	logger.debug("onReceive result={}", resultCode);
	        	
	        	switch (resultCode) {
	        	
	        	case 1:
	        		// Success: the fragment leaves through the host's back handling.
	        		activity.onBackPressed();
	        		break;
	        		
	        	case 2:
	        		// The device name is read only for a conflict, before applyState builds the
	        		// message from it.
	        		conflictDevice = intent.getStringExtra("extra_conflict_name");
	        		applyState(STATE_CONFLICT);
	        		break;

	        	case 3:
	        		applyState(STATE_SFCTI_NOT_SUPPORTED);
	        		break;

	        	case 4:
	        		applyState(STATE_UNKNOWN_API_ERROR);
	        		break;

	        	case 5:
	        		applyState(STATE_NETWORK_ERROR);
	        		break;
	        	
	        	default:
	    			logger.debug("Unknown result code: {}", resultCode);
	        	}
    		}
    	}
    };
}
