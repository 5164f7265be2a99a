/*
 * Builds server URLs. Each enum constant pairs a page title with a web-page path, and the string
 * constants are API paths. Both kinds are joined to the base address from getServer, which reads a
 * system property and falls back to HOST, so the server can be switched without changing code.
 */
package com.syvivel.masterofformat.core.config;

/**
 * 服务器地址、接口和网页
 */
public enum ApiConfig {

    SYSM("支持格式说明", "/page/format.html"),
    CJWT("常见问题", "/page/problem.html"),
    YINSI("隐私政策", "/page/privacy.html"),
    YONGHU("用户协议", "/page/agreement.html"),
    MEMBER_SERVICE_AGREEMENT("会员服务协议", "/page/member.html");

    /**
     * System property holding the server's base address (scheme, host and port); unset means the
     * default host.
     */
    public static final String SERVER_PROPERTY = "masterofformat.server";
    public static final String HOST = "https://app.example";

    public static final String SEND_SMS        = "/user/sendSms";
    public static final String LOGIN           = "/user/login";
    public static final String SEND_DELETE_SMS = "/user/sendDeleteSms";
    public static final String DELETE_USER     = "/user/delete";
    public static final String MEMBER_PRICE    = "/member/price";
    public static final String MEMBER_ORDER    = "/member/order";
    public static final String MEMBER_STATE    = "/member/state";
    public static final String FEEDBACK        = "/feedback/upload";
    public static final String AD_CHECK        = "/ad/check";

    private final String title;
    private final String path;

    ApiConfig(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        // For example, YINSI yields the base address followed by "/page/privacy.html"; the
        // property is read again on every call.
        return getServer(HOST) + path;
    }

    /**
     * @param host the address used when the setting is unset
     */
    public static String getServer(String host) {
        // The value is used as given, and every path starts with a slash, so a base ending in a
        // slash would produce a doubled one.
        return System.getProperty(SERVER_PROPERTY, host);
    }

    /**
     * Same joining as getUrl, for the API path constants above.
     */
    public static String getApi(String api) {
        return getServer(HOST) + api;
    }
}
