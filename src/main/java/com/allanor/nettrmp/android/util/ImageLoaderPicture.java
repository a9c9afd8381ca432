package com.allanor.nettrmp.android.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.net.NetRequestUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Display options for pictures shown through Universal Image Loader: ic_stub while loading, for an
 * empty address and on failure; cached in memory and on disk.
 */
public class ImageLoaderPicture {

	private DisplayImageOptions options;

	public ImageLoaderPicture(Context context) {
		// NetRequestUtil configures the ImageLoader singleton; a screen reached before any network
		// call still needs it configured before displayImage.
		if (!ImageLoader.getInstance().isInited()) {
			NetRequestUtil.instance(context);
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public DisplayImageOptions getOptions() {
		return options;
	}
}
