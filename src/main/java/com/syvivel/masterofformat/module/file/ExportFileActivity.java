/*
 * Lets the user browse external storage and copy one or more files into the folder being shown.
 * Files arrive through the intent as a single path extra, a JSON array, or both; initData merges
 * them and closes the screen if none remain. setPath lists a folder, sorts the entries on a
 * background task (folders first, then a pinyin-based name order) and fills the adapter when the
 * task finishes. The paste button copies each listed file into the shown folder and then reloads
 * it. nowPath is static, so later launches reopen at the last folder visited.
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

import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.Gson;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.core.cache.FormatCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 导出文件到指定目录
 */
public class ExportFileActivity extends BaseAppActivity {
    /**
     * 当前路径
     */
    private static String nowPath;
    /**
     * 要拷贝的列表
     */
    private List<String> pathList;
    /**
     * 所有视频格式
     */
    private List<String> videoFormat;
    /**
     * Audio extensions from FormatCache, matched against lowercased file names to pick the audio
     * icon.
     */
    private List<String> musicFormat;

    private RecyclerView recyclerView;
    private TextView tvPath;
    /**
     * 返回上一级
     */
    private TextView tvGetBack;
    private TextView tvLoading;


    /**
     * 界面适配器
     */
    private XRecyclerAdapter<File> adapter;

    /**
     * 启动当前Activity
     *
     * @param activity
     */
    public static void startThisActivity(Activity activity, String path) {
        Intent intent = new Intent(activity, ExportFileActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    public static void startThisActivity(Activity activity, List<String> pathList) {
        Intent intent = new Intent(activity, ExportFileActivity.class);
        // The list travels as a JSON string; initData parses it back with Gson into a String
        // array.
        intent.putExtra("pathList", new Gson().toJson(pathList));
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_export_file;
    }

    @Override
    protected void initData() {
        String path = getIntent().getStringExtra("path");
        pathList = new ArrayList<>();
        // The single path is kept only if it is a file; the JSON list is added unchecked, and the
        // copy loop skips its non-files.
        if (MyFileUtils.isFile(path)) {
            pathList.add(path);
        }

        String pathListJson = getIntent().getStringExtra("pathList");
        // Without a pathList extra the JSON string is null, Gson returns null, and the array step
        // is skipped.
        String[] paths = new Gson().fromJson(pathListJson, String[].class);
        if (paths != null) {
            pathList.addAll(Arrays.asList(paths));
        }
        // finish() does not end this method, so the format lists below still load before the
        // activity closes.
        if (pathList.size() <= 0) {
            ToastUtils.showToast(getContext(), "当前无需要拷贝的文件");
            finish();
        }

        // 获取到所有支持转换视频的格式
        videoFormat = FormatCache.getVideoFormatList(getContext());
        musicFormat = FormatCache.getMusicFormatList(getContext());
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
        tvPath = findView(R.id.tv_path);
        tvLoading = findView(R.id.tv_loading);
        tvGetBack = findView(R.id.tv_get_back);
        //返回上一级
        findView(R.id.lly_get_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoParent(false);
            }
        });
    }

    @Override
    protected void onCreateActivity() {
        // 设置标题
        initTitle("导出文件到指定目录");
        setTitleBack();
        // 提交按钮
        setTitleRight("粘贴到这里", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target folder is captured before the task starts, so browsing during the
                // copy does not change where files go.
                final String toDir = nowPath;
                tvLoading.setVisibility(View.VISIBLE);
                // 拷贝文件到指定目录 (子线程)
                XyObservable.addTask(new XyCallBack() {
                    @Override
                    public void run() {
                        for (int i = 0; i < pathList.size(); i++) {
                            // 忽略文件夹
                            if (MyFileUtils.isNotFile(pathList.get(i))) {
                                continue;
                            }
                            // 要拷贝的文件的路径
                            String toPath = toDir + "/" + new File(pathList.get(i)).getName();
                            // 如果路径是一样的，不拷贝
                            if (toPath.equals(pathList.get(i))) {
                                continue;
                            }
                            MyFileUtils.copyFile(pathList.get(i), toPath);
                            ALog.e("开始拷贝：" + pathList.get(i));
                            ALog.e("开始拷贝：" + toPath);
                        }
                    }

                    @Override
                    public void finish(String msg) {
                        // Reloads the folder that is current when the copy ends, so copied files
                        // appear if the user is still there.
                        ToastUtils.showToast(getActivity(), "拷贝成功");
                        // 重新设置目录
                        setPath(nowPath);
                    }
                });
            }
        });


        initList();

        // Only the first launch in a process starts at the storage root; later launches reuse the
        // static nowPath.
        if (nowPath == null) {
            nowPath = Environment.getExternalStorageDirectory().getPath();
        }
        setPath(nowPath);
    }

    /**
     * 重新初始化列表
     */
    private void initList() {
        // 设置列表的显示方式
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 通过适配器来填充数据
        adapter = new XRecyclerAdapter<File>(getActivity()) {
            @Override
            public void showItemView(XBaseRecViewHolder holder, File entity, int position) {
                ImageView ivRight = holder.findView(R.id.iv_right);
                ImageView ivFileType = holder.findView(R.id.iv_file_type);
                TextView tvTitle = holder.findView(R.id.tv_title);
                TextView tvInfo = holder.findView(R.id.tv_info);

                //点击目录跳到下级目录
                holder.findView(R.id.lly_bg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a file does nothing; tapping a folder makes it the current path.
                        if (entity.isFile()) {
                            return;
                        }
                        setPath(entity.getPath());
                    }
                });

                // 名字
                tvTitle.setText(entity.getName());
                // 如果是文件
                if (entity.isFile()) {
                    // 获取到这个文件的类型
                    int fileType = 0;
                    // 如果是音频文件
                    for (String format : musicFormat) {
                        if (entity.getName().toLowerCase().endsWith("." + format)) {
                            fileType = 1;
                        }
                    }
                    // 如果是视频文件
                    for (String format : videoFormat) {
                        if (entity.getName().toLowerCase().endsWith("." + format)) {
                            fileType = 2;
                        }
                    }

                    if (fileType == 0) {
                        ivFileType.setImageResource(R.drawable.ic_file_file);
                    }
                    if (fileType == 1) {
                        ivFileType.setImageResource(R.drawable.ic_file_music);
                    }
                    if (fileType == 2) {
                        ivFileType.setImageResource(R.drawable.ic_file_video);
                    }

                    // 隐藏右侧箭头
                    ivRight.setVisibility(View.INVISIBLE);
                    // 信息
                    tvInfo.setText("类型：" + MyFileUtils.getPrefix(entity.getPath())
                            + "    大小：" + MyFileUtils.getFileSizeName(getActivity(), entity.length()));
                } else {
                    // 如果是文件夹
                    ivFileType.setImageResource(R.drawable.ic_file_folder);
                    ivRight.setVisibility(View.VISIBLE);
                    // Shows the count from MyFileUtils.getFileIndex followed by 项.
                    tvInfo.setText(MyFileUtils.getFileIndex(entity.getPath()) + "项");
                }
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.item_select_path;
            }
        };

        recyclerView.setAdapter(adapter);
    }

    /**
     * 返回上一级
     *
     * @param isBackClose 已在根目录时是否关闭界面
     */
    private void gotoParent(boolean isBackClose) {
        // At the storage root, Back (isBackClose true) closes the screen while the on-screen back
        // row does nothing; anywhere else the parent folder is loaded.
        if (nowPath.equals(Environment.getExternalStorageDirectory().getPath())) {
            // 如果当前路径是存储根目录，则退出当前Activity
            if (isBackClose) {
                finish();
            }
            return;
        }
        File file = new File(nowPath);
        String parentPath = file.getParent();
        setPath(parentPath);
    }

    /**
     * 设置当前目录
     *
     * @param path
     */
    private void setPath(String path) {
        if (Environment.getExternalStorageDirectory().getPath().equals(path)) {
            // 隐藏返回按钮
            tvGetBack.setVisibility(View.GONE);
        } else {
            tvGetBack.setVisibility(View.VISIBLE);
        }

        // The root prefix is swapped for the label 手机内存, so "<root>/Music" displays as
        // "手机内存/Music".
        String text = path.replaceAll(Environment.getExternalStorageDirectory().getPath(), "手机内存");
        tvPath.setText(text);

        // 记录这个路径
        ExportFileActivity.nowPath = path;
        // listFiles returns null for an unreadable or non-directory path, which leads to an empty
        // listing.
        File[] files = new File(path).listFiles();
        List<File> fileList;
        if (files == null) {
            fileList = new ArrayList<>();
        } else {
            // Arrays.asList is backed by the files array, so the task sorts this fixed-size list
            // in place before the adapter receives it.
            fileList = Arrays.asList(files);
        }
        tvLoading.setVisibility(View.VISIBLE);
        // 清空之前的数据
        adapter.setData(new ArrayList<>());
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                // 对文件进行排序
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File file, File file2) {

                        //目录优先排列
                        if (file.isDirectory() && file2.isFile())
                            return -1;
                        if (file.isFile() && file2.isDirectory())
                            return 1;


                        //转换成拼音 升序
                        String name1 = file.getName().toUpperCase();
                        // The first character of the uppercased name picks a key. A CJK ideograph
                        // (19968–40869) gives "." plus the pinyin, a character below '0' or
                        // between '9' and 'A' gives "{" plus the pinyin, and any other keeps the
                        // uppercased name. Because '.' is below digits and letters and '{' is
                        // above 'Z', Chinese names come first, then names starting with digits or
                        // letters, then names starting with those symbols. For example, "中文"
                        // becomes ".ZHONGWEN" and "abc" becomes "ABC".
                        char n1 = name1.toCharArray()[0];
                        String str1 = "";
                        for (char c : name1.toCharArray()) {
                            str1 += Pinyin.toPinyin(c);
                        }
                        if (n1 >= 19968 && n1 <= 40869) {
                            name1 = "." + str1;
                        } else if (n1 < 48) {
                            name1 = "{" + str1;
                        } else if (n1 > 57 && n1 < 65) {
                            name1 = "{" + str1;
                        }

                        String name2 = file2.getName().toUpperCase();
                        char n2 = name2.toCharArray()[0];
                        String str2 = "";
                        for (char c : name2.toCharArray()) {
                            str2 += Pinyin.toPinyin(c);
                        }
                        if (n2 >= 19968 && n2 <= 40869) {
                            name2 = "." + str2;
                        } else if (n2 < 48) {
                            name2 = "{" + str2;
                        } else if (n2 > 57 && n2 < 65) {
                            name2 = "{" + str2;
                        }

                        return name1.compareTo(name2);
                    }

                });
            }

            @Override
            public void finish(String msg) {
                // 添加填充数据
                adapter.setData(fileList);
                tvLoading.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当用户点击了返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回上一级
            gotoParent(true);
            // super is not called for Back, so the key never closes the screen by itself;
            // gotoParent decides between going up and finishing.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
