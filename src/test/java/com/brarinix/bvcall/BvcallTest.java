/*
 * Drives the app's two screens under Robolectric. Each test launches the language screen from the
 * manifest's launcher intent, simulates touches, captures the intent the activity would start and,
 * where needed, starts that intent to reach the detail screen. Server-link tests run a local
 * HttpServer and point the JVM's http proxy properties at it so the app's fetch of app.json lands
 * there; tearDown undoes both so no test leaks into the next. AppHost.awaitServerLinks must run
 * after launch and before a language button is released, or the intent carries whichever links
 * were set at that moment.
 */
package com.brarinix.bvcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BvcallTest {

	/**
	 * Page the contact button opens, both through the explicit Chrome intent and through the
	 * generic browser fallback, so it serves as expected data and as a resolvable URL.
	 */
	private static final String CONTACT = "http://voipservice.example/app/2contact.php";
	/**
	 * Web store page the download button falls back to once the market: intent cannot be resolved.
	 */
	private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=com.media5corp.m5f.Media5fone.Mps";

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by serve; a test that stops it early sets it to null so tearDown does not stop it
	 * twice.
	 */
	private HttpServer server;

	@After
	public void tearDown() {
		// System properties are JVM-wide, so left set they would route later tests' fetches to a
		// port nothing listens on.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Event at (0,0) with zero times; only the action matters to the handlers these tests reach.
	 */
	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/**
	 * Same launcher-intent path AppHost.run uses, so the tests exercise the manifest's real entry
	 * activity.
	 */
	private Activity launch() throws Exception {
		return AppHost.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * The tests rely on an ACTION_UP alone firing the handler; getNextStartedActivity consumes the
	 * intent, so a second release on the same activity yields the next started one, or null if
	 * none was started.
	 */
	private static Intent release(Activity activity, int id) {
		touch(activity.findViewById(id), MotionEvent.ACTION_UP);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Goes from the language screen to the detail screen in one step; languageButton chooses Thai
	 * or English content.
	 */
	private Activity detail(int languageButton) throws Exception {
		return AppHost.start(release(launch(), languageButton));
	}

	/**
	 * Resource id the drawable was created from, so icon checks compare against R.drawable ids
	 * instead of pixels.
	 */
	private static int shownFrom(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Tab invariant: of the four content layouts only panel is VISIBLE and the other three are
	 * GONE, and the tab button has white text with icon as its top compound drawable (index 1 of
	 * left, top, right, bottom).
	 */
	private static void assertTabShown(Activity activity, int panel, int button, int icon) {
		for (int id : new int[] {R.id.layout_howto, R.id.layout_callrate, R.id.layout_topup, R.id.Layout_contact}) {
			assertEquals(id == panel ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
		}
		Button tab = activity.findViewById(button);
		assertEquals(Color.WHITE, tab.getCurrentTextColor());
		assertEquals(icon, shownFrom(tab.getCompoundDrawables()[1]));
	}

	/** Serves json as http://www.voipservice.example/app.json, reached through the proxy setting. */
	private void serve(String json) throws Exception {
		// Port 0 lets the OS choose a free port, which is read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.json", exchange -> {
			// json must stay ASCII here, since the declared length counts chars while the body is
			// written as default-charset bytes; every test's json is ASCII.
			exchange.sendResponseHeaders(200, json.length());
			exchange.getResponseBody().write(json.getBytes());
			exchange.close();
		});
		server.start();
		// The proxy carries every plain http request in the JVM, so the app's absolute URL for
		// app.json reaches this server whatever host it names, and only the /app.json path has to
		// match.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/**
	 * Blocks up to about ten seconds (100 polls of 100 ms) until the fetch has logged success or
	 * one of its two errors.
	 */
	private Activity launchAndFetch() throws Exception {
		Activity activity = launch();
		AppHost.awaitServerLinks();
		return activity;
	}

	@Test
	public void languageScreenScalesBackgroundToScreenWidth() throws Exception {
		Activity activity = launch();
		ImageView background = activity.findViewById(R.id.appBGimageView);
		Drawable image = background.getDrawable();
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		assertEquals(size.x, background.getLayoutParams().width);
		// Height keeps the image's aspect ratio with integer division, e.g. a 1000×500 image on a
		// 480-pixel-wide screen gives 500*480/1000 = 240.
		assertEquals(image.getIntrinsicHeight() * size.x / image.getIntrinsicWidth(), background.getLayoutParams().height);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.langThai_Button).getVisibility());
		assertEquals("English", text(activity, R.id.langEng_Button));
	}

	@Test
	public void languageButtonsHandOnTheServersLinks() throws Exception {
		// Six links under "bvcall"; each language hands on its _th or _en variant of the three
		// pages.
		serve("{\"bvcall\":{\"news_en_url\":\"http://s/rate-en\",\"news_th_url\":\"http://s/rate-th\","
				+ "\"topup_en_url\":\"http://s/topup-en\",\"topup_th_url\":\"http://s/topup-th\","
				+ "\"contact_en_url\":\"http://s/contact-en\",\"contact_th_url\":\"http://s/contact-th\"}}");
		Activity activity = launchAndFetch();
		Intent thai = release(activity, R.id.langThai_Button);
		assertEquals("http://s/rate-th", thai.getStringExtra("callrate_url"));
		assertEquals("http://s/topup-th", thai.getStringExtra("topup_url"));
		assertEquals("http://s/contact-th", thai.getStringExtra("contact_URL"));
		Intent english = release(activity, R.id.langEng_Button);
		assertEquals("http://s/rate-en", english.getStringExtra("callrate_url"));
		assertEquals("http://s/contact-en", english.getStringExtra("contact_URL"));
	}

	@Test
	public void withoutUsableServerLinksTheBuiltInOnesStay() throws Exception {
		// JSON without the "bvcall" object makes the app log under "error" and keep its built-in
		// English links.
		serve("{\"other\":{}}");
		Intent english = release(launchAndFetch(), R.id.langEng_Button);
		assertFalse(ShadowLog.getLogsForTag("error").isEmpty());
		assertEquals("http://voipservice.example/index.php/mobile/mainen", english.getStringExtra("callrate_url"));

		// Stopping the server while the proxy properties stay set makes the next fetch fail to
		// connect, which takes the "getServerURL Error" path instead.
		server.stop(0);
		server = null;
		// Without clearing, awaitServerLinks would return at once on the first run's "error"
		// entry.
		ShadowLog.clear();
		Intent thai = release(launchAndFetch(), R.id.langThai_Button);
		assertFalse(ShadowLog.getLogsForTag("getServerURL Error").isEmpty());
		assertEquals("http://voipservice.example/index.php/mobile/payment", thai.getStringExtra("topup_url"));
	}

	@Test
	public void thaiOpensDetailInThai() throws Exception {
		Intent intent = release(launch(), R.id.langThai_Button);
		assertEquals("thai", intent.getStringExtra("langOption"));
		assertEquals("http://voipservice.example/index.php/mobile", intent.getStringExtra("callrate_url"));
		Activity activity = AppHost.start(intent);
		assertEquals("วิธีใช้งาน", text(activity, R.id.hearder_textView));
		assertEquals(R.drawable.header_thai, shownFrom(((ImageView) activity.findViewById(R.id.hearder_imageView)).getDrawable()));
	}

	@Test
	public void englishOpensDetailInEnglish() throws Exception {
		Intent intent = release(launch(), R.id.langEng_Button);
		assertEquals("eng", intent.getStringExtra("langOption"));
		assertEquals("http://voipservice.example/index.php/mobile/paymenten", intent.getStringExtra("topup_url"));
		Activity activity = AppHost.start(intent);
		assertEquals("     How to use", text(activity, R.id.hearder_textView));
		assertEquals("Top up", text(activity, R.id.button_topup));
		assertEquals(R.drawable.header_eng, shownFrom(((ImageView) activity.findViewById(R.id.hearder_imageView)).getDrawable()));
		assertEquals(R.drawable.downengbutton, shownFrom(((ImageView) activity.findViewById(R.id.downloadButton)).getDrawable()));
	}

	@Test
	public void detailSizesFollowTheScreen() throws Exception {
		Activity activity = detail(R.id.langThai_Button);
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		TypedValue actionBar = new TypedValue();
		// actionBarSize must resolve in the detail activity's theme, or there is no action-bar
		// height to subtract.
		assertTrue(activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBar, true));
		int actionBarHeight = TypedValue.complexToDimensionPixelSize(actionBar.data, activity.getResources().getDisplayMetrics());
		int tabbar = activity.findViewById(R.id.layout_tabbar).getLayoutParams().height;
		// Main view gets what is left, e.g. an 800-pixel screen with a 100-pixel tab bar and a
		// 56-pixel action bar leaves 644.
		assertEquals(size.y - tabbar - actionBarHeight, activity.findViewById(R.id.layout_mainview).getLayoutParams().height);
		// The contact button takes a fifth of the width by integer division, e.g. 480 gives 96.
		assertEquals(size.x / 5, activity.findViewById(R.id.button_contact).getLayoutParams().width);
		ImageView header = activity.findViewById(R.id.hearder_imageView);
		assertEquals(size.x, header.getLayoutParams().width);
		assertEquals(header.getDrawable().getIntrinsicHeight() * size.x / header.getDrawable().getIntrinsicWidth(),
				header.getLayoutParams().height);
	}

	@Test
	public void howToIsShownFirstAndAgainAfterAnotherTab() throws Exception {
		Activity activity = detail(R.id.langThai_Button);
		assertTabShown(activity, R.id.layout_howto, R.id.button_howto, R.drawable.money_w);
		// Switching away and back shows howto's state is restored, not just initial; the callrate
		// button must then return to black text and its non-white icon.
		touch(activity.findViewById(R.id.button_callrate), MotionEvent.ACTION_UP);
		touch(activity.findViewById(R.id.button_howto), MotionEvent.ACTION_UP);
		assertTabShown(activity, R.id.layout_howto, R.id.button_howto, R.drawable.money_w);
		Button callrate = activity.findViewById(R.id.button_callrate);
		assertEquals(Color.BLACK, callrate.getCurrentTextColor());
		assertEquals(R.drawable.phonesign, shownFrom(callrate.getCompoundDrawables()[1]));
	}

	@Test
	public void callRateShowsItsPageAndKeepsLinksInside() throws Exception {
		Activity activity = detail(R.id.langEng_Button);
		touch(activity.findViewById(R.id.button_callrate), MotionEvent.ACTION_UP);
		assertTabShown(activity, R.id.layout_callrate, R.id.button_callrate, R.drawable.phonesign_w);
		WebView page = activity.findViewById(R.id.callrate_webview);
		assertEquals("http://voipservice.example/index.php/mobile/mainen", shadowOf(page).getLastLoadedUrl());
		// The client returns true and loads the link in the same WebView itself, so navigation
		// stays inside the tab.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://voipservice.example/rates"));
		assertEquals("http://voipservice.example/rates", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void topUpReloadsItsPage() throws Exception {
		Activity activity = detail(R.id.langThai_Button);
		WebView page = activity.findViewById(R.id.topup_webview);
		// Navigating away first proves that touching the tab loads the topup URL again instead of
		// keeping the current page.
		page.loadUrl("http://voipservice.example/elsewhere");
		touch(activity.findViewById(R.id.button_topup), MotionEvent.ACTION_UP);
		assertEquals("http://voipservice.example/index.php/mobile/payment", shadowOf(page).getLastLoadedUrl());
		assertTabShown(activity, R.id.layout_topup, R.id.button_topup, R.drawable.money_w);
	}

	@Test
	public void contactOpensChrome() throws Exception {
		Intent chrome = release(detail(R.id.langThai_Button), R.id.button_contact);
		// Activities are not checked here, so the explicit Chrome component is recorded even
		// though nothing provides it.
		assertEquals("com.android.chrome/com.android.chrome.Main", chrome.getComponent().flattenToString());
		assertEquals(Uri.parse(CONTACT), chrome.getData());
	}

	@Test
	public void downloadTintsWhilePressedThenOpensTheStore() throws Exception {
		Activity activity = detail(R.id.langThai_Button);
		ImageView button = activity.findViewById(R.id.downloadButton);
		touch(button, MotionEvent.ACTION_DOWN);
		// Pressing puts a color filter on the drawable; releasing clears it before the store
		// intent is started.
		assertNotNull(button.getDrawable().getColorFilter());
		Intent store = release(activity, R.id.downloadButton);
		assertNull(button.getDrawable().getColorFilter());
		assertEquals(Uri.parse("market://details?id=com.media5corp.m5f.Media5fone.Mps"), store.getData());
	}

	@Test
	public void withoutChromeOrStoreTheBrowserOpens() throws Exception {
		Activity activity = detail(R.id.langEng_Button);
		// From here, starting an intent that nothing resolves throws, so the app must take its
		// generic ACTION_VIEW fallback; the fake browser resolves exactly the two web URLs.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		for (String url : new String[] {CONTACT, STORE_PAGE}) {
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
		}
		Intent contact = release(activity, R.id.button_contact);
		assertEquals(Intent.ACTION_VIEW, contact.getAction());
		assertEquals(Uri.parse(CONTACT), contact.getData());
		assertEquals(Uri.parse(STORE_PAGE), release(activity, R.id.downloadButton).getData());
	}

	@Test
	public void homeOpensTheLanguageScreenAgain() throws Exception {
		// The home button's intent leads back to the language screen, recognised by its visible
		// Thai button.
		Activity home = AppHost.start(release(detail(R.id.langEng_Button), R.id.button_home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.langThai_Button).getVisibility());
	}
}
