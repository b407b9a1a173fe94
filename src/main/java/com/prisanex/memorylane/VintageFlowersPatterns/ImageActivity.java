/*
 * Shows one full-size image picked by the "position" extra from the shared GeneralMethod list,
 * with a banner ad at the bottom and an interstitial that controls leaving the screen. The save
 * button first checks for an active network, then runs an AsyncTask that resolves a download URL
 * through GeneralMethod. It streams that file into a timestamped JPEG on external storage, asks
 * the media scanner to index it, and confirms in a custom dialog. Both the back key and the back
 * button only load the interstitial, and its listener finishes the activity. The RevMob link used
 * by the free-app button is rebuilt in every onResume, so onClick relies on onResume having run
 * first.
 */
package com.prisanex.memorylane.VintageFlowersPatterns;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.link.RevMobLink;
import com.prisanex.memorylane.utils.GeneralMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageActivity extends Activity implements OnClickListener {
	private LinearLayout btnSave;
	private LinearLayout btnBack;
	private LinearLayout btnOtherApp, btnFreeApp;
	private ImageView imgWallPaper;
	/**
	 * Index into both GeneralMethod.listImage (for display) and GeneralMethod.listImageObject (for
	 * the save URL), so the two lists must stay in the same order.
	 */
	private int position;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private AdView adView;
	private InterstitialAd interstitial;
	AdRequest adRequest;
	/**
	 * Static, shared with the save task: it is created in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	public static ProgressDialog progressDialog;
	private RevMobLink link;
	private RevMob revmob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		initialView();
		if (getIntent() != null) {
			// getInt returns 0 when the extra is absent, so a missing key shows the first image.
			position = getIntent().getExtras().getInt("position");
		}
		// The loader shows a stub while fetching and a fallback for an empty URI, scales the
		// bitmap exactly to the view, and caches it both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showStubImage(R.drawable.onemoment)
				.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		// The size check prevents an out-of-range get: with position 5 and three entries, the view
		// keeps its layout content instead of throwing.
		if (GeneralMethod.listImage != null
				&& GeneralMethod.listImage.size() > position) {
			imageLoader.displayImage(GeneralMethod.listImage.get(position),
					imgWallPaper, options);
		}
		// create banner

		adRequest = new AdRequest.Builder().build();
		// The same adRequest is reused for the banner and for every interstitial load triggered by
		// back.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		// The banner is added to the container in code, after the layout's own children.
		LinearLayout layout = findViewById(R.id.mainLayout1);
		layout.addView(adView);

		adView.loadAd(adRequest);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		// Shows the ad as soon as it loads; both a failed load and a closed ad call finish(), so
		// pressing back leaves the screen in either case.
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				finish();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				finish();
			}

		});
		// Takes the existing session, which MainActivity starts with RevMob.start in its onCreate.
		revmob = RevMob.session();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only onRevMobAdReceived does anything (a log line); every other callback is empty.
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
		// Recreated on each resume; btnFreeApp calls link.open() on the most recent one.
		link = revmob.createAdLink(ImageActivity.this, revMobListener);
	}

	/**
	 * Must run after setContentView, since findViewById returns null before the layout is set. It
	 * routes all four buttons to this activity's onClick.
	 */
	private void initialView() {
		btnSave = findViewById(R.id.btnSave);
		btnBack = findViewById(R.id.btnBack);
		btnOtherApp = findViewById(R.id.btnOtherApp);
		btnFreeApp = findViewById(R.id.btnFreeApp);

		imgWallPaper = findViewById(R.id.imgWallpaper);
		btnSave.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnOtherApp.setOnClickListener(this);
		btnFreeApp.setOnClickListener(this);
	}

	/**
	 * Called from onPostExecute only after a successful save. It builds a title-less custom
	 * dialog, sets its font and text, and plays the capture sound as it appears.
	 */
	public void dialogSave() {
		final Dialog dialog = new Dialog(ImageActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the custom layout's own background visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_share);
		TextView txtDescription = dialog
				.findViewById(R.id.txtDescription);
		// The typeface is loaded from assets again on every call.
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"FuturaExtended.ttf");
		txtDescription.setTypeface(typeface);
		Button btnOk = dialog.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The OK button plays the click sound before closing the dialog.
				GeneralMethod.playSoundbutton(ImageActivity.this);
				dialog.dismiss();
			}
		});
		txtDescription
				.setText("Saved!\n\n To use, just go to your photo gallery, and open the Sample Studio album.");
		dialog.show();
		GeneralMethod.playSoundCapture(ImageActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOtherApp:
			GeneralMethod.playSoundbutton(ImageActivity.this);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri
					.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
			startActivity(i);
			break;
		case R.id.btnFreeApp:
			GeneralMethod.playSoundbutton(ImageActivity.this);
			link.open();
			break;
		case R.id.btnBack:
			GeneralMethod.playSoundbutton(ImageActivity.this);
			// The on-screen back button has the same effect as the back key: the interstitial
			// listener decides when the activity finishes.
			interstitial.loadAd(adRequest);
			break;
		case R.id.btnSave:
			// Without a network the task never starts and only a toast is shown.
			if (isNetworkConnected()) {
				GeneralMethod.playSoundbutton(ImageActivity.this);
				SavePhotoOrginalDobackground savePhotoDobackground = new SavePhotoOrginalDobackground();
				savePhotoDobackground.execute();
			} else {
				Toast.makeText(
						ImageActivity.this,
						"No internet connection detected - Please make sure you are connected."
								+ "Thank you", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Returns true whenever the system reports an active network, and false only when
	 * getActiveNetworkInfo gives null.
	 */
	private Boolean isNetworkConnected() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		return true;
	}

	/**
	 * Runs the save off the UI thread: a progress dialog in onPreExecute, the URL lookup and
	 * download in doInBackground, and the outcome on the UI thread in onPostExecute.
	 */
	public class SavePhotoOrginalDobackground extends
			AsyncTask<Void, Void, Void> {
		/**
		 * Written on the background thread by saveImage and read in onPostExecute after the task
		 * completes.
		 */
		boolean isSuccess = false;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog
					.show(ImageActivity.this, null, "Saving...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Uses the same position as the displayed image to build the full-size photo URL from
			// that entry's id.
			String url = GeneralMethod
					.urlPhotoSize(GeneralMethod.listImageObject.get(position).id);
			// saveImage reads GeneralMethod.path, so an empty path skips the download and leaves
			// isSuccess false, and the failure toast appears.
			GeneralMethod.getLoadPathOrginalFromUrl(url);
			if (GeneralMethod.path.length() > 0)
				saveImage();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (isSuccess) {
				// Cleared before showing the dialog, so the flag is not left true on this task
				// object.
				isSuccess = false;
				dialogSave();
			} else {
				Toast.makeText(ImageActivity.this,
						"Can not save image. Please try again",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Opens a GET connection to GeneralMethod.path, creates the target folder and file, copies
		 * the response body in 1 KB chunks, then notifies the media scanner.
		 */
		private void saveImage() {
			try {
				URL url = new URL(GeneralMethod.path);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();
				String root = Environment.getExternalStorageDirectory()
						.toString();
				// mkdirs creates the folder and any missing parents, and has no effect if the
				// folder already exists.
				File myDir = new File(root + "/Sample Studio");
				myDir.mkdirs();
				long timestamp = System.currentTimeMillis();
				// The millisecond timestamp gives each save a new name, so earlier saves are kept.
				String fname = "Image-" + timestamp + ".jpg";
				File file = new File(myDir, fname);
				// A file with this name exists only if two saves land in the same millisecond; the
				// older one is removed before writing.
				if (file.exists())
					file.delete();
				try (FileOutputStream fos = new FileOutputStream(file);
						InputStream inputStream = c.getInputStream()) {
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					// read returns -1 at the end of the stream, which ends the loop; each pass
					// writes only the bytes actually read.
					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fos.write(buffer, 0, bufferLength);
					}
					fos.close();
					// Set only after the whole stream is copied and closed; an exception anywhere
					// before this leaves it false, so onPostExecute shows the failure toast.
					isSuccess = true;
					// Without this broadcast the gallery may not list the new file until storage
					// is rescanned.
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.parse("file://" + root + "/Sample Studio/"
											+ fname)));
				} catch (Exception e) {
					// Any failure during the copy or the broadcast is logged here and isSuccess
					// keeps its value at that point.
					e.printStackTrace();
				}
			} catch (IOException e1) {
				// Catches failures from building the URL or opening and connecting the connection,
				// before any file is written.
				e1.printStackTrace();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back loads the interstitial; its listener finishes the activity
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			interstitial.loadAd(adRequest);
			return true;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
