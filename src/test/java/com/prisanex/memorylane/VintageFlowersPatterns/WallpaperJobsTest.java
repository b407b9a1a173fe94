/*
 * Drives the app's screens under Robolectric against a local PhotoServer over stubs/photos,
 * checking each job end to end: the splash delay, the first page and paging, failure and offline
 * toasts, opening a photo, saving its original, back navigation, and the ad and store buttons.
 * startMain starts a new server, points GeneralMethod.urlApi at it and diverts every AsyncTask
 * into the tasks list, so a test decides when each network load runs, either with runTasks or by
 * removing one task. idle then advances the main looper by 100 ms so posted results reach the
 * views.
 */
package com.prisanex.memorylane.VintageFlowersPatterns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaActionSound;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.prisanex.memorylane.utils.GeneralMethod;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import photoserver.PhotoServer;

/** The jobs of shared/JOBS.md, through the screens as the app joins them, on the stub photo server. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperJobsTest {
	private static final File PHOTOS = new File("stubs/photos");
	/**
	 * AsyncTask runnables in the order they were submitted; runTasks takes them from the front.
	 */
	private final List<Runnable> tasks = new ArrayList<>();
	/**
	 * Only the server from the latest startMain is kept here, so tearDown stops that one.
	 */
	private PhotoServer server;

	private MainActivity startMain(int perPage) throws Exception {
		server = new PhotoServer(PHOTOS, perPage);
		GeneralMethod.urlApi = server.restUrl();
		// AsyncTasks wait here until runTasks, so a test can act between page loads.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The loop re-checks the list after each task, so loads queued by a finished one, such as the
	 * next page, also run before it returns.
	 */
	private void runTasks() {
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
			idle();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private ImageActivity openImage(MainActivity main, int position) {
		GridView grid = main.findViewById(R.id.gridview);
		// The child index equals the adapter position only while the grid shows its first item at
		// the top, as it does in these tests.
		grid.performItemClick(grid.getChildAt(position), position, position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
	}

	private static void setNetwork(boolean connected) {
		ConnectivityManager manager = RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class);
		// Passing the current info back keeps the network as it is; null makes the app see no
		// network.
		shadowOf(manager).setActiveNetworkInfo(connected ? manager.getActiveNetworkInfo() : null);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void splashOpensMainAfterTenSeconds() {
		ShowAdActivity splash = Robolectric.buildActivity(ShowAdActivity.class).setup().get();
		assertEquals("Wallpapers", ((TextView) shadowOf(splash).getContentView()).getText().toString());
		// 9900 ms and then 100 more pins the ten-second delay down to the looper's 100 ms step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Left before the delay ends, the splash opens nothing afterwards.
		ActivityController<ShowAdActivity> left = Robolectric.buildActivity(ShowAdActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// A full ten seconds after the splash is destroyed still starts nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void browseFillsTheGridWithTheFirstPage() throws Exception {
		MainActivity main = startMain(10);
		// The dialog is already up after setup, before any queued load has run.
		assertEquals("Loading", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		runTasks();
		GridView grid = main.findViewById(R.id.gridview);
		// A page of 10 holds every photo; five are expected in stubs/photos.
		assertEquals(5, grid.getAdapter().getCount());
		// The server sorts files by name, so flowers-1 comes first.
		assertTrue(grid.getAdapter().getItem(0).toString().endsWith("/photos/flowers-1.jpg"));
		// (320 px - 4 gaps of 8 px) / 3 columns
		assertEquals(96, grid.getColumnWidth());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loadMoreAppendsPagesUpToTheLast() throws Exception {
		MainActivity main = startMain(2);
		// Running only the first task loads page 1, two thumbnails.
		tasks.remove(0).run();
		idle();
		// The first page fits on screen, so the grid's end is in view and the next page is asked for.
		assertEquals(1, tasks.size());
		// Another scroll callback before that load runs starts no second load.
		ReflectionHelpers.callInstanceMethod(main.findViewById(R.id.gridview), "invokeOnItemScrollListener");
		assertEquals(1, tasks.size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.linlaProgressBar).getVisibility());
		// Runs the pending page-2 load and whatever loads follow it, until nothing is queued.
		runTasks();
		assertEquals(5, ((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount());
		// Five photos at two a page give (5 + 2 - 1) / 2 = 3 pages, so loading stops at page 3
		// with its single photo.
		assertEquals(3, GeneralMethod.currentPage);
		assertEquals(View.GONE, main.findViewById(R.id.linlaProgressBar).getVisibility());
	}

	@Test
	public void failedLoadsShowTheToast() throws Exception {
		MainActivity main = startMain(2);
		tasks.remove(0).run();
		idle();
		// With the server gone, the queued page-2 load fails and the grid keeps its two
		// thumbnails.
		server.stop();
		runTasks();
		assertEquals("Can not load data. Please check your network", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount());

		startMain(2);
		// This time the server stops before even the first page is fetched.
		server.stop();
		runTasks();
		assertEquals("Can not load data. Please check your network", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkShowsTheToastOnBothScreens() throws Exception {
		MainActivity main = startMain(10);
		runTasks();
		ImageActivity image = openImage(main, 0);
		setNetwork(false);
		image.findViewById(R.id.btnSave).performClick();
		// Offline, saving queues no task, and neither does starting the main screen.
		assertTrue(tasks.isEmpty());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet connection detected"));
		ShadowToast.reset();
		startMain(10);
		assertTrue(tasks.isEmpty());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet connection detected"));
	}

	@Test
	public void tappedThumbnailOpensThatPhoto() throws Exception {
		MainActivity main = startMain(10);
		runTasks();
		ImageActivity image = openImage(main, 3);
		ImageView wallpaper = image.findViewById(R.id.imgWallpaper);
		List<android.graphics.Bitmap> cached = new ArrayList<>();
		// The full picture loads on ImageLoader's own threads, not through the queued tasks, so
		// the loop waits real time and idles, about five seconds at most.
		for (int i = 0; i < 100 && cached.isEmpty(); i++) {
			Thread.sleep(50);
			idle();
			if (wallpaper.getDrawable() instanceof BitmapDrawable) {
				cached = MemoryCacheUtils.findCachedBitmapsForImageUri(GeneralMethod.listImage.get(3),
						ImageLoader.getInstance().getMemoryCache());
			}
		}
		assertTrue(GeneralMethod.listImage.get(3).endsWith("/photos/flowers-4.jpg"));
		// The shown bitmap is the one cached under the thumbnail's URL at position 3.
		assertTrue(cached.contains(((BitmapDrawable) wallpaper.getDrawable()).getBitmap()));
	}

	@Test
	public void saveWritesTheOriginalAndShowsTheDialog() throws Exception {
		MainActivity main = startMain(10);
		runTasks();
		ImageActivity image = openImage(main, 1);
		image.findViewById(R.id.btnSave).performClick();
		runTasks();
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Sample Studio").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("Image-\\d+\\.jpg"));
		// The saved bytes match flowers-2.jpg because the server answers that file as the photo's
		// Original size.
		assertArrayEquals(Files.readAllBytes(new File(PHOTOS, "flowers-2.jpg").toPath()),
				Files.readAllBytes(saved[0].toPath()));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The scan request is expected to be the latest broadcast.
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(saved[0].getPath(), scan.getData().getPath());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.txtDescription)).getText().toString().startsWith("Saved!"));
		// One shutter sound means the capture sound played once for the save.
		assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
		dialog.findViewById(R.id.btnOk).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backButtonAndBackKeyLeaveTheWallpaper() throws Exception {
		MainActivity main = startMain(10);
		runTasks();
		ImageActivity image = openImage(main, 0);
		image.findViewById(R.id.btnBack).performClick();
		assertTrue(image.isFinishing());
		image = openImage(main, 0);
		// A true result means the back key was consumed.
		assertTrue(image.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(image.isFinishing());
	}

	@Test
	public void adsAndStoreLinksOnBothScreens() throws Exception {
		MainActivity main = startMain(10);
		runTasks();
		for (Activity screen : new Activity[] {main, openImage(main, 0)}) {
			screen.findViewById(R.id.btnOtherApp).performClick();
			Intent store = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", store.getDataString());
			// The link made on resume opens; with no ad server it reports that no ad came.
			screen.findViewById(R.id.btnFreeApp).performClick();
			// The two screens put their banner in differently named layouts; the ad view is
			// expected as its last child.
			LinearLayout layout = screen.findViewById(screen == main ? R.id.mainLayout : R.id.mainLayout1);
			assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
		}
	}
}
