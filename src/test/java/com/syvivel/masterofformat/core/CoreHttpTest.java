/*
 * Runs the user, feedback and storage clients against AppServer, a local server started for each
 * test and stopped after it. Requests answer on callbacks; Reply keeps the answer or an "error:"
 * text and blocks in get() until one has come, so each test reads its replies in order. Sign-in
 * needs a code that the server sent by SMS and hands back through getSmsCode, and the signed-in
 * user is stored with UserCache.updateUser so the member checks see that user.
 */
package com.syvivel.masterofformat.core;

import com.syvivel.tool.media.Media;
import android.app.Activity;

import com.syvivel.masterofformat.core.bos.BaiduBosHelper;
import com.syvivel.masterofformat.core.cache.user.UserCache;
import com.syvivel.masterofformat.core.cache.user.UserDataHelper;
import com.syvivel.masterofformat.core.custom.CustomApplication;
import com.syvivel.masterofformat.core.ffmpeg.OnFFmpegRunListener;
import com.syvivel.masterofformat.core.http.FeedbackHttp;
import com.syvivel.masterofformat.core.http.UserHttp;
import com.syvivel.masterofformat.core.http.entity.MemberPriceEntity;
import com.syvivel.masterofformat.core.http.entity.MusicEditorUserEntity;
import com.syvivel.masterofformat.core.http.entity.OrderEntity;
import com.syvivel.stub.server.AppServer;
import com.syvivel.xyhttp.impl.OnXyTListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreHttpTest {

    /**
     * Every request and every server lookup in these tests uses this one number.
     */
    private static final String PHONE = "13800000000";

    private AppServer server;
    private Activity activity;
    private final UserHttp userHttp = new UserHttp();

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped again in tearDown.
        server = AppServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomApplication.initSystem(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** One request's reply: the parsed data, or "error:" and the message. */
    static class Reply<T> extends OnXyTListener<T> {
        /**
         * Null means no reply yet; the callbacks may run off the test thread, so the value is kept
         * in an atomic reference that get() waits on.
         */
        private final AtomicReference<Object> result = new AtomicReference<>();

        Reply(Class<T> cls) {
            super(cls);
        }

        @Override
        protected void onSuccess(T obj) {
            result.set(obj);
        }

        @Override
        protected void onError(String message, Exception e) {
            // The prefix tells an error apart from a String payload such as "true".
            result.set("error:" + message);
        }

        Object get() {
            Media.await(() -> result.get() != null);
            return result.get();
        }
    }

    /**
     * The code must have been sent before it can be read from the server, so sendSms is checked
     * first.
     */
    private void login() {
        Reply<String> sms = new Reply<>(String.class);
        userHttp.sendSms(PHONE, sms);
        assertEquals("true", sms.get());
        Reply<MusicEditorUserEntity> login = new Reply<>(MusicEditorUserEntity.class);
        userHttp.login(PHONE, server.getSmsCode(PHONE), login);
        UserCache.updateUser((MusicEditorUserEntity) login.get());
    }

    /** Refreshes the member state and waits until the observers have heard it. */
    private void refreshMemberState() {
        // Counts each notification the new observer hears.
        AtomicInteger updates = new AtomicInteger();
        UserDataHelper.addObserver(new UserDataHelper.UserObserver() {
            @Override
            protected void update(MusicEditorUserEntity user) {
                updates.incrementAndGet();
            }
        });
        userHttp.updateGeshiMemberState();
        // Two notifications: the one an observer hears on being added and the one the refresh
        // causes.
        Media.await(() -> updates.get() == 2);
    }

    @Test
    public void loginBySmsCodeAndMemberRefresh() {
        Reply<String> sms = new Reply<>(String.class);
        userHttp.sendSms(PHONE, sms);
        assertEquals("true", sms.get());
        Reply<MusicEditorUserEntity> wrong = new Reply<>(MusicEditorUserEntity.class);
        userHttp.login(PHONE, "wrong", wrong);
        // The server's error message comes back after the prefix.
        assertEquals("error:验证码错误", wrong.get());

        Reply<MusicEditorUserEntity> login = new Reply<>(MusicEditorUserEntity.class);
        userHttp.login(PHONE, server.getSmsCode(PHONE), login);
        UserCache.updateUser((MusicEditorUserEntity) login.get());
        assertEquals(PHONE, UserCache.getUser().getUserPhone());
        // A newly signed-in user has no member term yet.
        assertFalse(UserCache.isMember());

        // A term of -1, which UserCache counts as a member.
        server.setMemberTerm(PHONE, -1);
        refreshMemberState();
        assertTrue(UserCache.isMember());
    }

    @Test
    public void pricesAndAnOrderLeaveTheUserUnpaid() {
        login();
        Reply<MemberPriceEntity[]> prices = new Reply<>(MemberPriceEntity[].class);
        userHttp.getPrice(prices);
        // The second entry of the server's price list costs 2800.
        assertEquals(2800, ((MemberPriceEntity[]) prices.get())[1].getRealPrice());

        Reply<OrderEntity> order = new Reply<>(OrderEntity.class);
        // Order type 3 with no second argument; the server records the type as the text "3".
        userHttp.getOrder(3, null, order);
        assertTrue(((OrderEntity) order.get()).getPrepayid().startsWith("wx"));
        assertEquals("3", server.getOrders().get(0).get("type"));

        // Making an order without paying leaves the refreshed state non-member.
        refreshMemberState();
        assertFalse(UserCache.isMember());
    }

    @Test
    public void deleteAccountNeedsItsOwnCode() {
        login();
        Reply<String> sms = new Reply<>(String.class);
        // Deleting needs its own code, asked for with sendDeleteSms after sign-in; getSmsCode
        // below then gives that code.
        userHttp.sendDeleteSms(PHONE, sms);
        assertEquals("true", sms.get());
        Reply<String> wrong = new Reply<>(String.class);
        userHttp.deleteUser("wrong", wrong);
        assertEquals("error:验证码错误", wrong.get());

        Reply<String> delete = new Reply<>(String.class);
        userHttp.deleteUser(server.getSmsCode(PHONE), delete);
        assertEquals("true", delete.get());
        // A successful delete removes the user from the server.
        assertFalse(server.hasUser(PHONE));
    }

    @Test
    public void feedbackIsStoredAndAnEmptyOneRefused() {
        AtomicReference<Boolean> sent = new AtomicReference<>();
        // The callback gets a Boolean: true once the server has stored the feedback.
        new FeedbackHttp().upload("请支持 ape 格式", "qq 10001", sent::set);
        Media.await(() -> sent.get() != null);
        assertTrue(sent.get());
        assertEquals("请支持 ape 格式", server.getFeedback().get(0).get("content"));

        AtomicReference<Boolean> empty = new AtomicReference<>();
        // Empty content and contact are refused with false, and the server's count stays at one.
        new FeedbackHttp().upload("", "", empty::set);
        Media.await(() -> empty.get() != null);
        assertFalse(empty.get());
        assertEquals(1, server.getFeedback().size());
    }

    @Test
    public void bosUploadKeepsTheBytes() throws Exception {
        File file = File.createTempFile("cover", ".png");
        // The bytes need not be a real PNG; only their stored copy is compared.
        byte[] bytes = "not really a png".getBytes();
        Files.write(file.toPath(), bytes);
        AtomicReference<String> end = new AtomicReference<>();
        new BaiduBosHelper(activity).uploadImage(file, "cover/a.png", new OnFFmpegRunListener() {
            @Override
            public void onRunning(int progress, int total) {
            }

            @Override
            public void onFinish() {
                end.set("finish");
            }

            @Override
            public void onError(String error) {
                end.set(error);
            }
        });
        // Waits for both the listener's end and the object in the music-utils bucket, so the byte
        // check below does not race the upload.
        Media.await(() -> end.get() != null && server.getObject("music-utils", "cover/a.png") != null);
        assertEquals("finish", end.get());
        assertArrayEquals(bytes, server.getObject("music-utils", "cover/a.png"));
    }
}
