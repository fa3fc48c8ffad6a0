package com.brarinix.bvcall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part for the README's start command: launches the app from its manifest's launcher
 * intent under Robolectric and prints its log. Run by name only: mvn test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		awaitServerLinks();
	}

	static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for FullscreenActivity's background fetch of app.json to end, whichever way it ends. */
	static void awaitServerLinks() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (!ShadowLog.getLogsForTag("Ready to use URL").isEmpty() || !ShadowLog.getLogsForTag("error").isEmpty()
					|| !ShadowLog.getLogsForTag("getServerURL Error").isEmpty()) {
				return;
			}
			Thread.sleep(100);
		}
	}
}
