/*
 * Binds four settings rows of the music conversion screen to TransMusicCache, and reads those
 * settings back as converter arguments. init fills the labels from the cache. It then attaches
 * click handlers that let the user pick from a list or type a value, and each choice is written
 * both to its label and to the cache. The getters read the cache, not the labels. A stored rate or
 * bit of "0" is shown as the unchanged label and read back as null. The channel setting is stored
 * as its label text and turned into a count only in getChannel.
 */
package com.syvivel.masterofformat.module.music;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.masterofformat.core.cache.FormatCache;
import com.syvivel.masterofformat.core.cache.TransMusicCache;
import com.syvivel.masterofformat.module.index.popup.SelectStringPopupWindow;
import com.syvivel.tool.media.config.FormatConfig;

public class MusicFormatSettingsView {
    public static void init(Activity activity, TextView tvFormat, TextView tvRate, TextView tvBit, TextView tvTrack,
                            LinearLayout llySelectFormat, LinearLayout llySelectRate, LinearLayout llySelectBit, LinearLayout llySelectTrack) {
        // "0" is the stored marker for keeping the source value; it is shown as the unchanged
        // label instead of the digit.
        String rate = TransMusicCache.getSelectRate();
        if (rate.equals("0")) {
            tvRate.setText("不变");
        } else {
            tvRate.setText(rate);
        }
        String bit = TransMusicCache.getSelectBit();
        if (bit.equals("0")) {
            tvBit.setText("不变");
        } else {
            tvBit.setText(bit);
        }

        tvFormat.setText(TransMusicCache.getSelectFormat());
        tvTrack.setText(TransMusicCache.getComposeTract());

        // One list popup and one editor popup serve the format, rate and bit rows; each row's
        // click sets their listeners afresh before they are used.
        SelectStringPopupWindow selectStringPopupWindow = new SelectStringPopupWindow(activity);
        EditorPopupWindow editorPopupWindow = new EditorPopupWindow(activity);

        llySelectFormat.setOnClickListener((View v) -> {
            // Picking from the list writes the label and the cache in the same step, so getFormat
            // sees the new value at once.
            selectStringPopupWindow.showFormatList("请选择格式",
                    FormatCache.getMusicFormatList(activity), new OnStringListener() {
                        @Override
                        public void callback(String s) {
                            tvFormat.setText(s);
                            TransMusicCache.setSelectFormat(s);
                        }
                    });

            // The list popup's input option opens the shared editor cleared of any earlier text,
            // so a value typed for another row does not carry over.
            selectStringPopupWindow.setOnInputListener(v1 -> {
                editorPopupWindow.getEtContent().setHint("请输入格式");
                editorPopupWindow.getEtContent().setText("");
                editorPopupWindow.setTitle("若格式错误或者不支持，则会出现闪退或者处理失败等问题");
                editorPopupWindow.show();

                editorPopupWindow.setOnClickRightListener(v2 -> {
                    String format = editorPopupWindow.getEtContent().getText().toString();
                    // Empty input shows a toast and reopens the editor so the user can retry;
                    // nothing is stored in that case.
                    if (TextUtils.isEmpty(format)) {
                        ToastUtils.showToast(activity, "格式不能为空");
                        editorPopupWindow.show();
                        return;
                    }

                    // Typed text is stored as entered, without checking it against the format
                    // list.
                    tvFormat.setText(format);
                    TransMusicCache.setSelectFormat(format);
                });
            });
        });

        llySelectRate.setOnClickListener((View v) -> {
            selectStringPopupWindow.showFormatList("请选择采样率(Hz)",
                    FormatConfig.getMusicRate(), (String s) -> {
                        // The rate list can offer "0"; it is stored as-is and displayed as the
                        // unchanged label, e.g. "0" gives the unchanged label and "44100" shows
                        // 44100.
                        if (s.equals("0")) {
                            tvRate.setText("不变");
                        } else {
                            tvRate.setText(s);
                        }
                        TransMusicCache.setSelectRate(s);
                    });

            selectStringPopupWindow.setOnInputListener(v1 -> {
                editorPopupWindow.getEtContent().setHint("请输入采样率");
                editorPopupWindow.getEtContent().setText("");
                editorPopupWindow.setTitle("若采样率错误或者不支持，则会出现闪退或者处理失败等问题");
                editorPopupWindow.show();

                editorPopupWindow.setOnClickRightListener(v2 -> {
                    String value = editorPopupWindow.getEtContent().getText().toString();
                    if (TextUtils.isEmpty(value)) {
                        ToastUtils.showToast(activity, "采样率不能为空");
                        editorPopupWindow.show();
                        return;
                    }

                    // Typed rates are stored as strings; getRate parses them later, and a
                    // non-numeric entry becomes null there.
                    tvRate.setText(value);
                    TransMusicCache.setSelectRate(value);
                });
            });
        });


        llySelectBit.setOnClickListener((View v) -> {
            selectStringPopupWindow.showFormatList("请选择比特率(kbps)",
                    FormatConfig.getMusicBit(), new OnStringListener() {
                        @Override
                        public void callback(String s) {
                            // Same "0" mapping as the rate row, so getBit returns null for it.
                            if (s.equals("0")) {
                                tvBit.setText("不变");
                            } else {
                                tvBit.setText(s);
                            }
                            TransMusicCache.setSelectBit(s);
                        }
                    });

            selectStringPopupWindow.setOnInputListener(v1 -> {
                editorPopupWindow.getEtContent().setHint("请输入比特率");
                editorPopupWindow.getEtContent().setText("");
                editorPopupWindow.setTitle("若比特率错误或者不支持，则会出现闪退或者处理失败等问题");
                editorPopupWindow.show();

                editorPopupWindow.setOnClickRightListener(v2 -> {
                    String value = editorPopupWindow.getEtContent().getText().toString();
                    if (TextUtils.isEmpty(value)) {
                        ToastUtils.showToast(activity, "分辨率不能为空");
                        editorPopupWindow.show();
                        return;
                    }

                    tvBit.setText(value);
                    TransMusicCache.setSelectBit(value);
                });
            });
        });

        llySelectTrack.setOnClickListener(v -> {
            // A new menu is built on each click. The three stored strings are exactly the ones
            // getChannel compares against, so they must stay in step.
            MenuBottomPopup menuBottomPopup = new MenuBottomPopup(activity);
            menuBottomPopup.addMenu("立体声", v1 -> {
                tvTrack.setText("立体声");
                TransMusicCache.setComposeTract("立体声");
            });
            menuBottomPopup.addMenu("单声道", v1 -> {
                tvTrack.setText("单声道");
                TransMusicCache.setComposeTract("单声道");
            });
            // Storing the unchanged label makes getChannel return null, since it matches neither
            // compared string.
            menuBottomPopup.addMenu("不变", v1 -> {
                tvTrack.setText("不变");
                TransMusicCache.setComposeTract("不变");
            });
            menuBottomPopup.show();
        });
    }

    /**
     * 获取格式
     */
    public static String getFormat() {
        return TransMusicCache.getSelectFormat();
    }

    /**
     * 获取采样率
     */
    public static Integer getRate() {
        // Returns null for "0", empty or unparsable text. For example, "44100" gives 44100, while
        // "abc" throws NumberFormatException, which is caught and gives null.
        String rate = TransMusicCache.getSelectRate();
        if (rate.equals("0") || StrUtils.isEmpty(rate)) {
            return null;
        } else {
            try {
                return Integer.parseInt(rate);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 获取比特率
     */
    public static Integer getBit() {
        // Same rules as getRate: "128" gives 128, while "0", empty or unparsable text gives null.
        String bit = TransMusicCache.getSelectBit();
        if (bit.equals("0") || StrUtils.isEmpty(bit)) {
            return null;
        } else {
            try {
                return Integer.parseInt(bit);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 获取声道
     */
    public static Integer getChannel() {
        // Stereo maps to 2 and mono to 1; any other stored text leaves null.
        Integer channel = null;
        if (StrUtils.equals(TransMusicCache.getComposeTract(), "立体声")) {
            channel = 2;
        }
        if (StrUtils.equals(TransMusicCache.getComposeTract(), "单声道")) {
            channel = 1;
        }
        return channel;
    }
}
