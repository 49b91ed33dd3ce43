/*
 * Downloads an image over HTTP and decodes it into an RGB_565 Bitmap, falling back through a
 * series of decode attempts. downloadBitmap sends a GET with 60-second timeouts, buffers a 200
 * response body, and passes the body stream and its length to decodeBitmap. decodeBitmap runs
 * seven attempts in a fixed order, using the buffered stream, fresh connections to the same URL,
 * and a byte-patching stream, and returns the first non-null bitmap or null. It is static
 * synchronized, so only one thread decodes at a time. Each attempt catches and logs both
 * exceptions and OutOfMemoryError.
 */
package com.daldania.xunle.util.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.daldania.xunle.core.DebugLog;

public class ImageDownloader {
	/**
	 * Multiplied by 1000 where used, because HttpConnectionParams takes milliseconds; 60 gives
	 * 60000 ms for both connect and socket read.
	 */
	private static final int TIMEOUT_SECONDS = 60;
	public static final int BUFFER_SIZE = 4096;
	/**
	 * 100 * 1024 = 102400 bytes; a body whose reported length is larger is decoded with
	 * inSampleSize 4.
	 */
	public static final int LARGE_IMAGE_BYTES = 100 * 1024;
	private static final String LOG_TAG = "ImageGetForHttp";

	/**
	 * Wraps the stream handed to BitmapFactory so that skip() keeps going until the requested
	 * count is skipped or the stream ends, even when the wrapped stream's skip returns fewer bytes
	 * than asked.
	 */
	static class SkipFilterInputStream extends FilterInputStream
	{
		protected SkipFilterInputStream(InputStream inputStream)
		{
			super(inputStream);
		}

		@Override
		public long skip(long l) throws IOException
		{
			long skipped = 0l;
			while (skipped < l)
			{
				long currentSkipped = this.in.skip(l - skipped);
				// A zero return from the inner skip is ambiguous, so one byte is read to tell end
				// of stream (negative, stop) from a stall. Example: for skip(10), inner skip
				// returns 0, read succeeds (skipped=1), then skip(9) returns 9, total 10.
				if (currentSkipped == 0l)
				{
					if (read() < 0)
					{
						break;
					}
					currentSkipped = 1l;
				}
				skipped += currentSkipped;
			}
			return skipped;
		}
	}

	/**
	 * Passes reads through unchanged, then rewrites bytes in the caller's buffer after every bulk
	 * read.
	 */
	public static class JpegFixInputStream extends FilterInputStream{
		protected JpegFixInputStream(InputStream in) {
			super(in);
		}

		@Override
		public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
			int amountRead = super.read(buffer, byteOffset, byteCount);

			// zero out small values (1..48) that follow a comma and precede a zero byte
			for (int i = 6; i < buffer.length - 4; i++) {
				if ((buffer[i] == ',')) {
					if (buffer[i + 2] == 0) {
						if (buffer[i + 1] > 0 && buffer[i + 1] <= 48) {
							buffer[i + 1] = 0;
						}
					}
					if (buffer[i + 4] == 0) {
						if (buffer[i + 3] > 0 && buffer[i + 3] <= 48) {
							buffer[i + 3] = 0;
						}
					}
				}
			}
			return amountRead;
		}
	}

	/**
	 * Builds the params shared by every download: stale-connection checking off, and a socket
	 * buffer of 4096 * 10 = 40960 bytes.
	 */
	public static HttpParams createHttpParams() {
		HttpParams params = new BasicHttpParams();

		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params,
				TIMEOUT_SECONDS * 1000);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_SECONDS * 1000);
		HttpConnectionParams.setSocketBufferSize(params, BUFFER_SIZE * 10);

		return params;
	}

	public static Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		// Only URLs beginning with "http" (this includes https) are fetched; other URLs return
		// null with no network call, and a null url throws NullPointerException here.
		if (url.startsWith("http") ) {
			DebugLog.logInfo(LOG_TAG,"" + url);
			HttpParams params = createHttpParams();
			HttpGet request = new HttpGet(url);
			HttpClient client = new DefaultHttpClient(params);
			HttpEntity finalEntity = null;
			HttpResponse response;
			InputStream inputStream = null;
			try {
				response = client.execute(request);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine != null) {
					int statusCode = statusLine.getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						// BufferedHttpEntity holds the body in memory when the entity is not
						// repeatable, so getContentLength reports a real byte count and
						// decodeBitmap can reread the content.
						finalEntity = new BufferedHttpEntity(entity);

						if (finalEntity != null) {
							long length = finalEntity.getContentLength();
							// A zero or unknown (-1) length skips decoding, so the method returns
							// null.
							if (length > 0) {
								Bitmap decoded = null;
								try {
									inputStream = finalEntity.getContent();
									decoded = decodeBitmap(url, inputStream, length);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (inputStream != null) {
										inputStream.close();
									}
									// Releases the original entity after decoding, whether
									// decodeBitmap succeeded or threw.
									entity.consumeContent();
								}
								bitmap = decoded;
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure aborts the request so its connection is dropped, and null is
				// returned.
				request.abort();
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * Reads the stream to its end one byte at a time, copying everything into memory, and returns
	 * the byte count; the stream is consumed afterwards.
	 */
	public static long countStreamBytes(InputStream inputStream) throws Exception {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		int count;
		while ((count = inputStream.read()) != -1) {
			byteOut.write(count);
		}
		return byteOut.toByteArray().length;
	}

	/**
	 * Gives the size of the bitmap re-encoded as JPEG at quality 100, not the size of its pixel
	 * memory.
	 */
	public static long getBitmapSize(Bitmap bitmap){
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[]rawImage=baos.toByteArray();

		return rawImage.length;
	}

	// Tries several decoding strategies in turn until one yields a bitmap
	private static synchronized Bitmap decodeBitmap(String imageUrl, InputStream inputStream, long length) {
		Bitmap bitmap = null;
		if (inputStream != null) {
			SkipFilterInputStream skipFilterInputStream = null;
			try {
				skipFilterInputStream = new SkipFilterInputStream(inputStream);
				// Attempt 1 decodes straight from the given stream through SkipFilterInputStream;
				// closing the wrapper in finally also closes inputStream, since
				// FilterInputStream.close closes the stream it wraps.
				boolean largeImage = length > LARGE_IMAGE_BYTES;
				Options option = createDecodeOptions(largeImage);
				bitmap = BitmapFactory.decodeStream(skipFilterInputStream, null, option);
				Log.v(LOG_TAG, "imageUrl ==4=== " + imageUrl + ", bitmap " + bitmap);
				if (bitmap != null) {
					return bitmap;
				}
			} catch (OutOfMemoryError e) {
				Log.v(LOG_TAG, "error 4 " + e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				Log.v(LOG_TAG, "error 4 " + e.toString());
				e.printStackTrace();
			} finally {
				if (skipFilterInputStream != null) {
					try {
						skipFilterInputStream.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}

		// Attempt 2 opens a new HttpURLConnection to the same URL and reads exactly Content-Length
		// bytes in 512-byte chunks. Example: for 1200 bytes it reads 512, 512, then 176. When the
		// server sends no Content-Length (-1), the attempt is skipped.
		InputStream bis = null;
		if (null == bitmap) {
			try {
				URL u = new URL(imageUrl);
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				conn.setDoInput(true);

				conn.connect();
				bis = conn.getInputStream();
				if (null != bis) {
					try {
						int length1 = conn.getContentLength();
						if (length1 > 0) {
							ByteArrayOutputStream imgOut = new ByteArrayOutputStream();
							byte[] temp = new byte[512];
							int readLen = 0;
							int destPos = 0;
							while (destPos < length1
									&& (readLen = bis.read(temp, 0,
											Math.min(temp.length, length1 - destPos))) > 0) {
								imgOut.write(temp, 0, readLen);
								destPos += readLen;
							}
							byte[] imgData = imgOut.toByteArray();
							// The large-image test uses the length passed in by the caller, not
							// length1 from this connection.
							boolean largeImage = length > LARGE_IMAGE_BYTES;
							Options option = createDecodeOptions(largeImage);
							bitmap = BitmapFactory.decodeByteArray(imgData, 0,
									imgData.length, option);
							Log.v(LOG_TAG, "imageUrl ==3=== " + imageUrl
									+ ", bitmap " + bitmap);
							if (null == bitmap) {
								Log.e(LOG_TAG, "bitmap==null");
							} else {
								return bitmap;
							}
						}

					} catch (Exception e) {
						Log.e(LOG_TAG, "error 3 " + e.toString());
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						Log.e(LOG_TAG, "error 3 " + e.toString());
						e.printStackTrace();
					} finally {
						if (bis != null) {
							try {
								bis.close();
							} catch (IOException e) {
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "error 3 " + e.toString());
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				Log.e(LOG_TAG, "error 3 " + e.toString());
				e.printStackTrace();

			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
					}
				}
			}
		}
		// Attempt 3 copies whatever remains of inputStream into a byte array through a 4096-byte
		// buffer, logs the array's size, then calls decodeStream on inputStream itself.
		if (inputStream != null) {
			OutputStream out = null;
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				out = new BufferedOutputStream(baos, BUFFER_SIZE);
				copyStream(inputStream, out);
				out.flush();
				byte[] data = baos.toByteArray();

				if (data != null) {
					boolean largeImage = length > LARGE_IMAGE_BYTES;
					Log.i(LOG_TAG, "----------------data length::"
							+ data.length);
					Options option = createDecodeOptions(largeImage);
					bitmap = BitmapFactory.decodeStream(inputStream,
							null, option);
					Log.v(LOG_TAG, "imageUrl ==7=== " + imageUrl + ", bitmap "
							+ bitmap);
					if (bitmap != null) {
						return bitmap;
					}
				}
			} catch (OutOfMemoryError e) {
				Log.v(LOG_TAG, "error 7 " + e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				Log.v(LOG_TAG, "error 7 " + e.toString());
				e.printStackTrace();
			} finally {
				if (out != null)
					try {
						out.close();
					} catch (IOException e) {
					}
			}
		}

		// Attempt 4 reads inputStream into a byte array with readStreamToBytes, which also closes
		// the stream, and then decodes that array.
		if (inputStream != null) {
			try {
				byte[] data = readStreamToBytes(inputStream);
				if (data != null) {
					boolean largeImage = length > LARGE_IMAGE_BYTES;
					Options option = createDecodeOptions(largeImage);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, option);
					Log.v("ImageFileCache", "imageUrl ==6=== " + imageUrl + ", bitmap " + bitmap);
					if (bitmap != null) {
						return bitmap;
					}
				}
			} catch (Exception e) {
				Log.v(LOG_TAG, "error 6 " + e.toString());
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				Log.v(LOG_TAG, "error 6 " + e.toString());
				e.printStackTrace();
			}
		}

		// Attempt 5 fetches the URL again through URL.getContent. If the returned content object
		// is not an InputStream, the cast throws ClassCastException, which is caught and logged
		// below.
		InputStream stream = null;
		try {
			stream = (InputStream) new URL(imageUrl).getContent();
			if (null != stream) {
				byte[] data = readStreamToBytes(stream);
				if (null != data) {
					boolean largeImage = length > LARGE_IMAGE_BYTES;
					Options option = createDecodeOptions(largeImage);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, option);
					Log.v(LOG_TAG, "imageUrl ==1=== " + imageUrl + ", bitmap " + bitmap);
					if (bitmap != null) {
						return bitmap;
					}
				}
			}

		} catch (Exception e) {
			Log.v(LOG_TAG, "error 1 " + e.toString());
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Log.v(LOG_TAG, "error 1 " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != stream) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}

		// Attempt 6 opens the URL stream once more and copies it through 1024-byte buffers into
		// memory before decoding the bytes.
		BufferedInputStream in = null;
		BufferedOutputStream bufferedOut = null;
		ByteArrayOutputStream bufferedOutStream = null;
		try {
			in = new BufferedInputStream(new URL(imageUrl).openStream(), 1024);
			if (in != null) {
				bufferedOutStream = new ByteArrayOutputStream();
				bufferedOut = new BufferedOutputStream(bufferedOutStream, 1024);
				copyStream(in, bufferedOut);

				bufferedOut.flush();
				byte[] data = bufferedOutStream.toByteArray();
				if (data != null) {
					boolean largeImage = length > LARGE_IMAGE_BYTES;
					Options option = createDecodeOptions(largeImage);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, option);
					Log.v(LOG_TAG, "imageUrl ==2=== " + imageUrl + ", bitmap " + bitmap);
					if (bitmap != null) {
						return bitmap;
					}
				}			
			}
		} catch (Exception e) {
			Log.v(LOG_TAG, "error 2 " + e.toString());
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Log.v(LOG_TAG, "error 2 " + e.toString());
			e.printStackTrace();
		} finally {

			try {
				if (bufferedOut != null) {
					bufferedOut.close();
				}

				if (bufferedOutStream != null) {
					bufferedOutStream.close();
				}

				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}

		// Attempt 7 decodes inputStream through JpegFixInputStream, which patches bytes after each
		// bulk read.
		if (inputStream != null) {
			JpegFixInputStream jpegSkipInputStream = null;
			try {
				jpegSkipInputStream = new JpegFixInputStream(inputStream);
				boolean largeImage = length > LARGE_IMAGE_BYTES;
				Options option = createDecodeOptions(largeImage);
				bitmap = BitmapFactory.decodeStream(jpegSkipInputStream, null,
						option);
				Log.v("ImageFileCache", "imageUrl ==5=== " + imageUrl + ", bitmap "
						+ bitmap);
				if (bitmap != null) {
					return bitmap;
				}
			} catch (OutOfMemoryError e) {
				Log.v("ImageFileCache", "error 5 " + e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				Log.v("ImageFileCache", "error 5 " + e.toString());
				e.printStackTrace();
			} finally {
				if (jpegSkipInputStream != null) {
					try {
						jpegSkipInputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}

		// Reached only when all seven attempts produced no bitmap.
		return null;
	}

	/**
	 * inSampleSize 4 quarters each dimension; for example, a 1600x1200 image decodes to 400x300.
	 * RGB_565 stores 2 bytes per pixel. The purgeable and input-shareable flags let the system
	 * reclaim the pixel memory.
	 */
	public static Options createDecodeOptions(boolean largeImage) {
		Options option = new Options();
		if (largeImage) {
			option.inSampleSize = 4;
		}

		option.inPreferredConfig = Bitmap.Config.RGB_565;
		option.inPurgeable = true;
		option.inInputShareable = true;

		return option;
	}

	/**
	 * Copies in 4096-byte chunks until the stream ends; neither stream is flushed or closed here,
	 * so callers flush and close them.
	 */
	public static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Collects the whole stream in 1024-byte chunks and closes the input stream once it ends, so a
	 * stream passed here cannot be read again.
	 */
	private static byte[] readStreamToBytes(InputStream inStream)
			throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
			outStream.write(buffer, 0, len);
			outStream.flush();
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
}
