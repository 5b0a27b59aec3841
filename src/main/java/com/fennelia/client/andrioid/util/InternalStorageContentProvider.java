package com.fennelia.client.andrioid.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lets a camera app write the event photo into the app's internal storage (used when there is no
 * external storage): CONTENT_URI opens the file EventFragment reads, files/wom_event_photo.jpg.
 */
public class InternalStorageContentProvider extends ContentProvider {
	/** EventFragment.TEMP_PHOTO_FILE_NAME */
	private static final String PHOTO_FILE_NAME = "wom_event_photo.jpg";
	public static final Uri CONTENT_URI = Uri.parse("content://com.fennelia.client.andrioid.internalstorage/");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Every uri opens this same file, whatever its path.
		File file = new File(getContext().getFilesDir(), PHOTO_FILE_NAME);
		try {
			// Makes sure the file exists so any mode can open it; an existing file is kept as it
			// is.
			file.createNewFile();
		} catch (IOException e) {
			// openFile may only throw FileNotFoundException, so the I/O error is rewrapped.
			throw new FileNotFoundException(e.getMessage());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		// Same type for every uri, matching the one JPEG file.
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only openFile and getType serve requests; the other operations do nothing.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
