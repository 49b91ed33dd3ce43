/*
 * Downloads a media file for a name in the background, unless FilePathCache already has an
 * existing file for that name. Each download runs on a cached thread pool and writes into the
 * media directory under the name plus the URL's extension. The path is recorded in FilePathCache
 * only after the whole body is written, and any failure, including no network, is logged and
 * leaves no cache entry.
 */
package com.daldania.xunle.util;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.core.DebugLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaInfoDownloader {
	/**
	 * A cached pool creates threads as needed and reuses idle ones, so downloads run in parallel
	 * without a fixed limit.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	private static final String TAG = "MediaUtils";

	public static void download(String name, String url) {
		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(url)) {
			return;
		}

		String fpath = FilePathCache.getPath(name);
		if (fpath == null) {
			// The path is recorded only when a task ends, so calls made while a download for the
			// same name is running each queue their own task.
			executor.execute(new DownloadTask(name, url));
		}

	}

	static class DownloadTask implements Runnable {
		private String name;

		private String url;

		public DownloadTask(String name, String url) {
			this.name = name;
			this.url = url;
		}

		@Override
		public void run() {

			FileOutputStream fos = null;
			InputStream is = null;
			// Renames the pool thread, so later tasks that reuse the thread keep this name.
			Thread.currentThread().setName(
					"Media Info Async Loader Thread");
			try {
				if (NetworkUtil.isNetworkAvailable(MainApplication
						.configureLogging())) {
					StringBuffer path = new StringBuffer(
							PathUtil.getMediaDirectory());
					// The file name is the name plus the URL's extension: "a" with ".../b.mp3"
					// gives "a.mp3". A URL whose file name has no "." throws here, and the error is
					// logged below.
					String urlPath = new URL(url).getPath();
					String urlFileName = urlPath.substring(urlPath.lastIndexOf('/') + 1);
					path.append(name).append(urlFileName.substring(urlFileName.lastIndexOf('.')));
					fos = new FileOutputStream(path.toString());
					URL urlObj = new URL(url);
					urlObj.openConnection();
					is = urlObj.openStream();
					byte[] buffer = new byte[2048];
					int len = 0;
					// Copies in 2 KB chunks until read returns -1 at the end of the stream.
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					fos.flush();
					// Recorded only after a full copy and flush, so a failed copy leaves any
					// partial file unrecorded and a later download call tries again.
					FilePathCache.putPath(name, path.toString());
				} else {
					DebugLog.logError(TAG, String.format(
							"Failed to load media info:%s,%s,"
									+ "Caused by: Network not available",
							name, url));
				}

			} catch (Throwable e) {
				DebugLog.logError(TAG,
						String.format("Failed to load media info:%s,%s", name,
								url), e);
			} finally {
				// Runs on both success and failure; errors from close are ignored.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}

	}
}
