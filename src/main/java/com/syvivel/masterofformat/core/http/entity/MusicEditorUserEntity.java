/*
 * Gson-filled, read-only signed-in user: a phone number, plus the membership expiry that
 * UserCache.isMember checks.
 */
package com.syvivel.masterofformat.core.http.entity;

/**
 * 登录用户
 */
public class MusicEditorUserEntity {

    private String userPhone;
    private long geshiMemberTerm;   // 会员到期时间（毫秒），-1 为永久会员

    public String getUserPhone() {
        return userPhone;
    }

    public long getGeshiMemberTerm() {
        return geshiMemberTerm;
    }
}
