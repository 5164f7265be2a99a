/*
 * Checks that the app's local caches read back what was written: format lists, the music and video
 * queues, the chosen output format, the privacy and instruction flags, the signed-in user with its
 * member term and observers, and the free-use counter. Each test first builds an activity and
 * passes it to CustomApplication.initSystem, so the caches are used only after the app has been
 * set up as on a device.
 */
package com.syvivel.masterofformat.core;

import android.app.Activity;

import com.google.gson.Gson;
import com.syvivel.masterofformat.core.cache.FormatCache;
import com.syvivel.masterofformat.core.cache.InstructionsCache;
import com.syvivel.masterofformat.core.cache.TransMusicCache;
import com.syvivel.masterofformat.core.cache.TransVideoCache;
import com.syvivel.masterofformat.core.cache.user.UserCache;
import com.syvivel.masterofformat.core.cache.user.UserDataHelper;
import com.syvivel.masterofformat.core.custom.CustomApplication;
import com.syvivel.masterofformat.core.entity.MusicEntity;
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.masterofformat.core.http.entity.MusicEditorUserEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreCacheTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomApplication.initSystem(activity);
    }

    /**
     * Builds a user from JSON with only a phone and a member term; Gson leaves every other field
     * at its default, so the tests depend on these two values alone.
     */
    static MusicEditorUserEntity user(String phone, long term) {
        return new Gson().fromJson("{\"userPhone\":\"" + phone + "\",\"geshiMemberTerm\":" + term + "}", MusicEditorUserEntity.class);
    }

    @Test
    public void formatListsQueuesAndSettingsReadBack() {
        // Before any write the music list holds built-in formats, mp3 among them; the set below
        // then replaces the whole list.
        assertTrue(FormatCache.getMusicFormatList(activity).contains("mp3"));
        FormatCache.setMusicFormatList(activity, Arrays.asList("mp3", "ape"));
        assertEquals(Arrays.asList("mp3", "ape"), FormatCache.getMusicFormatList(activity));

        MusicEntity music = new MusicEntity();
        music.setPath("/sdcard/a.mp3");
        music.setTime(1500);
        TransMusicCache.setTransMusicList(Collections.singletonList(music));
        assertEquals(1500, TransMusicCache.getTransMusicList().get(0).getTime());
        TransVideoCache.setTransVideoList(activity, Collections.singletonList(new VideoEntity("/sdcard/v.mp4", "v.mp4", "640x360", 10, 2000)));
        assertEquals(2000, TransVideoCache.getTransVideoList(activity).get(0).getDuration());

        // With nothing selected yet, the output format reads mp3.
        assertEquals("mp3", TransMusicCache.getSelectFormat());
        TransMusicCache.setSelectFormat("flac");
        assertEquals("flac", TransMusicCache.getSelectFormat());

        // The privacy flag reads true until it is set, which is the first-start state.
        assertTrue(InstructionsCache.getYinsiStatus(activity));
        InstructionsCache.setYinsiStatus(activity, false);
        assertFalse(InstructionsCache.getYinsiStatus(activity));
        InstructionsCache.setStatus(activity, 2, false);
        assertFalse(InstructionsCache.getStatus(activity, 2));
        // Flags are kept per index: clearing index 2 leaves index 3 at its default of true.
        assertTrue(InstructionsCache.getStatus(activity, 3));
    }

    @Test
    public void memberStateFollowsTheStoredTermAndObserversHearIt() {
        List<String> heard = new ArrayList<>();
        // Adding an observer makes it hear the current user at once, which is why the heard list
        // starts with null below.
        UserDataHelper.addObserver(new UserDataHelper.UserObserver() {
            @Override
            protected void update(MusicEditorUserEntity user) {
                heard.add(user == null ? null : user.getUserPhone());
            }
        });
        assertFalse(UserCache.isLogin());
        UserCache.updateUser(user("13800000000", 0));
        assertTrue(UserCache.isLogin());
        // A term of 0 means signed in but not a member.
        assertFalse(UserCache.isMember());
        UserCache.updateUser(user("13800000000", System.currentTimeMillis() + 60000));
        assertTrue(UserCache.isMember());
        // A term of -1 counts as a member too, though it is not a future time.
        UserCache.updateUser(user("13800000000", -1));
        assertTrue(UserCache.isMember());
        UserCache.setUser(null);
        assertNull(UserCache.getUser());
        // Five entries: the null heard on adding the observer, one phone for each of the three
        // updates, and the null from clearing the user.
        assertEquals(Arrays.asList(null, "13800000000", "13800000000", "13800000000", null), heard);
    }

    @Test
    public void freeUsesAreSpentAndEarnedOnce() {
        assertEquals(3, UserCache.getUseNum());
        UserCache.useUserNum();
        UserCache.addUserNum();
        // One use spent and one earned leave the count where it began: 3 - 1 + 1 = 3.
        assertEquals(3, UserCache.getUseNum());
        UserCache.addUseNumByLike();
        UserCache.addUseNumByLike();
        assertTrue(UserCache.isLike());
        // A like adds 3 only the first time: 3 + 3 = 6, and the second call changes nothing.
        assertEquals(6, UserCache.getUseNum());
    }
}
