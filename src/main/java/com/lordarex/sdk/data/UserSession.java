package com.lordarex.sdk.data;

import android.text.TextUtils;

import com.lordarex.sdk.model.user.UserInfo;
import com.lordarex.sdk.util.PrefsUtil;
import com.lordarex.sdk.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The one store of the logged-in account, kept in the SDK's preferences so that it is read back
 * after a restart (auto login).
 */
public class UserSession {
    private static final String KEY = "currentUser";

    /**
     * Replaces any saved account, because only one account is ever kept under KEY.
     */
    public static void saveUser(String userId, String userName, String token, String loginType, String nickName) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("userName", userName);
            json.put("token", token);
            json.put("loginType", loginType);
            json.put("nickName", nickName);
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number, and neither can
            // occur with these fixed keys.
            throw new IllegalStateException(e);
        }
        PrefsUtil.put(ResUtil.getApplication(), KEY, json.toString());
    }

    /**
     * The saved account, or null when none is saved.
     */
    public static UserInfo getCurrentUser() {
        String text = (String) PrefsUtil.get(ResUtil.getApplication(), KEY, "");
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            // optString gives "" for a missing field, so a record that lacks a field still loads
            // with that field empty.
            return new UserInfo(json.optString("userId"), json.optString("userName"), json.optString("token"),
                    json.optString("loginType"), json.optString("nickName"));
        } catch (JSONException e) {
            // Text that does not parse reads as no saved account.
            return null;
        }
    }

    /**
     * Deletes the saved account whose user id is among whereArgs (whereClause is "user_id = ?").
     */
    public static void deleteUser(String whereClause, String[] whereArgs) {
        UserInfo user = getCurrentUser();
        if (user != null && Arrays.asList(whereArgs).contains(user.getUserId())) {
            // An empty value makes getCurrentUser return null from now on.
            PrefsUtil.put(ResUtil.getApplication(), KEY, "");
        }
    }
}
