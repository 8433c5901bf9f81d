package com.fenvabex.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lends other apps access to the game's own files (its data and external app folders), as
 * content://AUTHORITY/PATH: read access for sharing, write access for the camera's photo. Not
 * exported: an app reaches a file only through a Uri permission granted with an intent.
 */
public class GameFileProvider extends ContentProvider {

    /**
     * The content Uri of a file in the app's folders; null for any other file.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        File shared = sharedFile(context, file.getAbsolutePath());
        if (shared == null) {
            return null;
        }
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).path(shared.getPath()).build();
    }

    private static File sharedFile(Context context, String path) {
        try {
            File file = new File(path).getCanonicalFile();
            File external = context.getExternalFilesDir(null);
            for (File root : new File[]{context.getFilesDir().getParentFile(), external == null ? null : external.getParentFile()}) {
                if (root != null && file.getPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    return file;
                }
            }
        } catch (IOException e) {
            // not shared
        }
        return null;
    }

    private File fileOf(Uri uri) throws FileNotFoundException {
        File file = uri.getPath() == null ? null : sharedFile(getContext(), uri.getPath());
        if (file == null || file.isDirectory()) {
            throw new FileNotFoundException("not shared: " + uri);
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileOf(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
