/*
 * Turns the Uri of a gallery pick into a file path. Image and video picks share one resolver and
 * differ only in the MediaStore column they ask for.
 */
package com.daldania.xunle.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File paths of gallery picks (image or video): the Uri of data.getData() resolved through
 * MediaStore. Null when the intent carries no Uri or the path cannot be found.
 */
public class VideoPathUtil {

	public static String getPathFromIntent(Context context, Intent data) {
		return resolve(context, data, MediaStore.Images.Media.DATA);
	}

	public static String getVideoPathFromIntent(Context context, Intent data) {
		return resolve(context, data, MediaStore.Video.Media.DATA);
	}

	private static String resolve(Context context, Intent data, String column) {
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			return null;
		}
		// A file Uri already holds the path, so no content query is made.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Asks only for the one path column.
			cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws IllegalArgumentException on a missing column, which
				// the RuntimeException catch turns into a null result.
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (RuntimeException e) {
			// no such row or column
		} finally {
			// Closed in finally so the cursor is released on every return and on exceptions.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
