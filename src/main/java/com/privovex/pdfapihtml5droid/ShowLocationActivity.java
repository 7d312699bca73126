/*
 * Page scripts call getLocation with the ids of two input fields, and this bridge fills them with
 * the device's last known latitude and longitude.
 */
package com.privovex.pdfapihtml5droid;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.JavascriptInterface;

public class ShowLocationActivity {
	Context mContext;
	public String provider;
	public LocationManager locationManager;

	

	/**
	 * Instantiate the interface and set the context
	 * 
	 * @param c
	 *            the context
	 */
	ShowLocationActivity(Context c) {
		mContext = c;
	}

	/** Method to get current location */
	@JavascriptInterface
	public void getLocation(String latitudeId, String longitudeId) {
	 
		Criteria criteria = new Criteria();

		// Empty criteria and false for enabledOnly pick a provider even if it is disabled;
		// getLastKnownLocation then returns its cached fix without waiting for a new one.
		this.provider = this.locationManager.getBestProvider(criteria, false);

		Location location = this.locationManager.getLastKnownLocation(provider);

		// Casting truncates toward zero, so 48.85 and -2.35 become 48 and -2.
		int lat = (int) location.getLatitude();
		int lng = (int) location.getLongitude();

		String my_current_latitude = String.valueOf(lat);
		String my_current_longitude = String.valueOf(lng);

		final MainActivity main = (MainActivity) mContext;
		final String script = "document.getElementById('" + latitudeId + "').value='" + my_current_latitude
				+ "';document.getElementById('" + longitudeId + "').value='" + my_current_longitude + "';";
		// Bridge calls arrive off the UI thread, while the WebView must be used on it, so the
		// script is posted there; mContext has to be a MainActivity for the cast above.
		main.runOnUiThread(new Runnable() {
			public void run() {
				main.PDFWebView.evaluateJavascript(script, null);
			}
		});
	}
}
