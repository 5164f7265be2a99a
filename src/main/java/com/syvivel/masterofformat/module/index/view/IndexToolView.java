/*
 * The tools page: a grid of entries that start this app's conversion tools, open other apps by
 * package name through OpenAppHttp, launch WeChat mini programs, show a QQ group prompt, share a
 * download link, and open help, agreement and privacy pages in DirectionActivity. Most entries
 * register this view as their listener and are dispatched by id in onClick, while the tv_miit and
 * permission entries use lambdas. initView also fills in the version label from the installed
 * package's version name.
 */
package com.syvivel.masterofformat.module.index.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.common.utils.ShareFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.storage.StoragePermissionUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppView;
import com.syvivel.masterofformat.core.config.ApiConfig;
import com.syvivel.masterofformat.core.http.OpenAppHttp;
import com.syvivel.masterofformat.module.image.video2image.VideoToGifActivity;
import com.syvivel.masterofformat.module.index.IndexActivity;
import com.syvivel.masterofformat.module.index.helper.JoinQQGroupHelper;
import com.syvivel.masterofformat.module.music.MusicTransActivity;
import com.syvivel.masterofformat.module.music.VideoToMusicActivity;
import com.syvivel.masterofformat.module.other.direction.DirectionActivity;
import com.syvivel.masterofformat.module.other.feedback.FeedbackActivity;
import com.syvivel.masterofformat.module.video.dubbing.DubbingActivity;
import com.syvivel.masterofformat.module.video.m3u8.M3u8ToMp4Activity;
import com.syvivel.masterofformat.module.video.screenshot.ScreenshotActivity;
import com.syvivel.masterofformat.module.video.upend.VideoUpendActivity;
import com.syvivel.masterofformat.module.video.video.VideoTransActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 工具
 */
public class IndexToolView extends BaseAppView {
    /**
     * Field initializers run right after super(activity) returns, so this casts whatever
     * getActivity() returns then; building this view with an activity that is not an IndexActivity
     * throws ClassCastException.
     */
    private IndexActivity indexActivity = (IndexActivity) getActivity();


    public IndexToolView(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index_tool;
    }

    @Override
    protected void initView() {
        // Each of these 22 ids has a case in onClick.
        findView(R.id.lly_video_trans, this);
        findView(R.id.lly_music, this);
        findView(R.id.lly_extract_music, this);
        findView(R.id.lly_upend, this);
        findView(R.id.lly_gif, this);
        findView(R.id.lly_screenshot, this);
        findView(R.id.lly_m3u8, this);
        findView(R.id.lly_dubbing, this);
        findView(R.id.lly_music_editor, this);
        findView(R.id.lly_good, this);
        findView(R.id.lly_tomorrow, this);
        findView(R.id.tv_yinsi, this);
        findView(R.id.tv_yonghu, this);
        findView(R.id.lly_qun1, this);
        findView(R.id.lly_fankui, this);
        findView(R.id.lly_share, this);
        findView(R.id.lly_shiyongshuoming, this);
        findView(R.id.lly_changjian, this);
        findView(R.id.lly_more_music_tool, this);
        findView(R.id.lly_mini_app, this);
        findView(R.id.lly_mini_app_music, this);
        findView(R.id.lly_mp3, this);
        TextView tvAppVersion =  findView(R.id.tv_app_version);
        // getVersionName returns null when the lookup fails, so the label then depends on how
        // StrUtils.format renders null in the {} slot.
        tvAppVersion.setText(StrUtils.format("版本号    {}", getVersionName(getActivity())));
        // Opens a fixed page in DirectionActivity with an empty title.
        findView(R.id.tv_miit, v -> DirectionActivity.startThisActivity(getActivity(), "", "https://beian.miit.gov.cn"));

        // 授权
        findView(R.id.tv_permission, v -> StoragePermissionUtils.open((BaseActivity) getActivity()));

    }

    @Override
    protected void onCreateView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The lly_mp3, lly_music_editor, lly_more_music_tool, lly_good and lly_tomorrow
            // entries hand a package name to OpenAppHttp.openApp instead of starting an activity
            // of this app.
            case R.id.lly_mp3:
                new OpenAppHttp().openApp(getActivity(), "com.example.mp3editor");
                break;
            case R.id.lly_m3u8:
                // The m3u8 tool is started with a plain Intent rather than a start helper.
                getActivity().startActivity(new Intent(getActivity(), M3u8ToMp4Activity.class));
                break;
            case R.id.lly_fankui:
                FeedbackActivity.startThisActivity(getActivity());
                break;
            case R.id.lly_video_trans:
                // Tool entries pass null arguments to the start helpers and, unlike the popup
                // menu, leave this page open.
                VideoTransActivity.startThisActivity(getActivity(), null, null);
                break;
            case R.id.lly_upend:
                VideoUpendActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_extract_music:
                VideoToMusicActivity.startThisActivity(getActivity(), null, null);
                break;
            case R.id.lly_dubbing:
                DubbingActivity.startThisActivity(getActivity(), null, null);
                break;
            case R.id.lly_gif:
                VideoToGifActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_changjian:
                // Help pages take their title from a string resource, while the agreement and
                // privacy entries take both title and URL from ApiConfig.
                DirectionActivity.startThisActivity(getActivity(), getString(R.string.common_problem), ApiConfig.CJWT.getUrl());
                break;
            // Both ids open the same app.
            case R.id.lly_more_music_tool:
            case R.id.lly_music_editor:
                new OpenAppHttp().openApp(getActivity(), "www.syvivel.com.musiceditor");
                break;
            case R.id.lly_mini_app_music:
                // Both mini-program entries build a WXLaunchMiniProgram request with the release
                // type and send it through an IWXAPI created from the activity and the app id;
                // they differ only in the mini-program user name.
                IWXAPI wxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MUSIC_MINI_PROGRAM_ID";
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 可选打开 开发版，体验版和正式版
                wxapi.sendReq(req);
                break;
            case R.id.lly_mini_app:
                IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req2 = new WXLaunchMiniProgram.Req();
                req2.userName = "YOUR_TOOL_MINI_PROGRAM_ID";
                req2.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 可选打开 开发版，体验版和正式版
                api.sendReq(req2);

                break;
            case R.id.lly_music:
                MusicTransActivity.startThisActivity(getActivity(), null, null);
                break;
            case R.id.lly_qun1:
                // The prompt is shown first and its right button is set afterwards; joining the
                // group runs only when that button is tapped.
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent("加群联系我们", "我们官方QQ群群号为“100000001”，您也可以点击下方按钮立即加入。");
                toastPopup.show();
                toastPopup.setOnClickRightListener("立即加入", v2 -> {
                    new JoinQQGroupHelper().joinGroup(getActivity());
                });
                break;
            case R.id.lly_shiyongshuoming:
                DirectionActivity.startThisActivity(getActivity(), getString(R.string.direction_for_use), ApiConfig.SYSM.getUrl());
                break;
            case R.id.tv_yonghu:
                DirectionActivity.startThisActivity(getActivity(), ApiConfig.YONGHU.getTitle(), ApiConfig.YONGHU.getUrl());
                break;
            case R.id.tv_yinsi:
                DirectionActivity.startThisActivity(getActivity(), ApiConfig.YINSI.getTitle(), ApiConfig.YINSI.getUrl());
                break;
            case R.id.lly_screenshot:
                ScreenshotActivity.startThisActivity(getActivity(), null);
                break;
            case R.id.lly_good:
                new OpenAppHttp().openApp(getActivity(), "com.syvivel.masterofformat");
                break;
            case R.id.lly_share:
                // Shares a fixed text containing the download address through
                // ShareFileUtils.shareUrl.
                ShareFileUtils.shareUrl(getActivity(), "格式大师是一款支持多种音视频格式互转的软件，您可以使用手机自带浏览器打开下方网址下载：https://download.example/app");
                break;
            case R.id.lly_tomorrow:
                new OpenAppHttp().openApp(getActivity(), "com.syvivel.tomorrowplan");
                break;
        }
    }

    /**
     * 获取当前版本名
     */
    public static String getVersionName(Activity activity) {
        // Looks up this app's own package with flags 0 and returns its versionName; if the lookup
        // throws NameNotFoundException it prints the stack trace and returns null, so callers must
        // accept null.
        PackageManager manager = activity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
