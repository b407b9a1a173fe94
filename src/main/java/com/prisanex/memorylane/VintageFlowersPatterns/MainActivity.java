/*
 * Loads a paged list of images into a three-column grid and opens ImageActivity for a tapped item.
 * The first page is fetched in an AsyncTask behind a progress dialog; reaching the end of the grid
 * starts another task for the next page while GeneralMethod's flags allow it. GeneralMethod's
 * static fields (loadingMore, currentPage, totalPage, stopLoadingData and the image lists) are
 * shared by both tasks, the scroll listener and ImageActivity, which reads the list by the same
 * index. A RevMob session is started in onCreate, and its ad link is rebuilt in each onResume for
 * the free-app button.
 */
package com.prisanex.memorylane.VintageFlowersPatterns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.link.RevMobLink;
import com.prisanex.memorylane.adapter.ImageAdapter;
import com.prisanex.memorylane.utils.GeneralMethod;

public class MainActivity extends Activity implements OnClickListener {
	private LinearLayout btnOtherApp, btnFreeApp;
	public static final int NUM_OF_COLUMNS = 3;
	/**
	 * This starting value is always replaced in initialView with a width computed from the screen.
	 */
	private int columnWidth = 90;
	private GridView gvWallpaper;
	private LinearLayout linlaProgressBar;
	private ProgressDialog progressDialog = null;
	private AdView adView;
	AdRequest adRequest;
	RevMob revmob;
	private RevMobLink link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initialView();
		// The banner and the RevMob session below are set up whether or not the network check
		// passes.
		if (isNetworkConnected()) {
			LoadDataDobackground loadDataDobackground = new LoadDataDobackground();
			loadDataDobackground.execute();
		} else {
			Toast.makeText(this,
					"No internet connection detected - Please make sure you are connected."
							+ "Thank you", Toast.LENGTH_LONG).show();
		}
		// create banner
		adRequest = new AdRequest.Builder().build();
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		LinearLayout layout = findViewById(R.id.mainLayout);
		layout.addView(adView);

		adView.loadAd(adRequest);

		try {
			// If start throws NullPointerException, the code falls back to the session that
			// already exists.
			revmob = RevMob.start(this);
		} catch (NullPointerException e) {
			revmob = RevMob.session();
		}

	}

	private Boolean isNetworkConnected() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		return true;
	}

	protected void onResume() {
		super.onResume();
		RevMobAdsListener revMobListener = new RevMobAdsListener() {

			@Override
			public void onRevMobEulaWasRejected() {
			}

			@Override
			public void onRevMobEulaWasAcceptedAndDismissed() {
			}

			@Override
			public void onRevMobEulaIsShown() {
			}

			@Override
			public void onRevMobAdReceived() {
				Log.i("[RevMob]", "onAdReceived");
			}

			@Override
			public void onRevMobAdNotReceived(String message) {
			}

			@Override
			public void onRevMobAdDisplayed() {
			}

			@Override
			public void onRevMobAdDismiss() {
			}

			@Override
			public void onRevMobAdClicked() {
			}

			@Override
			public void onRevMobSessionIsStarted() {
			}

			@Override
			public void onRevMobSessionNotStarted(String message) {
			}
		};
		// Rebuilt on every resume; onClick opens whichever link was created last.
		link = revmob.createAdLink(MainActivity.this, revMobListener);
	}

	private void initialView() {
		// Resets the shared GeneralMethod state before any load starts, so the grid begins from
		// page state that this activity controls.
		GeneralMethod.clearValue();
		btnOtherApp = findViewById(R.id.btnOtherApp);
		btnFreeApp = findViewById(R.id.btnFreeApp);
		gvWallpaper = findViewById(R.id.gridview);
		linlaProgressBar = findViewById(R.id.linlaProgressBar);
		linlaProgressBar.setVisibility(View.GONE);
		btnOtherApp.setOnClickListener(this);
		btnFreeApp.setOnClickListener(this);

		float paddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				8, getResources().getDisplayMetrics());
		// Three columns need four 8 dp gaps (left, right and two between). For example, on a 1080
		// px screen at density 3 the padding is 24 px, and (1080 − 4×24)/3 = 328 px per column.
		columnWidth = (int) ((getScreenWidth() - (NUM_OF_COLUMNS + 1)
				* paddingPx) / NUM_OF_COLUMNS);
		gvWallpaper.setColumnWidth(columnWidth);
		// The bottom padding is a fixed 80 px, not converted from dp like the other sides.
		gvWallpaper.setPadding((int) paddingPx, (int) paddingPx,
				(int) paddingPx, 80);
		gvWallpaper.setHorizontalSpacing((int) paddingPx);
		gvWallpaper.setVerticalSpacing((int) paddingPx);
		gvWallpaper.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// lastInScreen equals totalItemCount when the last item is on screen; for example,
				// first 9 + visible 12 = 21 of 21 items triggers a load.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				int totalPage = GeneralMethod.totalPage;
				int currentPage = GeneralMethod.currentPage;
				// All four conditions must hold: the end of the grid is visible, no load is
				// running, more pages remain, and GeneralMethod has not stopped loading.
				if ((lastInScreen == totalItemCount) && (GeneralMethod.loadingMore == false)
						&& (currentPage < totalPage) && (GeneralMethod.stopLoadingData == false)) {
					LoadMoreDataDobackground loadMoreDataDobackground = new LoadMoreDataDobackground();
					loadMoreDataDobackground.execute();
				}
			}
		});

		gvWallpaper.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GeneralMethod.playSoundbutton(MainActivity.this);
				Intent intent = new Intent(MainActivity.this,
						ImageActivity.class);
				// The grid position is the same index ImageActivity uses for
				// GeneralMethod.listImage and listImageObject.
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	/**
	 * Uses Display.getSize, and falls back to the older getWidth/getHeight when that method does
	 * not exist on the running platform.
	 */
	public int getScreenWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point.x;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOtherApp:
			GeneralMethod.playSoundbutton(MainActivity.this);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri
					.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
			startActivity(i);
			break;
		case R.id.btnFreeApp:
			GeneralMethod.playSoundbutton(MainActivity.this);
			link.open();
			break;
		}

	}

	/**
	 * Loads the first page. loadingMore is set for the whole request, so the scroll listener
	 * cannot start a page load at the same time.
	 */
	public class LoadDataDobackground extends AsyncTask<Void, Void, Void> {
		boolean isSuccess = false;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog
					.show(MainActivity.this, null, "Loading");
		}

		@Override
		protected Void doInBackground(Void... params) {
			GeneralMethod.loadingMore = true;
			isSuccess = GeneralMethod.getDataFromUrl();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (isSuccess) {
				gvWallpaper.setAdapter(new ImageAdapter(MainActivity.this,
						columnWidth));
			} else {
				Toast.makeText(MainActivity.this,
						"Can not load data. Please check your network",
						Toast.LENGTH_LONG).show();
			}
			// Cleared on success and on failure, so scrolling can trigger a page load afterwards.
			GeneralMethod.loadingMore = false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

	}

	/**
	 * Fetches the next page when the grid is scrolled to its end, then rebuilds the adapter over
	 * the enlarged shared list.
	 */
	public class LoadMoreDataDobackground extends AsyncTask<Void, Void, Void> {
		boolean isSuccess = false;

		@Override
		protected void onPreExecute() {
			// Set on the UI thread inside execute(), so a second onScroll cannot start another load.
			GeneralMethod.loadingMore = true;
			linlaProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The page number is incremented before the URL is built, so the request asks for the
			// page after the last one loaded.
			GeneralMethod.currentPage = GeneralMethod.currentPage + 1;
			isSuccess = GeneralMethod.getLoadDataFromUrl(GeneralMethod
					.urlApiLoadMore(GeneralMethod.currentPage));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isSuccess) {
				// Setting a new adapter resets the grid to the top, so the first visible position
				// is saved and restored to keep the user's place.
				int currentPosition = gvWallpaper.getFirstVisiblePosition();
				gvWallpaper.setAdapter(new ImageAdapter(MainActivity.this,
						columnWidth));
				gvWallpaper.setSelection(currentPosition);
				GeneralMethod.loadingMore = false;
			} else {
				Toast.makeText(MainActivity.this,
						"Can not load data. Please check your network",
						Toast.LENGTH_LONG).show();
			}
			linlaProgressBar.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// This dialog belongs to the first-page load; page loads show linlaProgressBar
			// instead.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
