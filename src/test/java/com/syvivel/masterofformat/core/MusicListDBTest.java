package com.syvivel.masterofformat.core;

import android.app.Activity;
import android.database.MatrixCursor;
import android.provider.MediaStore;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicListDBTest {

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
        File old = music(dir, "a.mp3", 1500, 1000000000000L);
        music(dir, "好.wav", 2500, 1600000000000L);
        music(dir, "notes.txt", 100, 1700000000000L);

        List<MusicEntity> list = MusicListDB.getMusicList(activity, dir.toString());
        assertEquals(2, list.size());
        assertEquals("好", list.get(0).getName());
        assertEquals(2500, list.get(0).getTime());
        assertEquals('a', list.get(1).getPinyin());
        assertEquals(15, list.get(1).getSize());

        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA});
        cursor.addRow(new Object[]{dir.resolve("gone.mp3").toString()});
        cursor.addRow(new Object[]{old.getPath()});
        shadowOf(activity.getContentResolver()).setCursor(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor);
        List<MusicEntity> local = MusicListDB.getLocalMusic(activity);
        assertEquals(1, local.size());
        assertEquals(old.getPath(), local.get(0).getPath());
    }
}
