/*
 * Shows a language-choice start screen. onCreate starts a background thread that GETs a JSON
 * config and overwrites the six volatile URL fields, then builds the layout on the UI thread. When
 * a language button is released, ItemDetailActivity is launched with a language tag and that
 * language's three URLs, read at the moment of the tap. Until the fetch has finished, or if it
 * fails, the default URLs declared below are what gets sent.
 */
package com.brarinix.bvcall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FullscreenActivity extends Activity {


	private ImageView bgImageView;
	private FrameLayout blanklayout;
	private Button thailangButton, englangButton;
	/**
	 * Config source fetched once per onCreate; the URL fields below keep their defaults unless the
	 * fetched JSON replaces them.
	 */
	private String SERVER_JSON = "http://www.voipservice.example/app.json";

	/**
	 * Volatile because setUpURL writes these on the fetch thread while the touch listeners read
	 * them on the UI thread.
	 */
	private volatile String CALL_RATE_EN = "http://voipservice.example/index.php/mobile/mainen";
	private volatile String CALL_RATE_TH = "http://voipservice.example/index.php/mobile";

	private volatile String TOP_UP_EN = "http://voipservice.example/index.php/mobile/paymenten";
	private volatile String TOP_UP_TH = "http://voipservice.example/index.php/mobile/payment";

	private volatile String CONTACT_EN = "http://voipservice.example/app/2contact.php";
	private volatile String CONTACT_TH = "http://voipservice.example/app/2contact.php";
	

	/**
	 * Launches only on ACTION_UP, so DOWN and MOVE events do nothing. Returning true consumes
	 * every event, so the button's own touch handling never runs.
	 */
	private OnTouchListener onTouchThaiLang = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_UP) {
				Intent myIntent = new Intent(v.getContext(),ItemDetailActivity.class);
				myIntent.putExtra("langOption", "thai");
				// These extra keys must match what ItemDetailActivity reads, including the
				// capitalised "contact_URL".
				myIntent.putExtra("callrate_url", CALL_RATE_TH);
				myIntent.putExtra("topup_url", TOP_UP_TH);
				myIntent.putExtra("contact_URL", CONTACT_TH);
				startActivityForResult(myIntent, 1);

			}

			return true;
		}

	};
	private OnTouchListener onTouchEngLang = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_UP) {
				Intent myIntent = new Intent(v.getContext(),ItemDetailActivity.class);
				myIntent.putExtra("langOption", "eng");
				myIntent.putExtra("callrate_url", CALL_RATE_EN);
				myIntent.putExtra("topup_url", TOP_UP_EN);
				myIntent.putExtra("contact_URL", CONTACT_EN);
				startActivityForResult(myIntent, 1);

			}

			return true;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fetch is started before the layout exists and finishes at an unknown later time, so
		// early taps can still carry the default URLs.
		loadJSONFromServer();
		setupTheme();

	}

	private void setupTheme() {
		
		// Must come before setContentView; the platform throws if a window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fullscreen);
		thailangButton = (Button) findViewById(R.id.langThai_Button);
		
		thailangButton.setOnTouchListener(onTouchThaiLang);

		englangButton = (Button) findViewById(R.id.langEng_Button);
		englangButton.setOnTouchListener(onTouchEngLang);

		bgImageView = (ImageView) findViewById(R.id.appBGimageView);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		// Requires the layout to give this ImageView a drawable; getDrawable() would otherwise be
		// null.
		int imageHeight = bgImageView.getDrawable().getIntrinsicHeight();
		int imageWidth = bgImageView.getDrawable().getIntrinsicWidth();
		float ratio = (float)height/(float) imageHeight;
		float ratioWidth=(float)width/(float) imageWidth;

		blanklayout = (FrameLayout) findViewById(R.id.blankLayout);
		Log.i("ratio", ratio + " " + blanklayout.getLayoutParams().height);
		// Scale the background to the screen width, keeping its aspect ratio
		bgImageView.getLayoutParams().width=width;
		// Example: a 1080-wide screen and a 720x1280 image give ratioWidth 1.5, so the view
		// becomes 1080x1920.
		bgImageView.getLayoutParams().height = (int)(imageHeight  *ratioWidth);

	}

	private void loadJSONFromServer() {

		// Network I/O has to run off the main thread. Any failure is only logged and leaves the
		// URL fields unchanged.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection c = null;
				try {
					Log.i("SERVER_JSON", SERVER_JSON);
					URL url = new URL(SERVER_JSON);

					c = (HttpURLConnection) url
							.openConnection();
					c.setRequestMethod("GET");
					c.setDoOutput(false);
					c.connect();
					InputStream is = c.getInputStream();
					String json = streamToString(is);
					// setUpURL runs here on the background thread, not the UI thread.
					setUpURL(json);

				} catch (Exception e) {
					Log.e("getServerURL Error", e.toString());

				} finally {
					if (c != null)
						c.disconnect();
				}
			}
		});
		thread.start();

	}

	private void setUpURL(String json) {
		try {
			// All six keys are read from the "bvcall" object, and getString throws when a key is
			// missing. Fields assigned before the failing key keep their new values. For example,
			// if "topup_en_url" is absent, both call-rate URLs are updated, but the top-up and
			// contact fields keep their previous values.
			JSONObject obj = new JSONObject(json);
			CALL_RATE_EN = obj.getJSONObject("bvcall").getString("news_en_url");
			CALL_RATE_TH = obj.getJSONObject("bvcall").getString("news_th_url");

			TOP_UP_EN = obj.getJSONObject("bvcall").getString("topup_en_url");
			TOP_UP_TH = obj.getJSONObject("bvcall").getString("topup_th_url");

			CONTACT_EN = obj.getJSONObject("bvcall")
					.getString("contact_en_url");
			CONTACT_TH = obj.getJSONObject("bvcall")
					.getString("contact_th_url");

			Log.e("Ready to use URL", CALL_RATE_EN + " " + TOP_UP_EN + " " + CONTACT_EN);
		

		} catch (JSONException e) {
			Log.e("error", e.toString());
		}

	}


	/**
	 * Joins lines with no separator, so "a\nb" becomes "ab". Decoding uses the platform default
	 * charset. Closing the reader also closes the given stream.
	 */
	public String streamToString(InputStream in) throws IOException {
		StringBuilder out = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line = br.readLine();
		while(line != null) {
		   out.append(line);
		   line=br.readLine();
		}
		br.close();
		return out.toString();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
