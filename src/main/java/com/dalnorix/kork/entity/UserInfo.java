/*
 * Holds one user's session and profile data as public serializable string fields, all filled by a
 * single all-argument constructor. equals compares the fields without regard to letter case, and
 * hashCode folds case through foldHash in the same upper-then-lower way. refreshTime and type take
 * part in neither, so two objects that differ only in those two fields count as equal and hash
 * alike.
 */
package com.dalnorix.kork.entity;

import java.io.Serializable;

public final class UserInfo implements Serializable {

    public String userId;
    public String userName;
    public String web_token;
    public String expiresIn;
    public String refreshTime;
    public String type;
    public String headImgUrl;
    public String age;
    public String sex;
    public String isVIP;
    public String user_level;
    public String user_level_begin_time;
    public String user_level_end_time;
    public String user_vip_level_detail_info;

    public UserInfo (String userId, String userName, String web_token, String expiresIn, String refreshTime, String type, String headImgUrl, String age, String sex, String isVIP, String user_level, String user_level_begin_time, String user_level_end_time, String user_vip_level_detail_info) {
        this.userId = userId;
        this.userName = userName;
        this.web_token = web_token;
        this.expiresIn = expiresIn;
        this.refreshTime = refreshTime;
        this.type = type;
        this.headImgUrl = headImgUrl;
        this.age = age;
        this.sex = sex;
        this.isVIP = isVIP;
        this.user_level = user_level;
        this.user_level_begin_time = user_level_begin_time;
        this.user_level_end_time = user_level_end_time;
        this.user_vip_level_detail_info = user_vip_level_detail_info;
    }

    /**
     * For each compared field, both sides must be null or equal ignoring case, and the first
     * mismatch returns false. A field may be compared here without being hashed, but any field
     * that hashCode reads must also be compared here, or equal objects could get different hashes.
     */
    @Override
    public boolean equals (Object o) {
        if (this == o) return true;
        if (o == null || getClass () != o.getClass ()) return false;

        UserInfo userInfo = (UserInfo) o;

        if (userId != null ? !userId.equalsIgnoreCase (userInfo.userId) : userInfo.userId != null)
            return false;
        if (userName != null ? !userName.equalsIgnoreCase (userInfo.userName) : userInfo.userName != null)
            return false;
        if (web_token != null ? !web_token.equalsIgnoreCase (userInfo.web_token) : userInfo.web_token != null)
            return false;
        if (headImgUrl != null ? !headImgUrl.equalsIgnoreCase (userInfo.headImgUrl) : userInfo.headImgUrl != null)
            return false;
        if (age != null ? !age.equalsIgnoreCase (userInfo.age) : userInfo.age != null)
            return false;
        if (sex != null ? !sex.equalsIgnoreCase (userInfo.sex) : userInfo.sex != null)
            return false;
        if (isVIP != null ? !isVIP.equalsIgnoreCase (userInfo.isVIP) : userInfo.isVIP != null)
            return false;
        if (user_level != null ? !user_level.equalsIgnoreCase (userInfo.user_level) : userInfo.user_level != null)
            return false;
        if (user_level_begin_time != null ? !user_level_begin_time.equalsIgnoreCase (userInfo.user_level_begin_time) : userInfo.user_level_begin_time != null)
            return false;
        if (user_level_end_time != null ? !user_level_end_time.equalsIgnoreCase (userInfo.user_level_end_time) : userInfo.user_level_end_time != null)
            return false;
        if (user_vip_level_detail_info != null ? !user_vip_level_detail_info.equalsIgnoreCase (userInfo.user_vip_level_detail_info) : userInfo.user_vip_level_detail_info != null)
            return false;
        return expiresIn != null ? expiresIn.equalsIgnoreCase (userInfo.expiresIn) : userInfo.expiresIn == null;

    }

    /**
     * Combines the twelve fields that equals compares, in a fixed order, with the usual
     * multiply-by-31 step, and a null field adds 0. The hash changes whenever one of these public
     * fields is reassigned, so an object should not be mutated while it is stored in a hash map or
     * set.
     */
    @Override
    public int hashCode () {
        int result = foldHash (userId);
        result = 31 * result + foldHash (userName);
        result = 31 * result + foldHash (web_token);
        result = 31 * result + foldHash (expiresIn);
        result = 31 * result + foldHash (headImgUrl);
        result = 31 * result + foldHash (age);
        result = 31 * result + foldHash (sex);
        result = 31 * result + foldHash (isVIP);
        result = 31 * result + foldHash (user_level);
        result = 31 * result + foldHash (user_level_begin_time);
        result = 31 * result + foldHash (user_level_end_time);
        result = 31 * result + foldHash (user_vip_level_detail_info);
        return result;
    }

    /**
     * Hashes a string code point by code point with the 31-based step that String.hashCode uses,
     * but first maps each code point through toUpperCase and then toLowerCase so that letter case
     * drops out. charCount moves past both halves of a surrogate pair. For "Ab": 'A' folds to 'a'
     * (97), so h = 97; 'b' folds to 98, so h = 31 * 97 + 98 = 3105, the same as for "aB". The int
     * arithmetic wraps on overflow, and null gives 0.
     */
    private static int foldHash (String s) {
        if (s == null) return 0;
        int h = 0;
        for (int i = 0; i < s.length (); ) {
            int cp = s.codePointAt (i);
            h = 31 * h + Character.toLowerCase (Character.toUpperCase (cp));
            i += Character.charCount (cp);
        }
        return h;
    }
}
