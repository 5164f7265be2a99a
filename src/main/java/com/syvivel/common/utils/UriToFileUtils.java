/*
 * Turns a Uri picked in another app into a local File that the rest of the code can open by path.
 * A file Uri maps straight to its own path. Any other Uri is read through the ContentResolver,
 * named after its display name and streamed into a new file in the given folder. Errors are logged
 * through ALog and reported as a null return.
 */
package com.syvivel.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class UriToFileUtils {

    /**
     * A file:// Uri gives its own file; a content:// Uri is copied into cacheDir under its display
     * name (without repeating an existing name). Returns null when the copy fails.
     */
    public static File uriToFile(Uri uri, Context context, String cacheDir) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String name = null;
        // Only the display-name column is requested, so column 0 is that name; a failed query just
        // leaves name null and the fallbacks below take over.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            ALog.e("uriToFile: {}", e.toString());
        }
        if (StrUtils.isEmpty(name)) {
            // Fallback order is display name, then the last path segment, then a random UUID, so
            // name is never empty from here on.
            name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : UUID.randomUUID().toString();
        }
        new File(cacheDir).mkdirs();
        // Requiring dot > 0 keeps a name that starts with a dot whole instead of splitting off an
        // empty base; "song.mp3" splits into "song" and "mp3".
        int dot = name.lastIndexOf(".");
        File file = new File(dot > 0 ? MyFileUtils.getNoRepeatPath(cacheDir, name.substring(0, dot), name.substring(dot + 1))
                : MyFileUtils.getNoRepeatPath(cacheDir, name, null));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (Exception e) {
            ALog.e("uriToFile: {}", e.toString());
            // The partly written copy is removed so a failed read leaves no file behind.
            file.delete();
            return null;
        }
    }
}
