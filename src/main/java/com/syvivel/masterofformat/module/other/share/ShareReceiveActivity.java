/*
 * Receives files that other apps share with or open in this app, and hands supported audio or
 * video files to the main screen. Receiving waits until the privacy policy has been accepted:
 * either a prompt is tapped through or the policy is recorded silently. Each shared URI is copied
 * to a local file under the cache path. The file's extension, checked against the music and video
 * format lists, then picks a route. Every successful route launches IndexActivity, posts an
 * IndexEvent if that activity is already running, and finishes this screen.
 */
package com.syvivel.masterofformat.module.other.share;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.UriToFileUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.core.cache.InstructionsCache;
import com.syvivel.masterofformat.core.cache.settings.ApplicationCache;
import com.syvivel.masterofformat.core.custom.CustomApplication;
import com.syvivel.masterofformat.module.index.IndexActivity;
import com.syvivel.masterofformat.module.index.IndexEvent;
import com.syvivel.masterofformat.module.index.popup.PrivacyPopupWindow;
import com.syvivel.tool.media.config.FormatConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于接收其他APP分享过来的文件进行查看
 */
public class ShareReceiveActivity extends BaseAppActivity {

    @Override
    protected void onCreateActivity() {
        // Initializes application-wide state first; receive() later logs whether
        // SystemUtils.context has been set.
        CustomApplication.initSystem(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_recevice;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Posting to the content view runs the check after the view is attached to its window,
        // which the privacy popup needs in order to show.
        getView().post(() -> {
            // When the prompt flag is set, nothing is received until the user taps the popup;
            // otherwise the policy is recorded and receiving starts at once.
            if (InstructionsCache.getYinsiStatus(getActivity())) { //需要提醒协议
                PrivacyPopupWindow window = new PrivacyPopupWindow(getActivity());
                window.setOnClickListener(v -> {
                    // Agreement is saved and the flag cleared before receive(), so a later onStart
                    // skips the prompt.
                    ApplicationCache.setAgreePolicy(getActivity()); //已经同意隐私政策了，后面就不需要在同意了
                    InstructionsCache.setYinsiStatus(getActivity(), false);
                    window.dismiss();
                    receive(); //开始接收文件
                });
                window.show();
            } else {
                ApplicationCache.setAgreePolicy(getActivity());
                receive(); //开始接收文件
            }
        });
    }

    /**
     * 文件接收
     */
    private void receive() {
        if (SystemUtils.context == null) {
            ALog.e("系统还没有初始化");
        } else {
            ALog.e("系统初始化了");
        }
        new MyPathConfig();
        Intent intent = getIntent();
        String action = intent.getAction();
        // Both receive paths call startsWith on the MIME type, so an intent without a type is
        // rejected here with a toast and the screen closes.
        if (XyObjUtils.isEmpty(intent.getType())) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.error_not_find));
            finish();
            return;
        }
        // SEND and VIEW carry one URI each; SEND_MULTIPLE carries a list. Any other action only
        // shows a toast.
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) { //发送和查看是一样的，直接提取uri
            receiveBySingle(action, intent);
            finish(); // 接收失败也关闭界面，回到前台时不再重复接收
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            receiveByMany(intent);
            finish();
        } else {
            ToastPopup.showByToast(getActivity(), "文件接收失败，请通过其他方式导入");
        }
    }

    /**
     * 接收单个文件
     * @param action    接收的action
     * @param intent    请求接收的intent
     */
    private void receiveBySingle(String action, Intent intent) {
        Uri fileUri = null;
        // SEND puts the file in EXTRA_STREAM, while VIEW puts it in the intent's data URI.
        if (Intent.ACTION_SEND.equals(action)) {
            fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if (Intent.ACTION_VIEW.equals(action)) {
            fileUri = intent.getData();
        }
        if (fileUri == null) {
            ToastUtils.showToast(getContext(), "文件接收出错，未知错误");
            return;
        }
        // Copies the shared content into the cache directory. If conversion gives no file,
        // filePath stays null, both format checks return false, and the unsupported-format toast
        // is shown.
        File file = UriToFileUtils.uriToFile(fileUri, getContext(), new MyPathConfig().getCachePath());
        String filePath = null;
        if (file != null) {
            filePath = file.getPath();
        }
        ALog.e("接收到的路径：" + filePath);
        String prefix = MyFileUtils.getPrefix(filePath); //用于报错的文件格式
        // The extension decides the route, not the MIME type. A video/ intent whose path ends in
        // an extension from the music list opens as music, because music is checked first.
        if (intent.getType().startsWith("audio/") || intent.getType().startsWith("video/")) {
            ALog.e("处理发送来音频");
            if (checkMusicFormat(filePath)) {
                shareMusic(filePath);
                return;
            }
            //如果是视频的话
            ALog.e("处理发送来的视频");
            if (checkVideoFormat(filePath)) {
                shareVideo(filePath);
                return;
            }
            ToastUtils.showToast(getContext(), "目前不支持'" + prefix + "'格式");
        } else {
            ALog.e("处理发送过来的其他文件");
            if (checkMusicFormat(filePath)) {
                shareMusic(filePath);
                return;
            }
            if (checkVideoFormat(filePath)) {
                shareVideo(filePath);
                return;
            }
            ToastUtils.showToast(getContext(), "不支持的文件格式：" + prefix);
        }
    }

    /**
     * 接收多个文件
     * @param intent    请求接收的intent
     */
    private void receiveByMany(Intent intent) {
        ALog.e("另外一种接收模式");
        ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> pathList = new ArrayList<>();
        // URIs that fail to convert are dropped without notice, so pathList can be shorter than
        // the number of items shared.
        for (Uri uri : uriList) {
            File file = UriToFileUtils.uriToFile(uri, getContext(), new MyPathConfig().getCachePath());
            if (file != null) {
                pathList.add(file.getPath());
            }
        }
        // Multiple videos are refused. Audio and any other type go through music filtering, so
        // non-audio files in the list are simply filtered out.
        if (intent.getType().startsWith("audio/")) {
            ALog.e("处理发送来的多个音频");
            shareMusicList(pathList);
        } else if (intent.getType().startsWith("video/")) {
            ALog.e("处理发送过来的多个视频");
            ToastUtils.showToast(getContext(), "暂不支持多个视频");
        } else {
            ALog.e("处理发送过来的多个文件");
            shareMusicList(pathList);
        }
    }

    /**
     * 分享打开音乐集合
     * @param pathList  共享集合
     */
    private void shareMusicList(List<String> pathList) {
        ALog.e("接收到分享打开的音乐：{}", new Gson().toJson(pathList));
        List<String> newList = new ArrayList<>();
        for (String path : pathList) {
            if (checkMusicFormat(path)) {
                newList.add(path);
            }
        }
        // Example: 5 paths with 3 music files shows "共5个文件，支持的音频文件个数为3个" and opens a list of the
        // 3. With 0 matches, only the error toast is shown and nothing opens.
        if (newList.size() <= 0) { //一个都获取不到，就单独提醒错误
            ToastUtils.showToast(getContext(), "共" + pathList.size() + "个文件，无支持的音频文件");
            return;
        }
        if (newList.size() != pathList.size()) {
            ToastUtils.showToast(getContext(), "共" + pathList.size() + "个文件，支持的音频文件个数为" + newList.size() + "个");
        }
        // The launch brings up the main screen. If it is already running, the event also delivers
        // the list to that live instance.
        IndexActivity.startMusicListActivity(getActivity(), newList);
        if (IndexActivity.isActivityRunning) {
            IndexEvent.shareMusicList(newList);
        }
        getActivity().finish();
    }

    /**
     * 检测音乐文件格式
     * @param path  文件路径
     * @return 是否为支持的音频格式
     */
    private boolean checkMusicFormat(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (String string : FormatConfig.getMusicFormatList()) {
            // Only the path is lowercased, so a list entry matches only if it is lowercase and has
            // no leading dot. For example, the entry "flac" matches "/a/B.FLAC".
            if (path.toLowerCase().endsWith("." + string)) { //是否存在指定格式
                return true;
            }
        }
        return false;
    }

    /**
     * 检测视频文件格式
     * @param path  文件路径
     * @return 是否为支持的视频格式
     */
    private boolean checkVideoFormat(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (String string : FormatConfig.getVideoFormatList()) {
            // Same suffix rule as the music check, applied to the video format list.
            if (path.toLowerCase().endsWith("." + string)) { //是否存在指定格式
                return true;
            }
        }
        return false;
    }

    /**
     * 分享打开音频
     * @param path  文件路径
     */
    private void shareMusic(String path) {
        // Launches playback of one audio file, notifies a running IndexActivity through the event,
        // then closes this screen.
        IndexActivity.startMusicActivity(getActivity(), path);
        if (IndexActivity.isActivityRunning) {
            IndexEvent.shareMusic(path);
        }
        getActivity().finish();
    }

    /**
     * 分享打开视频
     * @param path  文件路径
     */
    private void shareVideo(String path) {
        // Same sequence as shareMusic, using the video launch method and event.
        IndexActivity.startVideoActivity(getActivity(), path);
        if (IndexActivity.isActivityRunning) {
            IndexEvent.shareVideo(path);
        }
        getActivity().finish();
    }
}
