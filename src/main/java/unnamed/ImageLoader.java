/*
 * Fetches gift icons into local files and hands out decoded bitmaps. loadImage tries a
 * soft-reference memory cache, then the file named baseUrl plus the package name, and on a miss
 * queues a LoadRequest; queueLoad queues without looking. The worker thread started by the
 * constructor downloads each request, decodes it, posts it to uiHandler for the listener and
 * caches it. The cache and the queue are synchronized collections shared by callers and the
 * worker.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageLoader {

	private Map<String, SoftReference<Bitmap>> cache;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the ImageLoader, so
	 * that thread needs one and listeners run on it.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					LoadRequest request = (LoadRequest) msg.obj;
					request.listener.onImageLoaded(request.key, request.bitmap);
				} catch (Exception e) {
					// the listener may be null; ignore
				}
				break;
			}
		}
	};

	private List<LoadRequest> queue;
	private boolean running = true;
	/**
	 * The worker waits on its own Thread object, the same monitor that loadImage and queueLoad
	 * notify after adding a request.
	 */
	private Thread workerThread = new Thread() {
		public void run() {
			while (running) {
				while (queue.size() > 0 && running) {
					try {
						LoadRequest nextItem = queue.remove(0);
						downloadFile(nextItem.key, nextItem.path);
						nextItem.bitmap = decodeBitmap(nextItem.path);
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = nextItem;
						uiHandler.sendMessage(msg);
						// A failed decode stores a reference to null, which the next loadImage for
						// that key removes before trying the disk.
						cache.put(nextItem.key,
								new SoftReference<Bitmap>(nextItem.bitmap));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!running)
					break;

				synchronized (this) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
	};

	public ImageLoader() {
		cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		queue = Collections.synchronizedList(new ArrayList<LoadRequest>());
		workerThread.start();
	}

	public static Bitmap decodeBitmap(String path) {
		Bitmap b = null;
		try {
			File f = new File(path);
        	// A file that exists but reports no available bytes, such as an empty one, is deleted
        	// and treated as missing, so a new download gets queued.
        	if(f.exists()){
        		try {
        			FileInputStream fis = new FileInputStream(f);
        			int size = fis.available();
        			fis.close();
        			if(size < 1){
        				f.delete();
        			    return null;
        			}
        		} catch (FileNotFoundException e) {
        			e.printStackTrace();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
			b = BitmapFactory.decodeFile(path);
		} catch(Exception e){
			
		}
		return b;
	}
	
	public Bitmap loadImage(String baseUrl, GiftItem gift,
			ImageLoadListener listener) {
		Bitmap result = null;

		// A key whose bitmap has been reclaimed is dropped here, and the lookup falls through to
		// the disk and the download queue.
		if (cache.containsKey(gift.getImageKey())) {
			result = cache.get(gift.getImageKey()).get();
			if (result != null)
				return result;
			else
				cache.remove(gift.getImageKey());
		}

		// A package name that could leave the base directory gets no image at all.
		if (!isPlainFileName(gift.getPackageName())) {
			return null;
		}

		String path = baseUrl + gift.getPackageName();
		
		result = decodeBitmap(path);
		if (result == null) {
			LoadRequest item = new LoadRequest();
			item.key = gift.getImageKey();
			item.path = path;
			item.listener = listener;

			// Skip images that are already queued
			if (!queue.contains(item)) {
				queue.add(item);

				synchronized (workerThread) {
					workerThread.notify();
				}
			}
		}
		
		return result;
	}

	public void downloadFile(String urlstring, String path) {
		URL url;
		
		File f = new File(path);
		try {
			url = new URL(urlstring);
			URLConnection ucon = url.openConnection();
        	// URLConnection gives -1 when the server sends no length, which never equals a file
        	// size, so such a file is fetched again on every request.
        	int contentLength = ucon.getContentLength();
        	if(!f.exists()){
        		// Writing to path.tmp and renaming only afterwards keeps decodeBitmap from reading
        		// a half-written file under the final name.
        		try (InputStream is = ucon.getInputStream();
						OutputStream os = new FileOutputStream(path + ".tmp")) {
					byte[] bytes = new byte[1024];
					int read;
					while ((read = is.read(bytes)) != -1) {
						os.write(bytes, 0, read);
					}
				}
				// when done rename file
				File tmpFile = new File(path + ".tmp");
				tmpFile.renameTo(f);
        	} else {
        		FileInputStream fis = new FileInputStream(f);
        		int size = fis.available();
        		fis.close();
        		// An existing file whose size differs from the advertised length, such as an
        		// earlier download that was cut short, is replaced.
        		if(size != contentLength){
        			try (InputStream is = ucon.getInputStream();
    						OutputStream os = new FileOutputStream(path + ".tmp")) {
    					byte[] bytes = new byte[1024];
    					int read;
    					while ((read = is.read(bytes)) != -1) {
    						os.write(bytes, 0, read);
    					}
    				}
    				// when done rename file
    				File tmpFile = new File(path + ".tmp");
    				tmpFile.renameTo(f);
        		}	
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void queueLoad(String baseUrl, GiftItem gift,
			ImageLoadListener listener) {
		if (!isPlainFileName(gift.getPackageName())) {
			return;
		}

		String path = baseUrl + gift.getPackageName();

		LoadRequest item = new LoadRequest();
		item.key = gift.getImageKey();
		item.path = path;
		item.listener = listener;

		// Skip images that are already queued
		if (!queue.contains(item)) {
			queue.add(item);

			synchronized (workerThread) {
				workerThread.notify();
			}
		}
	}

	private static boolean isPlainFileName(String name) {
		if (name == null) {
			// Null passes. The other checks reject ".", ".." and any name containing a slash or
			// backslash, so "a/b" cannot reach outside the base path.
			return true;
		}
		return !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0;
	}

	public interface ImageLoadListener {

		public void onImageLoaded(String key, Bitmap bitmap);

	}

	public class LoadRequest {

		private String key;

		private String path;

		private Bitmap bitmap;

		private ImageLoadListener listener;

		@Override
		public boolean equals(Object o) {
			// Equality rests on the key alone, so queue.contains treats two requests for the same
			// image URL as one; a null key never matches.
			LoadRequest other = (LoadRequest) o;
			if (key == null || other == null) {
				return false;
			}

			return key.equals(other.key);
		}
	}

}
