/*
 * Drives each JavaScript bridge object that MainActivity registers on its WebView by calling its
 * methods directly, the way page script would. It checks the side effects through Robolectric
 * shadows: files written under external storage, activities started, and JavaScript evaluated back
 * into the page. Each test starts from a freshly set-up activity, looks a bridge up by its
 * registered name, and casts it to the concrete class it must be.
 */
package com.privovex.pdfapihtml5droid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** Calls the bridges that MainActivity registers, as the page does. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

	private MainActivity activity;
	private WebView webView;

	@Before
	public void setUp() {
		// setup() runs the activity through create, start and resume, so the bridges are
		// registered before any test looks them up.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.findViewById(R.id.pdfhybridapp);
	}

	/**
	 * Returns null when nothing is registered under the name, so a wrong name fails only when the
	 * test calls a method on the result.
	 */
	private Object bridge(String name) {
		return shadowOf(webView).getJavascriptInterface(name);
	}

	/**
	 * Takes the oldest intent the activity has started, so each call consumes one launch; it
	 * returns null when none are queued.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void convertToImageWritesInsideStorageOnly() throws Exception {
		// Both the written file and the escape check are resolved against this root.
		File root = Environment.getExternalStorageDirectory();
		((PdfApiHybridapp) bridge("Droidhybrid")).convertToImage("SGVsbG8=", "pics", "a.png");
		assertArrayEquals("Hello".getBytes(), Files.readAllBytes(new File(root, "pics/a.png").toPath()));

		((PdfApiHybridapp) bridge("Droidhybrid")).convertToImage("SGVsbG8=", "..", "escaped.png");
		// A folder of ".." would place the file beside the storage root, so the bridge must not
		// write anything into the root's parent.
		assertFalse(new File(root.getParentFile(), "escaped.png").exists());
	}

	@Test
	public void convertPdfWritesPdfFile() throws Exception {
		((PdfApiHybridapp) bridge("Droidhybrid")).convertPdf("SGVsbG8=", "docs", "report");
		// The bridge adds the .pdf extension itself, so the name "report" becomes docs/report.pdf.
		File file = new File(Environment.getExternalStorageDirectory(), "docs/report.pdf");
		assertArrayEquals("Hello".getBytes(), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void openBrowserViewsUrl() {
		((MainActivity.WebAppInterface) bridge("Droid")).openBrowser("http://example.com/");
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/", intent.getDataString());
	}

	@Test
	public void requestEmailSendsToAddress() {
		((MainActivity.WebAppInterface) bridge("Droid")).requestEmail("a@example.com", "Subject", "Text");
		Intent intent = started();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		// The address goes in as a one-element array, since the email extra holds a list of
		// recipients.
		assertArrayEquals(new String[] { "a@example.com" }, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Subject", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void openPlayStoreFallsBackToAmazon() {
		MainActivity.WebAppInterface droid = (MainActivity.WebAppInterface) bridge("Droid");
		droid.openPlayStore("com.example.app");
		// Activity checking is off by default, so the market intent is accepted even though no app
		// handles it, and the store scheme is the first choice.
		assertEquals("market://details?id=com.example.app", started().getDataString());

		// From here on, an intent that no activity resolves makes startActivity fail. Only an http
		// VIEW handler is registered, so the market link fails and the bridge must fall back to
		// the web store link.
		shadowOf(activity.getApplication()).checkActivities(true);
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		packageManager.addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		packageManager.addIntentFilterForActivity(browser, filter);
		droid.openPlayStore("com.example.app");
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.example.app", started().getDataString());
	}

	@Test
	public void getLocationFillsPageFields() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(48.85);
		location.setLongitude(-2.35);
		// Feeds a known fix so the bridge has a location to read without real hardware.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

		((ShowLocationActivity) bridge("Droidlocation")).getLocation("latitude", "longitude");
		// Coordinates are written as whole numbers cut toward zero: 48.85 becomes 48 and -2.35
		// becomes -2, not -3. Each value goes into the page field whose id is passed as the
		// argument.
		assertEquals("document.getElementById('latitude').value='48';"
				+ "document.getElementById('longitude').value='-2';",
				shadowOf(webView).getLastEvaluatedJavascript());
	}
}
