/*
 * Hosts a single WebView that loads a bundled HTML page from the app assets and exposes three Java
 * objects to its JavaScript as Droidhybrid, Droid and Droidlocation, so page scripts can save
 * files, open other apps and read the device location. onCreate sets up the window, builds a
 * public key, asks for storage permission, then configures the WebView, its clients and the
 * bridges before loading the page. The WebView field is public because the location bridge calls
 * back into it to push results into the page.
 */
package com.privovex.pdfapihtml5droid;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class MainActivity extends Activity {
	
	/**
	 * Shared with the location bridge, which runs script in it on the UI thread; it is null until
	 * onCreate assigns it.
	 */
	public WebView PDFWebView;
	/**
	 * Lets the anonymous clients below reach the activity without qualifying this.
	 */
	final Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content; this enables the
		// title-bar progress that onProgressChanged drives.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_main);
		getPublicKey();
		requestStoragePermissions();

		PDFWebView = findViewById(R.id.pdfhybridapp);
		PDFWebView.getSettings().setJavaScriptEnabled(true);
		PDFWebView.getSettings().setLoadWithOverviewMode(false);
		PDFWebView.getSettings().setUseWideViewPort(false);
		PDFWebView.getSettings().setBuiltInZoomControls(false);
		PDFWebView.getSettings().setSaveFormData(true);
		PDFWebView.getSettings().setDomStorageEnabled(true);
		PDFWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		PDFWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		PDFWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		PDFWebView.setWebViewClient(new WebViewClient() {
			// Pages inside the bundled assets stay in this WebView (false lets it load them); any
			// other URL goes to an external viewer, and true stops the WebView loading it itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("file:///android_asset/"))
					return false;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});
		PDFWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				activity.setTitle("Loading...");
				// Window progress runs from 0 to 10000, so the WebView's 0 to 100 is scaled: 50
				// becomes 5000, and 100 becomes 10000, which ends the bar.
				activity.setProgress(progress * 100);

				if (progress == 100)
					activity.setTitle(R.string.app_name);
			}
		});
		PDFWebView.setKeepScreenOn(true);
		PDFWebView.setSoundEffectsEnabled(true);
		// Each object's @JavascriptInterface methods become callable from the page under the given
		// name, e.g. window.Droid.openBrowser(url).
		PDFWebView.addJavascriptInterface(new PdfApiHybridapp(this),
				"Droidhybrid");
		PDFWebView.addJavascriptInterface(new WebAppInterface(this), "Droid");
		ShowLocationActivity location = new ShowLocationActivity(this);
		// getLocation dereferences this manager, so it has to be set before the page can call
		// Droidlocation.
		location.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		PDFWebView.addJavascriptInterface(location, "Droidlocation");
		PDFWebView.loadUrl("file:///android_asset/www/index.html");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			PDFWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			PDFWebView.getSettings().setAllowContentAccess(true);
			PDFWebView.getSettings().setAllowFileAccess(true);
			PDFWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		}

	}

	/**
	 * Decodes the embedded Base64 text as an X.509 SubjectPublicKeyInfo block and builds an RSA
	 * public key from it. Returns null, after printing the stack trace, if RSA is unavailable or
	 * the bytes are not a valid key spec.
	 */
	public PublicKey getPublicKey() {
		String Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiiFDLlLkTEajlNyoDhDcsvk2FxKoodIx1NA1z47Ef/jtq480Wd3zSWCURSTaoaLrR8SyZY4XAyN3tUK6z9A/za/bi2JLYsye91vZs3coct3IUPxAU+MRG6jSpqLRS3pJ+uOxi9SesQFvIb5nMusg2sbzWuMXF4pzhVdwUT17fneFqkjcTL3zDCG8Cpe90JxJjZfF8MrvyN+XakxXk21JH6K2hi4FNjTbJ436UxfWXIzQp36eVDd9FLo/3TVPCaFgZbcMFBfna8SDufRpeEiiDS/WKf4w7k9RzdpS8wVNY/IkBDRpmZgIti/wfmHDA7wtjeauKLGLn0i8kIUBydQrXQIDAQAB";

		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec publicSpec = new X509EncodedKeySpec(
					Base64.decode(Key, Base64.NO_WRAP));

			PublicKey pk = keyFactory.generatePublic(publicSpec);

			return pk;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return null;
	}

	// Request external storage permissions if not yet granted
	public void requestStoragePermissions() {

		// Nothing happens once write access is granted. Otherwise
		// shouldShowRequestPermissionRationale tells a user who has already denied (true) apart
		// from a first ask (false); either way a toast is shown and write plus read access are
		// requested under request code 110, though the second branch asks only on API 23 and
		// later.
		if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Toast.makeText(getApplicationContext(), "Permission Granted, Now you can access to write and read on external storage.!", Toast.LENGTH_SHORT).show();

				activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE }, 110);
			} else {
				Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access to read and write on your external storage!", Toast.LENGTH_SHORT).show();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE }, 110);
				}
			}

		}
	}

	/*
	 * JavaScript interface for opening the browser, e-mail and the app store
	 */
	final class WebAppInterface {
		Context mContext;

		/**
		 * Instantiate the interface and set the context
		 * 
		 * @param c
		 *            the context
		 */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * Open a URL in an external viewer
		 * 
		 * @param url
		 *            the URL to open
		 */
		@JavascriptInterface
		public void openBrowser(String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// startActivity is the enclosing activity's, so the viewer opens on top of it.
			startActivity(intent);
		}

		// Email Intent
		@JavascriptInterface
		public void requestEmail(String email, String subject, String text) {
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			// EXTRA_EMAIL takes an array of recipients, so the single address is wrapped; the
			// text/plain type lets any app that sends plain text handle the intent.
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, text);
			emailIntent.setType("text/plain");
			startActivity(emailIntent);
		}

		// Open the app store page, falling back to the Amazon store
		@JavascriptInterface
		public void openPlayStore(String packageName) {
			try {
				// The market: scheme opens the store app's details page; when no app handles it,
				// the same package id is appended to a web store URL instead, e.g. com.example.app
				// ends both URIs.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName)));
			}
		}

	}
}
