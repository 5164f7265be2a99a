package com.syvivel.xyhttp.service;

/**
 * 广告使用的经纬度
 */
public class LocationUtils {

    /**
     * The app holds no location permission and asks for none, so there is no location to give.
     *
     * @return null-没有经纬度
     */
    public static AdLocationEntity getInfo() {
        return null;
    }

    /**
     * getInfo never returns one, and with no setters lon and lat read 0.
     */
    public static class AdLocationEntity {
        private double lon;
        private double lat;

        public double getLon() {
            return lon;
        }

        public double getLat() {
            return lat;
        }
    }
}
