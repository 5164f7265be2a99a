/*
 * Lets the user view, add and remove the audio formats kept by FormatCache, shown as a
 * three-column grid. The title-bar button opens an editor popup that rejects empty or already
 * stored names, saves the longer list and appends the new item to the adapter. Tapping an item
 * removes it after a confirmation popup, unless FormatConfig lists it as a default format; after
 * removal the list is saved and initList rebuilds the adapter from it. Each add or remove reads
 * the list from FormatCache afresh rather than from the adapter.
 */
package com.syvivel.masterofformat.module.other.format;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.core.cache.FormatCache;
import com.syvivel.tool.media.config.FormatConfig;

import java.util.List;

public class MusicFormatSettingActivity extends BaseAppActivity {

    /**
     * Replaced on every initList call; the add handler reads the field when clicked, so it always
     * reaches the current adapter.
     */
    private XRecyclerAdapter<String> adapter;
    private RecyclerView recyclerView;

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreateActivity() {
        initTitle("音频格式管理");
        setTitleBack();
        initList();

        setTitleRight("添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorPopupWindow editorPopupWindow = new EditorPopupWindow(getActivity());
                editorPopupWindow.setTitle("请输入需要添加的音频格式");
                editorPopupWindow.setOnClickRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String content = editorPopupWindow.getEtContent().getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.showToast(getActivity(), "格式不能为空");
                            // The editor is shown again so that the user can enter a name.
                            editorPopupWindow.show();

                            return;
                        }

                        List<String> list = FormatCache.getMusicFormatList(getActivity());
                        boolean isHaved = false;
                        for (String format : list) {
                            // The comparison uses equals, so it is case-sensitive: with "mp3"
                            // stored, "MP3" is accepted as new. The loop does not stop at a match,
                            // but the result is the same.
                            if (format.equals(content)) {
                                isHaved = true;
                            }
                        }
                        if (isHaved) {
                            ToastUtils.showToast(getActivity(), "添加失败，格式已存在");
                            return;
                        }

                        // The whole list is written back, and only the new item is appended to the
                        // adapter instead of reloading it.
                        list.add(content);
                        FormatCache.setMusicFormatList(getActivity(), list);

                        adapter.addElement(content);
                    }
                });
                editorPopupWindow.show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_format_setting;
    }

    private void initList() {
        adapter = new XRecyclerAdapter<String>(getActivity()) {
            @Override
            public void showItemView(XBaseRecViewHolder holder, String entity, int pos) {
                TextView tvTitle = holder.findView(R.id.tv_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isHaved = false;
                        // Defaults come from FormatConfig, not from the cache, so they stay
                        // protected whatever the stored list holds.
                        for (String defaultFormat : FormatConfig.getMusicFormatList()) {
                            if (defaultFormat.equals(entity)) {
                                isHaved = true;
                            }
                        }
                        if (isHaved) {
                            ToastUtils.showToast(getActivity(), "当前格式为默认格式，不可删除");

                            return;
                        }

                        ToastPopup toastPopup = new ToastPopup(getActivity());
                        toastPopup.setContent("格式移除之后不可恢复，是否确认移除？");
                        toastPopup.show();
                        toastPopup.setOnClickRightListener("移除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the stored list afresh and drops only the first equal
                                // entry.
                                List<String> list = FormatCache.getMusicFormatList(getActivity());
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).equals(entity)) {
                                        list.remove(i);
                                        break;
                                    }
                                }

                                FormatCache.setMusicFormatList(getActivity(), list);
                                // Rather than removing one item, the grid gets a new adapter
                                // loaded from the saved list.
                                initList();
                            }
                        });
                    }
                });
                // A null entry shows as an empty label.
                tvTitle.setText(entity == null ? "" : entity);
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.item_format_setting;
            }
        };
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        // Initial contents come straight from FormatCache.
        adapter.setData(FormatCache.getMusicFormatList(getContext()));
    }
}
