/*
 * Two-level image cache for Volley's ImageLoader. It combines an in-memory LruCache measured in
 * bytes with a DiskLruCache on storage, both held in static fields behind a singleton. putBitmap
 * stores the bitmap in memory and writes a JPEG copy to disk. getBitmap checks memory first. On a
 * miss it decodes the bitmap from disk into memory and then reads memory again. Keys go through
 * EncUtil.encodeMD5 before either level sees them.
 */
package raldano.freightcarrier.img;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.DiskLruCache;

import raldano.freightcarrier.sundry.EncUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapCache implements ImageLoader.ImageCache {

	private Context context;
	private static LruCache<String, Bitmap> mMemoryCache;
	private static DiskLruCache mDiskCache;
	private final String DISKCACHE_CACHE_DIR = File.separator + "bm";
	private int DISKCACHE_APPVER;// 应用版本
	private final int DISKCACHE_VALUECOUNT = 1;
	/**
	 * 1024 * 1024 * 128 = 134217728 bytes of disk cache.
	 */
	private final long DISKCACHE_MAXSIZE = 1024 * 1024 * 128;
	private final float VMRUNTIM_HEAPSIZE = 0.8f;
	private static BitmapCache bitmapCache = null;

	private BitmapCache(Context context) {
		this.initDiskLruCache(context);
		this.initLruCache();
	}

	/**
	 * This is not synchronized, and only the first call's Context is used to build the caches.
	 */
	public static BitmapCache getInstance(Context context) {
		if (bitmapCache == null) {
			bitmapCache = new BitmapCache(context);
		}
		return bitmapCache;
	}

	private void initLruCache() {
		// Takes one eighth of the maximum heap, e.g. a 64 MB heap gives about 8 MB. Because sizeOf
		// returns getByteCount, the limit is counted in bytes, not in entries.
		int mCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {

			@Override
			protected Bitmap create(String key) {
				return super.create(key);
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
			}

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}

			@Override
			public void trimToSize(int maxSize) {
				super.trimToSize(maxSize);
			}
		};
	}

	/**
	 * 初始化DiskLruCache
	 * 
	 * @param context
	 */
	private void initDiskLruCache(Context context) {
		// rootPath/bm
		String rootPath;
		// Falls back to the internal cache directory only when external storage is both not
		// mounted and removable. In every other case it uses the external cache directory.
		if ((!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) && Environment
				.isExternalStorageRemovable())) {
			rootPath = context.getCacheDir().getPath() + DISKCACHE_CACHE_DIR;
		} else {
			rootPath = context.getExternalCacheDir().getPath()
					+ DISKCACHE_CACHE_DIR;
		}
		File diskCacheDir = new File(rootPath);
		// 目录不存在时创建；创建成功后间隔128ms再次调用mkdirs，最多调用3次，创建失败则不再尝试
		if (!diskCacheDir.exists()) {
			for (int i = 0; diskCacheDir.mkdirs() && i < 2; ++i) {
				try {
					Thread.sleep(128l);
				} catch (InterruptedException e) {
				}
			}
		}
		try {
			// The app's versionCode is passed to DiskLruCache as its version. If the lookup fails,
			// the value stays 0.
			DISKCACHE_APPVER = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// Opens the cache with one value per entry. On an IOException it waits 128 ms and
			// tries once more. If that also fails, mDiskCache stays null and every disk step is
			// skipped.
			mDiskCache = DiskLruCache.open(diskCacheDir, DISKCACHE_APPVER,
					DISKCACHE_VALUECOUNT, DISKCACHE_MAXSIZE);
		} catch (IOException e) {
			e.printStackTrace();
			// 稍候尝试重新建立一次缓存实例
			try {
				Thread.sleep(128l);
				try {
					mDiskCache = DiskLruCache.open(diskCacheDir,
							DISKCACHE_APPVER, DISKCACHE_VALUECOUNT,
							DISKCACHE_MAXSIZE);
				} catch (IOException e2) {
				}
			} catch (InterruptedException e1) {
			}
		}

	}

	/*
	 * 读取图片，要求key有值，否则无法读取; 当内存中有内容存在时，从内存中获取，
	 * 从文件系统中存取时，判断，如果存在则先读取到内存中，之后从内存中获取
	 * 
	 * @param String 键
	 */
	@Override
	public Bitmap getBitmap(String key) {
		if (key == null)
			return null;
		String mKey = EncUtil.encodeMD5(key);
		Bitmap bitmap;
		synchronized (mMemoryCache) {
			bitmap = mMemoryCache.get(mKey);
		}
		// 内存里面没有数据
		if (bitmap == null) {
			// bitmapInFile puts the decoded bitmap into the memory cache, which is why memory is
			// read a second time here.
			if (bitmapInFile(mKey))
				bitmap = mMemoryCache.get(mKey);
			else
				bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 在内存中存储，同时存一份到文件系统中，可能需要转成jpeg或png等格式
	 */
	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		if (key == null || bitmap == null)
			return;
		String mKey = EncUtil.encodeMD5(key);
		synchronized (mMemoryCache) {
			mMemoryCache.put(mKey, bitmap);
			persistence(mKey, bitmap);
		}
	}

	/**
	 * Returns true only when the disk entry exists, decodes successfully and has been placed in
	 * memory. It decodes as RGB_565, which uses 2 bytes per pixel. An IOException or
	 * OutOfMemoryError returns false.
	 */
	private boolean bitmapInFile(String mKey) {
		DiskLruCache.Snapshot snapshot;
		InputStream is = null;
		Bitmap bm = null;
		try {
			snapshot = mDiskCache == null ? null : mDiskCache.get(mKey);
			if (snapshot != null) {
				is = snapshot.getInputStream(0);
			}
			if (is != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				bm = BitmapFactory.decodeStream(is, null, options);
				if (is != null)
					is.close();
				if (snapshot != null)// 释放
					snapshot.close();
				if (bm != null) {
					mMemoryCache.put(mKey, bm);
					return true;
				} else
					return false;
			} else
				return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (OutOfMemoryError o) {
			Runtime.getRuntime().gc();// 中断进程，启动GC
			o.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100, committing the entry when compress succeeds and
	 * aborting it otherwise. It does nothing when the disk cache is null or the bitmap is
	 * recycled. putBitmap calls it while holding the memory-cache lock.
	 */
	private void persistence(String mKey, Bitmap bm) {
		DiskLruCache.Editor editor = null;
		OutputStream os = null;
		if (mDiskCache != null && !bm.isRecycled()) {
			try {
				editor = mDiskCache.edit(mKey);
				os = editor.newOutputStream(0);
				if (bm.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
					// Write the value to the temporary file
					editor.commit();
				} else {
					// If we abandon the edit
					editor.abort();
				}
				if (os != null) {
					os.close();
					os = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
