/*
 * Initialises the ad SDK with mediation from a TTAdConfig and reports success or failure through a
 * boolean listener. initMediationAdSdk() passes the config from buildConfig() to init() and then
 * calls start(), whose callback fires the listener. The custom controller built here answers the
 * SDK's privacy questions. It refuses location, phone state, Wi-Fi state and Android ID, and ties
 * external-storage writes to the storage permission check. It reads the OAID and the
 * personalisation limit from the config.
 */
package com.syvivel.xyad.pro;

import android.content.Context;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.google.gson.Gson;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.storage.StoragePermissionUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.xyhttp.service.LocationUtils;

public class TTAdConfigUtils {
    /**
     * 初始化聚合广告
     */
    public static void initMediationAdSdk(Context context, TTAdConfig config, OnBooleanListener onInitListener) {
        // init() must run before start(); the listener is invoked from the callback of start(),
        // not from this method.
        TTAdSdk.init(context, buildConfig(config));
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                ALog.e("广告SDK-初始化成功");
                // onInitListener is called without a null check, so callers must pass one.
                onInitListener.callback(true);
            }

            @Override
            public void fail(int code, String message) {
                ALog.e("广告SDK-初始化失败");
                onInitListener.callback(false);
            }
        });
    }

    //构建聚合广告配置
    private static com.bytedance.sdk.openadsdk.TTAdConfig buildConfig(TTAdConfig config) {
        // Fully qualified because this package's own TTAdConfig has the same simple name.
        return new com.bytedance.sdk.openadsdk.TTAdConfig.Builder()
                .appId(config.getTtAppId())
                .appName(config.getTtAppName())
                .useMediation(true)
                .debug(ALog.APP_IS_DEBUG)
                .themeStatus(0)
                .supportMultiProcess(true)
                .customController(getTTCustomController(config))
                .build();
    }

    /**
     * 聚合广告是否开启个性化推荐，个性化推荐关闭则走非个性化推荐能力
     */
    private static TTCustomController getTTCustomController(TTAdConfig ttAdConfig) {
        return new TTCustomController() {
            @Override
            public boolean isCanUseLocation() {
                // Location use is refused here, yet getTTLocation() below still provides
                // coordinates when LocationUtils has them.
                return false;
            }

            @Override
            public LocationProvider getTTLocation() {
                LocationUtils.AdLocationEntity entity = LocationUtils.getInfo();
                // With no stored location the SDK gets null instead of a provider.
                if (XyObjUtils.isEmpty(entity)) {
                    ALog.e("当前没有经纬度");
                    return null;
                }
                ALog.e("当前经纬度：{}", new Gson().toJson(entity));
                return new LocationProvider() {
                    @Override
                    public double getLongitude() {
                        return entity.getLon();
                    }

                    @Override
                    public double getLatitude() {
                        return entity.getLat();
                    }
                };
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public String getDevOaid() {
                // Read from the config on each call, so a later setOaId() takes effect.
                return ttAdConfig.getOaId();
            }

            @Override
            public boolean isCanUseWifiState() {
                return false;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                // Answered by StoragePermissionUtils.isOutPer() each time the SDK asks.
                return StoragePermissionUtils.isOutPer();
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    //是否限制个性化广告
                    @Override
                    public boolean isLimitPersonalAds() {
                        return ttAdConfig.isLimitPersonalAds();
                    }

                    //是否程序化推荐
                    @Override
                    public boolean isProgrammaticRecommend() {
                        // Returns the config flag directly, the same value as returned just above.
                        return ttAdConfig.isLimitPersonalAds();
                    }
                };
            }

            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }
        };
    }

}
