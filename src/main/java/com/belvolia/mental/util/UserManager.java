/*
 * Keeps login state in the "user_info" preferences: a stored token string decides whether the user
 * counts as logged in, and the user info sits beside it as JSON. Every call reopens the
 * preferences through ltLibrary.context, so that context must be set before first use. setUserInfo
 * parses and re-serialises the JSON, so only the User fields are kept, and logout removes both
 * keys.
 */
package com.belvolia.mental.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.xy.lib.common.JsonHelper;
import com.xy.lib.ltLibrary;

/**
 * Login state: the session token and the user info, both kept in preferences so a restart stays
 * logged in.
 */
public class UserManager {

    private static UserManager instance;

    /**
     * synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized UserManager shareInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ltLibrary.context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /**
     * apply() writes to disk in the background, but token() right after already sees the new value
     * in memory.
     */
    public void setLogimMsg(String session) {
        prefs().edit().putString("token", session).apply();
    }

    public String token() {
        return prefs().getString("token", null);
    }

    public boolean isLogin() {
        // Only presence counts: an empty string still means logged in.
        return token() != null;
    }

    public void setUserInfo(String json) {
        User user = JsonHelper.parseObject(json, User.class);
        // When parsing yields null, the previously stored user is left unchanged.
        if (user != null) {
            prefs().edit().putString("user", JsonHelper.toJson(user)).apply();
        }
    }

    /**
     * An empty User until the user info has been stored.
     */
    public User user() {
        String json = prefs().getString("user", null);
        User user = json == null ? null : JsonHelper.parseObject(json, User.class);
        return user == null ? new User() : user;
    }

    public void logout() {
        prefs().edit().remove("token").remove("user").apply();
    }

    public static class User {
        private int userId;
        private String userName;
        private String desc1;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getDesc1() {
            return desc1;
        }

        public void setDesc1(String desc1) {
            this.desc1 = desc1;
        }
    }
}
