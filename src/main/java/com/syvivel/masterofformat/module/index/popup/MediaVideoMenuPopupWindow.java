/*
 * Context menu popup for one video file. It checks the file, slides a card in and out, and turns
 * each row tap into an action on the stored entity: opening a conversion, screenshot, GIF,
 * dubbing, reverse or export screen, sharing, showing info, or renaming and deleting after
 * confirmation. Callers go through show(VideoEntity), which stores the entity that onClick later
 * reads. show() and dismiss() share the isShowOrDismiss flag, so while an animation runs, further
 * show or dismiss calls are ignored. Rename and delete report success through listeners the caller
 * registers.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;
import com.syvivel.common.utils.BrowserUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ShareFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.util.MusicUtil;
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.masterofformat.core.utils.MyMediaUtils;
import com.syvivel.masterofformat.module.file.ExportFileActivity;
import com.syvivel.masterofformat.module.image.video2image.VideoToGifActivity;
import com.syvivel.masterofformat.module.music.VideoToMusicActivity;
import com.syvivel.masterofformat.module.video.dubbing.DubbingActivity;
import com.syvivel.masterofformat.module.video.screenshot.ScreenshotActivity;
import com.syvivel.masterofformat.module.video.upend.VideoUpendActivity;
import com.syvivel.masterofformat.module.video.video.VideoTransActivity;

import java.io.File;

public class MediaVideoMenuPopupWindow extends BasePopup {
    private CardView cvBg;

    private LinearLayout llyBg;

    private TextView tvName;


    /**
     * Set only by show(VideoEntity) after the null and file checks pass. It stays null until then,
     * which is why most click branches check it before use.
     */
    private VideoEntity videoEntity;

    public MediaVideoMenuPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        tvName =  findView(R.id.tv_name);
        // The background is registered for clicks but has no case of its own, so a tap on it
        // closes the popup only through the dismiss at the start of onClick.
        llyBg = findView(R.id.lly_bg,this);
        findView(R.id.rly_close,this);
        findView(R.id.iv_close,this);
        findView(R.id.lly_video_trans,this);
        findView(R.id.lly_info,this);
        findView(R.id.lly_extract_music,this);
        findView(R.id.lly_screenshot,this);
        findView(R.id.lly_gif,this);
        findView(R.id.lly_dubbing,this);
        cvBg = findView(R.id.cv_bg);
        findView(R.id.lly_upend,this);
        findView(R.id.lly_share,this);
        findView(R.id.lly_rename,this);
        findView(R.id.lly_delete,this);
        findView(R.id.lly_export,this);
    }

    @Override
    public void onClick(View v) {
        // Runs for every registered view, so the menu starts closing before any action begins. In
        // the close cases the second dismiss returns at once because the first one has already set
        // isShowOrDismiss.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_bg:
            case R.id.rly_close:
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.lly_dubbing:
                if(videoEntity != null) {
                    DubbingActivity.startThisActivity(getActivity(),null,videoEntity);
                }
                break;
            case R.id.lly_export:
                ExportFileActivity.startThisActivity(getActivity(),videoEntity.getPath());
                break;
            case R.id.lly_screenshot:
                if(videoEntity != null) {
                    ScreenshotActivity.startThisActivity(getActivity(),videoEntity);
                }
                break;
            case R.id.lly_gif:
                if(videoEntity != null) {
                    VideoToGifActivity.startThisActivity(getActivity(),videoEntity);
                }
                break;
            case R.id.lly_video_trans:
                if (videoEntity != null) {
                    VideoTransActivity.startThisActivity(getActivity(),videoEntity,null);
                }
                break;
            case R.id.lly_extract_music:
                if (videoEntity != null) {
                    VideoToMusicActivity.startThisActivity(getActivity(),videoEntity,null);
                }
                break;
            case R.id.lly_upend:
                if(videoEntity != null) {
                    VideoUpendActivity.startThisActivity(getActivity(),videoEntity);
                }
                break;
            case R.id.lly_share:
                if (videoEntity != null) {
                    ShareFileUtils.share(getActivity(),videoEntity.getPath(),"文件不存在");
                }
                break;
            case R.id.lly_info:
                if (videoEntity != null) {
                    MediaInfoPopupWindow mediaInfoPopupWindow = new MediaInfoPopupWindow(getActivity());
                    mediaInfoPopupWindow.showVideoInfo(videoEntity);
                }
                break;
            case R.id.lly_rename:
                if(videoEntity != null) {
                    doRename(videoEntity.getPath());
                }
                break;
            case R.id.lly_delete:
                if(videoEntity != null) {
                    doDelete(videoEntity.getPath());
                }
                break;
            default:break;
        }
    }

    /**
     * A null entity, or a path that is not an existing file, shows a toast and the menu does not
     * appear. When the new name is empty, the name label keeps its previous text. The entity is
     * stored before the duration check, so if the user continues past the warning, the menu acts
     * on this entity.
     */
    public void show(VideoEntity videoEntity) {
        if (XyObjUtils.isEmpty(videoEntity)) {
            ToastUtils.showToast(getActivity(),"视频不存在");
            return;
        }
        if (MyFileUtils.isNotFile(videoEntity.getPath())){
            ToastUtils.showToast(getActivity(),"视频文件不存在");
            return;
        }
        if (StrUtils.isNotEmpty(videoEntity.getName())) {
            tvName.setText(videoEntity.getName());
        }
        this.videoEntity = videoEntity;
        // A duration of 0 or below shows a warning popup instead of the menu. Its right button
        // opens the menu anyway through show(), and its left button opens a web page in the
        // browser.
        if (videoEntity.getDuration() <= 0) {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("音乐异常","检测到视频时长为0，该音乐可能为加密格式，直接使用可能会导致闪退或处理失败等问题，您需要使用嗅探大师重新下载该音乐。");
            toastPopup.setOnClickRightListener("继续使用",view -> {
                show();
            });
            toastPopup.setOnClickLeftListener("嗅探大师", view -> {
                BrowserUtil.openBrowser(getActivity(),"https://app.example/show/sniffer");
            });
            toastPopup.show();
            return;
        }
        show();
    }

    @Override
    public void show() {
        // isShowOrDismiss stays true from the start of either animation until it finishes, so a
        // show during the 200 ms slide-in or during the slide-out is dropped.
        if(isShowOrDismiss) {
            return;
        }
        isShowOrDismiss = true;
        // The card is hidden before the window appears, so it is not seen in place before its move
        // animation starts.
        cvBg.setAlpha(0);
        super.show();
        AnimatorUtils animatorUtils = new AnimatorUtils();
        animatorUtils.startFadeInFadeOut(llyBg,0,1);
        // The card's height is read inside this task, 200 ms after the window was shown. The flag
        // is cleared only here, so a dismiss before then is ignored.
        cvBg.postDelayed(new Runnable() {
            @Override
            public void run() {
                animatorUtils.startMove(cvBg,0,cvBg.getHeight());
                cvBg.setAlpha(1);
                isShowOrDismiss = false;
            }
        },200);
    }

    private boolean isShowOrDismiss = false;
    @Override
    public void dismiss() {
        // Same guard as show(): a dismiss while either animation runs does nothing.
        if(isShowOrDismiss) {
            return;
        }
        isShowOrDismiss = true;
        AnimatorUtils animatorUtils = new AnimatorUtils();
        animatorUtils.startFadeInFadeOut(llyBg,1,0);
        // The window itself is closed only in the move animation's callback, so the card and
        // background animate out first. The flag is cleared only after the window has closed.
        animatorUtils.startMove(cvBg,cvBg.getHeight(),0, new OnBooleanListener() {
            @Override
            public void callback(boolean b) {
                MediaVideoMenuPopupWindow.super.dismiss();
                isShowOrDismiss = false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_media_video_menu;
    }

    /**
     * Each is called with a null View, and only after a successful rename or delete; nothing is
     * called on failure.
     */
    private View.OnClickListener onRenameListener;
    private View.OnClickListener onDeleteListener;

    public void setOnRenameListener(View.OnClickListener onRenameListener) {
        this.onRenameListener = onRenameListener;
    }
    public void setOnDeleteListener(View.OnClickListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * Opens an editor filled with the current file name, with the cursor at its end. On confirm,
     * the new path is the old parent folder plus "/" plus the entered text; for example,
     * /sdcard/Movies/a.mp4 with input b.mkv gives /sdcard/Movies/b.mkv. An empty name, an empty
     * getPrefix value or an unchanged path shows a toast and reopens the editor.
     */
    private void doRename(String mediaPath) {
        File oldFile = new File(mediaPath);
        String oldFileName = oldFile.getName();
        String oldFilePath = oldFile.getParent();
        EditorPopupWindow editorPopupWindow = new EditorPopupWindow(getActivity());
        editorPopupWindow.setTitle(getActivity().getString(R.string.new_name));
        editorPopupWindow.getEtContent().setText(oldFileName);
        editorPopupWindow.getEtContent().setSelection(oldFileName.length());
        editorPopupWindow.setOnClickRightListener(getActivity().getString(R.string.rename), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editorPopupWindow.getEtContent().getText().toString())) {
                    ToastUtils.showToast(getActivity(),getActivity().getString(R.string.music_name_is_not_null));
                    // Shows the editor again so the user can correct the input. The two checks
                    // below do the same.
                    editorPopupWindow.show();
                    return;
                }
                final String path = oldFilePath + "/"
                        + editorPopupWindow.getEtContent().getText().toString();
                String prefix = MyFileUtils.getPrefix(path);
                if (TextUtils.isEmpty(prefix)) {
                    ToastUtils.showToast(getActivity(),getActivity().getString(R.string.suffix_name_can_not_be_empty));
                    editorPopupWindow.show();
                    return;
                }
                if (path.equals(mediaPath)) {
                    ToastUtils.showToast(getActivity(),"新名字不能与旧名字相同");
                    editorPopupWindow.show();
                    return;
                }
                // Both values are lowercased before the comparison (getPrefix lowercases). A
                // differing value asks for confirmation before renaming.
                String prefixNew = prefix.toLowerCase();
                // When getPrefix of the old path is null, no confirmation is asked and the rename
                // runs at once.
                if (MyFileUtils.getPrefix(mediaPath) != null && !MyFileUtils.getPrefix(mediaPath).equals(prefixNew)) {
                    ToastPopup toastPopupWindow = new ToastPopup(getActivity());
                    toastPopupWindow.setContent(getActivity().getString(R.string.if_you_need_to_rename_the_format));
                    toastPopupWindow.setOnClickRightListener(getActivity().getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirmation popup is closed before the rename starts.
                            toastPopupWindow.dismissForAlpha();
                            rename(path, mediaPath);
                        }
                    });
                    toastPopupWindow.show();
                } else {
                    rename(path, mediaPath);
                }
            }
        });
        editorPopupWindow.show();
    }

    /**
     * Hands the move to MusicUtil.renameMusic, which reports through a boolean callback. A result
     * toast shows either way, and the caller's rename listener runs only on success.
     */
    private void rename(String newPath, String oldPath) {
        MusicUtil.renameMusic(getActivity(), oldPath, newPath, new OnBooleanListener() {
            @Override
            public void callback(boolean b) {
                if (b) {
                    ToastUtils.showToast(getActivity(),getActivity().getString(R.string.rename_for_success));
                    if(onRenameListener != null) {
                        onRenameListener.onClick(null);
                    }
                } else {
                    ToastUtils.showToast(getActivity(),getActivity().getString(R.string.rename_for_error));
                }
            }
        });
    }

    /**
     * Asks for confirmation first. After MusicUtil.deleteMusic reports success, the path is
     * removed from the media library and then the delete listener runs. A failed delete shows
     * nothing.
     */
    private void doDelete(String mediaPath) {
        ToastPopup toastPopup = new ToastPopup(getActivity());
        toastPopup.setContent(getActivity().getString(R.string.delete_can_not_return));
        toastPopup.setOnClickRightListener(getActivity().getString(R.string.delete), v -> {
            MusicUtil.deleteMusic(getActivity(), mediaPath, b -> {
                if (b) {
                    MyMediaUtils.removeMediaLibrary(getActivity(), mediaPath);
                    if (onDeleteListener != null) {
                        onDeleteListener.onClick(null);
                    }
                }
            });
        });
        toastPopup.show();
    }
}
