/*
 * Receives WeChat SDK callbacks through handleIntent, both on creation and when a new intent
 * reaches an existing instance. onResp handles payment results and mini-program launch results. A
 * payment response shows a toast, closes the activity, and on success schedules a membership
 * refresh on the main thread one second later.
 */
package com.syvivel.masterofformat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.http.UserHttp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALog.e("微信通知Activity成功创建");
        setContentView(R.layout.activity_select_file);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so getIntent() returns the latest delivery before the SDK
		// parses it.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
        ALog.e("微信onReq:"+req.toString());
	}

	@Override
	public void onResp(BaseResp resp) {
        ALog.e("微信onResp:"+resp.toString());
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			ALog.e("错误errCode=" + resp.errCode);
			// Only errCode 0 counts as success. Every other code, including cancellation, shows
			// the failure toast.
			if(resp.errCode == 0) {
				ToastUtils.showToast(this, "支付成功");
				// Posted to the main looper rather than tied to this activity, so the refresh
				// still runs after finish() below. It fires about 1000 ms after the toast.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						//刷新会员信息
						new UserHttp().updateGeshiMemberState();
					}
				}, 1000);
			}else {
				ToastUtils.showToast(this, "支付失败");
			}
			// Only payment responses close the activity. Other response types leave it open.
			finish();
		}
		//小程序
        if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            // The cast is safe only because the type was checked just above.
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData =launchMiniProResp.extMsg;
			ALog.e("调起小程序");
        }
	}

}
