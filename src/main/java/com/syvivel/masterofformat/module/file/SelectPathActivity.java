/*
 * A file browser over external storage. setPath lists a folder, sorts it on a worker through
 * XyObservable and shows folders before files. Tapping a folder opens it, and tapping a file
 * reports its path and closes the screen. nowPath is static, so reopening the screen returns to
 * the last folder if that folder still exists. The listener is also static: startThisActivity sets
 * it and the first callback clears it, so the null reported from finish reaches the caller only
 * when nothing was chosen.
 */
package com.syvivel.masterofformat.module.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.core.cache.FormatCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 从手机内存中选择一个文件，回调它的绝对路径；取消时回调null
 */
public class SelectPathActivity extends BaseAppActivity {
    /**
     * 当前路径
     */
    private static String nowPath;
    /**
     * Set before the activity starts, and read and cleared only through callback.
     */
    private static OnStringListener onStringListener;

    /**
     * These extension lists only choose the item icon; any file can be picked whatever its type.
     */
    private List<String> videoFormat;
    private List<String> musicFormat;
    private RecyclerView recyclerView;
    private TextView tvPath;
    private TextView tvGetBack;
    private TextView tvLoading;
    private XRecyclerAdapter<File> adapter;

    public static void startThisActivity(Activity activity, OnStringListener onStringListener) {
        SelectPathActivity.onStringListener = onStringListener;
        activity.startActivity(new Intent(activity, SelectPathActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_path;
    }

    @Override
    protected void initData() {
        videoFormat = FormatCache.getVideoFormatList(getContext());
        musicFormat = FormatCache.getMusicFormatList(getContext());
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
        tvPath = findView(R.id.tv_path);
        tvLoading = findView(R.id.tv_loading);
        tvGetBack = findView(R.id.tv_get_back);
        // The on-screen back row moves up a level but never closes the screen at the root; the
        // back key does close it there.
        findView(R.id.lly_get_back, v -> gotoParent(false));
    }

    @Override
    protected void onCreateActivity() {
        initTitle("选择文件");
        setTitleBack();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new XRecyclerAdapter<File>(getActivity()) {
            @Override
            public void showItemView(XBaseRecViewHolder holder, File entity, int position) {
                ImageView ivRight = holder.findView(R.id.iv_right);
                ImageView ivFileType = holder.findView(R.id.iv_file_type);
                TextView tvTitle = holder.findView(R.id.tv_title);
                TextView tvInfo = holder.findView(R.id.tv_info);
                // 点击目录进入下级目录，点击文件选中它
                holder.findView(R.id.lly_bg, v -> {
                    // A file ends the screen right after it is reported; a folder keeps the screen
                    // open and reloads the list.
                    if (entity.isFile()) {
                        callback(entity.getAbsolutePath());
                        finish();
                        return;
                    }
                    setPath(entity.getPath());
                });
                tvTitle.setText(entity.getName());
                if (entity.isFile()) {
                    String prefix = MyFileUtils.getPrefix(entity.getPath());
                    // Video formats are checked before music ones, so an extension found in both
                    // lists shows the video icon.
                    if (videoFormat.contains(prefix)) {
                        ivFileType.setImageResource(R.drawable.ic_file_video);
                    } else if (musicFormat.contains(prefix)) {
                        ivFileType.setImageResource(R.drawable.ic_file_music);
                    } else {
                        ivFileType.setImageResource(R.drawable.ic_file_file);
                    }
                    // INVISIBLE rather than GONE keeps the arrow's space, so file rows and folder
                    // rows line up.
                    ivRight.setVisibility(View.INVISIBLE);
                    tvInfo.setText("类型：" + prefix + "    大小：" + MyFileUtils.getFileSizeName(getActivity(), entity.length()));
                } else {
                    ivFileType.setImageResource(R.drawable.ic_file_folder);
                    ivRight.setVisibility(View.VISIBLE);
                    tvInfo.setText(MyFileUtils.getFileIndex(entity.getPath()) + "项");
                }
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.item_select_path;
            }
        };
        recyclerView.setAdapter(adapter);
        // A stale static path, such as a folder deleted since the last visit, falls back to the
        // storage root.
        if (nowPath == null || !new File(nowPath).isDirectory()) {
            nowPath = Environment.getExternalStorageDirectory().getPath();
        }
        setPath(nowPath);
    }

    /**
     * 返回上一级
     *
     * @param isBackClose 已在根目录时是否关闭界面
     */
    private void gotoParent(boolean isBackClose) {
        // The root is detected by string equality with the storage root path, so only that exact
        // string counts as the top.
        if (nowPath.equals(Environment.getExternalStorageDirectory().getPath())) {
            if (isBackClose) {
                finish();
            }
            return;
        }
        // For example, from root + "/Music/Pop" this moves to root + "/Music".
        setPath(new File(nowPath).getParent());
    }

    /**
     * 设置当前目录：目录在前，文件在后，各按名称排序
     */
    private void setPath(String path) {
        String root = Environment.getExternalStorageDirectory().getPath();
        tvGetBack.setVisibility(root.equals(path) ? View.GONE : View.VISIBLE);
        // For example, a path of root + "/Music" is labelled 手机内存/Music; Math.min keeps substring
        // in range when the path is shorter than the root.
        tvPath.setText("手机内存" + path.substring(Math.min(root.length(), path.length())));
        nowPath = path;
        File[] files = new File(path).listFiles();
        // listFiles returns null for a folder that cannot be read, which shows as an empty list.
        List<File> fileList = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        tvLoading.setVisibility(View.VISIBLE);
        // The old rows are cleared at once so a stale listing cannot be tapped while the new one
        // is sorting.
        adapter.setData(new ArrayList<>());
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                // isDirectory checks the disk on every comparison, which is why the sort runs in
                // the background task instead of here.
                Collections.sort(fileList, (file, file2) -> {
                    if (file.isDirectory() != file2.isDirectory()) {
                        // Folders come before files, and names compare case-insensitively within
                        // each group, so "a.mp3" sorts before "B.mp3".
                        return file.isDirectory() ? -1 : 1;
                    }
                    return file.getName().compareToIgnoreCase(file2.getName());
                });
            }

            @Override
            public void finish(String msg) {
                // The list appears, and the loading label hides, only once sorting has finished.
                adapter.setData(fileList);
                tvLoading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves up one folder and closes the screen only at the root; returning false
            // without calling super skips the default back handling.
            gotoParent(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // 没有选中文件就关闭（取消）则回调null
        callback(null);
        super.finish();
    }

    private static void callback(String path) {
        // The listener is taken and cleared first, so after a file is chosen, the later call from
        // finish finds null and sends no second report.
        OnStringListener listener = onStringListener;
        onStringListener = null;
        if (listener != null) {
            listener.callback(path);
        }
    }
}
