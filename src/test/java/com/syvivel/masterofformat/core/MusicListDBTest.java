/*
 * Checks that MusicListDB lists a folder's audio files and the device library's audio, newest
 * first. Files are written with a byte count tied to their length and registered with
 * ShadowMediaPlayer, so the code under test reads a length from the player as it would on a
 * device.
 */
package com.syvivel.masterofformat.core;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.custom.CustomApplication;
import com.syvivel.masterofformat.core.db.MusicListDB;
import com.syvivel.masterofformat.core.entity.MusicEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MusicListDBTest {

    /**
     * Writes ms / 100 bytes, so 1500 ms gives 15 bytes, sets the modified time the list sorts on,
     * and gives the player that duration for the path.
     */
    private static File music(Path dir, String name, int ms, long modified) throws Exception {
        File file = Files.write(dir.resolve(name), new byte[ms / 100]).toFile();
        file.setLastModified(modified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    @Test
    public void folderAndLibraryGiveTheirMusicNewestFirst() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomApplication.initSystem(activity);
        Path dir = Files.createTempDirectory("music");
        music(dir, "a.mp3", 1500, 1000000000000L);
        music(dir, "好.wav", 2500, 1600000000000L);
        // The newest file, but not audio, to show that the folder list skips it.
        music(dir, "notes.txt", 100, 1700000000000L);

        List<MusicEntity> list = MusicListDB.getMusicList(activity, dir.toString());
        assertEquals(2, list.size());
        // 好.wav was modified later, so it comes first, with its extension dropped from the name.
        assertEquals("好", list.get(0).getName());
        assertEquals(2500, list.get(0).getTime());
        assertEquals('a', list.get(1).getPinyin());
        // 1500 ms / 100 = 15 bytes.
        assertEquals(15, list.get(1).getSize());

        // The third is an output of the app, in its own folder: 我的音频 lists it, not this
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, "song" + i + ".mp3");
            // Rows 0 and 1 go under Music/, row 2 under the app's own folder.
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, i < 2 ? "Music/" : activity.getString(R.string.app_path) + "/music/");
            Uri uri = activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (Cursor row = activity.getContentResolver().query(uri, null, null, null, null)) {
                row.moveToFirst();
                // The file path MediaStore gave the row.
                paths[i] = row.getString(row.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            }
        }
        // Row 0 gets no file, row 1 gets one, and row 2's file lies in the app folder; only row 1
        // is listed.
        File kept = new File(paths[1]);
        kept.getParentFile().mkdirs();
        music(kept.getParentFile().toPath(), kept.getName(), 1000, 1000000000000L);
        File own = new File(paths[2]);
        own.getParentFile().mkdirs();
        music(own.getParentFile().toPath(), own.getName(), 1000, 1000000000000L);
        List<MusicEntity> local = MusicListDB.getLocalMusic(activity);
        assertEquals(1, local.size());
        assertEquals(paths[1], local.get(0).getPath());
    }
}
