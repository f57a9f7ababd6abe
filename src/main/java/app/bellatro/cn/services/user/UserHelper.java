/*
 * Keeps the logged-in user's session and a few saved login fields. The current UserLoginResponse
 * lives in the application's in-memory data under the usersp key. The cache, refresh and update
 * methods change it and then write its token and its full JSON form to the usersp preferences, so
 * the saved copy follows the in-memory one. cacheUserLoginResponse also posts the response as a
 * sticky EventBus event. The getters fall back to empty values when no response is held, and the
 * saved nickname, password, token and user info can be read back from preferences.
 */
package app.bellatro.cn.services.user;

import android.content.Context;
import android.text.TextUtils;

import app.bellatro.cn.services.model.entity.UserAuthStatusEntity;
import app.bellatro.cn.services.model.entity.UserBasicInfoEntity;
import app.bellatro.cn.services.model.response.UserLoginResponse;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.hm.aloha.android.AlohaApplication;
import org.hm.aloha.framework.network.GsonParser;
import org.hm.aloha.framework.storage.sp.SPDataHelper;

public class UserHelper {

    public static final String STR_USER_PASSWORD_KEY = "password";
    public static final String STR_USER_NICKNAME_KEY = "nickname";
    public static final String STR_USER_ID_KEY = "userid";
    public static final String STR_USER_TOKEN_KEY = "usertoken";
    public static final String STR_USER_AVATAR_KEY = "avatar";
    /**
     * Used both as the preferences file name and as the key of the response in the application's
     * data.
     */
    public static final String STR_SP_NAME = "usersp";

    public static final String STR_USER_INFO_KEY = "userinfo";

    public static void cacheUserLoginResponse(UserLoginResponse res) {
        // Stored first, because saveUsertoken and saveUserInfo read the response back through
        // getUserLoginResponse.
        AlohaApplication.getInstance().putData(STR_SP_NAME, res);
        saveUsertoken(AlohaApplication.getInstance());
        saveUserInfo(AlohaApplication.getInstance());
        // 如果值为空，为了不让订阅者为空在这里先初始化UserLoginResponse
        if (res == null) {
            res = new UserLoginResponse();
        }
        // Posted as sticky, so a subscriber that registers later still receives the most recent
        // value.
        EventBus.getDefault().postSticky(res);
    }

    public static void updateAuthStatus(final int type, final int status, final String imageUrl) {
        // The first entry whose type matches gets the new status and image and is saved, and then
        // the loop stops; later entries of the same type are left as they were, and if nothing
        // matches, nothing is saved.
        List<UserAuthStatusEntity> list = getUserLoginResponse().data.authStatus;
        if (list != null) {
            for (UserAuthStatusEntity statusen : list) {
                if (statusen != null && type == statusen.type) {
                    statusen.status = status;
                    statusen.image = imageUrl;
                    saveUserInfo(AlohaApplication.getInstance());
                    break;
                }
            }
        }

    }

    public static void updateVipStatus(final boolean isVip) {
        if (getUserLoginResponse() != null) {
            // The held object is changed in place and then saved; if there is no response or no
            // information block, nothing changes.
            UserBasicInfoEntity basicInfoEntity = getUserLoginResponse().data.information;
            if (basicInfoEntity != null) {
                basicInfoEntity.isVip = isVip;
                saveUserInfo(AlohaApplication.getInstance());
            }
        }

    }

    /**
     * Stores and saves the response just as cacheUserLoginResponse does, but posts no event, so
     * subscribers keep the value they already had.
     */
    public static void refreshUserInfo(final UserLoginResponse res) {
        AlohaApplication.getInstance().putData(STR_SP_NAME, res);
        saveUsertoken(AlohaApplication.getInstance());
        saveUserInfo(AlohaApplication.getInstance());
    }

    public static UserLoginResponse getUserLoginResponse() {
        return (UserLoginResponse) AlohaApplication.getInstance().getData(STR_SP_NAME);
    }

    /**
     * if user basic info has a company name.<br>
     * 
     * @return boolean
     */
    public static boolean isUserBasicInfoComplete() {
        UserLoginResponse res = getUserLoginResponse();
        if (res != null) {
            // True only when the information block exists and its company name is non-empty.
            if (res.data.information != null && !TextUtils.isEmpty(res.data.information.companyName)) {
                return true;
            }
        }
        return false;
    }

    public static String getUserToken() {
        // Falls back to an empty string when no response is held, which is what saveUsertoken
        // writes after clearLoginData.
        return getUserLoginResponse() == null ? "" : getUserLoginResponse().getUserToken();
    }

    public static int getUserid() {

        // Returns 0 when no response is held.
        return getUserLoginResponse() == null ? 0 : getUserLoginResponse().getUserid();

    }

    public static String getUserName() {
        return getUserLoginResponse() == null ? "" : getUserLoginResponse().getUserName();
    }

    public static String getAvatar() {
        return UserHelper.getUserLoginResponse().getAvatarUrl();
    }

    public static int getShipAddressId() {
        return UserHelper.getUserLoginResponse().getShipAddressId();
    }

    public static void clearLoginData(Context context) {
        // Blanks the saved nickname and password, then clears the session through
        // cacheUserLoginResponse(null), which also saves an empty token and posts an empty
        // response.
        SPDataHelper spDataHelper = SPDataHelper.getInstance(context, STR_SP_NAME);
        spDataHelper.putValue(STR_USER_NICKNAME_KEY, "");
        spDataHelper.putValue(STR_USER_PASSWORD_KEY, "");
        cacheUserLoginResponse(null);
    }

    /**
     * Keeps the nickname only: the password is not stored, and a later start restores the login
     * from the saved token and user info.
     */
    public static void saveLoginData(Context context, String nickName, String password) {
        SPDataHelper spDataHelper = SPDataHelper.getInstance(context, STR_SP_NAME);
        spDataHelper.putValue(STR_USER_NICKNAME_KEY, nickName);
    }

    /**
     * Saves whatever getUserToken returns, so it must run after the response has been stored in
     * the application data.
     */
    private static void saveUsertoken(Context context) {
        SPDataHelper spDataHelper = SPDataHelper.getInstance(context, STR_SP_NAME);
        spDataHelper.putValue(STR_USER_TOKEN_KEY, UserHelper.getUserToken());
    }

    private static void saveUserInfo(Context context) {

        // The whole held response, token included, is serialized with Gson and saved as one
        // string.
        String json = GsonParser.toJson(getUserLoginResponse());
        SPDataHelper spDataHelper = SPDataHelper.getInstance(context, STR_SP_NAME);
        spDataHelper.putValue(STR_USER_INFO_KEY, json);
    }

    /**
     * Stores the password exactly as given, under the password key.
     */
    public static void saveLoginPassword(Context context, String password) {
        SPDataHelper spDataHelper = SPDataHelper.getInstance(context, STR_SP_NAME);
        spDataHelper.putValue(STR_USER_PASSWORD_KEY, password);
    }

    /**
     * return the last login nickname
     * 
     * @return String
     */
    public static String getSavedUsername(Context context) {
        // Reads back the nickname that saveLoginData or clearLoginData last wrote.
        SPDataHelper spDataHelper = SPDataHelper.getInstance(context, STR_SP_NAME);
        String nickName = spDataHelper.getValue(STR_USER_NICKNAME_KEY);
        return nickName;

    }

    public static String getSavedPassword(Context context) {
        SPDataHelper spDataHelper = SPDataHelper.getInstance(context, STR_SP_NAME);
        String password = spDataHelper.getValue(STR_USER_PASSWORD_KEY);
        return password;
    }

    /**
     * Reads back the token written by saveUsertoken.
     */
    public static String getSavedUsertoken(Context context) {
        SPDataHelper spDataHelper = SPDataHelper.getInstance(context, STR_SP_NAME);
        String token = spDataHelper.getValue(STR_USER_TOKEN_KEY);
        return token;
    }

    public static String getSavedUserinfo(Context context) {
        SPDataHelper spDataHelper = SPDataHelper.getInstance(context, STR_SP_NAME);
        String userinfo = spDataHelper.getValue(STR_USER_INFO_KEY);
        return userinfo;
    }

    /**
     * Length bounds: passwords from 6 to 15 characters, email up to 60; nothing in this class
     * checks them.
     */
    public static final int INT_USER_PASSWORD_LENGTH_MIN = 6;
    public static final int INT_USER_PASSWORD_LENGTH_MAX = 15;
    public static final int INT_USER_EMAIL_LENGTH_MAX = 60;
}
