/*
 * Drives the debug configuration screen, where a user picks or types a server base URL and a user
 * name. Saved choices are kept as comma-joined lists in EMMasterUtil key-value storage, and an
 * ongoing notification summarises the current setup. The Deactivate button sends a "debug_app"
 * request through EMRestService, and the reply comes back through onReceiveResult and
 * processJsonString. restartApp clears shared preferences, restores the saved lists, base URL and
 * current profile, and relaunches the app in a fresh task. setupChoices fills any empty list, so
 * it is meant to run before the pickers read the lists.
 */
package com.garvatec.config;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMRestResultHelper;
import com.garvatec.core.rest.EMRestService;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Abstract base for the debug screen; it is its own REST result receiver and its own spinner
 * listener. The views it looks up by id must exist in the layout the activity is showing.
 */
public abstract class EMDebugConfigHelperView extends EMView implements
					      AdapterView.OnItemSelectedListener,
					      com.garvatec.core.rest.EMResultReceiver.Receiver,
					      EMRestResultHandler {

  private String baseUrlName;
  private static final int NOTIFICATION_ID = 117341;
  /**
   * Created on first use by getResultReceiver and reused for every later request.
   */
  protected EMResultReceiver em_receiver = null;
  /**
   * Each key holds one comma-joined string, read back by getListValues and written by
   * storeListValues.
   */
  protected final static String KEY_LIST_URLS = "KEY_LIST_URLS";
  protected final static String KEY_LIST_USERNAMES = "KEY_LIST_USERNAMES";
  protected final static String KEY_LIST_PROFILES = "KEY_LIST_PROFILES";

  public EMDebugConfigHelperView(EMCoreActivity aActivity, Bundle bundle) {
    super(aActivity, bundle);
  }

  /**
   * Also called again after a pick in the user-name dialog, so the text field shows the newly
   * stored value; each call sets both button listeners again.
   */
  protected void setupUserName() {
    EditText userNameText = (EditText) activity.findViewById(R.id.userNameValue);
    userNameText.setText(EMMasterUtil.getKeyValue(activity,
						  "CONFIG_USERNAME"));

    ImageButton imageButton = (ImageButton) activity.findViewById(R.id.imageUserNameList);
    imageButton.setOnClickListener(
	new OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
	      setUserNameCustom();
	    }
	}
	);

    ImageButton imageButtonAdd = (ImageButton) activity.findViewById(R.id.imageUserNameAdd);
    imageButtonAdd.setOnClickListener(
	new OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
	      TextView userNameValue = (TextView)activity.findViewById(R.id.userNameValue);

	      String newUserName = userNameValue.getText().toString();
	      // isUrlInList compares against whatever list key it is given, so here it checks for
	      // duplicate user names.
	      if (!TextUtils.isEmpty(newUserName) && !isUrlInList(newUserName, KEY_LIST_USERNAMES))
		{
		  ArrayList<String> list = getListValues(KEY_LIST_USERNAMES);
		  list.add(newUserName);
		  storeListValues(list, KEY_LIST_USERNAMES);
		  Toast.makeText(activity, newUserName + " Added", Toast.LENGTH_SHORT).show();
		}
	      else
		{
		  Toast.makeText(activity, newUserName + " Not Added -Already Added",
				 Toast.LENGTH_SHORT).show();
		}

	      // The typed name becomes the current user name even when it was not added to the list,
	      // including when it is empty.
	      EMMasterUtil.setKeyValue(activity,
				       "CONFIG_USERNAME",
				       newUserName);
	    }
	});
  }

  protected void setupProfileTextView() {
    TextView textView = (TextView)activity.findViewById(R.id.debugProfileName);

    if (textView != null)
      {
	// Falls back to "PROFILE_DEFAULT" when no profile has been chosen yet.
	String profileName = EMMasterUtil.getKeyValue(activity, "KEY_CONFIG_CURRENT_PROFILE", "PROFILE_DEFAULT");
	textView.setText("Debug Profile (" + profileName +  ")");
      }
  }

  protected void setupCoreVersionName()
  {

    TextView textView = (TextView)activity.findViewById(R.id.garvatecVersionNameTextView);

    if (textView != null)
      {
	String versionName = "Core Build (versionCode): ";
        versionName += "1";
	textView.setText(versionName);
      }
  }

  protected void setupBaseUrlAdd() {

    ImageButton imageButton = (ImageButton) activity.findViewById(R.id.imageBaseUrlAddUrl);

    // Shows the stored base URL and its label when the screen opens, before any click.
    setBaseUrlValueTxt(EMMasterUtil.getKeyValue(activity, "CONFIG_BASE_URL"));
    setBaseUrlType(EMMasterUtil.getKeyValue(activity, "CONFIG_BASE_URL"));
    imageButton.setOnClickListener(
	new OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
	      TextView baseUrlValue = (TextView)activity.findViewById(R.id.baseUrlValue);

	      String newUrl = baseUrlValue.getText().toString();
	      if (!TextUtils.isEmpty(newUrl) && !isUrlInList(newUrl, KEY_LIST_URLS))
		{
		  ArrayList<String> urlList = getListValues(KEY_LIST_URLS);
		  urlList.add(newUrl);
		  storeListValues(urlList, KEY_LIST_URLS);
		  Toast.makeText(activity, newUrl + " Added", Toast.LENGTH_SHORT).show();
		}
	      else
		{
		  Toast.makeText(activity, newUrl + " Not Added -Already Added", Toast.LENGTH_SHORT).show(); 
		}


	      // The typed URL becomes the current base URL whether or not it was added to the saved
	      // list. It is stored first, because setBaseUrlType reads the label from the stored value.
	      EMMasterUtil.setKeyValue(activity,
				       "CONFIG_BASE_URL",
				       newUrl);
	      setBaseUrlValueTxt(newUrl);
	      setBaseUrlType(newUrl);
	    }
	});
  }
  /**
   * The label comes from getBaseUrlName, which reads the stored CONFIG_BASE_URL rather than aUrl,
   * so callers store the value first. Each call also binds the list button to the URL picker
   * again.
   */
  private void setBaseUrlType(String aUrl) {

    TextView textView = (TextView)activity.findViewById(R.id.baseUrlText);

    if (textView != null)
      {
	String baseUrl = getBaseUrlName(activity);
	textView.setText(baseUrl);
      }

    ImageButton imageButton = (ImageButton) activity.findViewById(R.id.imageBaseUrlList);
    imageButton.setOnClickListener(
	new OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
	      setBaseUrlCustom();
	    }
	}
	);
  }
  public void setBaseUrlValueTxt(String aNewBaseUrl) {
    TextView baseUrlValue = (TextView)activity.findViewById(R.id.baseUrlValue);

    baseUrlValue.setText(aNewBaseUrl);
  }

  /**
   * Opens a single-choice dialog of the saved URLs, leaving out empty entries. A pick is stored as
   * the current base URL and the label and text field are refreshed.
   */
  public void setBaseUrlCustom()
  {
    AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
    builderSingle.setIcon(R.drawable.mpmlogo_settings);
    builderSingle.setTitle("Select One Name:-");
    final ArrayAdapter<String> arrayAdapter =
        new ArrayAdapter<String>(activity, android.R.layout.select_dialog_singlechoice);

    List<String> urls = getListValues(KEY_LIST_URLS);
    for(String url : urls) {
      if (!TextUtils.isEmpty(url))
	arrayAdapter.add(url);
    }

    builderSingle.setNegativeButton("cancel",
				    new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					  dialog.dismiss();
					}
				    });

    builderSingle.setAdapter(arrayAdapter,
			     new DialogInterface.OnClickListener() {
			       @Override
			       public void onClick(DialogInterface dialog, int which) {
				 // which is the position in arrayAdapter, which holds only the non-empty URLs that
				 // were added above.
				 String strName = arrayAdapter.getItem(which);
				 EMMasterUtil.setKeyValue(activity,
							  "CONFIG_BASE_URL",
							  strName);
				 // Runs after the value is stored, because setBaseUrlType labels whatever is in
				 // storage.
				 setBaseUrlType(strName);
				 setBaseUrlValueTxt(strName);
			       }
			     });
    builderSingle.show();

  }
  /**
   * Works like setBaseUrlCustom but for the saved user names; after a pick, setupUserName reloads
   * the text field from storage.
   */
  public void setUserNameCustom()
  {
    AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
    builderSingle.setIcon(R.drawable.mpmlogo_settings);
    builderSingle.setTitle("Select One Name:-");
    final ArrayAdapter<String> arrayAdapter =
        new ArrayAdapter<String>(activity, android.R.layout.select_dialog_singlechoice);

    List<String> userNames = getListValues(KEY_LIST_USERNAMES);
    for(String userName : userNames) {
      if (!TextUtils.isEmpty(userName))
	arrayAdapter.add(userName);
    }

    builderSingle.setNegativeButton("cancel",
				    new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					  dialog.dismiss();
					}
				    });

    builderSingle.setAdapter(arrayAdapter,
			     new DialogInterface.OnClickListener() {
			       @Override
			       public void onClick(DialogInterface dialog, int which) {
				 String strName = arrayAdapter.getItem(which);
				 EMMasterUtil.setKeyValue(activity,
							  "CONFIG_USERNAME",
							  strName);

				 setupUserName();
			       }
			     });
    builderSingle.show();
  }

  /**
   * Splits the stored string on commas and drops empty pieces, so ",a,,b" gives [a, b]. A missing
   * key gives a new empty list. A value that contains a comma cannot survive this round trip.
   */
  protected ArrayList<String> getListValues(String aKeyConfig) {
    String listOfStrings = EMMasterUtil.getKeyValue(activity, aKeyConfig);

    ArrayList<String> finalList = new ArrayList<String>();

    if (!TextUtils.isEmpty(listOfStrings))
      {
        String[] items = listOfStrings.split(",");
        for (String value : items)
        {
	  if (!TextUtils.isEmpty(value)) {
            finalList.add(value);
          }
        }
      }

    return finalList;

  }


  /**
   * The selected text is passed on, but the label still reflects the stored base URL, not the
   * selection.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

    String strName = parent.getItemAtPosition(pos).toString();

    setBaseUrlType(strName);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // Do nothing.
  }

  /**
   * Does nothing if the activity is already finishing, so no view is shown over a closing screen.
   */
  public static void setupDebugMode(EMCoreActivity aActivity)
  {
    if (!aActivity.isFinishing())
      {
	EMDebugConfigView debugCfgView = new EMDebugConfigView(aActivity, null);
	debugCfgView.show();
      }

  }

  @Override
  public EMResultReceiver getResultReceiver() {
    // A Handler made with no arguments is bound to the calling thread's looper, so results are
    // delivered on that thread.
    if (em_receiver == null)
      em_receiver = new EMResultReceiver(new Handler(), this);

    return em_receiver;
  }

  @Override
  public void onReceiveResult(int resultCode, Bundle resultMessage) {
    String method = resultMessage.getString("METHOD");
    String resultDataJson = resultMessage.getString("RESULT");

    if (resultDataJson != null) {
      if (EMCoreConstant.DEBUG)
	Log.d("DEBUG_EMConfig", "resultDataJson: " + resultDataJson);

      if (!resultDataJson.contains("result")) {
        String genericErrorMsg = activity.getResources().getString(R.string.we_have_encountered_an_error);
        activity.showRootView();
        EMMasterUtil.showMessage(activity, genericErrorMsg);

      } else {
	processJsonString(method, resultDataJson);
      }
    }
  }


  /**
   * Parses the reply into EMResultData<Object>; malformed JSON goes to EMRestResultHelper and
   * stops here. Result 0 with an empty or null message shows the generic error, and result 0 with
   * a message does nothing more. Any other result offers a restart; for example, result 1 with
   * data "x" gives " Deactivate x".
   */
  public void processJsonString(String method, String result) {
    Type type = new TypeToken<EMResultData<Object>>(){}.getType();

    EMResultData<Object> resultData;
    String genericErrorMsg = activity.getResources().getString(R.string.we_have_encountered_an_error);
    try {
      Gson gson = new Gson();
      resultData = gson.fromJson(result, type);
    } catch (JsonSyntaxException exception) {
      EMRestResultHelper.handleGsonError(activity, exception.getMessage()+ "processJsonString ");
      return;
    }

    if (resultData.result == 0) {
      if (EMCoreConstant.DEBUG)
        Log.d(this.getClass().getSimpleName(), "method: " + method);

      if (resultData.message == null || TextUtils.isEmpty(resultData.message)){
        activity.showRootView();
        EMMasterUtil.showMessage(activity, genericErrorMsg);

      }
    } else {
      String deactivateString = " Deactivate ";
      if  (resultData.data != null) {
        String resultMsg = resultData.data.toString();
        deactivateString = deactivateString + resultMsg;
      }

      restartApp(deactivateString);
    }
  }


  /**
   * Only the OK button restarts; the back button dismisses the dialog without restarting. Nothing
   * is shown when the activity is finishing.
   */
  public void restartApp(String aMsg) {
    if (!activity.isFinishing())
      {
	DialogInterface.OnClickListener dialogClickListener =
	    new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

		  // The lists, base URL and profile are read before the clear below, because clear()
		  // removes every key in these preferences.
		  ArrayList<String> urls = getListValues(KEY_LIST_URLS);
		  ArrayList<String> userNames = getListValues(KEY_LIST_USERNAMES);
		  ArrayList<String> profiles = getListValues(KEY_LIST_PROFILES);
		  String baseUrl = EMMasterUtil.getKeyValue(activity,
							    "CONFIG_BASE_URL");
		  String currProfile = EMMasterUtil.getKeyValue(activity,
								"KEY_CONFIG_CURRENT_PROFILE");
		  // Built before the preferences are cleared and saved once the restore below is done.
		  EMConfigSettings configSettings = new EMConfigSettings(activity);

		  SharedPreferences debugSettings = EMMasterUtil.getSharedPrefs(activity);
		  SharedPreferences.Editor debugSettingsEditor = debugSettings.edit();
		  debugSettingsEditor.clear();
		  // commit() writes the clear synchronously, so the values restored next are not undone by
		  // it.
		  debugSettingsEditor.commit();

		  dialog.cancel();

		  storeListValues(urls, KEY_LIST_URLS);
		  storeListValues(userNames, KEY_LIST_USERNAMES);
		  storeListValues(profiles, KEY_LIST_PROFILES);

		  EMMasterUtil.setKeyValue(activity,
					   "CONFIG_BASE_URL",
					   baseUrl);

		  EMMasterUtil.setKeyValue(activity,
                                           "KEY_CONFIG_CURRENT_PROFILE",
                                           currProfile);

		  configSettings.saveConfig(activity, configSettings);
		  // The agent is stopped only when it reports "RUNNING", with a processing view shown
		  // while it stops.
		  if (activity.getAgentStatus() != null && activity.getAgentStatus().equals("RUNNING")) {
		    activity.showProcessingView(activity.getResources().getString(R.string.stopping_meter));
		    activity.stopAgent();
		  }
		  //delete userDevice
		  activity.resetUserDevice();
		  activity.unregisterDebugReceiver();
		  // restart the app in a fresh task
                  Intent intent = activity.getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(
								   activity.getBaseContext().getPackageName());
                  // NEW_TASK together with CLEAR_TASK starts the launch activity as the root of a
                  // new task, and finish() then closes the current screen.
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				  Intent.FLAG_ACTIVITY_NEW_TASK |
				  Intent.FLAG_ACTIVITY_NO_HISTORY |
				  Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  activity.startActivity(intent);

		  activity.finish();
		}
	    };

	new AlertDialog.Builder(activity)
	    .setTitle( activity.getResources().getString(R.string.meter_message))
	    .setMessage("App will restart now!\n\n" + aMsg + "\n\n(Press back button to not restart)")
	    .setPositiveButton(android.R.string.ok, dialogClickListener)
	    .show();
      }
  }

  /**
   * Deactivate sends "debug_app" with the device id, IMEI and token, and its reply arrives in
   * onReceiveResult. Restart asks for confirmation through restartApp, and the profile button
   * opens EMDebugProfileConfig.
   */
  protected void setupButtons() {
    Button deactivateButton = (Button) activity.findViewById(R.id.button_deactivate);
    deactivateButton.setOnClickListener(
	new OnClickListener() {
	    @Override
	    public void onClick(View v) {
	      List<NameValuePair>params = new LinkedList<NameValuePair>();
	      params.add(new BasicNameValuePair("user_device_id",
                                            activity.getUserDevice().getUserDeviceId()));
	      params.add(new BasicNameValuePair("imei", activity.getUserDevice().getImei()));
	      params.add(new BasicNameValuePair("token", activity.getUserDevice().getToken()));
	      sendRequest("debug_app", params);
	    }
	});

    Button buttonRestart  = (Button) activity.findViewById(R.id.button_restart_app);
    buttonRestart.setOnClickListener(
	new OnClickListener() {
	    @Override
	    public void onClick(View v) {
	      restartApp("Restart App");
	    }
	});

    ImageButton debugProfile  = (ImageButton) activity.findViewById(R.id.debugProfileAdd);
    debugProfile.setOnClickListener(
	new OnClickListener() {
	    @Override
	    public void onClick(View v) {
	      EMDebugProfileConfig debugProfileConfig = new EMDebugProfileConfig(activity, null);
	      debugProfileConfig.doShow();
	    }
	});


  }


  /**
   * Starts EMRestService with an ACTION_SYNC intent that carries this view's receiver, the stored
   * user name, the method name and the parameters as one JSON string. Location extras are added
   * only for "register" when the device has a location.
   */
  private void sendRequest(final String method, List<NameValuePair> params) {

    Intent intent = new Intent(Intent.ACTION_SYNC, null,
                               activity, EMRestService.class);

    intent.putExtra("RECEIVER", getResultReceiver());

    intent.putExtra("USERNAME",
		    EMMasterUtil.getKeyValue(activity,
					     "CONFIG_USERNAME")
		    );
    intent.putExtra("METHOD", method);

    if (method.equals("register") && activity.getUserDevice().hasLocation()) {
      intent.putExtra("QUERY_CITY_NAME", true);
      intent.putExtra("LATITUDE", activity.getUserDevice().getLatitude());
      intent.putExtra("LONGITUDE", activity.getUserDevice().getLongitude());
    }

    // Appends to the caller's list. In the JSON, a later parameter with the same name overwrites
    // an earlier one.
    params.add(new BasicNameValuePair("method", method));

    JSONObject paramsJson;
    try {
      paramsJson = new JSONObject();
      for (NameValuePair param : params) {
        paramsJson.put(param.getName(),param.getValue());
      }

      intent.putExtra("PARAMS", paramsJson.toString());

      activity.startService(intent);
    } catch (Exception e) {
      EMMasterUtil.showMessage(activity, e.getMessage().toString());
    }
  }


  /**
   * Seeds each list only when its key is empty, so lists the user has edited are kept. The URL
   * list starts with the current base URL, then fixed entries, then a variant of the current URL.
   * For example, a path "/mxmqa/mpm/" loses "qa" to become "/mxm/mpm/", which then becomes
   * "/mxmprod/mpm/".
   */
  public void setupChoices() {
    String urls = EMMasterUtil.getKeyValue(activity, KEY_LIST_URLS);

    if (TextUtils.isEmpty(urls))
      {
	urls   =  EMMasterUtil.getKeyValue(activity, "CONFIG_BASE_URL");
	urls  += ",http://192.168.1.2/trunk/apps/mpm/";
        urls  += ",http://192.168.1.5/apps/mpm/";
        urls  += ",http://192.168.1.7/trunk/apps/mpm/";
	urls  += "," + EMMasterUtil.getKeyValue(activity, "CONFIG_BASE_URL")
                                   .replace("/qa", "/mpm")
                                   .replace("qa",  "")
                                   .replace("/mxm/",  "/mxmprod/");
	EMMasterUtil.setKeyValue(activity, KEY_LIST_URLS, urls);
      }

    String userNames = EMMasterUtil.getKeyValue(activity, KEY_LIST_USERNAMES);
    if (TextUtils.isEmpty(userNames))
      {
	// The current user name goes first, so it appears at the top of the seeded list.
	userNames = EMMasterUtil.getKeyValue(activity, "CONFIG_USERNAME");
	userNames  += ",DemoMPM_IDN";
        userNames  += ",DemoMPM_QAT";
        userNames  += ",DemoMPM_ZAF";
	EMMasterUtil.setKeyValue(activity, KEY_LIST_USERNAMES, userNames);
      }

    String profiles = EMMasterUtil.getKeyValue(activity, KEY_LIST_PROFILES);
    if (TextUtils.isEmpty(profiles))
      {
	profiles = EMConfigConstants.getProfileList();
	EMMasterUtil.setKeyValue(activity, KEY_LIST_PROFILES, profiles);
      }

    String currProfile = EMMasterUtil.getKeyValue(activity, "KEY_CONFIG_CURRENT_PROFILE");
    // Ensures a current profile exists, matching the default that setupProfileTextView displays.
    if (TextUtils.isEmpty(currProfile))
      EMMasterUtil.setKeyValue(activity, "KEY_CONFIG_CURRENT_PROFILE", "PROFILE_DEFAULT");
  }

  /**
   * Exact, case-sensitive match against the parsed list for any list key; returns false for an
   * empty list.
   */
  public boolean isUrlInList(String aValue, String aKeyList) {
    boolean found = false;
    ArrayList<String> urls = getListValues(aKeyList);

    for(String url : urls) {
      if (url.equals(aValue))
	{
	  found = true;
	  break;
	}

    }

    return found;
  }


  /**
   * Joins the non-empty values with a comma before each one, so [a, b] is stored as ",a,b", which
   * getListValues reads back as [a, b]. An empty list leaves the stored value unchanged.
   */
  public void storeListValues(List<String> aList, String aKey) {
    String urlValues = "";
    if (urlValues != null  && aList.size() != 0)
      {
	for(String urlValue : aList) {
	  if (!TextUtils.isEmpty(urlValue))
	    urlValues += "," + urlValue;
	}

	EMMasterUtil.setKeyValue(activity, aKey, urlValues);
      }
  }

  /**
   * Posts a notification that sends the "INTENT_DEBUG_CONFIG" broadcast when tapped.
   * FLAG_UPDATE_CURRENT replaces any matching pending intent instead of creating another. The
   * big-text body lists the base URL label, user and profile.
   */
  public static void setupNotification(EMCoreActivity aActivity)
  {
    Intent notificationIntent = new Intent();
    notificationIntent.setAction("INTENT_DEBUG_CONFIG");
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);

    PendingIntent contentIntent = PendingIntent.getBroadcast(aActivity, 0,
							     notificationIntent,
							     PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationManager mNotificationManager = (NotificationManager)
        aActivity.getSystemService(Context.NOTIFICATION_SERVICE);

    NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(aActivity)
							.setContentTitle(aActivity.getString(R.string.app_name))
							.setContentIntent(contentIntent);

    // Ongoing, so the user cannot swipe it away. The fixed NOTIFICATION_ID makes repeated calls
    // replace the same notification rather than add new ones.
    mNotifyBuilder.setOngoing(true);

    mNotifyBuilder.setSmallIcon(R.drawable.mpmlogo_settings);
    String str = notificationTitle+ "\n" +
        getBaseUrlName(aActivity) +
        " \nUser: " + EMMasterUtil.getKeyValue(aActivity,
					   "CONFIG_USERNAME") +
        " \nProfile: " + EMMasterUtil.getKeyValue(aActivity,
					       "KEY_CONFIG_CURRENT_PROFILE") ;
    mNotifyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(str));
    mNotificationManager.notify(NOTIFICATION_ID, mNotifyBuilder.build());
  }
  /**
   * First line of the notification body built in setupNotification.
   */
  public final static String notificationTitle = "Setup Debug Enviornment ";

  /**
   * Labels the stored base URL as QA, Production or a local/custom entry. The QA test runs first,
   * so a URL on the main host that contains both "qa/" and "mpm" is labelled QA. For example, the
   * path "/cricketqa/mpm/" gives "BaseUrl: QA (cricketqa)".
   */
  public static String getBaseUrlName(EMCoreActivity aActivity) {
    String baseUrl = EMMasterUtil.getKeyValue(aActivity,
					      "CONFIG_BASE_URL");

    String shortName;
    if (baseUrl.equals("https://www.meter.example/qa/mpm/") ||
	baseUrl.equals("https://www.meter.example/mxmqa/mpm/") ||
	baseUrl.equals("https://www.meter.example/acrqa/mpm/")  ||
	baseUrl.equals("https://www.meter.example/cricketqa/mpm/") ||
	(baseUrl.contains("https://www.meter.example") && baseUrl.contains("qa/"))) {

      String baseUrlDetails = "(" + getBaseUrlDetails(baseUrl, "QA") + ")";
      shortName = "BaseUrl: QA " + baseUrlDetails;
    } else
      if (baseUrl.equals("https://www.meter.example/mpm/mpm/") ||
	  baseUrl.equals("https://www.meter.example/mxmprod/mpm/") ||
	  baseUrl.equals("https://www.meter.example/acr/mpm/") ||
	  (baseUrl.contains("https://www.meter.example") && baseUrl.contains("mpm"))) {
	String baseUrlDetails = "(" + getBaseUrlDetails(baseUrl, "QA") + ")";
	shortName = "BaseUrl: Production " + baseUrlDetails;
      }
      else {
	shortName = "BaseUrl: ";
	// The three exact matches below are the fixed local entries that setupChoices seeds.
	if (  baseUrl.equals("http://192.168.1.2/trunk/apps/mpm/") ) {
	  String baseUrlDetails = getBaseUrlDetails(baseUrl, "LOCAL") + ")";
	  shortName += "(Alex Local -" + baseUrlDetails;
	} else
	  if (  baseUrl.equals("http://192.168.1.5/apps/mpm/") ) {
	    String baseUrlDetails = getBaseUrlDetails(baseUrl, "LOCAL") + ")";
	    shortName += "(Sam Local -" + baseUrlDetails;
	  } else
	    if (  baseUrl.equals("http://192.168.1.7/trunk/apps/mpm/") ) {
	      String baseUrlDetails = getBaseUrlDetails(baseUrl, "LOCAL") + ")";
	      shortName += "(Robin Local -" + baseUrlDetails;
	    }
	    else {
	      // Anything unmatched is labelled Custom, with its text reduced by every rule in
	      // getBaseUrlDetails.
	      String baseUrlDetails = getBaseUrlDetails(baseUrl, "UNKNOWN") + ")";
	      shortName += "(Custom -" + baseUrlDetails;
	    }
      }

    return shortName;
  }

  /**
   * Strips known pieces so only a short distinguishing part is left. "QA" removes the host prefix
   * and "/mpm/", so "/acrqa/mpm/" becomes "acrqa". "LOCAL" removes the private-network prefix,
   * "/apps/mpm/", "trunk" and every slash. Any other type applies all of these removals.
   */
  public static String getBaseUrlDetails(String aBaseUrl, String aType) {
    String tmpBaseUrl;
    if (aType.equals("QA"))
      tmpBaseUrl = aBaseUrl.replace("https://www.meter.example/", "").replace("/mpm/", "");
    else
      if (aType.equals("LOCAL"))
	tmpBaseUrl = aBaseUrl.replace("http://192.168.", "").replace("/apps/mpm/","")
            .replace("trunk", "").replace("/", "");
      else
	tmpBaseUrl = aBaseUrl.replace("http://192.168.", "").replace("https://www.meter.example/", "").replace("/apps/mpm/","")
              .replace("trunk", "").replace("/mpm/", "").replace("/","");


    return tmpBaseUrl;
  }


}
