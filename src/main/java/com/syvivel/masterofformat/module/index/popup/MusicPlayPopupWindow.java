/*
 * Plays one audio source, either a local file or a path starting with http, through the static
 * MusicPlayHelper. The popup shows the helper's state in a seek bar, two time labels and a
 * play/pause icon. musicPlay must be called to load and start the track; it sets the bar's range,
 * subscribes to position updates and then shows the popup. Dragging the bar seeks the helper, and
 * any dismissal stops playback through the dismiss listener set in initView.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.impl.OnPlayPositionListener;
import com.syvivel.masterofformat.module.index.helper.MusicPlayHelper;

public class MusicPlayPopupWindow extends BasePopup {
    private TextView tvPlayTime;
    private TextView tvTotalTime;
    private TextView tvPath;
    private SeekBar sbMusic;
    private ImageView ivPlay;

    public MusicPlayPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        tvPlayTime = findView(R.id.tv_play_time);
        tvTotalTime = findView(R.id.tv_total_time);
        tvPath = findView(R.id.tv_path);
        sbMusic = findView(R.id.sb_music);
        ivPlay = findView(R.id.iv_play, this);
        // The content area is registered for clicks but falls to the default branch, so tapping it
        // does nothing.
        findView(R.id.lly_content, this);
        findView(R.id.rly_bg, this);

        sbMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, whether from the user's drag or from the position
                // callback set in musicPlay, so the elapsed label follows playback.
                tvPlayTime.setText(DateUtil.int2mmss(sbMusic.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the drag ends, then applies the current play state again. A
                // playing track keeps playing from the new position, and a paused one stays
                // paused.
                MusicPlayHelper.seekTo(sbMusic.getProgress());
                if (MusicPlayHelper.isPlay()) {
                    MusicPlayHelper.start();
                } else {
                    MusicPlayHelper.pause();
                }
                updateIvPlay();
            }
        });
        onCreatePopupWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                if (MusicPlayHelper.isPlay()) {
                    MusicPlayHelper.pause();
                } else {
                    MusicPlayHelper.start();
                }
                updateIvPlay();
                break;
            case R.id.rly_bg:
                dismiss();
                break;
            default:break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_music_play;
    }

    private void onCreatePopupWindow() {
        // Every way the popup closes, including the background tap, stops playback.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MusicPlayHelper.stop();
            }
        });
    }

    /**
     * Called after each state change made here, so the icon follows the helper's reported state
     * and not the last tap.
     */
    private void updateIvPlay() {
        if (MusicPlayHelper.isPlay()) {
            ivPlay.setImageResource(R.drawable.ic_test_pause);
        } else {
            ivPlay.setImageResource(R.drawable.ic_test_play);
        }
    }

    public void musicPlay(String musicPath) {
        // Any path starting with http, which includes https, skips the local file check. A local
        // path that is not an existing file stops here with a toast.
        if (!musicPath.startsWith("http")) {
            if (MyFileUtils.isNotFile(musicPath)) {
                ToastUtils.showToast(getActivity(),getActivity().getString(R.string.file_does_not_exist));
                return;
            }
        }
        // When initMusic reports failure, nothing is started, set up or shown.
        if (!MusicPlayHelper.initMusic(musicPath)) {
            ToastUtils.showToast(getActivity(),getActivity().getString(R.string.failed_to_open_file));
            return;
        }
        MusicPlayHelper.start();
        tvPath.setText(musicPath);
        // getDuration(), seekTo() and the position callback must share one unit, because all three
        // drive the same bar.
        sbMusic.setMax(MusicPlayHelper.getDuration());
        tvTotalTime.setText(DateUtil.int2mmss(MusicPlayHelper.getDuration()));
        MusicPlayHelper.setPlayPositionListener(new OnPlayPositionListener() {
            @Override
            public void onPosition(int position) {
                sbMusic.setProgress(position);
            }
        });
        show();
    }
}
