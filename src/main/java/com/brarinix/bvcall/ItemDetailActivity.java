/*
 * Shows a tabbed detail screen built from the launching intent: a language tag and three URLs.
 * Header and tab sizes are derived from the screen width, and the call-rate and top-up pages load
 * into WebViews. The how-to, call-rate and top-up tab listeners show one of four sections and
 * restyle the tabs, calling changeButtonColorToNormal and then changeButtonColorToselected. The
 * contact button opens an external browser, and the download button opens an app-store listing.
 * onCreate must look up every view before setupTheme, setupWebView and loadURL, because those
 * methods dereference the view fields.
 */
package com.brarinix.bvcall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressLint("NewApi")
public class ItemDetailActivity extends Activity {

	private LinearLayout mainLayout,tabbarLayout;
	private LinearLayout howtoLayout,topupLayout,callrateLayout,contactLayout;
	private WebView callrate_WebView, topup_WebView, contact_WebView;
	private ImageView headerImage;
	private ImageButton  downloadMedia5_Button;
	private TextView hearder_TextView,howto1_TextView,howto2_TextView,howto3_TextView;
	private Button home_Button, howto_Button, callrate_Button, topup_Button, contact_Button;

    /**
     * Overwritten in setupTheme and loadURL. getStringExtra returns null for a missing key, so
     * these can become null.
     */
    private String langOption="thai";
    private String CALL_RATE_URL = "http://www.voipservice.example";
	private String TOP_UP_URL = "http://www.voipservice.example";
	private String CONTACT_URL= "http://www.voipservice.example";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_listdetail);
		// The returned Typeface objects are discarded, so these calls apply no font to any view.
		Typeface.createFromAsset(getAssets(),"fonts/THSarabunNew Bold.ttf" );

		Typeface.createFromAsset(getAssets(),"fonts/THSarabunNew.ttf" );

		home_Button = (Button) findViewById(R.id.button_home);
		home_Button.setOnTouchListener(onTouchShowHome);
		howto_Button = (Button) findViewById(R.id.button_howto);
		howto_Button.setOnTouchListener(onTouchShowHowto);
		callrate_Button = (Button) findViewById(R.id.button_callrate);
		callrate_Button.setOnTouchListener(onTouchShowCallRate);
	
		topup_Button = (Button) findViewById(R.id.button_topup);
		topup_Button.setOnTouchListener(onTouchShowTopup);
		contact_Button = (Button) findViewById(R.id.button_contact);
		// The contact button opens an external browser through onTouchGoToWebBroswer rather than
		// showing the contact section.
		contact_Button.setOnTouchListener(onTouchGoToWebBroswer);
		howtoLayout=(LinearLayout)findViewById(R.id.layout_howto);
		topupLayout=(LinearLayout)findViewById(R.id.layout_topup);
		callrateLayout=(LinearLayout)findViewById(R.id.layout_callrate);
		contactLayout=(LinearLayout)findViewById(R.id.Layout_contact);
		callrate_WebView = (WebView) findViewById(R.id.callrate_webview);
		topup_WebView=(WebView) findViewById(R.id.topup_webview);
		contact_WebView = (WebView) findViewById(R.id.contact_webview);
		headerImage=(ImageView)findViewById(R.id.hearder_imageView);
		hearder_TextView=(TextView)findViewById(R.id.hearder_textView);
		howto1_TextView=(TextView)findViewById(R.id.howto1TextView);
		howto2_TextView=(TextView)findViewById(R.id.howto2TextView);
		howto3_TextView=(TextView)findViewById(R.id.howto3TextView);
		downloadMedia5_Button=(ImageButton)findViewById(R.id.downloadButton);
		downloadMedia5_Button.setOnTouchListener(onTouchGoToPlayStore);
		// setupTheme sets text and sizes on the buttons, header and layouts, so it must run after
		// all the lookups above.
		setupTheme();
		setupWebView(callrate_WebView);
		setupWebView(topup_WebView);
		setupWebView(contact_WebView);
		// Runs after setupWebView so the client and settings are in place before the first page
		// loads.
		loadURL();


	}


	private void loadURL() {
		Intent myIntent=getIntent();
		CALL_RATE_URL=  myIntent.getStringExtra("callrate_url");
		TOP_UP_URL=  myIntent.getStringExtra("topup_url");
		CONTACT_URL = myIntent.getStringExtra("contact_URL");
		// The contact WebView is not loaded here; CONTACT_URL is only stored for the contact
		// handlers.
		callrate_WebView.loadUrl(CALL_RATE_URL);
		topup_WebView.loadUrl(TOP_UP_URL);
	}


	private void setupWebView(WebView webview){
		// Loading the URL in the same view and returning true keeps link navigation inside the
		// WebView.
		webview.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Keep navigation inside this WebView
		        view.loadUrl(url);
		        return true;
		    }
		});
		webview.setWebChromeClient(new WebChromeClient());
	    webview.getSettings().setJavaScriptEnabled(true);
	    webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    webview.getSettings().setAllowFileAccess(false);
	    webview.getSettings().setAllowFileAccessFromFileURLs(false);
	    webview.getSettings().setAllowContentAccess(false);
	    webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
	    webview.getSettings().setAppCacheEnabled(true);
		// Wide-viewport and overview-mode settings are applied only on API 18 and above.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setLoadWithOverviewMode(true);
		}

	}

	private void setupTheme() {

		// A missing extra yields null, and Log.i and equalsIgnoreCase then throw. Any value other
		// than "eng" keeps the layout's own texts.
		langOption = getIntent().getStringExtra("langOption");
		Log.i("langOption",langOption);
		if(langOption.equalsIgnoreCase("eng")){
			setLangEng();

		}

		mainLayout=(LinearLayout)findViewById(R.id.layout_mainview);
		tabbarLayout=(LinearLayout)findViewById(R.id.layout_tabbar);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		TypedValue tv = new TypedValue();
		int actionBarHeight=0;
		// actionBarHeight stays 0 when the theme does not resolve actionBarSize.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			 actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}


		// Example: screen height 1920, tab bar 150 px and action bar 168 px give 1602. This only
		// holds when the tab bar's layout height is a fixed pixel value, since MATCH_PARENT and
		// WRAP_CONTENT are negative constants.
		mainLayout.getLayoutParams().height=height-tabbarLayout.getLayoutParams().height-actionBarHeight;

		// Integer division drops the remainder. A 1082-wide screen gives 216 px per button, so 2
		// px stay unused.
		int buttonsize=width/5;
		home_Button.getLayoutParams().width=buttonsize;
		howto_Button.getLayoutParams().width=buttonsize;
		callrate_Button.getLayoutParams().width=buttonsize;
		topup_Button.getLayoutParams().width=buttonsize;
		contact_Button.getLayoutParams().width=buttonsize;

		home_Button.setTextColor(Color.parseColor("#000000"));
		howto_Button.setTextColor(Color.parseColor("#000000"));
		callrate_Button.setTextColor(Color.parseColor("#000000"));
		topup_Button.setTextColor(Color.parseColor("#000000"));
		contact_Button.setTextColor(Color.parseColor("#000000"));

		// Scales the header to full width while keeping its aspect ratio, just as
		// FullscreenActivity scales its background.
		int imageHeight=headerImage.getDrawable().getIntrinsicHeight();
		int imageWidth= headerImage.getDrawable().getIntrinsicWidth();
		float ratio=(float)width/(float)imageWidth;

		headerImage.getLayoutParams().width=width;
		headerImage.getLayoutParams().height=(int)(imageHeight*ratio);
		// Marks How-to as selected at start. Which section is visible at start comes from the
		// layout, not from this call.
		changeButtonColorToselected(0);

	}

	private void setLangEng(){

		hearder_TextView.setText("     How to use");
		home_Button.setText("Home");
		howto_Button.setText("How to");
		callrate_Button.setText("Call rate");
		topup_Button.setText("Top up");
		contact_Button.setText("Contact");
		howto1_TextView.setText("   1. Download Media5 fone mps");
		howto2_TextView.setText("   2. Fill the username and password");
		howto3_TextView.setText("   3. Ready to use");
		
		Drawable image = getResources().getDrawable(R.drawable.header_eng);
		headerImage.setImageDrawable(image);
		image= getResources().getDrawable(R.drawable.downengbutton);
		downloadMedia5_Button.setImageDrawable(image);

	}
	/**
	 * Index 0 is How-to, 1 is Call rate, 2 is Top up and 3 is Contact; other values change
	 * nothing. Only one button is restyled, so callers reset the others first with
	 * changeButtonColorToNormal.
	 */
	private void changeButtonColorToselected(int button){
		 
    
		if (button==0){
			howto_Button.setTextColor(Color.parseColor("#ffffff"));
			Drawable top = getResources().getDrawable(R.drawable.money_w);
			howto_Button.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		}
		else if (button==1){
			callrate_Button.setTextColor(Color.parseColor("#ffffff"));
			Drawable top = getResources().getDrawable(R.drawable.phonesign_w);
			callrate_Button.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		}
		else if (button ==2){
			topup_Button.setTextColor(Color.parseColor("#ffffff"));
			Drawable top = getResources().getDrawable(R.drawable.money_w);
			topup_Button.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		}
		else if (button==3){
			contact_Button.setTextColor(Color.parseColor("#ffffff"));
			Drawable top = getResources().getDrawable(R.drawable.user_comment_w);
			contact_Button.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		}

	}
	
	/**
	 * Resets the four tab buttons to their normal text colour and icon. The Home button is not
	 * touched.
	 */
	private void changeButtonColorToNormal(){
		howto_Button.setTextColor(Color.parseColor("#000000"));
		callrate_Button.setTextColor(Color.parseColor("#000000"));
		topup_Button.setTextColor(Color.parseColor("#000000"));
		contact_Button.setTextColor(Color.parseColor("#000000"));
		
		Drawable top = getResources().getDrawable(R.drawable.money);
		howto_Button.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		top = getResources().getDrawable(R.drawable.phonesign);
		callrate_Button.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		top = getResources().getDrawable(R.drawable.money);
		topup_Button.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		top = getResources().getDrawable(R.drawable.user_comment);
		contact_Button.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
	}
	
	
	
	
	

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}



	private OnTouchListener onTouchGoToWebBroswer = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Acts only on ACTION_UP, but returns true for every event so the button's default
			// handling never runs.
			switch (event.getAction()) {
		
			case MotionEvent.ACTION_UP:
				
				try
				{
				    Intent i = new Intent("android.intent.action.MAIN");
				    // Targets one specific browser component. If it is not installed,
				    // startActivity throws ActivityNotFoundException, which the catch below
				    // handles by sending a generic ACTION_VIEW intent.
				    i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
				    i.addCategory(Intent.CATEGORY_LAUNCHER);
				    i.setData(Uri.parse(CONTACT_URL));
				    startActivity(i);
				}
				catch(Exception e)
				{
				    // Chrome is probably not installed
				    // Try with the default browser
					Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
					        Uri.parse(CONTACT_URL));
				    startActivity(i);
				
				}
				
				break;


			}
		
			return true;
			
			
			
		 }
		};
	private OnTouchListener onTouchGoToPlayStore = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			// Multiplies the image's colours with a grey tint while the finger is down, as pressed
			// feedback.
			case MotionEvent.ACTION_DOWN: {
				ImageView iview = (ImageView) view;
				iview.getDrawable().setColorFilter(Color.parseColor("#B7B2B0"),PorterDuff.Mode.MULTIPLY);
				iview.invalidate();
				break;
			}
			case MotionEvent.ACTION_UP: {
				ImageView iview = (ImageView) view;
				iview.getDrawable().clearColorFilter();
				iview.invalidate();


				try {
					// Tries the market: scheme first, and falls back to the web listing when no
					// activity handles it.
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.media5corp.m5f.Media5fone.Mps")));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=com.media5corp.m5f.Media5fone.Mps")));
				}
				// falls through to clear the pressed state again
			}
			// Also reached from ACTION_UP. Handling ACTION_CANCEL stops a press that is dragged
			// away or interrupted from leaving the image tinted.
			case MotionEvent.ACTION_CANCEL: {
				ImageView iview = (ImageView) view;
				iview.getDrawable().clearColorFilter();
				iview.invalidate();
				break;
			}
			default:
				break;
			}
			return true;
		}
	};
	private OnTouchListener onTouchShowHome = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Intent myIntent=new Intent(v.getContext(), FullscreenActivity.class);
				// Starts a new FullscreenActivity instead of finishing this one;
				// FullscreenActivity's onActivityResult ignores the result.
				startActivityForResult(myIntent, 1);
			}
		
			return true;
		}
	 };
		 
	 private OnTouchListener onTouchShowHowto = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
		
		// This listener does not check the action, so it runs on every touch event, including
		// DOWN, MOVE and UP.
		howtoLayout.setVisibility(View.VISIBLE);	
		topupLayout.setVisibility(View.GONE);
		callrateLayout.setVisibility(View.GONE);
		contactLayout.setVisibility(View.GONE);
		changeButtonColorToNormal();
		changeButtonColorToselected(0);
		return true;
		}
	 };
		 
	 private OnTouchListener onTouchShowCallRate = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			howtoLayout.setVisibility(View.GONE);	
			callrateLayout.setVisibility(View.VISIBLE);
			topupLayout.setVisibility(View.GONE);
			contactLayout.setVisibility(View.GONE);
			changeButtonColorToNormal();
			changeButtonColorToselected(1);
			
		
		return true;
		}
	 };
	 
	private OnTouchListener onTouchShowTopup = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
		    // Runs on every touch event delivered to the button. A single tap therefore calls
		    // loadUrl at least twice, once for DOWN and once for UP.
		    topup_WebView.loadUrl(TOP_UP_URL);
			howtoLayout.setVisibility(View.GONE);	
			callrateLayout.setVisibility(View.GONE);
			topupLayout.setVisibility(View.VISIBLE);
			contactLayout.setVisibility(View.GONE);	
			changeButtonColorToNormal();
		 changeButtonColorToselected(2);
		return true;
		}
	 };
	 
	 private OnTouchListener onTouchShowContact = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
			 // As with the top-up tab, every touch event reloads the page and resets the section
			 // visibility.
			 contact_WebView.loadUrl(CONTACT_URL);
			howtoLayout.setVisibility(View.GONE);	
			callrateLayout.setVisibility(View.GONE);
			topupLayout.setVisibility(View.GONE);
			contactLayout.setVisibility(View.VISIBLE);	
		
		changeButtonColorToNormal();
		changeButtonColorToselected(3);
		return true;
		}
};
	

			/**
			 * Matches FullscreenActivity.streamToString: lines are joined without separators, the
			 * default charset is used, and closing the reader closes the stream.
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

			


}
