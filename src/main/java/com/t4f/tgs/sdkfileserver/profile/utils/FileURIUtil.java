/*
 * Turns Android Uris into local file paths or byte arrays, and makes sure directories exist.
 * getByteArrayFromUri either copies the stream raw when force is set, or decodes it to a Bitmap
 * and re-encodes it at quality 100. It picks PNG when the resolver reports image/png or, with no
 * MIME type, when the path from getRealFilePathFromUri ends in .png, and JPEG otherwise. The
 * methods are static and share no state.
 */
package com.t4f.tgs.sdkfileserver.profile.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.t4f.debug.Debug;
import com.t4f.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class FileURIUtil {
	
    /**
     * Resolves a path only for file, content or missing schemes; any other scheme yields null. For
     * content Uris it reads the media DATA column of the first row, so a missing row or column
     * also gives null, and query errors are logged rather than thrown.
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		
		if (context == null) {
			return null;
		}
		
		String filePath = null;
		String scheme = uri.getScheme();
		if (scheme == null) {
			// A scheme-less Uri such as "/sdcard/a.png" is taken as a plain path.
			filePath = uri.getPath();
			
		} else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
			filePath = uri.getPath();
			
		} else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
						// getColumnIndex returns -1 when the provider lacks the column.
						if (columnIndex > -1) {
							filePath = cursor.getString(columnIndex);
						}
					}
					cursor.close();
				}
			} catch (Exception e) {
				Log.d("SDKFileServer", "getRealFilePathFromUri: " + e.getLocalizedMessage());
			}
		}
		
		return filePath;
	}
    
    /**
     * Returns null for null inputs, an unopenable stream, undecodable data, empty output, any
     * Exception or an OutOfMemoryError. The finally block recycles the decoded bitmap and closes
     * the stream on every path.
     */
    public static byte[] getByteArrayFromUri(Context context, Uri uri, boolean force) {
    	if (context == null || uri == null) {
    		Debug.D("getByteArrayFromUri: context or uri is null");
    		return null;
    	}
    	
    	InputStream is = null;
    	Bitmap bmpSrc = null;
    	try {
	    	is = context.getContentResolver().openInputStream(uri);
	    	if (is == null) {
	    		return null;
	    	}
	    	
	    	// Return the raw bytes without decoding and re-encoding the image
	    	if (force) {
	    		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    		FileUtil.copy(is, outputStream);
	    		byte[] byteArray = outputStream.toByteArray();
	    		// An empty source is reported as null, the same as a failure.
	    		return (byteArray.length == 0 ? null : byteArray);
	    	}
	    	
	    	bmpSrc = BitmapFactory.decodeStream(is);
	    	if (bmpSrc == null) {
	    		Debug.D("getByteArrayFromUri decode bitmap failed");
	    		return null;
	    	}
	    	
	    	CompressFormat compressFormat = CompressFormat.JPEG;
	    	// The MIME type takes priority, and the path extension is checked only when the
	    	// resolver reports none.
	    	String mime = context.getContentResolver().getType(uri);
	    	if (mime != null) {
	    		if (mime.equalsIgnoreCase("image/png")) {
	    			compressFormat = CompressFormat.PNG;
	    		}
	    		
	    	} else {
	    		String filePath = getRealFilePathFromUri(context, uri);
	    		if (!TextUtils.isEmpty(filePath)) {
	    			// For "/a/b.photo.PNG", lastIndexOf finds the last dot, so fileType is "PNG",
	    			// which matches case-insensitively; a path without a dot keeps JPEG.
	    			int index = filePath.lastIndexOf(".");
	    			if (index >= 0) {
	    				String fileType = filePath.substring(index + 1);
	    				if ("png".equalsIgnoreCase(fileType)) {
	    					compressFormat = CompressFormat.PNG;
	    				}
	    			}
	    		}
	    	}
    		
    		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    		// PNG is lossless and ignores the quality value.
    		boolean res = bmpSrc.compress(compressFormat, 100, outputStream);
    		byte[] byteArray = outputStream.toByteArray();
    		if (!res || byteArray.length == 0) {
    			Debug.D("getByteArrayFromUri compress failed or empty result");
    			return null;
    		}
    		
    		return byteArray;
    		
    	} catch (Exception e) {
    		Debug.D(String.format("getByteArrayFromUri failed: %s", e.getMessage()));
    		
    	} catch (OutOfMemoryError e) {
    		Debug.D("getByteArrayFromUri OOM");
    		
    	} finally {
    		if (bmpSrc != null) {
    			bmpSrc.recycle();
    			bmpSrc = null;
    		}
    		
    		Utils.closeSafe(is);
    	}
    	
    	return null;
    }
    
	/**
	 * Returns "" for null or empty input; otherwise it asks for the directory and its parents to
	 * be created and returns the same string.
	 */
	public static String checkDirPath(String dirPath) {
		if (TextUtils.isEmpty(dirPath)) {
			return "";
		}
		
		File dirFile = new File(dirPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		
		return dirPath;
	}
    
}
