/*
 * Stores JSON-serialised objects in two layers: an in-memory LRU of byte arrays sized to one
 * eighth of the app's memory class, backed by either a disk LRU cache that stamps each write time
 * (put/get, TYPE_CACHE keys) or plain files in the usersetting directory (putStorage/getStorage,
 * TYPE_API keys). Each public call first maps the caller's key through getUniKey, then works under
 * one read-write lock: writes and removals take the write lock, and reads take the read lock. get
 * can expire disk entries by age and deletes them only after its read lock is released. A
 * trim-memory callback shrinks or empties the memory layer.
 */
package com.obroro.xiaoyi.data;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.obroro.xiaoyi.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.internal.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import okio.Buffer;
import okio.Sink;
import okio.Source;

public class DataSaveManager {
	/**
	 * One day in milliseconds, meant as a maxDate for get.
	 */
	public static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * 缓存类型
	 */
	public final static int TYPE_CACHE = 0x1;
	/**
	 * 存储类型
	 */
	public final static int TYPE_API = 0x2;
	/**
	 * Shared instance with a 128 MiB disk cache.
	 */
	public final static DataSaveManager MANAGER = new DataSaveManager("api", 0, 128 * 1024 * 1024);
	/**
	 * Guards both layers; a ReentrantReadWriteLock cannot upgrade a read lock to a write lock,
	 * which is why get removes entries only after unlocking.
	 */
	ReadWriteLock mLock = new ReentrantReadWriteLock();
	/**
	 * Holds serialised JSON bytes by unique key; MLruCache.sizeOf makes its capacity count bytes.
	 */
	LruCache<String, byte[]> mLruCache;
	private static final String STORAGE_DIR = "usersetting";
	/**
	 * Each entry holds two values: index 0 is the JSON bytes and index 1 is the 8-byte write time.
	 */
	DiskLruCache mDiskLruCache;

	protected DataSaveManager(String cacheName, int appVersion, long maxSize) {
		App app = App.self();
		// The memory class is in megabytes, so a class of 192 becomes 201326592 bytes and the LRU
		// gets one eighth of that, 24 MiB.
		int memory = ((ActivityManager) app
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()
				* 1024 * 1024;
		mLruCache = new MLruCache(memory / 8);
		final File f;
		// The external cache directory is used only when external storage is mounted; otherwise
		// the internal cache directory is used.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			f = App.self().getExternalCacheDir();
		else
			f = App.self().getCacheDir();
		// The value count of 2 matches the data and timestamp sinks that put writes.
		mDiskLruCache = DiskLruCache.create(FileSystem.SYSTEM, new File(f,
				cacheName), appVersion, 2, maxSize);

		app.registerComponentCallbacks(new ComponentCallbacks2() {

			public void onLowMemory() {
			}

			public void onConfigurationChanged(Configuration newConfig) {
			}

			public void onTrimMemory(int level) {
				// At UI-hidden level or higher the memory layer is emptied; lower levels only trim
				// it.
				if (level >= TRIM_MEMORY_UI_HIDDEN) {
					mLruCache.evictAll();
				} else {
					int currentSize = mLruCache.size();
					int maxSize = mLruCache.maxSize();
					ActivityManager am = (ActivityManager) App.self()
							.getSystemService(Context.ACTIVITY_SERVICE);
					ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
					am.getMemoryInfo(memoryInfo);
					int newSize = 0;
					// For example, with maxSize 24 MiB, availMem 45 MiB and currentSize 10 MiB,
					// newSize is 50 − 45 = 5 MiB and size is 10 − 5 = 5 MiB, so the cache is
					// trimmed to 5 MiB. When availMem exceeds the target, newSize is negative,
					// size is larger than currentSize, and nothing is evicted.
					if (maxSize > 100 * 1024 * 1024) {// >100MB
						newSize = (int) ((maxSize / 2) - memoryInfo.availMem);
					} else {
						newSize = (int) (50 * 1024 * 1024 - memoryInfo.availMem);
					}
					int size = currentSize - newSize;
					if (size > 0) {
						mLruCache.trimToSize(size);
					}
				}
			}
		});
	}

	/**
	 * 缓存数据
	 * 
	 * @param key
	 *            Key
	 * @param value
	 *            Value
	 */
	public void put(final String key, Object value, final int type) {
		final String uniKey = getUniKey(key, type);
		mLock.writeLock().lock();
		try {
			byte[] bytes = null;
			// A null value, or one that serialises to null, removes the key from both layers
			// instead of storing it.
			if (value != null) {
				bytes = JSON.toJSONBytes(value);
			}
			if (bytes == null) {
				mLruCache.remove(uniKey);
			} else {
				mLruCache.put(uniKey, bytes);
			}
			if (mDiskLruCache != null) {
				if (bytes == null) {
					try {
						mDiskLruCache.remove(uniKey);
					} catch (IOException e) {
					}
				} else {
					// 磁盘条目：0 为数据，1 为写入时间
					DiskLruCache.Editor editor = null;
					Sink sink = null;
					Sink timeSink = null;
					try {
						editor = mDiskLruCache.edit(uniKey);
						sink = editor.newSink(0);
						Buffer buffer = new Buffer();
						buffer.write(bytes);
						buffer.flush();
						sink.write(buffer, bytes.length);
						sink.flush();
						timeSink = editor.newSink(1);
						buffer = new Buffer();
						// The write time lets get measure the entry's age against maxDate.
						buffer.writeLong(System.currentTimeMillis());
						buffer.flush();
						timeSink.write(buffer, buffer.size());
						timeSink.flush();
						// commit publishes both values together; on IOException,
						// abortUnlessCommitted discards the partial edit.
						editor.commit();
					} catch (IOException e) {
						if (editor != null) {
							editor.abortUnlessCommitted();
						}
					} finally {
						if (sink != null) {
							try {
								sink.close();
							} catch (IOException e) {
							}
						}
						if (timeSink != null) {
							try {
								timeSink.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		} finally {
			mLock.writeLock().unlock();
		}
	}

	/**
	 * 获取缓存数据
	 * 
	 * @param key
	 *            缓存key
	 * @param clz
	 * @return 返回的值
	 */
	public <T> T get(final String key, Class<T> clz) {
		// Passing Long.MAX_VALUE as maxDate lets practically any stored timestamp pass the age
		// check.
		return get(key, Long.MAX_VALUE, clz);
	}

	/**
	 * 获取缓存数据
	 * 
	 * @param key
	 *            key
	 * @param maxDate
	 *            缓存数据时间，超过这个时间会返回null并清除缓存
	 * @param clz
	 *            缓存的类型
	 * @return
	 */
	public <T> T get(final String key, long maxDate, Class<T> clz) {
		// Reads the entries that put writes under TYPE_CACHE keys.
		return get(key, TYPE_CACHE, maxDate, clz);
	}

	/**
	 * Looks in memory first, then on disk. A disk entry whose timestamp cannot be read in full, or
	 * whose age is maxDate or more, yields null and is queued for removal.
	 */
	public <T> T get(final String key, int type, long maxDate, Class<T> clz) {

		boolean needRemove = false;
		final String uniKey = getUniKey(key, type);
		mLock.readLock().lock();
		try {
			byte[] bytes = mLruCache.get(uniKey);
			T resultObject = null;
			if (bytes != null) {
				resultObject = JSON.parseObject(bytes, clz);
			}
			// Disk is consulted only on a memory miss or when the memory value parsed to null.
			if (resultObject == null && mDiskLruCache != null) {
				DiskLruCache.Snapshot snapshot = null;
				Source source = null;
				Source timeSource = null;
				try {
					// For a missing key, get returns a null snapshot, so getSource throws and the
					// catch below leaves the result null.
					snapshot = mDiskLruCache.get(uniKey);
					timeSource = snapshot.getSource(1);
					if (timeSource == null) {
						needRemove = true;
					} else {
						Buffer buffer = new Buffer();
						long offsetBytes = 0;
						long res;
						// Loops until all 8 timestamp bytes have arrived, because a single read
						// may return fewer.
						while ((res = timeSource.read(buffer, 8 - offsetBytes)) != -1
								|| offsetBytes == 8) {
							offsetBytes += res;
							if (offsetBytes == 8) {
								break;
							}
						}
						if (offsetBytes != 8) {
							needRemove = true;
						} else {
							timeSource.close();
							long time = buffer.readLong();
							// For example, with maxDate DAY, an entry written 25 hours ago fails
							// this check and is removed.
							if (System.currentTimeMillis() - time < maxDate) {
								source = snapshot.getSource(0);
								if (source != null) {
									buffer.clear();
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									// Drains the value in reads of up to 1024 bytes into the
									// stream before parsing.
									while ((res = source.read(buffer, 1024)) != -1) {
										buffer.writeTo(stream);
									}
									resultObject = JSON.parseObject(
											new String(stream.toByteArray()),
											clz);
								}
							} else {
								needRemove = true;
							}
						}
					}
				} catch (Exception e) {
				} finally {
					if (snapshot != null) {
						snapshot.close();
					}
					if (timeSource != null) {
						try {
							timeSource.close();
						} catch (IOException e) {
						}
					}
					if (source != null) {
						try {
							source.close();
						} catch (IOException e) {
						}
					}
				}
				if (needRemove) {
					return null;
				}
				return resultObject;
			}
			return resultObject;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			mLock.readLock().unlock();
			// Removal runs after the read lock is released, because the write lock cannot be taken
			// while the read lock is held.
			if (needRemove) {
				// On the main thread the disk removal is handed to the background executor; on any
				// other thread it runs inline.
				if (Looper.getMainLooper() == Looper.myLooper()) {
					App.getBackExecutor().execute(new Runnable() {
						@Override
						public void run() {
							mLock.writeLock().lock();
							try {
								mDiskLruCache.remove(uniKey);
							} catch (IOException e) {
							} finally {
								mLock.writeLock().unlock();
							}
						}
					});
				} else {
					mLock.writeLock().lock();
					try {
						mDiskLruCache.remove(uniKey);
					} catch (IOException e) {
					} finally {
						mLock.writeLock().unlock();
					}
				}
			}
		}
	}

	/**
	 * For example, key "abc" with TYPE_CACHE becomes the hex hashCode of "cabc" followed by
	 * "cabc", cut to 64 characters; the hash prefix makes keys with a long shared beginning differ
	 * before the cut.
	 */
	private final String getUniKey(String key, int type) {
		key = onGetUniKey(key, type);
		StringBuilder sb = new StringBuilder();
		sb.append(Integer.toHexString(key.hashCode()));
		sb.append(key);
		if (sb.length() > 64) {
			sb.delete(64, sb.length());
		}
		return sb.toString();
	}

	/**
	 * The type prefix separates the two namespaces; any other type throws
	 * IllegalArgumentException.
	 */
	protected String onGetUniKey(String key, int type) {
		switch (type) {
		case TYPE_CACHE:
			return "c" + key;
		case TYPE_API:
			// For example, "/User/Info?id=3" becomes "auserinfoid3": lowercased, then stripped of
			// every character outside the regex class, so the key can serve as a file name.
			return ("a" + key).toLowerCase().replaceAll("[^0-9^a-z^-^_]", "");
		default:
			throw new IllegalArgumentException("传入的type无效");
		}
	}

	private boolean hasType(String key, int type) {
		switch (type) {
		case TYPE_CACHE:
			return key != null && key.startsWith("c");
		case TYPE_API:
			return key != null && key.startsWith("a");
		default:
			throw new IllegalArgumentException("传入的type无效");
		}
	}

	/**
	 * 清楚所有缓存数据
	 */
	public void clear() {
		mLock.writeLock().lock();
		try {
			// Loops over a snapshot copy, so removing entries from the live cache inside the loop
			// is allowed.
			Set<String> keys = mLruCache.snapshot().keySet();
			for (String key : keys) {
				// Drops only the memory entries that hasType matches to TYPE_CACHE.
				if (hasType(key, TYPE_CACHE)) {
					mLruCache.remove(key);
				}
			}
			// Every disk entry is removed here, regardless of type; the cache stays open.
			if (mDiskLruCache != null) {
				try {
					mDiskLruCache.evictAll();
				} catch (IOException e) {
				}
			}
		} finally {
			mLock.writeLock().unlock();
		}
	}

	/**
	 * 清除某个key的缓存数据
	 * 
	 * @param key
	 */
	public void remove(String key) {
		// Removes only the TYPE_CACHE entry for key, from memory and disk; storage files are left
		// as they are.
		String uniKey = getUniKey(key, TYPE_CACHE);
		mLock.writeLock().lock();
		try {
			mLruCache.remove(uniKey);
			if (mDiskLruCache != null) {
				try {
					mDiskLruCache.remove(uniKey);
				} catch (IOException e) {
				}
			}
		} finally {
			mLock.writeLock().unlock();
		}
	}

	private File getStorageDir() {
		return new File(App.self().getFilesDir(), STORAGE_DIR);
	}

	/**
	 * Creates the directory when it is absent before building the file path.
	 */
	private File getStorageFile(String key) {
		File dir = getStorageDir();
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdir();
		}
		return new File(dir, key);
	}

	public void putStorage(final String key, Object value) {
		final String uniKey = getUniKey(key, TYPE_API);
		mLock.writeLock().lock();
		try {
			byte[] bytes = null;
			if (value != null) {
				bytes = JSON.toJSONBytes(value);
			}
			if (bytes == null) {
				mLruCache.remove(uniKey);
			} else {
				mLruCache.put(uniKey, bytes);
			}
			File storageFile = getStorageFile(uniKey);
			// The old file is deleted first, so a null value leaves no file behind.
			if (storageFile.exists()) {
				storageFile.delete();
			}
			if (bytes != null) {
				OutputStream ou = null;
				try {
					ou = new FileOutputStream(storageFile);
					ou.write(bytes);
					ou.flush();
				} catch (IOException e) {
				} finally {
					if (ou != null) {
						try {
							ou.close();
						} catch (IOException e) {
						}
					}
				}
			}
		} finally {
			mLock.writeLock().unlock();
		}
	}

	public <T> T getStorage(final String key, Class<T> cls) {
		final String uniKey = getUniKey(key, TYPE_API);
		mLock.readLock().lock();
		try {
			byte[] bytes = mLruCache.get(uniKey);
			T resultObject = null;
			if (bytes != null) {
				try {
					resultObject = JSON.parseObject(bytes, cls);
					// A memory hit that parses to non-null returns at once; a null result or a
					// failed parse falls through to the file.
					if (resultObject != null) {
						return resultObject;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			InputStream in = null;
			try {
				File file = getStorageFile(uniKey);
				if (file.exists()) {
					in = new FileInputStream(file);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					IoUtils.copyStream(in, out, null);
					bytes = out.toByteArray();
					resultObject = JSON.parseObject(bytes, cls);
					// Puts the file's bytes back into the memory layer, so the next read finds
					// them there.
					mLruCache.put(uniKey, bytes);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			return resultObject;
		} finally {
			mLock.readLock().unlock();
		}
	}

	/**
	 * 清楚所有缓存数据
	 */
	public void clearStorage() {
		mLock.writeLock().lock();
		try {
			Set<String> keys = mLruCache.snapshot().keySet();
			for (String key : keys) {
				if (hasType(key, TYPE_API)) {
					mLruCache.remove(key);
				}
			}
			// Memory entries are filtered by hasType, while the whole storage directory is
			// deleted.
			deleteDirectory(getStorageDir());
		} finally {
			mLock.writeLock().unlock();
		}
	}

	/**
	 * 清除某个key的缓存数据
	 * 
	 * @param key
	 */
	public void removeStorage(String key) {
		key = getUniKey(key, TYPE_API);
		mLock.writeLock().lock();
		try {
			mLruCache.remove(key);
			deleteFile(getStorageFile(key));
		} finally {
			mLock.writeLock().unlock();
		}
	}

	/**
	 * 清除所有数据
	 */
	public void clearAll() {
		mLock.writeLock().lock();
		try {
			// Empties the memory layer, the storage files and the disk cache in one locked step.
			mLruCache.evictAll();
			deleteDirectory(getStorageDir());
			if (mDiskLruCache != null) {
				try {
					mDiskLruCache.evictAll();
				} catch (IOException e) {
				}
			}
		} finally {
			mLock.writeLock().unlock();
		}
	}

	/** 删除文件夹和文件夹里面的文件 */
	private static boolean deleteDirectory(File dir) {
		// Returns false when dir is absent or not a directory. It stops at the first child that
		// fails to delete, and then leaves dir in place.
		if (!dir.exists() || !dir.isDirectory()) {
			return false;
		}
		boolean flag = true;
		// 删除文件夹中的所有文件包括子目录
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = deleteFile(files[i]);
				if (!flag)
					break;
			} else {
				flag = deleteDirectory(files[i]);
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		if (dir.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/** 删除单个文件 */
	private static boolean deleteFile(File f) {
		boolean flag = false;
		// Returns true when f is an existing regular file and delete was called on it.
		if (f.isFile() && f.exists()) { // 判断是否是一个存在的文件
			f.delete();
			flag = true;
		}
		return flag;
	}

	private class MLruCache extends LruCache<String, byte[]> {

		public MLruCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, byte[] value) {
			// Charges each entry by its byte length, so maxSize is a budget in bytes.
			return value.length;
		}

	}
}
