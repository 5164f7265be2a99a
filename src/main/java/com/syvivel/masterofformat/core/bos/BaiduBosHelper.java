/*
 * Uploads a local file to a fixed BOS bucket under the object key outputPath, reporting through an
 * OnFFmpegRunListener. The upload runs on a new thread with a BosClient built for each call.
 * Progress and failure are posted as Messages to a Handler on the main looper, so listener calls
 * from the upload arrive on the UI thread. A message with what 1 carries bytes sent and total
 * length in arg1 and arg2, and what 0 signals failure.
 */
package com.syvivel.masterofformat.core.bos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidubce.BceClientException;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.BosProgressCallback;
import com.baidubce.services.bos.model.ObjectMetadata;
import com.baidubce.services.bos.model.PutObjectRequest;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.masterofformat.core.config.ApiConfig;
import com.syvivel.masterofformat.core.ffmpeg.OnFFmpegRunListener;

import java.io.File;

public class BaiduBosHelper {
	private static final String BUCKET_NAME = "music-utils";
	// 传入Bucket所在区域域名。
	private static final String END_POINT = "bj.bcebos.com";
	private static final String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
	private static final String SECRET_ACCESS_KEY = "YOUR_SECRET_ACCESS_KEY";

	private Context context;
	public BaiduBosHelper(Context context) {
		this.context = context;
	}

	// 上传图片
	public void uploadImage(File file, String outputPath, OnFFmpegRunListener listener) {
		MyFileUtils.getPrefix(file.getPath());
		// A missing file is reported straight away on the calling thread, and no worker thread is
		// started.
		if(MyFileUtils.isNotFile(file.getPath())) {
			if(listener != null) { listener.onError("文件不存在"); }
			return;
		}
		Handler mainHandler = new Handler(Looper.getMainLooper(), (msg) -> {
			if (msg.what == 1) {
				if(listener != null) {
					// A count below the total is a running update; the callback where sent reaches
					// the total signals the finish. For example, 500 of 1000 calls onRunning, and
					// 1000 of 1000 calls onFinish.
					if (msg.arg1 < msg.arg2) {
						listener.onRunning(msg.arg1, msg.arg2);
					} else {
						listener.onFinish();
						ALog.e("上传完成1");
					}
				}
			} else {
				if(listener != null) { listener.onError("上传失败，请检查网络后重试！"); }
			}
			return true;
		});
		new Thread(() -> {
			try {
				BosClientConfiguration config = new BosClientConfiguration();
				config.setCredentials(new DefaultBceCredentials(ACCESS_KEY_ID, SECRET_ACCESS_KEY));
				config.setEndpoint(ApiConfig.getServer(END_POINT));
				BosClient client = new BosClient(config);
				PutObjectRequest putObjectRequest = new PutObjectRequest(BUCKET_NAME, outputPath, file);
				// 配置ProgressCallback
				ObjectMetadata objectMetadata = new ObjectMetadata();
				objectMetadata.setContentType("*/*");
				putObjectRequest.setObjectMetadata(objectMetadata);
				putObjectRequest.setProgressCallback(new BosProgressCallback<PutObjectRequest>() {
					@Override
					public void onProgress(long bytesTransferred, long contentLength, PutObjectRequest request) {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = (int) bytesTransferred;
						msg.arg2 = (int) contentLength;
						mainHandler.sendMessage(msg);
					}
				});
				// Blocks the worker thread until the upload returns. Completion reaches the
				// listener only through the progress callback, not from this line.
				client.putObject(putObjectRequest).getETag();
				ALog.e("上传完成2");
			} catch (BceClientException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 0;
				mainHandler.sendMessage(msg);
			}
		}).start();
	}
}
