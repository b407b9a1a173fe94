package com.prisanex.memorylane.VintageFlowersPatterns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.prisanex.memorylane.utils.GeneralMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import photoserver.PhotoServer;

/**
 * The app's start on this machine, where Robolectric is the device; no test (mvn test -Dtest=AppStart
 * runs it). It starts the stub photo server over stubs/photos, points the app at it, launches the
 * manifest's launcher activity, lets its time pass, starts each activity it asks for, and prints
 * what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		PhotoServer server = new PhotoServer(new File("stubs/photos"), 2);
		GeneralMethod.urlApi = server.restUrl();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent()
					.getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println("Started " + activity.getLocalClassName());
			Intent next = null;
			// Up to 12 s of the device's clock, 100 ms at a time, while loads run for real.
			for (int i = 0; i < 120 && next == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(activity).getNextStartedActivity();
			}
			GridView grid = activity.findViewById(R.id.gridview);
			if (grid != null && grid.getAdapter() != null) {
				System.out.println(activity.getLocalClassName() + " shows a grid of "
						+ grid.getAdapter().getCount() + " thumbnails, " + grid.getChildCount()
						+ " on screen, page " + GeneralMethod.currentPage + " of " + GeneralMethod.totalPage);
			}
			System.out.println(activity.getLocalClassName()
					+ (activity.isFinishing() ? " is finishing" : " stays open"));
			intent = next;
		}
		server.stop();
	}
}
