/*
 * Shows a web page in an embedded WebView, with the title and URL taken from the launching Intent.
 * initWeb configures the view, shows a loading popup shortly after start and hides it once
 * progress reaches 100, keeps every navigation inside the view, and sends downloads whose URL
 * contains "apk" to downFile. downFile saves the file into the cache directory under a random name
 * while a popup shows the percentage, and on success passes it to installApp, which starts the
 * system package installer. The isDownloading flag allows one download at a time, and the back key
 * walks the page history before leaving.
 */
package com.syvivel.masterofformat.module.other.direction;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.BrowserUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.impl.OnXyFileListener;

import java.io.File;
import java.util.UUID;

public class DirectionActivity extends BaseAppActivity {

    private WebView directionWv;

    /**
     * initData fills these from the Intent extras; both the title-bar button and initWeb read
     * webUrl.
     */
    private String webUrl = "";
    private String webTitle = "";

    /**
     * Intent extra keys, written by startThisActivity and read back in initData.
     */
    public static final String DATA_URL = "DATA_URL";
    public static final String DATA_TITLE = "DATA_TITLE";

    @Override
    protected void initData() {
        webUrl = getIntent().getStringExtra(DATA_URL);
        webTitle = getIntent().getStringExtra(DATA_TITLE);
    }

    @Override
    protected void initView() {
        directionWv = findView(R.id.wv_direction);
        WebSettings webSettings = directionWv.getSettings();
        // Stops HTTPS pages from loading HTTP sub-resources; initWeb changes other settings but
        // leaves this one as set here.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    @Override
    protected void onCreateActivity() {
        initTitle();
        initWeb();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_direction;
    }

    /**
     * A null or empty url returns without launching, so the screen never opens with nothing to
     * load, and the Intent built above is simply discarded.
     */
    public static void startThisActivity(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, DirectionActivity.class);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        intent.putExtra(DATA_URL, url);
        intent.putExtra(DATA_TITLE, title);
        activity.startActivity(intent);
    }

    private void initTitle() {
        initTitle(webTitle);
        setTitleBack();
        // The right-hand button passes the same webUrl to an outside browser through BrowserUtil.
        setTitleRight("浏览器打开", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUtil.openBrowser(getContext(), webUrl);
            }
        });
    }

    private void initWeb() {
        // The popup is posted through the WebView's queue and appears only 200 ms after setup.
        directionWv.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTextLoading("加载中");
            }
        }, 200);

        WebSettings webSettings = directionWv.getSettings();
        //设置WebView是否支持运行JavaScript
        webSettings.setJavaScriptEnabled(true);
        //是否允许使用JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //是否考虑总的内容的尺寸(即当内容大于屏幕时，是否需要自适应内容)
        webSettings.setUseWideViewPort(false);
        //将WebView窗口的总的内容的文本展示在屏幕(加载页面后缩放到适合屏幕)
        webSettings.setLoadWithOverviewMode(false);
        //启用或禁用DOM存储API
        webSettings.setDomStorageEnabled(true);
        //设置应用程序缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //启用或禁用WebView类内的文件数据访问
        //无论文件方案或资产和资源访问都会被启用或禁用
        webSettings.setAllowFileAccess(true);

        //如果加载的链接访问程序内部某些android函数，需要为其写指定的webInterface实例，
        //在webInterface中实现链接里提供的的某些关键词之类的函数，里面的函数会在webview中自动调用执行
        directionWv.addJavascriptInterface(getActivity(), "android");
        // Only URLs containing the text "apk" anywhere are downloaded; a link such as
        // ".../tool.apk?v=2" matches, while a .pdf link is only logged.
        directionWv.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                ALog.e("处理下载事件：" + url);
                if (url.indexOf("apk") != -1) {
                    downFile(url);
                }
            }
        });

        directionWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Intermediate progress values are ignored; the popup closes 200 ms after the page
                // reports 100.
                if (newProgress == 100) {
                    directionWv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissTextLoading();
                        }
                    }, 200);
                }

            }
        });

        directionWv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //web页面重定向
                view.loadUrl(url);
                // Loading the URL here and returning true keeps every link and redirect inside
                // this WebView rather than handing it to the system.
                return true;
            }
        });

        directionWv.loadUrl(webUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first, and the default handling closes the
        // activity only when there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && directionWv.canGoBack()) {
            directionWv.goBack();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Set from the start of downFile until its success or error callback; while it is true,
     * further download events are dropped.
     */
    private boolean isDownloading;

    private void downFile(String url) {
        if (isDownloading) {
            return;
        }
        isDownloading = true;

        // onProgress replaces this text as data arrives.
        TextLoadingPopupWindow textLoadingPopupWindow = new TextLoadingPopupWindow(getActivity());
        textLoadingPopupWindow.setText("00.0%");
        textLoadingPopupWindow.show();

        MyPathConfig myPathConfig = new MyPathConfig();
        String pathDir = myPathConfig.getCachePath();
        String fileName = UUID.randomUUID().toString();
        String prefix = MyFileUtils.getPrefix(url);
        // Builds cacheDir/<random UUID>.<suffix>, with the suffix from MyFileUtils.getPrefix(url);
        // the random name keeps repeated downloads apart, and installApp acts only if the result
        // ends in ".apk".
        String filePath = StrUtils.format("{}{}{}.{}", pathDir, File.separator, fileName, prefix);

        XyHttpUtils.downFile(url, filePath, new OnXyFileListener() {
            @Override
            protected void onSuccess(File file) {
                textLoadingPopupWindow.dismiss();
                // The flag is cleared on both outcomes so that another download can start.
                isDownloading = false;

                installApp(file);
            }

            @Override
            protected void onProgress(long progress, long max, long fileIndex) {
                // Shows one decimal place by truncation: for 1234 of 10000 the fraction is 0.1234,
                // giving 12 and 123 % 10 = 3, so "12.3%"; 512 of 1024 gives "50.0%".
                double fraction = (double) progress / max;
                textLoadingPopupWindow.setText((int) (fraction * 100) + "." +
                        (int) (fraction * 1000) % 10 + "%");
            }

            @Override
            protected void onError(String error, Exception e) {
                textLoadingPopupWindow.dismiss();
                ToastUtils.showToast(getContext(), "下载出错");
                isDownloading = false;
            }
        });
    }

    private void installApp(File file) {
        // For a file that does not end in ".apk", the file stays in the cache and nothing is
        // launched.
        if (!file.getPath().endsWith(".apk")) {
            return;
        }

        //解决：android.os.FileUriExposedException: file:///storage/emulated...
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
