/*
 * Supplies a GridView with one square ImageView per URL in GeneralMethod.listImage, cropped to
 * fill a columnWidth-by-columnWidth cell. The adapter keeps no copy of the list, so its count and
 * items always reflect the shared list as it stands. Pictures come through the Universal Image
 * Loader singleton, which the constructor initialises only if nothing has done so yet, with a
 * placeholder while loading, another for an empty URI, and caching in memory and on disc.
 */
package com.prisanex.memorylane.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prisanex.memorylane.VintageFlowersPatterns.R;
import com.prisanex.memorylane.utils.GeneralMethod;

/**
 * The grid's square thumbnails, columnWidth on each side, over GeneralMethod.listImage.
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private int columnWidth;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ImageAdapter(Context context, int columnWidth) {
		this.context = context;
		this.columnWidth = columnWidth;
		// The grid is the loader's first user; ImageActivity shows what it has loaded.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showStubImage(R.drawable.onemoment)
				.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
				.cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		return GeneralMethod.listImage.size();
	}

	@Override
	public Object getItem(int position) {
		return GeneralMethod.listImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Layout size and scale type are set only on a new view; a recycled convertView already
		// carries them and is reused as it is.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new GridView.LayoutParams(columnWidth,
					columnWidth));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The position indexes listImage directly, so getCount and this call must see the same
		// list, or a shrunken list throws here.
		imageLoader.displayImage(GeneralMethod.listImage.get(position),
				imageView, options);
		return imageView;
	}
}
