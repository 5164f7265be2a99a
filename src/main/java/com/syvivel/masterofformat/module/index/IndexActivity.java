/*
 * Runs the main screen: three page views stacked in one FrameLayout with a bottom tab row, plus
 * entry points that open shared audio or video files. The static start methods put a path or path
 * list into intent extras, and a newly created screen reads them in onCreateActivity. A screen
 * that is already running gets the same request as an IndexEvent through EventBus in onIndexEvent.
 * Both routes end in shareMusic, shareVideo or shareMusicList, which build entities in an
 * XyObservable task and open a popup from finish. switchTab keeps the tab highlight and the
 * visible page in step.
 */
package com.syvivel.masterofformat.module.index;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.common.util.MusicUtil;
import com.syvivel.masterofformat.common.util.VideoUtils;
import com.syvivel.masterofformat.core.entity.MusicEntity;
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.masterofformat.core.event.entity.EventEntity;
import com.syvivel.masterofformat.module.index.popup.EditorMusicPopupWindow;
import com.syvivel.masterofformat.module.index.popup.MediaMusicMenuPopupWindow;
import com.syvivel.masterofformat.module.index.popup.MediaVideoMenuPopupWindow;
import com.syvivel.masterofformat.module.index.popup.QuitAppPopupWindow;
import com.syvivel.masterofformat.module.index.popup.UtilsMenuPopupWindow;
import com.syvivel.masterofformat.module.index.view.IndexMediaView;
import com.syvivel.masterofformat.module.index.view.IndexMyView;
import com.syvivel.masterofformat.module.index.view.IndexToolView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：媒体库、工具、我的三个页面，底部切换
 */
public class IndexActivity extends BaseAppActivity {
    /**
     * Tab indexes for switchTab; each one matches exactly one tab row and one page view.
     */
    public static final int TAB_MEDIA = 0;
    public static final int TAB_TOOL = 1;
    public static final int TAB_MY = 2;

    /**
     * Extra keys; onCreateActivity checks them in the order music path, video path, music list,
     * and handles only the first one present.
     */
    private static final String INTENT_MUSIC_PATH = "INTENT_MUSIC_PATH";
    private static final String INTENT_VIDEO_PATH = "INTENT_VIDEO_PATH";
    private static final String INTENT_MUSIC_LIST = "INTENT_MUSIC_LIST";

    /**
     * True from onCreate to onDestroy: a share then also reaches the running screen by IndexEvent.
     */
    public static boolean isActivityRunning = false;

    private LinearLayout llyTabMedia;
    private LinearLayout llyTabTool;
    private LinearLayout llyTabMy;
    private IndexMediaView mediaView;
    private IndexToolView toolView;
    private IndexMyView myView;
    private QuitAppPopupWindow quitAppPopupWindow;
    private UtilsMenuPopupWindow utilsMenuPopupWindow;

    /**
     * 打开首页并弹出该音频的菜单
     */
    public static void startMusicActivity(Activity activity, String path) {
        Intent intent = newIntent(activity);
        intent.putExtra(INTENT_MUSIC_PATH, path);
        activity.startActivity(intent);
    }

    /**
     * 打开首页并弹出该视频的菜单
     */
    public static void startVideoActivity(Activity activity, String path) {
        Intent intent = newIntent(activity);
        intent.putExtra(INTENT_VIDEO_PATH, path);
        activity.startActivity(intent);
    }

    /**
     * 打开首页并以多选编辑打开这些音频
     */
    public static void startMusicListActivity(Activity activity, List<String> pathList) {
        Intent intent = newIntent(activity);
        // Copied into an ArrayList because putStringArrayListExtra takes that type; a null
        // pathList throws in this constructor.
        intent.putStringArrayListExtra(INTENT_MUSIC_LIST, new ArrayList<>(pathList));
        activity.startActivity(intent);
    }

    /**
     * A running main screen is brought back instead of a second one; it gets the share by IndexEvent.
     */
    private static Intent newIntent(Activity activity) {
        Intent intent = new Intent(activity, IndexActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance gets onNewIntent instead of
        // onCreate, so onCreateActivity reads these extras only when a new instance is built.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initTitle(R.string.app_name);
        // 聚合工具菜单
        setTitleRight("工具", v -> {
            if (utilsMenuPopupWindow == null) {
                utilsMenuPopupWindow = new UtilsMenuPopupWindow(getActivity());
            }
            utilsMenuPopupWindow.show();
        });

        // All three page views go into the same FrameLayout and stay attached; switchTab decides
        // which one shows.
        mediaView = new IndexMediaView(getActivity());
        toolView = new IndexToolView(getActivity());
        myView = new IndexMyView(getActivity());
        FrameLayout flyContent = findView(R.id.fly_content);
        flyContent.addView(mediaView.getView());
        flyContent.addView(toolView.getView());
        flyContent.addView(myView.getView());

        llyTabMedia = findView(R.id.lly_tab_media, v -> switchTab(TAB_MEDIA));
        llyTabTool = findView(R.id.lly_tab_tool, v -> switchTab(TAB_TOOL));
        llyTabMy = findView(R.id.lly_tab_my, v -> switchTab(TAB_MY));
    }

    @Override
    protected void onCreateActivity() {
        // Set before registering, so the flag and the EventBus subscription cover the same span;
        // onDestroy clears both.
        isActivityRunning = true;
        EventBus.getDefault().register(this);
        // Needs the tab and page fields that initView assigns, or switchTab dereferences null.
        switchTab(TAB_MEDIA);

        // 分享打开：等页面显示后再弹出
        Intent intent = getIntent();
        // Posting to the view's queue delays the popup until pending layout work has run; the
        // intent is captured before the post.
        getView().post(() -> {
            if (intent.hasExtra(INTENT_MUSIC_PATH)) {
                shareMusic(intent.getStringExtra(INTENT_MUSIC_PATH));
            } else if (intent.hasExtra(INTENT_VIDEO_PATH)) {
                shareVideo(intent.getStringExtra(INTENT_VIDEO_PATH));
            } else if (intent.hasExtra(INTENT_MUSIC_LIST)) {
                shareMusicList(intent.getStringArrayListExtra(INTENT_MUSIC_LIST));
            }
        });
    }

    /**
     * 底部页面切换
     */
    public void switchTab(int tab) {
        // A value other than the three TAB_* constants deselects every tab and dismisses every
        // page.
        llyTabMedia.setSelected(tab == TAB_MEDIA);
        llyTabTool.setSelected(tab == TAB_TOOL);
        llyTabMy.setSelected(tab == TAB_MY);
        if (tab == TAB_MEDIA) mediaView.show(); else mediaView.dismiss();
        if (tab == TAB_TOOL) toolView.show(); else toolView.dismiss();
        if (tab == TAB_MY) myView.show(); else myView.dismiss();
    }

    /**
     * MAIN mode delivers on the main thread, so the view and popup calls below run there; codes
     * not listed fall through and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexEvent(EventEntity eventEntity) {
        switch (eventEntity.getCode()) {
            case IndexEvent.EVENT_SWITCH_PAGE:
                switchTab(TAB_MEDIA);
                // Data must be an Integer, as IndexEvent.switchPage posts it; the cast and
                // unboxing throw on anything else, including null.
                mediaView.doSwitch((Integer) eventEntity.getData());
                break;
            case IndexEvent.EVENT_UPDATE_ALL_DATA:
                mediaView.updateAllData();
                break;
            case IndexEvent.EVENT_SHARE_MUSIC:
                shareMusic((String) eventEntity.getData());
                break;
            case IndexEvent.EVENT_SHARE_VIDEO:
                shareVideo((String) eventEntity.getData());
                break;
            case IndexEvent.EVENT_SHARE_MUSIC_LIST:
                // Unchecked cast; IndexEvent.shareMusicList posts the List<String> it was given.
                shareMusicList((List<String>) eventEntity.getData());
                break;
        }
    }

    /**
     * 分享来的音频：打开它的文件菜单
     */
    private void shareMusic(String path) {
        // run fills musicEntity and finish reads it, so the callback's field carries the result
        // between the two steps; the popup gets whatever initMusicEntity returned.
        XyObservable.addTask(new XyCallBack() {
            private MusicEntity musicEntity;

            @Override
            public void run() {
                musicEntity = MusicUtil.initMusicEntity(path);
            }

            @Override
            public void finish(String msg) {
                new MediaMusicMenuPopupWindow(getActivity()).show(musicEntity);
            }
        });
    }

    /**
     * 分享来的视频：打开它的文件菜单
     */
    private void shareVideo(String path) {
        // Same run-then-finish hand-off as shareMusic, with VideoUtils.initVideo.
        XyObservable.addTask(new XyCallBack() {
            private VideoEntity videoEntity;

            @Override
            public void run() {
                videoEntity = VideoUtils.initVideo(path);
            }

            @Override
            public void finish(String msg) {
                new MediaVideoMenuPopupWindow(getActivity()).show(videoEntity);
            }
        });
    }

    /**
     * 分享来的多个音频：打开多选编辑
     */
    private void shareMusicList(List<String> pathList) {
        // Created outside the callback so run can append to it and finish can pass the same list
        // on; entries keep pathList's order, one per path.
        List<MusicEntity> list = new ArrayList<>();
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                for (String path : pathList) {
                    list.add(MusicUtil.initMusicEntity(path));
                }
            }

            @Override
            public void finish(String msg) {
                new EditorMusicPopupWindow(getActivity()).show(list, -1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 退出前先询问
        if (quitAppPopupWindow == null) {
            quitAppPopupWindow = new QuitAppPopupWindow(getActivity());
        }
        quitAppPopupWindow.show();
    }

    @Override
    public void onDestroy() {
        // After unregistering, later IndexEvent posts are no longer delivered to this instance.
        isActivityRunning = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
