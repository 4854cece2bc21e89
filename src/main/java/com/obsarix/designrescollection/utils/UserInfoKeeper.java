/*
 * Holds the signed-in user, branch and person details in static fields shared by all callers for
 * the life of the process, with nothing persisted. Callers read the token through the current
 * user, and checkLogin sends the user to the login screen when no user is held.
 */
package com.obsarix.designrescollection.utils;

import android.content.Context;
import android.content.Intent;

import com.obsarix.designrescollection.activity.LoginActivity;
import com.obsarix.designrescollection.entity.BranchInfo;
import com.obsarix.designrescollection.entity.Response.PersonInfoRsp;
import com.obsarix.designrescollection.entity.UserInfo;

public class UserInfoKeeper {
    private static BranchInfo branchInfo;
    private static UserInfo currentUser;
    private static PersonInfoRsp personInfo;

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserInfo currentUser) {
        UserInfoKeeper.currentUser = currentUser;
    }

    public static void clearCurrentUser() {
        currentUser = null;
    }

    /**
     * Returns an empty string, never null, when no user is set or the user has no token.
     */
    public static String getToken() {
        String token = "";

        if (currentUser != null && currentUser.getUser_token() != null) {
            token = currentUser.getUser_token();
        }

        return token;
    }

    public static BranchInfo getBranchInfo() {
        return branchInfo;
    }

    public static void setBranchInfo(BranchInfo branchInfo1) {
        branchInfo = branchInfo1;
    }

    /**
     * Only the current user is cleared; branch and person info stay set.
     */
    public static void logout() {
        clearCurrentUser();
    }

    /**
     * With no user held, starts LoginActivity with a checkLogin extra set to true and returns
     * false, so the caller should stop its action.
     */
    public static boolean checkLogin(Context context) {
        if (currentUser == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("checkLogin", true);
            context.startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    public static PersonInfoRsp getPersonInfo() {
        return personInfo;
    }

    public static void setPersonInfo(PersonInfoRsp personInfo) {
        UserInfoKeeper.personInfo = personInfo;
    }
}
