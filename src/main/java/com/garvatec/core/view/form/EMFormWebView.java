package com.garvatec.core.view.form;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMView;

/**
 * The Web View used to display a web survey.
 */
public class EMFormWebView extends EMView {

	private WebView webView;
	private EMTForm form;

	/**
	 * Constructor
	 * @param activity the Activity
	 * @param form the EMTForm model that contains the method token.
	 */
	public EMFormWebView(EMCoreActivity activity, EMTForm form) {
		super(activity, null);
		this.form = form;
	}


	/**
	 *  @return the menu action.
	 */
	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_NONE";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.webview);
		webView = (WebView) activity.findViewById(R.id.webview);
		String url = form.find("url").value;
		if (url != null) {
			initWebView(webView, url);
		}
	}

	/**
	 * Initialize and load the html page.
	 * @param webView the WebView.
	 * @param url the url for the html page.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WebView webView, String url) {
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAppCachePath(activity.getCacheDir().getAbsolutePath());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
	    webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		webView.loadUrl(url);
		webView.setWebViewClient(new EMWebViewClient(Uri.parse(url).getHost()));
		webView.addJavascriptInterface(new EMWebAppInterface(), "Android");
	}

	/**
	 * Inner WebViewClient class.
	 */
	private static class EMWebViewClient extends WebViewClient {
		private final String surveyHost;

		EMWebViewClient(String surveyHost) {
			this.surveyHost = surveyHost;
		}

		/**
		 * Only the survey's own site loads here, with its script and the Android bridge; a page of
		 * any other site opens in the browser.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (TextUtils.equals(Uri.parse(url).getHost(), surveyHost)) {
				view.loadUrl(url);
			} else {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (EMCoreConstant.DEBUG) {
				Log.w("EMWebViewClient", "url: "+url);
			}
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * Web App Interface class used to retrieve the Java Script call back value for the web survey.
	 */
	public class EMWebAppInterface {

		/**
		 * Get the survey result value from the web survey.
		 * @param resultValue the String result value returned from the web survey.
		 * @param id the String content id returned from the web survey.
		 * @param token the String token value returned from the web survey.
		 */
		@JavascriptInterface
		public void surveyResult(String resultValue, String id, String token) {

			String message;
			boolean hasEmptyValue;

			if (EMCoreConstant.DEBUG) {
				String debug = " resultValue: " + resultValue + "\n id: " + id + "\n token: " + token;
				EMMasterUtil.showMessage(activity, debug);
			}

			if (TextUtils.isEmpty(resultValue) || TextUtils.isEmpty(id) || TextUtils.isEmpty(token)) {
				hasEmptyValue = true;
			} else {
				hasEmptyValue = false;
			}

			if (hasEmptyValue) {
				message = activity.getResources().getString(R.string.websurvey_error);
			} else if (resultValue.equals("COMPLETE")) {
				boolean contentIdMatches = idMatches(id);
				boolean tokenMatches = tokenMatches(token);
				if (contentIdMatches && tokenMatches) {
					form.find("result").value = "1";
					message = activity.getResources().getString(R.string.websurvey_complete);
				} else {
					form.find("result").value = "0";
					form.errorMsg = "contentIdMatches: " + contentIdMatches + "; tokenMatches: " + tokenMatches;
					message = activity.getResources().getString(R.string.websurvey_error);
				}
				submit();
			} else if (resultValue.equals("INCOMPLETE")) {
				message = activity.getResources().getString(R.string.websurvey_incomplete);
			} else if (resultValue.equals("SCREENOUT")) {
				message = activity.getResources().getString(R.string.websurvey_screenout);
			} else if (resultValue.equals("QUOTA")) {
				message = activity.getResources().getString(R.string.websurvey_screenout);
			} else {
				message = activity.getResources().getString(R.string.websurvey_error);
			}

			EMMasterUtil.showMessage(activity, message);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showRootView();
				}
			});
		}

	}

	/**
	 * @param id the String web survey value id.
	 * @return whether the web survey returned value "id" matches the content id in the element.
	 */
	private boolean idMatches(String id) {
		return id.equals(form.find("content_id").value);
	}

	/**
	 * @param token the String token returned from the web survey.
	 * @return whether the returned token matches the token of the user device.
	 */
	private boolean tokenMatches(String token) {
		boolean isMatch;
		EMCoreUserDevice userDevice = activity.getUserDevice();
		if (userDevice != null) {
			isMatch = token.equals(userDevice.getToken());
		} else {
			isMatch = false;
		}
		return isMatch;
	}

	/**
	 * Submit the web survey.
	 */
	private void submit() {
		EMCoreUserDevice userDevice = activity.getUserDevice();
		if (userDevice != null) {
			EMRestMethods.submit(activity.getUserDevice(), form);
		}
	}

}
