/*
 * Keeps the signed-in user's profile and default consignee in a private SharedPreferences file
 * named userinfo, reached through one lazily created instance. Each field has an in-memory copy
 * paired with a preference key. Setters commit to storage only when the new value differs from
 * that copy or the copy is empty, and then update the copy. Getters for the text profile fields
 * reread storage only when their copy is empty, while the sex and consignee getters reread it on
 * every call. The two bulk setters copy fields from server beans, and clear() wipes the file.
 */
package com.calnerix.watermelonraised.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.calnerix.watermelonraised.app.App;
import com.calnerix.watermelonraised.bean.AddressBean;
import com.calnerix.watermelonraised.bean.UserBean;
import com.calnerix.watermelonraised.utils.SystemUtils;

public class UserInfo {

    /**
     * Built on the first getInstance() call, so App.getContext() must already return a usable
     * context by then.
     */
    private static UserInfo instance;
    private SharedPreferences pref;

    public AddressInfo addressInfo;

    private final String KEY_USERID = "userId";
    private String userId;
    private final String KEY_USER_NICKNAME = "userNickName";
    private String userNickName;
    private final String KEY_USER_AVATAR = "userAvatar";
    private String userAvatar;
    private final String KEY_USER_PHONE = "userPhone";
    private String userPhone;
    private final String KEY_USER_SEX = "userSex";
    private int userSex;
    private final String KEY_THIRD_LOGIN = "thirdLogin";
    private String thirdLogin;
    private final String KEY_CONSIGNEE_ADDRESS="consigneeAddress";
    private String consigneeAddress;

    private final String KEY_CONSIGNEE_NAME="consigneeName";
    private String consigneeName;

    private final String KEY_CONSIGNEE_PHONE="consigneePhone";
    private String consigneePhone;

    private String userMail;

    /**
     * Preloads only id, nickname, avatar, phone and sex; the third-login and consignee copies
     * start null and are filled by their getters or setters.
     */
    private UserInfo() {
        pref = App.getContext().getSharedPreferences("userinfo",
                Activity.MODE_PRIVATE);
        userId = pref.getString(KEY_USERID, "");
        userNickName = pref.getString(KEY_USER_NICKNAME, "");
        userAvatar = pref.getString(KEY_USER_AVATAR, "");
        userPhone = pref.getString(KEY_USER_PHONE, "");
        userSex = pref.getInt(KEY_USER_SEX, 0);
    }

    public static UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }


    /**
     * An empty copy triggers a reread, so a value stored as the empty string is fetched from
     * storage again on every call.
     */
    public String getThirdLogin() {
        if (TextUtils.isEmpty(thirdLogin)) {
            thirdLogin = pref.getString(KEY_THIRD_LOGIN, "");
        }
        return thirdLogin;
    }

    public void setThirdLogin(String thirdLogin) {
        // An empty copy forces the write even when the new value is also empty; commit() writes
        // synchronously before returning.
        if (TextUtils.isEmpty(this.thirdLogin) || !this.thirdLogin.equals(thirdLogin)) {
            Editor editor = pref.edit();
            editor.putString(KEY_THIRD_LOGIN, thirdLogin).commit();
        }

        this.thirdLogin = thirdLogin;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = pref.getString(KEY_USERID, "");
        }
        return userId;
    }

    public void setUserId(String userId) {
        if (TextUtils.isEmpty(this.userId) || !this.userId.equals(userId)) {
            pref.edit().putString(KEY_USERID, userId).commit();
        }
        this.userId = userId;
    }

    public String getUserNickName() {
        if (TextUtils.isEmpty(userNickName)) {
            userNickName = pref.getString(KEY_USER_NICKNAME, "");
        }
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        if (TextUtils.isEmpty(this.userNickName) || !this.userNickName.equals(userNickName)) {
            pref.edit().putString(KEY_USER_NICKNAME, userNickName).commit();
        }

        this.userNickName = userNickName;
    }

    public String getUserPhone() {
        if (TextUtils.isEmpty(userPhone)) {
            userPhone = pref.getString(KEY_USER_PHONE, "");
        }
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        if (TextUtils.isEmpty(this.userPhone) || !this.userPhone.equals(userPhone)) {
            pref.edit().putString(KEY_USER_PHONE, userPhone).commit();
        }

        this.userPhone = userPhone;
    }

    public String getUserAvatar() {
        if (TextUtils.isEmpty(userAvatar)) {
            userAvatar = pref.getString(KEY_USER_AVATAR, "");
        }
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        if (TextUtils.isEmpty(this.userAvatar) || !this.userAvatar.equals(userAvatar)) {
            pref.edit().putString(KEY_USER_AVATAR, userAvatar).commit();
        }
        this.userAvatar = userAvatar;
    }

    /**
     * Always rereads storage rather than trusting the copy, which also refreshes the value that
     * setUserSex compares against.
     */
    public int getUserSex() {
        userSex = pref.getInt(KEY_USER_SEX, 0);
        return userSex;
    }

    public void setUserSex(int userSex) {
        // With both the copy and the new value at 0, for example, nothing is written.
        if (userSex != this.userSex) {
            pref.edit().putInt(KEY_USER_SEX, userSex).commit();
        }
        this.userSex = userSex;
    }

    /**
     * Reads storage on each call and overwrites the copy; returns "" until setConsigneeAddress or
     * setDefaultAddress has stored a value.
     */
    public String getConsigneeAddress() {
        consigneeAddress=pref.getString(KEY_CONSIGNEE_ADDRESS,"");
        return consigneeAddress;
    }

    public void setConsigneeAddress(String consigneeAddress) {
        if (consigneeAddress!=this.consigneeAddress) {
            pref.edit().putString(KEY_CONSIGNEE_ADDRESS, consigneeAddress).commit();
        }
        this.consigneeAddress = consigneeAddress;
    }

    public String getConsigneeName() {
        consigneeName = pref.getString(KEY_CONSIGNEE_NAME,"");
        return consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        if (consigneeName!=this.consigneeName){
            pref.edit().putString(KEY_CONSIGNEE_NAME,consigneeName).commit();
        }
        this.consigneeName = consigneeName;
    }

    public String getConsigneePhone() {
        consigneePhone= pref.getString(KEY_CONSIGNEE_PHONE,"");
        return consigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        if (consigneePhone!=this.consigneePhone) {
            pref.edit().putString(KEY_CONSIGNEE_PHONE, consigneePhone).commit();
        }

        this.consigneePhone = consigneePhone;
    }

    /**
     * A null bean is ignored; otherwise address, consignee and mobile go through the three
     * consignee setters, each committing separately.
     */
    public void setDefaultAddress(AddressBean addressBean){
        if (addressBean!=null){
            SystemUtils.print("---set Address bean---");
            setConsigneeAddress(addressBean.getAddress());
            setConsigneeName(addressBean.getConsignee());
            setConsigneePhone(addressBean.getMobile());
        }
    }

    /**
     * Only nickname, id and avatar are taken from the bean; phone, sex and third-login keep their
     * stored values.
     */
    public void setLoginUserInfo(UserBean userBean){
        if (userBean!=null){
            SystemUtils.print("---set login bean---");
            SystemUtils.print("---set login bean avatar---"+userBean.getImgurl());
            setUserNickName(userBean.getUsername());
            setUserId(userBean.getUserId());
            setUserAvatar(userBean.getImgurl());
        }
    }

    /**
     * The setters run before the file is cleared, so afterwards storage is empty but the copies
     * keep these values. For example, getUserId() then returns "0" because its copy is not empty
     * and no reread happens, whereas getUserSex() rereads and gets the default 0.
     */
    public void clear() {
        setUserAvatar("");
        setUserId("0");
        setUserNickName("");
        setUserPhone("");
        setThirdLogin("");
        setUserSex(0);
        pref.edit().clear().commit();
    }
}
