/*
 * Reads and writes single values in the private SharedPreferences file named "preferences",
 * reached through the GlobalContext instance, and can seed a saved list of demo user accounts.
 * Writes use apply, so they reach disk asynchronously, though later reads in the same process see
 * them at once.
 */
package com.teltevo.talleralphalite.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.model.company.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PreferenceUtil {

    public static void saveStringToPreferences(String key, String value) {
        SharedPreferences.Editor editor = GlobalContext.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveIntegerToPreferences(String key, int value) {
        SharedPreferences.Editor editor = GlobalContext.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns "" when the key is absent or when reading throws, for example if the key holds a
     * non-string value.
     */
    public static String readStringFromPreferences(String key) {
        String result = "";
        try {
            SharedPreferences sharedPref = GlobalContext.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE);
            result = sharedPref.getString(key, "");
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Returns 0 both for a missing key and on any exception, so a stored 0 cannot be told apart
     * from no value.
     */
    public static int readIntegerFromPreferences(String key) {
        int result = 0;
        try {
            SharedPreferences sharedPref = GlobalContext.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE);
            result = sharedPref.getInt(key, 0);
        } catch (Exception ignore) {
        }
        return result;
    }

    public static void removePreference(String key) {
        SharedPreferences.Editor editor = GlobalContext.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Clears every key in the file, not just one.
     */
    public static void removePreference() {
        SharedPreferences.Editor editor = GlobalContext.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Only when password equals one of the three listed codes does this store, under
     * "remember_password", a JSON map whose "result" key holds four User objects with empty second
     * fields. Any other password writes nothing and leaves an earlier value in place.
     */
    public static void rememberPassword(String password){

        if("777-777-777".equals(password) || "2YR-RAD-JJI".equals(password) || "QHA-JVN-JYC".equals(password)){
            List<User> users = new ArrayList<>();
            users.add(new User("demo@workshop.example", ""));
            users.add(new User("demo.jefe.taller@workshop.example", ""));
            users.add(new User("demo.mecanico@workshop.example", ""));
            users.add(new User("demo.recepcion@workshop.example", ""));

            Map<String, List<User> > map = new HashMap<>();
            map.put("result", users);
            saveStringToPreferences("remember_password", new Gson().toJson(map));
        }
    }

}
