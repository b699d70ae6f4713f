/*
 * Runs the app on the host JVM. main starts the in-process backend, runs Host through JUnit so
 * Robolectric builds the Android environment, prints any failure traces and exits with 0 or 1.
 * Host resolves the launcher activity and follows up to five started activities. It gives each one
 * up to 1000 looper idles, 20 ms apart, to start the next. It then prints the text of the visible
 * TextViews in the last activity's window.
 */
package com.soldanex.orders.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import com.soldanex.orders.standin.BackendStandIn;

import java.util.List;

/**
 * The program's start on its host: boots Robolectric, starts the launcher activity named in the
 * manifest and prints what the screen then shows. Run with {@code mvn -q -B test-compile exec:exec@start}.
 */
public class StartApp {

	public static void main(String[] args) throws Exception {
		// The backend must be running before Host runs, since the app talks to it while it starts.
		BackendStandIn.iniciar(); // the backend the app talks to, in-process (stubs/server)
		// The test is run through JUnit rather than called directly, because only the Robolectric
		// runner sets up the Android sandbox.
		Result result = JUnitCore.runClasses(Host.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Host {
		@Test
		public void start() throws Exception {
			Context context = RuntimeEnvironment.getApplication();
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
			List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(intent, 0);
			// Takes the first launcher match; with no match, get(0) throws.
			intent.setClassName(context, launchers.get(0).activityInfo.name);
			Activity activity = null;
			// The loop ends when an activity starts nothing within its wait, which makes the
			// intent null. The cap of five hops stops an endless chain of redirects.
			for (int hop = 0; intent != null && hop < 5; hop++) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				activity = Robolectric.buildActivity(type, intent).setup().get();
				// peekNextStartedActivity does not consume the intent. The wait lasts at most 1000
				// × 20 ms, about 20 s.
				for (int i = 0; i < 1000 && Shadows.shadowOf(activity).peekNextStartedActivity() == null; i++) {
					ShadowLooper.idleMainLooper();
					Thread.sleep(20);
				}
				// This consumes the started intent, or gives null if there is none, which ends the
				// loop.
				intent = Shadows.shadowOf(activity).getNextStartedActivity();
			}
			System.out.println("Activity: " + activity.getClass().getName());
			print(activity.getWindow().getDecorView());
		}

		private static void print(View view) {
			// isShown is false when the view or any ancestor is hidden, so hidden subtrees print
			// nothing.
			if (!view.isShown()) return;
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println("  " + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
