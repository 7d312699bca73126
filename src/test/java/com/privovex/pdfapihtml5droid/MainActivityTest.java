/*
 * Checks MainActivity's start-up wiring under Robolectric. It covers the bundled page loaded into
 * the WebView, the bridges and file-access settings, how the clients route links and report
 * progress in the title, when storage permission is requested, and the embedded public key. Each
 * test builds its own activity, and a permission granted partway through a test carries into the
 * activities built after it.
 */
package com.privovex.pdfapihtml5droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithPageBridgesAndTitle() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = activity.findViewById(R.id.pdfhybridapp);
		ShadowWebView shadow = shadowOf(webView);
		// The page comes from the app's assets; opening it next proves the asset exists, not only
		// that the URL was requested.
		assertEquals("file:///android_asset/www/index.html", shadow.getLastLoadedUrl());
		activity.getAssets().open("www/index.html").close();
		assertNotNull(shadow.getJavascriptInterface("Droidhybrid"));
		assertNotNull(shadow.getJavascriptInterface("Droid"));
		// Both flags off keep the local page from reading other files or cross-origin content
		// through file URLs.
		assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
		assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
		// false keeps asset pages inside the WebView; true for the web link means the client
		// handled it by starting an outside activity, which is checked next.
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/www/index.html"));
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/"));
		assertEquals("http://example.com/", shadowOf(activity).getNextStartedActivity().getDataString());

		// Any progress below 100 shows the loading text, and reaching 100 restores the app name.
		shadow.getWebChromeClient().onProgressChanged(webView, 50);
		assertEquals("Loading...", activity.getTitle().toString());
		shadow.getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
	}

	@Test
	public void requestsStorageOnlyWhenNotGranted() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The request code and the order of the two permissions are pinned exactly.
		assertEquals(110, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[1]);
		// A toast accompanies the request.
		assertNotNull(ShadowToast.getTextOfLatestToast());

		// Granting write access alone is enough to stop the request, so the check rests on that
		// one permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void decodesEmbeddedPublicKey() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PublicKey key = activity.getPublicKey();
		assertEquals("RSA", key.getAlgorithm());
		// The decoded key must be RSA with a 2048-bit modulus, which catches a truncated or
		// malformed embedded key.
		assertEquals(2048, ((RSAPublicKey) key).getModulus().bitLength());
	}
}
