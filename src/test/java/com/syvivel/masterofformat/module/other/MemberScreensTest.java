/*
 * Robolectric tests of the member screens: signing in, choosing a plan and ordering, signing out,
 * deleting the account and handling a WeChat pay result. A local AppServer stub is started before
 * each test and stopped after it. The screens talk to this stub, and the assertions read its
 * recorded orders, SMS codes and users. Logging in always goes through Screens.login with one
 * fixed phone number.
 */
package com.syvivel.masterofformat.module.other;

import static com.syvivel.masterofformat.module.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.cache.user.UserCache;
import com.syvivel.masterofformat.module.Screens;
import com.syvivel.masterofformat.module.other.member.DeleteUserActivity;
import com.syvivel.masterofformat.module.other.member.MemberActivity;
import com.syvivel.masterofformat.wxapi.WXPayEntryActivity;
import com.syvivel.stub.server.AppServer;
import com.syvivel.tool.media.Media;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {
    private static final String PHONE = "13800000000";
    private AppServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        Screens.setUp();
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private MemberActivity login() {
        return Screens.login(server, host, PHONE);
    }

    @Test
    public void memberPanelSignsInOrdersAPlanAndSignsOut() {
        // A panel is opened and fully destroyed before logging in, to check that a finished screen
        // is not updated by the later login.
        ActivityController<MemberActivity> closed = Robolectric.buildActivity(MemberActivity.class).setup();
        // The screen's pending work is settled before it is torn down.
        Screens.settle();
        closed.pause().stop().destroy();
        MemberActivity panel = login();
        assertEquals("a closed panel is no longer told", View.GONE, closed.get().findViewById(R.id.lly_is_login).getVisibility());
        // After a code is sent, the SMS button shows a resend countdown.
        assertTrue(text(panel, R.id.tv_send_sms).startsWith("重发("));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.lly_is_login).getVisibility());
        assertEquals(PHONE, text(panel, R.id.tv_phone));
        assertEquals("您还不是会员或会员已过期", text(panel, R.id.tv_time));
        // The year plan is selected by default at ¥28.0; choosing six months switches the price to
        // ¥18.0.
        assertEquals("year plan chosen once prices load", "¥28.0", text(panel, R.id.tv_price));
        tap(panel, R.id.cb_6_months);
        assertEquals("¥18.0", text(panel, R.id.tv_price));

        tap(panel, R.id.tv_pay);
        // Placing the order is asynchronous, so this waits until the stub has recorded exactly one
        // order, then checks the plan type it sent.
        Media.await(() -> server.getOrders().size() == 1);
        assertEquals("1", server.getOrders().get(0).get("type"));
        Screens.settle();
        // An order is placed but not paid, so the cached user must still not be a member.
        assertFalse("an order is not a payment", UserCache.isMember());

        tap(panel, R.id.iv_menu);
        tap("退出登录");
        assertNull(UserCache.getUser());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.lly_not_login).getVisibility());
    }

    @Test
    public void accountDeletionNeedsTheCodeSentToThePhone() {
        MemberActivity panel = login();
        tap(panel, R.id.iv_menu);
        tap("注销账号");
        DeleteUserActivity delete = Screens.next(panel);
        assertEquals(PHONE, text(delete, R.id.tv_phone));
        tap(delete, R.id.tv_send_sms);
        // The code is read back from the stub only after it has been issued, then typed into the
        // field as a user would.
        Media.await(() -> server.getSmsCode(PHONE) != null);
        ((EditText) delete.findViewById(R.id.et_code)).setText(server.getSmsCode(PHONE));
        tap(delete, R.id.tv_delete);
        tap("确认注销");
        // The screen finishes once deletion succeeds; after that the stub has no such user and the
        // local cache is cleared.
        Media.await(() -> delete.isFinishing());
        assertFalse(server.hasUser(PHONE));
        assertNull(UserCache.getUser());
    }

    @Test
    public void payResultScreenRefreshesTheMembership() {
        login();
        server.setMemberTerm(PHONE, -1);  // the server has taken the payment
        PayResp resp = new PayResp();
        // Zero is the WeChat SDK's success code.
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // WeChat hands the result over as its SDK builds such a message.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = host.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // The SDK's send call only records a started activity under Robolectric. The next line
        // captures that intent, adds the token extra by hand and launches the pay result screen
        // with it.
        MMessageActV2.send(host, args);
        Intent result = shadowOf(host.getApplication()).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        WXPayEntryActivity screen = Screens.start(WXPayEntryActivity.class, result);
        // A success toast is shown and the screen closes at once.
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Membership is refreshed from the stub in the background, so this polls until the cache
        // reports a member.
        Media.await(UserCache::isMember);
    }
}
