/*
 * Shows restaurant images in ImageViews using three cache layers: an in-memory map of downscaled
 * bitmaps, a list of IDs whose download reported not-found, and files in the application cache
 * directory. displayScaled answers from the not-found list or the memory map when it can;
 * otherwise it queues a request and shows the placeholder. Requests go onto a stack, so the newest
 * is served first, and a single low-priority daemon thread consumes it: it loads each image from
 * disk or the network through get, then posts a BitmapDisplayer to the UI thread. The result is
 * posted only when the view's tag is still the Integer restaurant ID, so callers must set that
 * tag. Static methods purge the disk cache on startup by size or by age, with age measured from
 * the cacheCreatedOn preference.
 */
package com.opentable.utils.http;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.helpers.DomainHelper;
import com.opentable.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.apache.commons.io.IOUtils;

public class HTTPImageCache {
	/**
	 * Limit in bytes, 5*1024*1024 = 5,242,880, compared against the summed file lengths in
	 * clearDiskCacheOnStartup.
	 */
	private static int MAX_CACHE_SIZE = 5*1024*1024;			// 5MB max file cache size
	/**
	 * Lifetime in milliseconds, 7 days = 604,800,000, which fits in an int; compared against the
	 * time elapsed since cacheCreatedOn.
	 */
	private static int MAX_CACHE_LIFETIME = (1000*60*60*24*7);			// 7d max file cache lifetime
	/**
	 * Holds only scaled bitmaps and is written under this object's monitor; with load factor 1.0
	 * the map does not resize until 50 entries.
	 */
	private HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>(50, 1.0f);
	/**
	 * IDs whose fetch threw FileNotFoundException; displayScaled shows nopic for them without
	 * queuing, and flush does not clear this list.
	 */
	private ArrayList<Integer> cache404 = new ArrayList<Integer>();
	/**
	 * Started lazily by the first queue call, once only.
	 */
	private RestaurantImageLoadingThread thread = new RestaurantImageLoadingThread();
	/**
	 * Its stack also serves as the lock and wait/notify monitor shared with the loader thread.
	 */
	private RestaurantImageLoadingQueue queue = new RestaurantImageLoadingQueue();
	/**
	 * The loader casts this to Activity to reach runOnUiThread and isFinishing, so it must be an
	 * Activity.
	 */
	private Context context;
	/**
	 * Comes from the static getCacheDir, which uses the application context rather than this one.
	 */
	private File cacheDir;

	/**
	 * Shown when loading fails or the ID is in cache404.
	 */
	private int nopic = R.drawable.restaurant_placeholder;
	/**
	 * Shown while a scaled image is loading; it starts as the same drawable as nopic.
	 */
	private int placeholder = nopic;

	public HTTPImageCache(Context context) {
		Log.d("*** Starting HTTP Image caching...");
		this.context = context;
		cacheDir = getCacheDir();
	}

	public void displayScaled(ImageView imageView, int restaurantID) {
		displayScaled(imageView, restaurantID, null);
	}

	/**
	 * Synchronized on this, the same lock guarding cache writes in get, decode and flush. A null
	 * entry counts as a miss, and the listener is attached only after a queued load succeeds,
	 * never on a memory or 404 hit.
	 */
	public synchronized void displayScaled(ImageView imageView, int restaurantID, View.OnClickListener onClickListener) {
		if (cache404.contains(restaurantID)) {
			Log.d(restaurantID + " - 404 HIT");
			imageView.setImageResource(nopic);

		} else if (cache.containsKey(restaurantID)) {
			Bitmap bitmap = cache.get(restaurantID);
			if (bitmap != null) {
				Log.d(restaurantID + " - MEMORY HIT");
				imageView.setImageBitmap(bitmap);
			} else {
				queue(imageView, restaurantID, true, onClickListener);
				imageView.setImageResource(placeholder);
			}
		} else {
			queue(imageView, restaurantID, true, onClickListener);
			imageView.setImageResource(placeholder);
		}
	}

	/**
	 * Reads the disk file on the calling thread and skips the memory cache; on a miss it queues an
	 * unscaled request without setting a placeholder, so the view keeps its current image.
	 */
	public void displayFull(ImageView imageView, int restaurantID, View.OnClickListener onClickListener) {
		File f = getCacheFile(restaurantID, false);
		if (f != null && f.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
			imageView.setImageBitmap(bitmap);
		} else {
			queue(imageView, restaurantID, false, onClickListener);
		}
	}

	/**
	 * Both sizes share one directory, e.g. ID 123 maps to "123" when scaled and "123-full" when
	 * full size.
	 */
	private File getCacheFile(int restaurantID, boolean isToBeScaled) {
		String filename = Integer.toString(restaurantID);
		if (!isToBeScaled) {
			filename += "-full";
		}
		return new File(cacheDir, filename);
	}

	public void queue(ImageView imageView, int restaurantID,
					  boolean isToBeScaled, View.OnClickListener onClickListener) {
		RestaurantImage restaurantImage = new RestaurantImage(imageView, restaurantID, isToBeScaled, onClickListener);
		synchronized(queue.restaurantImages) {
			// Drops older pending requests for this same view, so a reused view only loads its
			// latest restaurant.
			queue.Clean(imageView);
			queue.restaurantImages.push(restaurantImage);
			// Wakes the loader if it is waiting on an empty stack.
			queue.restaurantImages.notify();
		}
		// A stopped thread is TERMINATED and is never restarted, so after stopThread requests are
		// only enqueued.
		if (thread.getState() == Thread.State.NEW) {
			thread.start();
		}
	}

	public void stopThread() {
		Log.d("*** Stopping the image loading thread...");
		// The interrupt makes wait throw, or trips the interrupted check at the end of the loop.
		thread.interrupt();
	}

	/**
	 * Empties only the memory map; disk files and cache404 remain.
	 */
	public synchronized void flush() {
		int size = cache.size();
		cache.clear();
		Log.d("*** Memory cache flushed containing " + size + " items.");
	}

	/**
	 * Lets get re-enqueue a request after deleting a file it could not decode.
	 */
	private void queue(RestaurantImage restaurantImage) {
		queue(restaurantImage.imageView, restaurantImage.restaurantID,
			  restaurantImage.isToBeScaled, restaurantImage.onClickListener);
	}

	/**
	 * Runs on the loader thread: tries the disk file first, then the network. It returns null
	 * after a corrupt file (re-queued), an I/O failure or a failed decode.
	 */
	private Bitmap get(RestaurantImage restaurantImage) {
		Bitmap bitmap = null;
		int restaurantID = restaurantImage.restaurantID;
		File f = getCacheFile(restaurantID, restaurantImage.isToBeScaled);

		if (f.exists()) {
			bitmap = BitmapFactory.decodeFile(f.getPath());
			if (bitmap != null) {
				Log.d(restaurantID + " - DISK HIT");
				// Full-size bitmaps are not kept in memory; displayFull rereads them from disk.
				if (restaurantImage.isToBeScaled) {
					synchronized (this) {
						cache.put(restaurantID, bitmap);
					}
				}
				return bitmap;

			} else {
				// Deleting first means the re-queued attempt finds no file and downloads; this
				// call still returns null, so nopic shows until the retry completes.
				f.delete();
				queue(restaurantImage);
			}
		} else {
			try {
				long t1 = System.currentTimeMillis();

				String urlString = DomainHelper.getImageUrl(restaurantID);
				Log.d(restaurantID + " - WEB FETCH STARTED " + urlString);

				URL restaurantImageUrl = new URL(urlString);
				InputStream is = restaurantImageUrl.openStream();
				byte[] byteArray;
				try {
					// The whole response is buffered in memory, and the stream is closed even if
					// reading fails.
					byteArray = IOUtils.toByteArray(is);
				} finally {
					is.close();
				}

				long t2 = System.currentTimeMillis();
				Log.d(restaurantID + " - WEB FETCH FINISHED, elapsed: " + (t2 - t1) + " for " + urlString);

				// The scaled path downsamples, caches in memory and rewrites the file as JPEG; the
				// full path stores the raw downloaded bytes.
				if (restaurantImage.isToBeScaled) {
					return decode(byteArray, f, restaurantID);
				} else {
					try {
						FileOutputStream os = new FileOutputStream(f);
						try {
							IOUtils.write(byteArray, os);
						} finally {
							os.close();
						}
					} catch (FileNotFoundException exception) {
						exception.printStackTrace();
					}
					// Decodes from the buffered bytes, so a failed file write still yields a
					// bitmap.
					return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, new BitmapFactory.Options());
				}
			} catch (FileNotFoundException exception) {
				exception.printStackTrace();
				synchronized (this) {
					cache404.add(restaurantID);
				}
			} catch (IOException exception) {
				// Other I/O failures are not recorded, so the ID is retried on the next display.
				exception.printStackTrace();
			}
		}
		return null;
	}

	private Bitmap decode(byte[] byteArray, File f, int restaurantID) {
		Bitmap bitmap = null;

		// Decode image size to determine the best scale
		BitmapFactory.Options o = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, o);

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int reqWidth = 96, reqHeight = 96;
		int scale = 1;
		// Halves while both halves stay at least 96. Example: 800x600 becomes 400x300 (scale 2),
		// then 200x150 (scale 4); the next step, 100x75, is under 96, so scale stays 4. If bounds
		// are unreadable, outWidth is -1 and scale stays 1.
		while (true) {
			if (width_tmp / 2 < reqWidth || height_tmp / 2 < reqHeight) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode and resize in memory
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// The decoder subsamples by this power of two, e.g. 4 yields about a quarter of the width
		// and height.
		o2.inSampleSize = scale;
		try {
			bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, o2);
		} catch (OutOfMemoryError oome) {
			bitmap = null;
			oome.printStackTrace();
		}
		if (bitmap != null) {
			synchronized (this) {
				cache.put(restaurantID, bitmap);
			}
			try {
				FileOutputStream os = new FileOutputStream(f);
				// Writes the downsampled bitmap rather than the download, so later disk hits
				// decode a small file.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
				os.flush();
				os.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}


	/**
	 * A pending request: target view, ID, scaled or full size, and the listener to attach on
	 * success.
	 */
	class RestaurantImage {
		public ImageView imageView;
		public int restaurantID;
		public boolean isToBeScaled;
		public View.OnClickListener onClickListener;

		public RestaurantImage(ImageView imageView, int restaurantID,
							   boolean isToBeScaled, View.OnClickListener onClickListener) {
			this.imageView = imageView;
			this.restaurantID = restaurantID;
			this.isToBeScaled = isToBeScaled;
			this.onClickListener = onClickListener;
		}
	}

	/**
	 * Runs on the UI thread; a null bitmap shows nopic. The fields are nulled afterwards so the
	 * posted runnable no longer references the view or the bitmap.
	 */
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;
		public View.OnClickListener onClickListener;

		public BitmapDisplayer(Bitmap b, ImageView i, View.OnClickListener o) {
			bitmap = b;
			imageView = i;
			onClickListener = o;
		}

		public void run() {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				if (onClickListener  != null) {
					imageView.setOnClickListener(onClickListener);
				}
			}
			else {
				imageView.setImageResource(nopic);
			}
			bitmap = null;
			imageView = null;
			onClickListener = null;
		}
	}

	class RestaurantImageLoadingQueue {
		/**
		 * pop returns the most recent push, so the last-requested views load first.
		 */
		public Stack<RestaurantImage> restaurantImages = new Stack<RestaurantImage>();

		/**
		 * Matches by view identity; j advances only when nothing was removed, because remove
		 * shifts the later elements down.
		 */
		public void Clean(ImageView image) {
			for (int j = 0; j < restaurantImages.size(); ) {
				RestaurantImage restaurantImage = restaurantImages.get(j);
				if (restaurantImage != null && restaurantImage.imageView == image) {
					restaurantImages.remove(j);
				} else {
					++j;
				}
			}
		}
	}

	class RestaurantImageLoadingThread extends Thread {
		public RestaurantImageLoadingThread() {
			setName("RestaurantImageLoader");
			// As a daemon it does not keep the process alive.
			setDaemon(true);
			setPriority(MIN_PRIORITY);
		}

		public void run() {
			try {
				while(true) {
					synchronized (queue.restaurantImages) {
						if (queue.restaurantImages.size() == 0) {
							// Released by notify in queue, or by an interrupt, which throws here
							// and ends the thread.
							queue.restaurantImages.wait();
						}
					}
					if (queue.restaurantImages.size() > 0) {
						RestaurantImage restaurantImage;
						synchronized (queue.restaurantImages) {
							restaurantImage = queue.restaurantImages.pop();
						}
						Activity activity = (Activity) context;
						// Skips loading entirely once the activity is gone or finishing.
						if (activity != null && !activity.isFinishing()) {
							// Blocks this thread on disk or network I/O.
							Bitmap bitmap = get(restaurantImage);
							ImageView imageView = restaurantImage.imageView;
							View.OnClickListener onClickListener = restaurantImage.onClickListener;
							// The tag must be null or an Integer; comparing it to the ID discards
							// results for views reused for another restaurant mid-load.
							Integer tag = (Integer) imageView.getTag();
							if (tag != null && tag.equals(restaurantImage.restaurantID)) {
								BitmapDisplayer bd = new BitmapDisplayer(bitmap, imageView, onClickListener);
								activity.runOnUiThread(bd);
							} else {
								Log.d(tag + " - TAG INVALID, DISCARDING");
							}
						} else {
							Log.d("*** not displaying image, since activity doesn't exists/is finishing");
						}
					}
					// interrupted clears the flag; it is checked once per iteration, after any
					// load.
					if (Thread.interrupted()) {
						break;
					}
				}
				Log.d("*** Image loading thread stopped!");
			} catch (InterruptedException e) {
			}
		}
	}

	//
	// Disk Caching
	// Store images in the application's cache dir
	//

	public static File getCacheDir() {
		// Records the first-call time in cacheCreatedOn when the preference is absent (0); this is
		// the reference for the age check.
		Context context = OpenTableApplication.getContext();
		SharedPreferences prefs = OpenTableApplication.getSharedPreferences();
		File cacheDir = context.getCacheDir();
		long cacheCreatedOn = prefs.getLong("cacheCreatedOn", 0);
		if (cacheCreatedOn == 0) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("cacheCreatedOn", System.currentTimeMillis());
			editor.commit();
		}
		return cacheDir;
	}

	public static void clearDiskCacheOnStartup() {
		SharedPreferences prefs = OpenTableApplication.getSharedPreferences();

		int diskCacheSize = getDiskCacheSize();
		// Overflow is checked before staleness; an overflow purge clears the files but keeps the
		// old cacheCreatedOn.
		boolean isDiskCacheOverFlowing = diskCacheSize > MAX_CACHE_SIZE;

		long cacheCreatedOn = prefs.getLong("cacheCreatedOn", 0);
		long diskCacheAge = System.currentTimeMillis() - cacheCreatedOn;
		// Example: a cache created 8 days ago has age 691,200,000 > 604,800,000, so it is stale.
		boolean isDiskCacheStale = diskCacheAge > MAX_CACHE_LIFETIME;

		if (isDiskCacheOverFlowing) {
			Log.d("*** disk cache purged - OVERFLOWING");
			clearDiskCache();
		} else if (isDiskCacheStale) {
			Log.d("*** disk cache purged - STALE");
			clearDiskCache();
			// Only a stale purge resets the creation time, starting a new 7-day window.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("cacheCreatedOn", System.currentTimeMillis());
			editor.commit();
		}

		Log.d("*** disk cache path: " + getCacheDir());
		Log.d("*** disk cache size: " + (diskCacheSize/1024) + "kB");
		Log.d("*** disk cache age : " + (diskCacheAge/1000/60) + "m");
	}

	private static void clearDiskCache() {
		File cacheDir = getCacheDir();
		File[] files = cacheDir.listFiles();
		// Deletes every top-level entry in the app cache dir, including "-full" files and any
		// other files stored there.
		for (File f : files) {
			f.delete();
		}
		Log.d("*** disk cache cleared, files deleted: " + files.length);
	}

	private static int getDiskCacheSize() {
		int size = 0;
		File cacheDir = getCacheDir();
		File[] files = cacheDir.listFiles();
		// Sums the lengths of top-level entries into an int.
		for (File f : files) {
			size += f.length();
		}
		return size;
	}
}
