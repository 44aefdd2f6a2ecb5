/*
 * Stores the logged-in user as Gson JSON in one private SharedPreferences file and reads it back,
 * and a stored value means a session is open. Both update overloads serialize the user, write it
 * under the same key, apply the edit and reset the shared image loader instance; the second also
 * records a login time. Passing null as the user clears the stored session, and isSessionOpened
 * then returns false.
 */
package com.taltania.zcanitappenterprise.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class SessionUtils {

    /**
     * Parses the JSON on every call, so each call returns a new UserEnterprise. Changes made to
     * that object are not saved until an update method runs. Returns null when nothing is stored.
     */
    public static UserEnterprise getUserEnterpriseFromSession(final Context context) {

        // Get json from prefs
        final Gson gson = new Gson();
        final SharedPreferences sharedPreferences = context.getSharedPreferences(
                "TaltaniaAppEnterprisePrefs", Context.MODE_PRIVATE
        );
        // This file name and key must match the ones the update methods write, or reads will miss
        // the saved session.
        final String json = sharedPreferences.getString("user_session", null);

        // Convert json to user enterprise
        if (json != null) {
            return gson.fromJson(json, UserEnterprise.class);
        }
        else {
            return null;
        }

    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so a read right
     * after this call already sees the new value.
     */
    public static void updateUserEnterpriseSession(final Context context,
                                                   final UserEnterprise userEnterprise) {

        // Convert user enterprise to json
        String json;
        if (userEnterprise != null) {
            final Gson gson = new Gson();
            json = gson.toJson(userEnterprise);
        }
        else {
            json = null;
        }

        // Add json to prefs
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "TaltaniaAppEnterprisePrefs", Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Under the SharedPreferences editor contract a null json removes the key, which is how
        // passing a null user ends the session.
        editor.putString("user_session", json);
        editor.apply();

        // Reset picasso instance
        ImageUtils.setPicassoInstance(null);

    }

    public static void updateUserEnterpriseSession(final Context context,
                                                   final UserEnterprise userEnterprise,
                                                   final Long lastLoginTime) {

        // Convert user enterprise to json
        String json;
        if (userEnterprise != null) {
            final Gson gson = new Gson();
            json = gson.toJson(userEnterprise);
        }
        else {
            json = null;
        }

        // Add json to prefs
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "TaltaniaAppEnterprisePrefs", Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_session", json);
        // lastLoginTime is unboxed to a long here, so a null value throws NullPointerException
        // before anything is applied.
        editor.putLong("last_login_time", lastLoginTime);
        editor.apply();

        // Reset picasso instance
        ImageUtils.setPicassoInstance(null);

    }

    /**
     * Deserializes the whole stored user only to test whether it is present; an open session means
     * the stored JSON parsed to a non-null user.
     */
    public static boolean isSessionOpened(Context context) {
        final UserEnterprise userEnterprise = getUserEnterpriseFromSession(context);
        return userEnterprise != null;
    }

}
