/*
 * Signs the user in with Facebook and then requests a reward's form carrying the user's profile
 * and the device's location. showFacebookLoginView opens an active session and, once the session
 * is open, asks for the user's own profile asynchronously. A non-null profile goes to
 * sendFacebookForm, which passes it to EMRestMethods.getForm. onActivityResult hands login results
 * back to the active session, which the Facebook SDK needs when the login runs through another
 * activity.
 */
package com.garvatec.core.activity;

import android.content.Intent;
import android.location.Location;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.garvatec.core.rest.EMRestMethods;

/**
 * Activity that signs the user in with Facebook before fetching a form that needs it.
 */
public abstract class EMCoreFbActivity extends EMCoreActivity {

	/**
	 * Opens a Facebook session; once it is open, the user's profile goes with the get_form request.
	 */
	public void showFacebookLoginView(final String rewardId) {
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// The status callback can run for several session states, and only an open session
				// goes on to the profile request.
				if (session.isOpened()) {
					Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null) {
								sendFacebookForm(rewardId, user);
							}
						}
					}).executeAsync();
				}
			}
		});
	}

	private void sendFacebookForm(String rewardId, GraphUser user) {
		Location location = getUserDevice().lookupLocation();
		// With no known location, latitude and longitude are both sent as 0.
		double latitude = location == null ? 0 : location.getLatitude();
		double longitude = location == null ? 0 : location.getLongitude();
		EMRestMethods.getForm(getUserDevice(), rewardId, user.getId(), user.getFirstName(), user.getLastName(),
				(String) user.getProperty("gender"), (String) user.getProperty("email"), user.getBirthday(),
				latitude, longitude, null, getUserDevice().getCityName(), null, getUserDevice().getZipCode(),
				getUserDevice().getCountryCode(), null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		if (session != null) {
			// When no session was opened, getActiveSession gives null and nothing is forwarded.
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
