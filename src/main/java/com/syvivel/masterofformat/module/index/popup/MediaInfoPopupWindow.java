/*
 * Popup that shows one music or video entity as a text block of name, duration, format, size and
 * path, with a play button that opens the matching player popup. Each show method stores its
 * entity and clears the other, so onClick knows which player to open. Clicks on any registered
 * view other than play, here the background, fade the popup out.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.entity.MusicEntity;
import com.syvivel.masterofformat.core.entity.VideoEntity;

public class MediaInfoPopupWindow extends BasePopup {

    private TextView tvShow;
    private MusicEntity musicEntity;
    private VideoEntity videoEntity;

    public MediaInfoPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_music_info;
    }

    @Override
    protected void initView() {
        tvShow=findView(R.id.tv_show);
        // The background click falls to onClick's default branch and dismisses.
        findView(R.id.rly_bg,this);
        findView(R.id.tv_play,this);
    }

    public void showMusicInfo(MusicEntity musicEntity){
        // The other entity is cleared, so play opens only the player for what is shown.
        this.musicEntity=musicEntity;
        this.videoEntity=null;
        // Label-value pairs separated by blank lines; duration goes through DateUtil.int2mmss,
        // format through MyFileUtils.getPrefix of the path, size through getFileSizeName.
        String info="\n"+getActivity().getString(R.string.name)+"："+ musicEntity.getName()+"\n\n"
                +getActivity().getString(R.string.string_time)+"："+ DateUtil.int2mmss(musicEntity.getTime())+"\n\n"
                +getActivity().getString(R.string.string_format)+"："+ MyFileUtils.getPrefix(musicEntity.getPath())+"\n\n"
                +getActivity().getString(R.string.string_size)+"："+ MyFileUtils.getFileSizeName(getActivity(),musicEntity.getSize())+"\n\n"
                +getActivity().getString(R.string.string_path)+"："+musicEntity.getPath()+"\n";
        tvShow.setText(info);
        showForAlpha();
    }

    public void showVideoInfo(VideoEntity videoEntity){
        this.videoEntity=videoEntity;
        this.musicEntity=null;
        // Same layout as the music text, with the duration cast to int before formatting.
        String info="\n"+getActivity().getString(R.string.name)+"："+ videoEntity.getName()+"\n\n"
                +getActivity().getString(R.string.string_time)+"："+ DateUtil.int2mmss((int) videoEntity.getDuration())+"\n\n"
                +getActivity().getString(R.string.string_format)+"："+ MyFileUtils.getPrefix(videoEntity.getPath())+"\n\n"
                +getActivity().getString(R.string.string_size)+"："+ MyFileUtils.getFileSizeName(getActivity(),videoEntity.getSize())+"\n\n"
                +getActivity().getString(R.string.string_path)+"："+videoEntity.getPath()+"\n";
        tvShow.setText(info);
        showForAlpha();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_play:

                // After either show method only one entity is non-null, so at most one player
                // opens; with neither set, nothing happens.
                if (musicEntity !=null){
                    MusicPlayPopupWindow musicPlayPopupWindow=new MusicPlayPopupWindow(getActivity());
                    musicPlayPopupWindow.musicPlay(musicEntity.getPath());
                }
                if (videoEntity !=null){
                    VideoPlayPopupWindow videoPlayPopupWindow=new VideoPlayPopupWindow(getActivity());
                    videoPlayPopupWindow.play(videoEntity);

                }

                // Playing does not dismiss this popup; it stays behind the player.
                break;
            default:

                // Any other click, the background included, fades the popup out.
                dismissForAlpha();
                break;
        }
    }
}
