/*
 * Builds and sends OkHttp requests through a fluent chain. get or post creates a fresh instance,
 * the setters fill its fields, and execute hands a task to XyObservable whose run builds the
 * request and enqueues it. The response text or failure string comes back through the task's
 * finish and error methods to the OnXyListener. downFile uses the same task pattern but streams
 * the body to a file, wrapping it in ProgressResponseBody so each read reports progress, and
 * getPrefix is a standalone helper that extracts a lower-cased file extension.
 */
package com.syvivel.xyhttp.base;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.entity.HttpHead;
import com.syvivel.xyhttp.entity.HttpHeaders;
import com.syvivel.xyhttp.entity.HttpParam;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyFileListener;
import com.syvivel.xyhttp.impl.OnXyListener;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 网络请求基础类
 */
public class BaseHttpUtils {

    /**
     * Shared by every instance and by XyHttpUtils, whose init sets it; request reads it as
     * XyHttpUtils.isLog and adds the header-logging interceptor only when it is true.
     */
    public static boolean isLog;

    private final static String TAG = "XyHttpUtils";
    /**
     * Null until headers is called; request replaces null with an empty HttpHeaders so its loop
     * always has a list to walk.
     */
    private HttpHeaders httpHeaders;
    /**
     * On a GET these become query parameters appended to url; on a POST they become a form body.
     */
    private HttpParams httpParams;
    /**
     * On a GET with params, request rewrites this field in place with the query string appended.
     */
    private String url;
    //是否是get请求
    private boolean isGet = true;
    /**
     * Used as a raw JSON body on POST only; a GET just logs it. When both this and httpParams are
     * set on a POST, the JSON body is set last and is the one sent.
     */
    private String httpParamJson;
    //超时时长
    private long timeOut = 3000;
    //缓存类
    private CacheControl.Builder cacheBuilder;
    //结果返回
    private OnXyListener onXyListener;

    /**
     * 是get请求
     *
     * @param url 请求链接
     * @return :
     */
    public static BaseHttpUtils get(String url) {
        // Each call starts from a fresh instance, so settings from one request never carry into
        // another.
        BaseHttpUtils baseHttpUtils = new BaseHttpUtils();
        baseHttpUtils.isGet = true;
        baseHttpUtils.url = url;
        return baseHttpUtils;
    }

    /**
     * 是post请求
     *
     * @param url 请求链接
     * @return :
     */
    public static BaseHttpUtils post(String url) {
        BaseHttpUtils baseHttpUtils = new BaseHttpUtils();
        baseHttpUtils.isGet = false;
        baseHttpUtils.url = url;
        return baseHttpUtils;
    }


    /**
     * 请求头信息
     *
     * @param headers 请求头map信息
     * @return :
     */
    public BaseHttpUtils headers(HttpHeaders headers) {
        this.httpHeaders = headers;
        return this;
    }

    /**
     * 请求参数信息
     *
     * @param params 请求参数Map信息
     * @return :
     */
    public BaseHttpUtils params(HttpParams params) {
        this.httpParams = params;
        return this;
    }


    /**
     * 请求参数信息
     *
     * @param params json字符串
     * @return :
     */
    public BaseHttpUtils params(String params) {
        this.httpParamJson = params;
        return this;
    }

    /**
     * 连接超时
     *
     * @param time 时长 (秒）
     * @return :
     */
    public BaseHttpUtils connTimeOut(long time) {
        // Stored as given and later passed to connectTimeout with TimeUnit.SECONDS, so the value
        // counts seconds.
        this.timeOut = time;
        return this;
    }

    /**
     * 不使用缓存
     *
     * @return :
     */
    public BaseHttpUtils noCache() {
        // noCache and useCache each replace cacheBuilder, so only the last one called takes
        // effect; with neither, no Cache-Control is set on the request.
        this.cacheBuilder = new CacheControl.Builder();
        this.cacheBuilder.noCache();
        return this;
    }

    /**
     * 使用缓存 (单位：秒)
     *
     * @param time 时长
     * @return :
     */
    public BaseHttpUtils useCache(int time) {
        this.cacheBuilder = new CacheControl.Builder();
        // Sets max-age in seconds, e.g. useCache(60) sends Cache-Control: max-age=60.
        this.cacheBuilder.maxAge(time, TimeUnit.SECONDS);
        return this;
    }

    /**
     * 异步请求
     * 请求成功会执行onXyListener：setSuccess（）方法会将返回json进行解析
     * 请求失败会执行onXyListener：error（）方法；
     *
     * @param onXyListener 异步回调函数
     * @return :
     */
    public BaseHttpUtils execute(OnXyListener onXyListener) {
        // The listener is stored before request() because the task's finish and error read this
        // field; a null listener makes both of them do nothing.
        this.onXyListener = onXyListener;
        request();
        return this;
    }

    /**
     * 请求方法
     */
    private void request() {
        // All network work happens inside the task's run; the finish and error overrides below
        // forward results to onXyListener.
        XyObservable.addTaskNotFinish(new XyCallBack() {
            @Override
            public void run() {
                if (httpHeaders == null) {
                    httpHeaders = new HttpHeaders();
                }
                //log日志
                ALog.e("url:{}", url);
                if (httpParams != null) {
                    // The HttpParams object itself is serialized, so the logged shape follows its
                    // fields.
                    Gson gson = new Gson();
                    ALog.e("params: {}", gson.toJson(httpParams));
                }
                if (httpParamJson != null) {
                    ALog.e("params: {}", httpParamJson);
                }


                Request.Builder builder = new Request.Builder();
                for (HttpHead header : httpHeaders.getHttpHeadList()) {
                    // Each header value is cast to String, so a value of any other type throws
                    // ClassCastException here.
                    builder.addHeader(header.key, (String) header.value);
                }
                if (cacheBuilder != null) {
                    builder.cacheControl(cacheBuilder.build());
                }
                if (isGet) {
                    if (httpParams != null) {
                        // "1=1" is a placeholder so every real parameter can be prefixed with "&".
                        // For example, "a/b" with k=v and n=2 becomes "a/b?1=1&k=v&n=2"; a URL that
                        // has a query already gets "&1=1". Values are percent-encoded.
                        url = url + (url.contains("?") ? "&" : "?") + "1=1";
                        for (HttpParam httpParam : httpParams.getHttpParamList()) {
                            url = url + "&" + httpParam.key + "=" + Uri.encode(httpParam.value);
                        }
                    }
                    // Without params the url is used unchanged.
                    builder.url(url);
                    builder.method("GET", null);
                } else {
                    builder.url(url);
                    if (httpParams != null) {
                        FormBody.Builder formBody = new FormBody.Builder();
                        for (HttpParam httpParam : httpParams.getHttpParamList()) {
                            formBody.add(httpParam.key, httpParam.value);
                        }
                        // The form body is sent as application/x-www-form-urlencoded; a non-empty
                        // JSON string below replaces it.
                        builder.post(formBody.build());
                    }
                    if (!TextUtils.isEmpty(httpParamJson)) {
                        // A JSON body is attached only when the string is non-empty, and it
                        // overrides any form body set just above.
                        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
                        builder.post(RequestBody.create(JSON, httpParamJson));
                    }
                }
                Request request = builder.build();

                // A new client is built for each request, so the timeout and interceptor apply to
                // this call alone.
                OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
                // timeOut is read as seconds and bounds only connecting, not reading or writing.
                okHttpClientBuilder.connectTimeout(timeOut, TimeUnit.SECONDS);
                if (XyHttpUtils.isLog) {
                    // HEADERS level logs request and response lines and headers, not bodies.
                    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            ALog.e("log: {}", message);
                        }
                    }).setLevel(HttpLoggingInterceptor.Level.HEADERS);
                    okHttpClientBuilder.addInterceptor(interceptor);
                }
                OkHttpClient okHttpClient = okHttpClientBuilder.build();
                okHttpClient
                        .newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Failures such as no connection or a timeout arrive here and are
                                // passed on as the exception's string.
                                setError(e.toString());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Any status code, error pages included, reaches setFinish with
                                // its body text; a null body passes nothing on.
                                ResponseBody body = response.body();
                                if (body != null) {
                                    // string() reads the whole body into memory and closes it.
                                    String json = body.string();
                                    ALog.e("json: {}", json);
                                    setFinish(json);
                                }
                            }
                        });
            }

            @Override
            public void finish(String json) {
                if (onXyListener != null) {
                    onXyListener.setSuccess(json);
                }
            }

            @Override
            public void error(String ex) {
                if (onXyListener != null) {
                    // Only the message string is passed; the exception argument is always null on
                    // this path.
                    onXyListener.error(ex, null);
                }
            }
        });
    }


    /**
     * 下载文件 返回文件地址
     *
     * @param url        下载地址
     * @param outputPath 输出到本地的地址
     */
    public static void downFile(String url, final String outputPath, OnXyFileListener onXyFileListener) {

        // Unlike request, this is static and takes its listener directly; onXyFileListener must
        // not be null, because progress, finish and error call it without a check.
        XyObservable.addTaskNotFinish(new XyCallBack() {

            @Override
            public void run() {
                // The network interceptor swaps each response body for a ProgressResponseBody, so
                // reading it below drives setProgress with running byte counts.
                new OkHttpClient.Builder().addNetworkInterceptor(chain -> {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), (bytesRead, contentLength, done) -> {
                        // The done flag is dropped and fileIndex is always 0; contentLength is -1
                        // when the server sends no length.
                        setProgress(bytesRead, contentLength, 0);
                    })).build();
                }).build().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        setError(e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // An error status (404, 500 ...) is reported, and its page is not saved.
                        if (!response.isSuccessful()) {
                            response.close();
                            setError(response.toString());
                            return;
                        }
                        BufferedSource source = response.body().source();

                        // Okio.sink creates or truncates the file at outputPath, and its parent
                        // directory must already exist.
                        BufferedSink sink = Okio.buffer(Okio.sink(new File(outputPath)));

                        // OkHttp drops what onResponse throws, so a connection lost mid-body is
                        // reported here; the finish below is then ignored.
                        try {
                            // writeAll pulls the whole body through the progress wrapper into the
                            // file.
                            sink.writeAll(source);
                        } catch (IOException e) {
                            setError(e.toString());
                        }

                        // Closing flushes the remaining buffered bytes to disk before finish is
                        // reported.
                        sink.close();

                        setFinish("");

                    }
                });
            }

            @Override
            public void progress(long progress, long total, long fileIndex) {
                onXyFileListener.progress(progress, total, 0);
            }

            @Override
            public void finish(String json) {
                // The path the caller gave is returned; nothing is read back from the response.
                onXyFileListener.success(outputPath);
            }

            @Override
            public void error(String error) {
                onXyFileListener.error(error, null);
            }
        });


    }


    /**
     * Receives the running byte total, the declared length and whether the source reached end of
     * stream.
     */
    @FunctionalInterface
    private interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }


    /**
     * Delegates type and length to the wrapped body and only intercepts reads to count bytes.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and cached, so repeated source() calls share one counter and one buffer.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // Running total kept across all reads of this one source.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Called after every read, the final one included; e.g. a 12192-byte body read
                    // as 8192, 4000, then -1 gives updates (8192, false), (12192, false) and
                    // (12192, true).
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }


    /**
     * get文件后缀
     *
     * @param fileName 文件名或网络链接
     * @return :
     */
    public static String getPrefix(String fileName) {
        // Returns the text after the last dot, lower-cased: "a/Photo.JPG" gives "jpg", "x.tar.GZ"
        // gives "gz", "a.b/c" gives "b/c" and a trailing dot gives "". No dot gives null, and a
        // null fileName throws inside the try and also yields null.
        try {
            String text = null;
            if (fileName.lastIndexOf(".") < 0) {
                return text;
            }
            text = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (!Objects.isNull(text)) {
                text = text.toLowerCase();
            }
            return text;
        } catch (Exception e) {
            return null;
        }
    }

}
