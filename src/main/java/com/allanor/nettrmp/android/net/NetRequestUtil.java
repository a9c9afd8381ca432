/*
 * Holds, for the whole process, one Volley request queue and one configured Universal Image
 * Loader. requestString turns a Volley string response or error into a Message on the caller's
 * Handler: arg1 is 0 for a non-null body, 1 for a null body and -1 for a Volley error, and obj
 * carries the body only in the first case. GET parameters go into the URL query, while other
 * methods send them through getParams. loadImage shows a URL in an ImageView using display options
 * built on first use.
 */
package com.allanor.nettrmp.android.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NetRequestUtil {
    /**
     * Built by the first instance call, whose Context sets up both the queue and the image loader.
     */
    private static NetRequestUtil item = null;

    public static NetRequestUtil instance(Context con) {
        if (item == null) {
            item = new NetRequestUtil(con);
        }
        return item;
    }

    private RequestQueue rq;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private NetRequestUtil(Context con) {
        rq = Volley.newRequestQueue(con);
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(con);
        // Images are decoded to at most 480x800 into a 2 MB frequency-limited memory cache that
        // keeps one size per image. Four threads do the work, and LIFO order loads the most
        // recently requested image first.
        config.memoryCacheExtraOptions(480, 800).threadPoolSize(4).threadPriority(2).denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO);
        // Disk cache files go in an imageloader folder under the app cache directory, named by the
        // MD5 of the image URL.
        config.diskCacheFileCount(256).diskCacheSize(1024 * 1024 * 64).diskCache(new UnlimitedDiskCache(new File(con.getCacheDir(), "imageloader")));

        config.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        // Image downloads time out after 5 s to connect and 30 s to read.
        config.imageDownloader(new BaseImageDownloader(con, 5 * 1000, 30 * 1000));
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so this init sets image loading for the whole
        // app.
        imageLoader.init(config.build());
    }

    /**
     * synchronized covers only building and queueing the request; the result arrives later through
     * the Volley listeners below.
     */
    public synchronized void requestString(int type, String url, final Map<String, String> params, final Handler handler) {
        Log.i("NETTRMP_NETWORK", "url:" + url + ",params:" + GsonUtil.instance().toJson(params));
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 0;
                        msg.obj = response;
                        handler.sendMessage(msg);
                        Log.i("NETTRMP_NETWORK", "请求成功了   -> " + response);
                    } else {
                        Log.w("NETTRMP_NETWORK", "没有接受者 -> " + response);
                    }
                } else {
                    Log.w("NETTRMP_NETWORK", "没有响应数据 ");
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 1;
                        msg.obj = null;
                        handler.sendMessage(msg);
                    }
                }
            }
        };

        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorstr = "";
                String classname = error.getClass().getName();
                if (classname != null) {
                    errorstr += "ErrorClass:" + classname + "   ";
                }
                String message = error.getLocalizedMessage();
                if (message != null) {
                    errorstr += "ErrorMessage:" + message + "   ";
                }
                Log.e("NETTRMP_NETWORK", errorstr);
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.arg1 = -1;
                    msg.obj = null;
                    handler.sendMessage(msg);
                }
            }
        };
        StringRequest sr;
        if (type == Request.Method.GET) {
            StringBuilder sb = new StringBuilder();
            // The time parameter holds the current millis, so each GET URL differs and caches
            // miss. For url base and params {q: "a b"} the result is base?time=<now>&q=a+b.
            sb.append(url).append("?").append("time=").append(System.currentTimeMillis());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String pr = null;
                    try {
                        // Values are UTF-8 form-encoded, so a space becomes +. Keys are appended
                        // as given, and an entry whose encoding fails is left out.
                        pr = URLEncoder.encode(entry.getValue(), "UTF-8");
                    } catch (UnsupportedEncodingException ignored) {
                    }
                    if (pr != null) {
                        sb.append("&").append(entry.getKey()).append("=").append(pr);
                    }
                }
            }
            sr = new StringRequest(type, sb.toString(), listener, errorlistener);
        } else {
            // For POST and other non-GET methods, Volley form-encodes the map returned by
            // getParams into the request body.
            sr = new StringRequest(type, url, listener, errorlistener) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            };
        }
        // Queueing starts the request asynchronously, so this returns before any response arrives.
        rq.add(sr);
    }

    /**
     * Options are built once, so the loading and error drawables of the first call apply to every
     * later call. Images are cached in memory and on disk, stretched to the view, decoded as
     * RGB_565, and cleared from the view before loading.
     */
    private synchronized void loadImage(String url, ImageView iv, int imgDef, int imgErr) {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(imgDef)
                    .showImageForEmptyUri(imgErr).showImageOnFail(imgErr)
                    .cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                    .displayer(new RoundedBitmapDisplayer(20))
                    .displayer(new FadeInBitmapDisplayer(100))
                    .build();
        }
        imageLoader.displayImage(url, iv, options);
    }

    /**
     * Uses the same stub drawable while loading, for an empty URL and on failure.
     */
    public synchronized void loadImage(String url, ImageView iv) {
        loadImage(url, iv, R.drawable.ic_stub, R.drawable.ic_stub);
    }
}
