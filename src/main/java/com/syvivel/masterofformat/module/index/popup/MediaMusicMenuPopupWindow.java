/*
 * Shows a bottom menu for one archived music file and routes each tapped row to an action on that
 * file: converting, sharing, showing info, renaming, deleting, exporting, dubbing, or opening
 * another app. show(MusicEntity) checks the entity and its file, stores it in musicEntity, and may
 * warn about a zero duration before calling show(). show() and dismiss() share the isShowOrDismiss
 * flag, so an opening or closing animation cannot be started again while one is running. Rename
 * and delete go through confirmation popups and MusicUtil, then report success to listeners set by
 * the caller.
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
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.util.MusicUtil;
import com.syvivel.masterofformat.common.util.ShareMusicUtils;
import com.syvivel.masterofformat.core.entity.MusicEntity;
import com.syvivel.masterofformat.core.http.OpenAppHttp;
import com.syvivel.masterofformat.module.file.ExportFileActivity;
import com.syvivel.masterofformat.module.music.MusicTransActivity;
import com.syvivel.masterofformat.module.video.dubbing.DubbingActivity;

import java.io.File;

/**
 * 归档音乐菜单
 */
public class MediaMusicMenuPopupWindow extends BasePopup {
    private TextView tvName;
    /**
     * Set only by show(MusicEntity), after the entity and its file passed both checks; onClick
     * reads it for every file action.
     */
    private MusicEntity musicEntity;
    private LinearLayout llyBg;
    private CardView cvBg;
    /**
     * True while an open or close animation runs. show() and dismiss() return at once while it is
     * set, and each clears it when its own animation ends.
     */
    private boolean isShowOrDismiss = false;
    /**
     * Called with a null view after a successful rename, so the caller can react to the new file
     * name.
     */
    private View.OnClickListener onRenameListener;
    /**
     * Called with a null view after MusicUtil reports a successful delete.
     */
    private View.OnClickListener onDeleteListener;

    public MediaMusicMenuPopupWindow(Activity activity) {
        super(activity);
    }

    /**
     * Binds the name label and the two animated containers, and registers this popup as click
     * listener for the close controls and every action row, so all of those taps arrive in
     * onClick.
     */
    @Override
    protected void initView() {
        tvName = findView(R.id.tv_name);
        llyBg = findView(R.id.lly_bg , this);

        findView(R.id.rly_close, this);
        findView(R.id.iv_close, this);
        findView(R.id.lly_music, this);
        findView(R.id.lly_share, this);
        findView(R.id.lly_info, this);
        findView(R.id.lly_rename, this);
        findView(R.id.lly_delete, this);
        findView(R.id.lly_export, this);
        findView(R.id.lly_dubbing, this);
        findView(R.id.lly_music_editor, this);
        cvBg = findView(R.id.cv_bg);
    }

    /**
     * Every tap first starts the close animation, then acts on the tapped row; the actions open
     * new screens or popups over the activity.
     */
    public void onClick(View v) {
        dismiss();

        switch (v.getId()) {
            case R.id.rly_close:
            case R.id.tv_bg:
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.lly_music:{
                // Rows guarded like this do nothing when no entity has been stored yet.
                if (musicEntity != null) {
                    MusicTransActivity.startThisActivity(getActivity(),musicEntity,null);
                }
                break;
            }
            case R.id.lly_share:{
                if (musicEntity != null) {
                    ShareMusicUtils.shareMusic(getActivity(),musicEntity.getPath());
                }
                break;
            }
            case R.id.lly_info:{
                if (musicEntity != null) {
                    new MediaInfoPopupWindow(getActivity()).showMusicInfo(musicEntity);
                }
                break;
            }
            case R.id.lly_rename:{
                if (musicEntity != null) {
                    doRename(musicEntity.getPath());
                }
                break;
            }
            case R.id.lly_delete:{
                if (musicEntity != null) {
                    doDelete(musicEntity.getPath());
                }
                break;
            }
            case R.id.lly_export:{
                ExportFileActivity.startThisActivity(getActivity() , musicEntity.getPath());
                break;
            }
            case R.id.lly_dubbing:{
                DubbingActivity.startThisActivity(getActivity(),musicEntity,null);
                break;
            }
            case R.id.lly_music_editor:{
                // Hands the activity and a fixed package name to OpenAppHttp; this row does not
                // use the stored entity.
                new OpenAppHttp().openApp(getActivity(),"com.example.musiceditor");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Refuses a missing entity, or a path that MyFileUtils reports as not a file, with a toast and
     * without storing anything or opening the menu.
     */
    public void show(MusicEntity musicEntity){
        if (XyObjUtils.isEmpty(musicEntity)){
            ToastUtils.showToast(getActivity() , "音乐不存在");
            return;
        }

        if (MyFileUtils.isNotFile(musicEntity.getPath())){
            ToastUtils.showToast(getActivity() , "文件不存在");
            return;
        }

        this.musicEntity = musicEntity;
        // An empty name leaves the label with whatever text it had before.
        if (StrUtils.isNotEmpty(musicEntity.getName())){
            tvName.setText(musicEntity.getName());
        }

        //时长为0时可能是加密格式，先提示
        if (musicEntity.getTime() <= 0) {
            // A duration of 0 or less shows a warning first. The menu opens only if the user picks
            // the right button, while the left button opens a web page in the browser instead.
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("音乐异常",
                    "检测到音乐时长为0，该音乐可能为加密格式，直接使用可能会导致闪退或处理失败等问题，您需要使用嗅探大师重新下载该音乐。");
            toastPopup.setOnClickRightListener("继续使用", view -> show());
            toastPopup.setOnClickLeftListener("嗅探大师", view -> {
                BrowserUtil.openBrowser(getActivity() , "https://downloads.example/show/sniffer");
            });
            toastPopup.show();
        }else {
            show();
        }
    }

    /**
     * Opens the popup with the card hidden at alpha 0 and fades the background in. After 200 ms it
     * moves the card over the height read at that moment and makes it visible. The flag stays set
     * until this delayed task runs, so the open counts as running for those 200 ms.
     */
    public void show(){
        if (isShowOrDismiss) {
            return;
        }
        isShowOrDismiss = true;

        cvBg.setAlpha(0f);

        super.show();
        final AnimatorUtils animatorUtils = new AnimatorUtils();
        animatorUtils.startFadeInFadeOut(llyBg,0F , 1F);
        cvBg.postDelayed(new Runnable() {
            @Override
            public void run() {
                animatorUtils.startMove(cvBg , 0,cvBg.getHeight());
                cvBg.setAlpha(1f);
                isShowOrDismiss = false;
            }
        } , 200);
    }

    /**
     * Closes in reverse order: it fades the background out and moves the card back over its
     * height. The BasePopup dismiss runs only in the move animation's callback, which also clears
     * the flag. A dismiss called during the 200 ms open window is ignored.
     */
    @Override
    public void dismiss(){
        if (isShowOrDismiss) {
            return;
        }
        isShowOrDismiss = true;

        AnimatorUtils animatorUtils = new AnimatorUtils();
        animatorUtils.startFadeInFadeOut(llyBg , 1.0f , 0.0F);

        animatorUtils.startMove(cvBg, cvBg.getHeight(),0, new OnBooleanListener() {
            @Override
            public void callback(boolean result) {
                MediaMusicMenuPopupWindow.super.dismiss();
                isShowOrDismiss = false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Layout holding every id that initView looks up.
        return R.layout.popup_window_media_music_menu;
    }

    public void setOnRenameListener(View.OnClickListener listener){
        this.onRenameListener = listener;
    }

    public void setOnDeleteListener(View.OnClickListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * Opens an editor prefilled with the current file name, with the cursor at its end. On
     * confirm, the new path is the old parent directory plus the typed text.
     */
    private void doRename(final String oldPath){
        final File file = new File(oldPath);
        final String oldName = file.getName();
        final String parentPath = file.getParent();

        final EditorPopupWindow editorPopupWindow = new EditorPopupWindow(getActivity());
        editorPopupWindow.setTitle(getActivity().getString(R.string.new_name));
        editorPopupWindow.getEtContent().setText(oldName);
        editorPopupWindow.getEtContent().setSelection(oldName.length());
        editorPopupWindow.setOnClickRightListener(getActivity().getString(R.string.rename), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each rejected input shows a toast and reopens the editor so the user can correct
                // the name.
                if (TextUtils.isEmpty(editorPopupWindow.getEtContent().getText().toString())) {
                    ToastUtils.showToast(getActivity() , getActivity().getString(R.string.music_name_is_not_null));
                    editorPopupWindow.show();
                    return;
                }

                String newPath = parentPath + "/" + editorPopupWindow.getEtContent().getText().toString();
                // The value MyFileUtils.getPrefix returns for the new path is used as its
                // extension; an empty one is refused.
                String newSuffix = MyFileUtils.getPrefix(newPath);

                if (TextUtils.isEmpty(newSuffix)){
                    ToastUtils.showToast(getActivity() , getActivity().getString(R.string.suffix_name_can_not_be_empty));
                    editorPopupWindow.show();
                    return;
                }

                // Example: entering song.mp3 for /music/song.mp3 gives the same path, so it is
                // refused.
                if (newPath.equals(oldPath)) {
                    ToastUtils.showToast(getActivity(), "新名字与旧名字不能相同");
                    editorPopupWindow.show();
                    return;
                }

                String lowerSuffix = newSuffix.toLowerCase();

                //后缀名有变化时先让用户确认
                if (MyFileUtils.getPrefix(oldPath) != null && !MyFileUtils.getPrefix(oldPath).equals(lowerSuffix)){
                    final ToastPopup toastPopupWindow = new ToastPopup(getActivity());
                    toastPopupWindow.setContent(getActivity().getString(R.string.if_you_need_to_rename_the_format));
                    toastPopupWindow.setOnClickRightListener(getActivity().getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toastPopupWindow.dismissForAlpha();
                            rename(newPath , oldPath);
                        }
                    });
                    toastPopupWindow.show();
                }else {
                    rename(newPath , oldPath);
                }
            }
        });
        editorPopupWindow.show();
    }

    /**
     * Repeats the same-path check because it is also reached from the confirmation popup. The work
     * itself is left to MusicUtil.renameMusic. Its callback result picks the success or failure
     * toast, and only success notifies onRenameListener.
     */
    private void rename(String newPath,String oldPath){
        if (newPath.equals(oldPath)) {
            return;
        }

        MusicUtil.renameMusic(getActivity(), oldPath, newPath, new OnBooleanListener() {
            @Override
            public void callback(boolean result) {
                if (result){
                    ToastUtils.showToast(getActivity() , getActivity().getString(R.string.rename_for_success));
                    if (onRenameListener != null) {
                        onRenameListener.onClick(null);
                    }
                } else {
                    ToastUtils.showToast(getActivity() , getActivity().getString(R.string.rename_for_error));
                }
            }
        });
    }

    /**
     * Asks for confirmation with a warning that deletion cannot be undone. Only the right button
     * calls MusicUtil.deleteMusic, and only a true result notifies onDeleteListener; a failed
     * delete shows nothing here.
     */
    private void doDelete(final String oldPath){
        final ToastPopup toastPopup = new ToastPopup(getActivity());
        toastPopup.setContent(getActivity().getString(R.string.delete_can_not_return));
        toastPopup.setOnClickRightListener(getActivity().getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtil.deleteMusic(getActivity(), oldPath, new OnBooleanListener() {
                    @Override
                    public void callback(boolean result) {
                        if (result) {
                            if (onDeleteListener != null) {
                                onDeleteListener.onClick(null);
                            }
                        }
                    }
                });
            }
        });
        toastPopup.show();
    }
}
