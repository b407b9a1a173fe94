package com.prisanex.memorylane.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaActionSound;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * State shared by the screens while paging through the photo web API (Flickr's REST kind, JSON
 * answers), the API calls themselves, and the button and capture sounds.
 */
public class GeneralMethod {
	// The API's base address: runs and tests point it at the stub server in stubs/.
	public static String urlApi = "https://api.flickr.com/services/rest/";
	public static final String API_KEY = "YOUR_FLICKR_API_KEY";
	public static final String SEARCH_TEXT = "vintage+flowers+patterns";

	// Thumbnail URLs, in grid order, and the photos they show, at the same positions.
	public static ArrayList<String> listImage = new ArrayList<String>();
	public static ArrayList<ImageObject> listImageObject = new ArrayList<ImageObject>();
	public static int currentPage = 0;
	public static int totalPage = 0;
	public static boolean loadingMore = false;
	public static boolean stopLoadingData = false;
	// Original-size URL found by the last getLoadPathOrginalFromUrl, empty when there is none.
	public static String path = "";

	public static class ImageObject {
		public String id;
	}

	public static void clearValue() {
		listImage.clear();
		listImageObject.clear();
		currentPage = 0;
		totalPage = 0;
		loadingMore = false;
		stopLoadingData = false;
		path = "";
	}

	public static String urlApiLoadMore(int page) {
		return urlApi + "?method=flickr.photos.search&api_key=" + API_KEY
				+ "&text=" + SEARCH_TEXT + "&extras=url_q&page=" + page
				+ "&format=json&nojsoncallback=1";
	}

	public static String urlPhotoSize(String id) {
		return urlApi + "?method=flickr.photos.getSizes&api_key=" + API_KEY
				+ "&photo_id=" + id + "&format=json&nojsoncallback=1";
	}

	/** Loads the first page; currentPage is then that page, so the next load asks for page 2. */
	public static boolean getDataFromUrl() {
		currentPage = 1;
		return getLoadDataFromUrl(urlApiLoadMore(currentPage));
	}

	/** Appends one page's photos to both lists and records the page count. */
	public static boolean getLoadDataFromUrl(String url) {
		try {
			JSONObject photos = new JSONObject(readUrl(url)).getJSONObject("photos");
			JSONArray photo = photos.getJSONArray("photo");
			for (int i = 0; i < photo.length(); i++) {
				ImageObject image = new ImageObject();
				image.id = photo.getJSONObject(i).getString("id");
				listImageObject.add(image);
				listImage.add(photo.getJSONObject(i).getString("url_q"));
			}
			totalPage = photos.getInt("pages");
			// A page without photos means the search has run out.
			stopLoadingData = photo.length() == 0;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Sets path to the source of the photo's "Original" size, or empty. */
	public static void getLoadPathOrginalFromUrl(String url) {
		path = "";
		try {
			JSONArray size = new JSONObject(readUrl(url)).getJSONObject("sizes")
					.getJSONArray("size");
			for (int i = 0; i < size.length(); i++) {
				if ("Original".equals(size.getJSONObject(i).getString("label"))) {
					path = size.getJSONObject(i).getString("source");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readUrl(String url) throws IOException {
		InputStream inputStream = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int bufferLength;
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				out.write(buffer, 0, bufferLength);
			}
			return out.toString("UTF-8");
		} finally {
			inputStream.close();
		}
	}

	public static void playSoundbutton(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}

	public static void playSoundCapture(Context context) {
		new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
	}
}
