/*
 * Keeps the signed-in user, the member prices and a free-use counter in shared preferences through
 * SystemUtils.context, so that context must be set before any call. The user and the prices are
 * stored as Gson JSON and parsed again on every read. setUser also pushes the new user to
 * UserDataHelper's observers. The counter is stored as a string, starts at 3, and grows by 1 for
 * each watched video or by 3 once for a like.
 */
package com.syvivel.masterofformat.core.cache.user;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.masterofformat.core.http.entity.MemberPriceEntity;
import com.syvivel.masterofformat.core.http.entity.MusicEditorUserEntity;

/**
 * Signed-in user, member prices and the free-use count of non-members.
 */
public class UserCache extends BaseSharedPreferences {

    private static final String CACHE_USER      = "CACHE_USER";
    private static final String CACHE_PRICE     = "CACHE_PRICE";
    private static final String CACHE_USE_NUM   = "CACHE_USE_NUM";
    private static final String CACHE_IS_LIKE   = "CACHE_IS_LIKE";

    private static final String DEFAULT_USE_NUM = "3";     // 免费试用次数
    private static final int LIKE_USE_NUM       = 3;       // 好评增加的次数
    private static final int VIDEO_USE_NUM      = 1;       // 看完一次视频增加的次数

    // ---------------------------------------------------------------------------------------- 用户

    public static MusicEditorUserEntity getUser() {
        // A missing entry reads as null, and Gson turns that into a null user; a null user is how
        // signed-out is represented.
        return new Gson().fromJson(getString(SystemUtils.context, CACHE_USER, null), MusicEditorUserEntity.class);
    }

    /**
     * null signs the user out. Every observer gets the new user.
     */
    public static void setUser(MusicEditorUserEntity user) {
        setString(SystemUtils.context, CACHE_USER, user == null ? null : new Gson().toJson(user));
        UserDataHelper.notifyObservers(user);
    }

    /**
     * Stores a user from the server; a null reply keeps the current one.
     */
    public static void updateUser(MusicEditorUserEntity user) {
        if (user == null) { return; }
        setUser(user);
    }

    public static boolean isLogin() {
        return getUser() != null;
    }

    /**
     * A term of -1 is permanent; otherwise the term is the expiry time in ms.
     */
    public static boolean isMember() {
        MusicEditorUserEntity user = getUser();
        if (user == null) { return false; }
        // getTimeForLong is compared directly with the term, so a term of 0 never counts and any
        // term greater than the current value does until that time passes.
        return user.getGeshiMemberTerm() == -1 || user.getGeshiMemberTerm() > DateUtil.getTimeForLong();
    }

    // ---------------------------------------------------------------------------------------- 价格

    public static MemberPriceEntity[] getPrice() {
        return new Gson().fromJson(getString(SystemUtils.context, CACHE_PRICE, null), MemberPriceEntity[].class);
    }

    public static void setPrice(MemberPriceEntity[] price) {
        setString(SystemUtils.context, CACHE_PRICE, new Gson().toJson(price));
    }

    // ---------------------------------------------------------------------------------------- 试用次数

    public static int getUseNum() {
        // Before the first write, the default "3" is parsed, so a new install starts with three
        // free uses.
        return Integer.parseInt(getString(SystemUtils.context, CACHE_USE_NUM, DEFAULT_USE_NUM));
    }

    private static void setUseNum(int num) {
        setString(SystemUtils.context, CACHE_USE_NUM, String.valueOf(num));
    }

    public static void useUserNum() {
        // Read-modify-write: the count is read, lowered by one and stored back as text.
        setUseNum(getUseNum() - 1);
    }

    /**
     * 看完激励视频
     */
    public static void addUserNum() {
        setUseNum(getUseNum() + VIDEO_USE_NUM);
    }

    /**
     * 好评：只增加一次
     */
    public static void addUseNumByLike() {
        // The flag is written before the count, so any later call returns here and the three extra
        // uses are granted at most once.
        if (isLike()) { return; }
        setBoolean(SystemUtils.context, CACHE_IS_LIKE, true);
        setUseNum(getUseNum() + LIKE_USE_NUM);
    }

    public static boolean isLike() {
        return getBoolean(SystemUtils.context, CACHE_IS_LIKE, false);
    }
}
