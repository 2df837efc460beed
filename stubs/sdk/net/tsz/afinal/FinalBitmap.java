// Stand-in for the afinal library's FinalBitmap: loads an http picture on a background thread, keeps it in memory by url and sets it on the ImageView on the main thread.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalBitmap");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	/** The last url asked for each view (not the view's own tag: IdentifyActivity keeps its file paths there). */
	private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

	public static FinalBitmap create(Context context) {
		// Returns a new instance and ignores the context, so each caller gets its own cache;
		// afinal's create hands back one shared instance.
		return new FinalBitmap();
	}

	/**
	 * Every config method here does nothing: pictures stay in an unbounded in-memory map with no
	 * disk cache, whereas afinal's FinalBitmap applies these settings to its caches.
	 */
	public void configDiskCachePath(String path) {
	}

	public void configDiskCacheSize(int size) {
	}

	public void configMemoryCachePercent(float percent) {
	}

	public void configMemoryCacheSize(int size) {
	}

	public void configRecycleImmediately(boolean recycleImmediately) {
	}

	public void display(ImageView imageView, String uri) {
		display(imageView, uri, 0, 0);
	}

	/** With a width and height above 0 the picture is scaled to that size. */
	public void display(final ImageView imageView, final String uri, final int imageWidth, final int imageHeight) {
		viewUrls.put(imageView, uri);
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = load(uri);
				if (bitmap == null) {
					return;
				}
				if (imageWidth > 0 && imageHeight > 0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
				}
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						memoryCache.put(uri, loaded);
						if (uri.equals(viewUrls.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	public void clearCache(String uri) {
		memoryCache.remove(uri);
	}

	private static Bitmap load(String uri) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
