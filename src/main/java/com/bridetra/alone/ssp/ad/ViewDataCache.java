/*
 * Stores ad data as small serialized files named from the key and the resource URL, and later
 * reads back the newest one. cacheViewData saves at once, except for btype 1 and 3, which save
 * only after the resource bitmap has loaded. loadLatest picks the most recently modified file, and
 * readFromFile turns its stored string back into ViewData through ResponseParser. deleteStale
 * removes files older than one day from whatever directory it is given.
 */
package com.bridetra.alone.ssp.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.bridetra.alone.ssp.data.ViewData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Persists ad responses to the view-data directory so the newest one can be reused later.
 */
public class ViewDataCache {

	public static void cacheViewData(final Context mContext, final ViewData data,
			final String key) {
		// For btypes 1 and 3 the save waits for ImageLoader, so it happens later on the caller's
		// Looper and is skipped if the image fails to load.
		if (data.getBtype() == 1
				|| data.getBtype() == 3) {
			ImageLoader.getInstance().loadBitmap(data.getResUrl(),
					mContext, new ImageLoader.LoadCallback() {

						@Override
						public void onGifLoaded(GifDrawable bm, String url) {
						}

						@Override
						public void onVideoCached(String key, String path) {
						}

						@Override
						public void onBitmapLoaded(Bitmap bm, String url) {
							if (bm != null) {
								saveToFile(mContext, key, data);
							}
						}

					}, 0, AdHostConfig.loadTimeout);

		} else {
			saveToFile(mContext, key, data);
		}

	}

	public static void saveToFile(Context mContext, String key, ViewData data) {
		// The two int hash codes are added before ".txt" is appended: 5 and 7 give 12.txt, and
		// large sums wrap to a negative name. The same key and URL always overwrite one file.
		String name = (key.hashCode() + data.getResUrl().hashCode()) + ".txt";
		name = name.replace("/", "");
		File f = new File(CacheDir.getViewDataDir(mContext) + name);
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(f);
			oos = new ObjectOutputStream(fos);
			// Only the key string is written; readFromFile parses that string as response text.
			oos.writeObject(key);
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(oos != null){
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null if the file cannot be read or holds anything other than a String.
	 */
	private static ViewData readFromFile(File f) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object o = null;
		try {
			fis = new FileInputStream(f);
			ois = new ObjectInputStream(fis);
			o = ois.readObject();
		} catch (Exception e1) {
			e1.printStackTrace();
		}finally {
			if(fis != null){
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(ois != null){
					try {
						ois.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (o != null) {
			if (o instanceof String) {
				return ResponseParser.parseResponseData((String) o).getData();
			}
		}
		return null;
	}

	/**
	 * 获取最近缓存的文件，并在那里返回内容，找不到返回空
	 * 
	 * @param mContext
	 * @return
	 */
	public static ViewData loadLatest(Context mContext) {
		File dir = new File(CacheDir.getViewDataDir(mContext));
		File lastFile = null;
		if (dir.isDirectory()) {
			boolean hadFile = false;
			// On a tie in modification time, the file listed first is kept; a missing directory
			// leads to null.
			for (File f : dir.listFiles()) {
				if (f.isFile()) {
					if (!hadFile) {
						lastFile = f;
						hadFile = true;
					} else {
						if (lastFile.lastModified() < f.lastModified()) {
							lastFile = f;
						}
					}
				}
			}
		}
		if (lastFile != null) {
			return readFromFile(lastFile);
		}
		return null;
	}

	@SuppressLint("SimpleDateFormat")
	public static void deleteStale(Context mContext, String path) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		File dir = new File(path);
		if (dir.isDirectory()) {
			for (File f : dir.listFiles()) {
				if (f.isFile()) {
					// The age limit is 1000*60*60*24 = 86,400,000 ms, which is one day;
					// subdirectories are left alone.
					if (System.currentTimeMillis() - f.lastModified() > 1000 * 60 * 60 * 24) {
						f.delete();
					}
					Date d = new Date(f.lastModified());
				}
			}
		}
	}

}
