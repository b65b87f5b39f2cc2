/*
 * Runs an app flow built from stacked views, REST calls and button callbacks. onCreate first runs
 * the subclass setup hooks and builds the view stack. It then either shows the welcome or root
 * view for a device with no user-device id, or starts a sync for a registered one. REST replies
 * come back through a lazily created EMResultReceiver into onReceiveResultDefault, which checks
 * for success, parses errors and then hands the reply to the subclass's processRestResultMethods.
 * Button callbacks read and update the user device, currentRetailer and currentRetailerProduct,
 * then either start a REST call or show a view. Back presses, menu choices and the status, error
 * and form screens all move through viewStack, so it must exist before any of them runs.
 */
package com.garvatec.core.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garvatec.config.EMDebugConfigView;
import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.google_apis.EMLocationHandler;
import com.garvatec.core.google_apis.EMLocationHolder;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTInviteConfig;
import com.garvatec.core.model.EMTRetailer;
import com.garvatec.core.model.EMTRetailerProduct;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHelper;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.util.EMAnalyticsUtil;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMCoreRootView;
import com.garvatec.core.view.EMErrorView;
import com.garvatec.core.view.EMFormStatusView;
import com.garvatec.core.view.EMGetQuickHelpStatusView;
import com.garvatec.core.view.EMNoThanksView;
import com.garvatec.core.view.EMRedeemStatusView;
import com.garvatec.core.view.EMRedeemView;
import com.garvatec.core.view.EMRewardDescView;
import com.garvatec.core.view.EMTOSView;
import com.garvatec.core.view.EMView;
import com.garvatec.core.view.EMViewStack;
import com.garvatec.core.view.EMWelcomeView;
import com.garvatec.core.view.form.EMFormViewController;
import com.facebook.AppEventsLogger;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Main activity
 *
 */
public abstract class EMCoreActivity extends EMCoreActivityAbstract implements EMLocationHolder {
	// Core fields
    protected EMResultReceiver receiver = null;
    /**
     * Created in onCreate only after onCreateDefaultLogic and configCore have run, so those hooks
     * see it as null.
     */
    protected EMViewStack viewStack = null;
    
    // Helpers
    protected EMTRetailer currentRetailer = null;
    /**
     * Set through setCurrentRetailerProduct. onHandleRedeem needs both this and currentRetailer to
     * be non-null before it shows the redeem view, and onRedeemFinish sends this product's id.
     */
    protected EMTRetailerProduct currentRetailerProduct = null;
    /**
     * Replaced on each showFormView call and never cleared here, so once a form has been shown,
     * every later back press also calls its goBack.
     */
    protected EMFormViewController formViewController = null;
    
    // Debug
    private BroadcastReceiver mDebugReceiver = null;
    
    // Location
    private EMLocationHandler mLocationHandler = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both subclass hooks run before viewStack is created, so they must not use it.
		onCreateDefaultLogic();
		configCore();
		
		viewStack = new EMViewStack(EMCoreActivity.this);
		
		// An empty user-device id means the device is not registered yet. showRootViewDefault and
		// showErrorView use the same test to choose their branch.
		if (TextUtils.isEmpty(getUserDevice().getUserDeviceId())) {
			 // Not yet registered
			 
			// Report our app install to tapjoy
			EMAnalyticsUtil.reportInstallTapjoy(this);

			// The location handler is made only on this unregistered path. For a registered device
			// getLocationHandler returns null and onDestroy skips the disconnect.
			mLocationHandler = new EMLocationHandler(this);
			// The id is empty here, so showRootViewDefault shows the welcome view.
			showRootView();
		} else {
			// This branch shows no view itself. The subclass hook runs first, and the reply to the
			// sync request arrives later through onReceiveResult.
			onCreateSyncLogic();
			
			EMRestMethods.sync(getUserDevice());
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Lifecycle
	///////////////////////////////////////////////////////////////////////////
	
	@Override
    public void configDebug() {
    	// Also allow to receive debug configuration data
        mDebugReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	// Any broadcast that matches the filter below sets up debug mode again on this
            	// activity.
            	EMDebugConfigView.setupDebugMode(EMCoreActivity.this);
            }
        };
        
        IntentFilter debugFilter = new IntentFilter();
        debugFilter.addAction("INTENT_DEBUG_CONFIG");
        debugFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is registered at run time and stays active until unregisterDebugReceiver
        // runs from onDestroy.
        registerReceiver(mDebugReceiver, debugFilter);
        
        EMDebugConfigView.setupNotification(EMCoreActivity.this);
    }

	@Override
    protected void onResume() {
        super.onResume();
        
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        // Activation is reported twice, once through AppEventsLogger and once as a named event
        // through the analytics helper.
        EMAnalyticsUtil.logEventToFB(this, "fb_mobile_activate_app");
    }
    
    @Override
    protected void onPause() {
    	// The device state is saved on every pause. getUserDevice is abstract, so the null check
    	// covers a subclass that has no device yet.
    	if (getUserDevice() != null) {
    		getUserDevice().store();
    	}
    	
        // Pairs with activateApp in onResume and runs before super.onPause.
        AppEventsLogger.deactivateApp(this, getString(R.string.facebook_app_id));
    	super.onPause();
    }
    
	@Override
    public void onDestroy() {
		// Non-null only when onCreate took the unregistered path.
		if (mLocationHandler != null) {
			mLocationHandler.disconnect();
		}
		
		unregisterReceivers();
        super.onDestroy();
    }
    
    public void unregisterReceivers() {
    	unregisterDebugReceiver();
    }
    
    public void unregisterDebugReceiver() {
    	if (mDebugReceiver != null) {
    		// The field is nulled afterwards because a second unregisterReceiver on the same
    		// receiver would throw IllegalArgumentException.
    		unregisterReceiver(mDebugReceiver);
    		mDebugReceiver = null;
    	}
    }
	
	@Override
    public final void onBackPressed() {
        // popToBack returns null when there is nothing left to go back to, and the activity then
        // finishes. The method is final, so subclasses cannot change this back behaviour.
        EMView view = viewStack.popToBack();
        if (view == null) {
            finish();
        } else {
        	if (formViewController != null) {
				// The form controller steps back alongside the view stack, but only when a form
				// has been shown at least once.
				formViewController.goBack();
			}
        	
        	 view.show();
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
	// Options menu
	///////////////////////////////////////////////////////////////////////////
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		EMView view = viewStack.getCurrentView();
		// The menu comes from the current view. Returning false means no menu is shown.
		return (view != null) ? view.setMenu(menu, getSupportMenuInflater()) : false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	EMView view = viewStack.getCurrentView();
    	
    	// If there is no current view, or the view does not handle the selection, the app resets
    	// to the root view. The event is always consumed.
    	if (view == null) {
    		showRootView();
    	} else if (!view.handleMenuSelect()) {
			showRootView();
        }
    	
        return true;
    }
    
    ///////////////////////////////////////////////////////////////////////////
	// Result receiver
	///////////////////////////////////////////////////////////////////////////
    
    @Override
    public EMResultReceiver getResultReceiver() {
        if (receiver == null) {
        	// new Handler() binds to the looper of the thread that first calls this getter, and
        	// the single receiver is reused after that.
        	receiver = new EMResultReceiver(new Handler(), this);
        }
        
        return receiver;
    }
  
    @Override
    public void onReceiveResult(int resultCode, Bundle resultMessage) {
    	onReceiveResultDefault(resultCode, resultMessage);
    }
    
    protected void onReceiveResultDefault(int resultCode, Bundle resultMessage) {
    	// The reply bundle carries the REST method name under METHOD and the raw JSON under
    	// RESULT.
    	String method = resultMessage.getString("METHOD");
    	String resultDataJson = resultMessage.getString("RESULT");
    	
    	if (EMCoreConstant.DEBUG) Log.v(TAG, "method: " + method);
		if (EMCoreConstant.DEBUG) Log.v(TAG, "resultDataJson: " + resultDataJson);

    	// Replies that are not successful stop here, and only the helper decides what else happens
    	// to them.
    	boolean success = EMRestResultHelper.isRestResultSuccess(this, resultCode, method);
    	if (success) {
    		try {
    			// Errors are parsed first, so an EMException thrown there skips
    			// processRestResultMethods. Caught exceptions are logged only in debug mode and
    			// are otherwise dropped silently.
    			processRestResultErrors(method, resultDataJson);
    			processRestResultMethods(method, resultDataJson);
    		} catch (EMException e) {
				if (EMCoreConstant.DEBUG) Log.e("onReceivetError", "Error " + e.getMessage());
				if (EMCoreConstant.DEBUG) e.printStackTrace();
			}
    	}
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
	// API callback handlers
	/////////////////////////////////////////////////////////////////////////////////////
    
	private void processRestResultErrors(String method, String resultDataJson) throws EMException {
    	// The anonymous TypeToken subclass keeps the generic type EMResultData<Object> at run
    	// time, which erasure would otherwise lose.
    	Type type = new TypeToken<EMResultData<Object>>() {}.getType();
    	// The parsed object is thrown away. This call is kept only for the checks and exceptions
    	// the helper itself raises.
    	EMRestResultHelper.getResultDataObject(this, type, method, resultDataJson);
    }
    
    /**
     * Process custom errors. It would be implemented in the child version
     */
    public void processRestResultErrorsCustom(String method, String resultDataJson) throws EMException {
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
	// View management
	/////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Pops to the root of the view stack and shows the root view
     */
    public void showRootView() {
    	// Delegating lets subclasses override showRootView and still reach the default behaviour.
    	showRootViewDefault();
    }
    
    protected void showRootViewDefault() {
    	if (EMCoreConstant.DEBUG) Log.v(TAG, "showRootViewDefault");
    	
    	// The stack is always popped to its root, even when a different view is shown afterwards.
    	EMView view = viewStack.popToRoot();
    	// For example, an unregistered device always gets a new welcome view. A registered device
    	// with an empty stack gets a new main view, and one with a root view gets that root shown
    	// again.
    	if (TextUtils.isEmpty(getUserDevice().getUserDeviceId())) {
        	view = getWelcomeView();
        } else if (view == null) {
        	view = getMainView();
        } 
        
        view.show();
        
        if (EMCoreConstant.DEBUG) EMDebugConfigView.setupNotification(EMCoreActivity.this);
    }
    
    public boolean hasPreRegisterView() {
    	// By default there is no pre-register view.
    	return false;
    }
    
    public void onHandlePreRegister() {
    }
   
	public EMView getMainView() {
		// Application specific view.  Should be overwritten in child
		return new EMCoreRootView(this, null);
	}
	
	public EMView getWelcomeView() {
		return new EMWelcomeView(this, null);
	}
    
    /**
     * Processing progress
     * 
     * @param msg Message to show
     */
    public void showProcessingView(String msg) {
    	// The content is replaced directly without pushing onto viewStack, so a back press acts on
    	// whatever the stack already holds.
    	setContentView(R.layout.processing_layout);

    	TextView textView = (TextView) findViewById(R.id.please_wait_msg);
    	// Guards against a layout that has no message field.
    	if (textView != null) {
    		textView.setText(msg);
    	}
    }
    
    /**
     * Show redeem status view with the given result.
     * 
     * @param aSuccess Flag that determines the status of the redeem event.
     */
    public void showRedeemStatusView(boolean aSuccess) {
		EMView view = viewStack.popToRoot();
		if (view == null) {
			view = getMainView();
		}

		Bundle extra = new Bundle();
		// The outcome is passed to the status view under the key SUCCESS.
		extra.putBoolean("SUCCESS", aSuccess);

		EMView redeemStatus = new EMRedeemStatusView(EMCoreActivity.this,
				extra);
		// The status view appears on top after the stack has been cut back to its root.
		redeemStatus.show();
	}
    
    /**
     * Show Get Quick Help Status View after popping to the root view.
     */
    protected void showGetQuickHelpStatusView() {
		EMView view = viewStack.popToRoot();
		if (view == null) {
			view = getMainView();
		}

		EMView quickHelpStatus = new EMGetQuickHelpStatusView(EMCoreActivity.this,
				null);
		quickHelpStatus.show();
	}
    
    /**
	 * Show form status view
	 */
	protected void showFormStatusView() {
		// The returned root view is ignored, and the status view is shown right away.
		viewStack.popToRoot();

		EMView formsStatus = new EMFormStatusView(EMCoreActivity.this,
				null);
		formsStatus.show();
	}
	
	/**
	 * Show form
	 * 
	 * @param aForm
	 * 			  Used to identify what form must be converted to corresponding views.
	 */
	public void showFormView(EMTForm aForm) {
		try {
			// Each form gets a new controller, which replaces the one used by onBackPressed.
			formViewController = new EMFormViewController(EMCoreActivity.this);
			formViewController.setForm(aForm);
			formViewController.showView();
		} catch(Exception e) {
			// Any exception while building or showing the form restores the root view and tells
			// the user the form could not be shown.
			EMView view = viewStack.popToRoot();
			// With an empty stack there is no root to go back to, so the root view is made anew.
			if (view == null) {
				showRootView();
			} else {
				view.show();
			}
			
			EMMasterUtil.showMessage(this,
					getResources().getString(R.string.unable_to_show_form));
		}
	}
	
	/**
	 * Show error view after clearing the view stack.
	 * 
	 * @param aErrorMsg
	 *            Error message to display
	 */
	public void showErrorView(String aErrorMsg) {
		// An unregistered user gets the welcome view plus a short message rather than the error
		// view, and the stack is left as popToRoot left it.
		if (TextUtils.isEmpty(getUserDevice().getUserDeviceId())) {
			showRootView();
			
			EMMasterUtil.showMessage(this, aErrorMsg);
		} else {
			// For a registered user the stack is emptied first, so nothing sits beneath the error
			// view.
			viewStack.clearStack();
			
			EMView error = new EMErrorView(EMCoreActivity.this, null, aErrorMsg);
			error.show();
		}
	}
	
	/**
	 * Returns to the root view, then submits the form that is being worked on
	 * by the user.
	 */
	public void submitForm(EMTForm aForm) {
		viewStack.popToRoot();

		// The reply to the submission comes back through onReceiveResult.
		EMRestMethods.submit(getUserDevice(), aForm);
	}
	
	/**
	 * Invite feature
	 */
	public void showInviteFeature() {
		EMTInviteConfig iConfig = getUserDevice().getInviteConfig();
		
		Intent inviteIntent = new Intent();
		// For example, state INVITE_STATE_UPGRADE adds the minimum-version and message extras.
		// INVITE_STATE_DISABLE shows the message and returns without launching anything, and any
		// other or missing state launches with only the base extras.
		if (iConfig != null && !TextUtils.isEmpty(iConfig.state)) {
			if (iConfig.state.equals("INVITE_STATE_UPGRADE")) {
				if (!TextUtils.isEmpty(iConfig.minVersionCode)) {
					inviteIntent.putExtra("KEY_INVITE_MIN_VERSIONCODE",
							iConfig.minVersionCode);
				}
				
				if (!TextUtils.isEmpty(iConfig.messageHtml)) {
					inviteIntent.putExtra("KEY_INVITE_MSG",
							iConfig.messageHtml);
				}
			} else if(iConfig.state.equals("INVITE_STATE_DISABLE")) {
				EMMasterUtil.showMessage(this, iConfig.messageHtml);
			    return;
			}
		}
		
		try {
			// The user name and base URL come from stored config keys, and the token and user id
			// come from the user device.
			inviteIntent.putExtra("USERNAME",
						EMMasterUtil.getKeyValue(this, "CONFIG_USERNAME"));
			inviteIntent.putExtra("KEY_BASE_URL",
					EMMasterUtil.getKeyValue(this, "CONFIG_BASE_URL"));
			inviteIntent.putExtra("KEY_PACKAGE_NAME",
					this.getPackageName());
			inviteIntent.putExtra("KEY_TOKEN",
					getUserDevice().getToken());
			inviteIntent.putExtra("KEY_USERID",
					getUserDevice().getUserDeviceId());
			inviteIntent.setAction("com.lannelix.invites.feature");
			// Setting the package keeps any other app from handling the action. If the package is
			// not installed, startActivity throws ActivityNotFoundException and the install prompt
			// is shown.
			inviteIntent.setPackage("com.lannelix.invites");
			
			this.startActivity(inviteIntent);
		} catch (ActivityNotFoundException e) {
			// Notify user for install invite on google play
			showInstallInviteFeature(getResources().getString(
					R.string.invite_install_google_play), getResources()
					.getString(R.string.invite_goto_google_play));
		}
	}
	
	/**
	 * Show invite rewards feature in google play dialog
	 */
	protected void showInstallInviteFeature(String aMsg, String aPositiveButtonName) {
		// Showing a dialog on a finishing activity can fail with a bad window token, so it is
		// skipped.
		if (!isFinishing()) {
			new AlertDialog.Builder(this)
		       .setTitle(getResources().getString(R.string.meter_message))
		       .setMessage(aMsg)
		       .setNegativeButton(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       })
		       .setPositiveButton(aPositiveButtonName, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                
		                // The positive button opens the invite package's store page.
		                EMMasterUtil.showAppInGooglePlay(EMCoreActivity.this, "com.lannelix.invites");
		           }
		       })
		       .show();
		}
	}
	
	/**
	 *  Show available reward
	 */
	public void showAvailableReward() {
		if (EMCoreConstant.DEBUG) Log.v(TAG, "showAvailableReward");
		
		// The prompt appears only while the device holds a pending reward id.
		if (!isFinishing() && getUserDevice() != null && !TextUtils.isEmpty(getUserDevice().getShowRewardId())) {
			new AlertDialog.Builder(this)
		       .setTitle(getResources().getString(R.string.meter_message))
		       .setMessage(getUserDevice().getShowRewardMsg())
		       .setNegativeButton(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {
		           // Both buttons clear the pending reward id, so the same prompt does not come
		           // back.
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                
		                // Reset showRewardId
		                getUserDevice().setShowRewardId(null);
		           }
		       })
		       .setPositiveButton(getResources().getString(R.string.lets_start), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                
		                // The id is read before the following line clears it, so this order must
		                // stay.
		                showReward(getUserDevice().getShowRewardId());
		                
		                // Reset showRewardId
		                getUserDevice().setShowRewardId(null);
		           }
		       })
		       .show();
		}
	}
	
	/**
	 * Show reward description
	 * 
	 * @param aReward 
	 * 			Reward ID
	 */
	public void showReward(String aReward) {
		if (!isFinishing() && getUserDevice() != null && !TextUtils.isEmpty(aReward)) {
			Bundle extra = new Bundle();
			// The reward id is turned into an index and passed under REWARD_ITEM_IDX.
			extra.putInt("REWARD_ITEM_IDX", getUserDevice().getRewardIndex(aReward));
	
			// The description view is shown only when the device has action items.
			if (getUserDevice().getActionItems() != null) {
				EMView rewardItemDesc = new EMRewardDescView(this, extra);
				rewardItemDesc.show();
			}
		}
	}
    
    ///////////////////////////////////////////////////////////////////////////
  	// EMButtonInterface implementation
  	///////////////////////////////////////////////////////////////////////////
  	
  	@Override
    public void onHandleRegister() {
        CheckBox tos = (CheckBox) findViewById(R.id.tos);
        // Registration goes ahead only when the terms checkbox on the current layout is ticked.
        if (!tos.isChecked()) {
            EMMasterUtil.showMessage(this, getResources().getString(R.string.please_accept_tos));
        } else {
        	EMRestMethods.register(getUserDevice());
        }
    }

    @Override
    public void onHandleDecline() {
    	// Passing the activity as the third argument lets the decline view call back into these
    	// handlers.
    	EMView decline = new EMNoThanksView(EMCoreActivity.this, null, EMCoreActivity.this);
		decline.show();
    }
    
    @Override
    public void onHandleExit() {
    	if (!isFinishing()) {
    		// Skips a second finish call while the activity is already finishing.
    		finish();
    	}
    }
    
    @Override
    public void onHandleEnterEmail(String email, String phoneNumber) {
        // The email is stored before the redeem request. In airtime mode the phone number is sent
        // as well.
        getUserDevice().setEmail(email);
        
        if (getUserDevice().isAirtimeMode()) {
        	// The product id comes from the current retailer's first product, not from
        	// currentRetailerProduct.
        	EMRestMethods.redeem(getUserDevice(), getCurrentRetailer().retailerProducts.get(0).retailerProductId, email, phoneNumber);
        } else {
        	EMRestMethods.redeem(getUserDevice(), getCurrentRetailer().retailerProducts.get(0).retailerProductId, email);
        }
    }
    
    @Override
    public void onHandleTos() {
    	EMView tos = new EMTOSView(EMCoreActivity.this, null);
		tos.show();
    }
    
    @Override
    public void onHandleRefresh() {
    	EMRestMethods.sync(getUserDevice());
    }
   
    @Override
    public void onHandleRedeem() {
    	// The retailer is checked before the amount. For example, with a retailer set but no
    	// product chosen, the amount message is shown, and its wording changes in airtime mode.
    	if (currentRetailer == null) {
    		if (getUserDevice().isAirtimeMode()) {
    			EMMasterUtil.showMessage(this,
        			      getResources().getString(R.string.please_choose_before_continuing_at));
        	} else {
	        	EMMasterUtil.showMessage(this,
	        			      getResources().getString(R.string.please_choose_before_continuing));
        	}
        } else if (currentRetailerProduct == null) {
        	if (getUserDevice().isAirtimeMode()) {
        		EMMasterUtil.showMessage(this,
        				getResources().getString(R.string.please_choose_the_amount_before_continuing_at));
        	} else {
        		EMMasterUtil.showMessage(this,
    				getResources().getString(R.string.please_choose_the_amount_before_continuing));
        	}
        } else {
        	EMView redeem = new EMRedeemView(EMCoreActivity.this, EMCoreActivity.this, null);
    		redeem.show();
        }
    }
    
    @Override
    public void onRedeemFinish() {
    	 // The email is read from whatever layout is showing at the moment.
    	 TextView emailText = (TextView) findViewById(R.id.email);
    	 
    	 // Check if the email view exists.
    	 if (emailText == null) {
    		 EMMasterUtil.showMessage(this,
    				 getResources().getString(R.string.we_have_encountered_an_error));
    	 } else {
    		 String email = emailText.getText().toString();

	         // The email is stored before it is validated, so an invalid value is kept too.
	         getUserDevice().setEmail(email);

	         // Uses the platform's email pattern. A failed match stops the request before the
	         // product check.
	         if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
	             EMMasterUtil.showMessage(this, getResources().getString(R.string.invalid_email));
	         } else if (currentRetailerProduct == null) {
	        	 EMMasterUtil.showMessage(this, getResources().getString(R.string.please_go_back_and_choose));
	         } else {
	        	 EMRestMethods.redeem(getUserDevice(), currentRetailerProduct.retailerProductId, email);
	         }
    	 }
    }

    @Override
    public void onHandleSupportRequest(String topicCode, String email) {
    	EMRestMethods.requestCustomerSupport(getUserDevice(), topicCode, email);
    }
    
    @Override
	public void onHandleMobileInfo(String phoneNumber) {
    	// The phone number is saved and then registration is tried again with it.
    	getUserDevice().setPhoneNumber(phoneNumber);
		EMRestMethods.register(getUserDevice());
	}
    
    ///////////////////////////////////////////////////////////////////////////////////
	// Getters/Setters
	///////////////////////////////////////////////////////////////////////////////////
    
    public EMTRetailer getCurrentRetailer() {
        return currentRetailer;
    }
    
    public EMTRetailerProduct getCurrentRetailerProduct() {
        return currentRetailerProduct;
    }
    
    public EMViewStack getViewStack() {
		return viewStack;
	}

	@Override
	public EMLocationHandler getLocationHandler() {
		// Null unless onCreate took the unregistered path.
		return mLocationHandler;
	}

	public void setCurrentRetailer(EMTRetailer currentRetailer) {
		this.currentRetailer = currentRetailer;
	}

	public void setCurrentRetailerProduct(
			EMTRetailerProduct currentRetailerProduct) {
		this.currentRetailerProduct = currentRetailerProduct;
	}
}
