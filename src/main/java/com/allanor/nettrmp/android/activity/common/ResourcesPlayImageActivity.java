/*
 * Image viewer on the resource play base. It accepts http and https online. bindResource loads
 * online images through Universal Image Loader with the app's display options, and decodes local
 * files directly.
 */
package com.allanor.nettrmp.android.activity.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.util.ImageLoaderPicture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ResourcesPlayImageActivity extends ResourcesPlayBaseActivity {

	private ImageView imageView;

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_play_image);
	}

	@Override
	public void initView() {
		dealTitle("图片查看", true,"");
	}

	@Override
	protected String onLineWarningText() {
		return "将在移动网络下在线查看图片，是否继续";
	}

	@Override
	protected boolean supportScheme(String scheme) {
		// Same check as the web viewer: http or https in any case.
		if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
			return true;
		return false;
	}

	protected void bindResource() {
		imageView = (ImageView) findViewById(R.id.imageview_play);
		// isOnline is set by the base class before bindResource is called, so it picks the loader
		// or the local decode.
		if (isOnline) {
			ImageLoaderPicture imageloader = new ImageLoaderPicture(context);
			ImageLoader.getInstance().displayImage(resourcesPath, imageView,
					imageloader.getOptions(), new SimpleImageLoadingListener());
		} else {
			// BitmapFactory.decodeFile reads the local path in one call on the calling thread.
			Bitmap bitmap = BitmapFactory.decodeFile(resourcesPath);
			imageView.setImageBitmap(bitmap);
		}
	}
}
