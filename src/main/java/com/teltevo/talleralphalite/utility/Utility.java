/*
 * Static helpers used across the app: blank checks, lenient number parsing, Snackbar messages,
 * locale switching, cache clearing, and reads or writes of the company, setting and user held by
 * the GlobalContext singleton. Parsing never throws and gives 0 for text it can't read.
 * SERVER_ERROR turns a failed Retrofit response or throwable into a report that SEND_ERROR sends
 * asynchronously to the manager API, and every step of that path swallows exceptions so reporting
 * cannot raise a new error in the caller.
 */
package com.teltevo.talleralphalite.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.teltevo.talleralphalite.R;
import com.teltevo.talleralphalite.api.api.ApiAdapterTallerAlphaManager;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.model.company.Company;
import com.teltevo.talleralphalite.model.company.User;

import java.io.File;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Shared checks, number parsing, messages and error reporting. */
public class Utility {

    /**
     * Whitespace-only text counts as empty, since it is trimmed first.
     */
    public static boolean IS_EMPTY_OR_NULL(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * A null view, or a view whose text is null, counts as empty.
     */
    public static boolean IS_EMPTY_OR_NULL(TextView view) {
        return view == null || IS_EMPTY_OR_NULL(view.getText() == null ? null : view.getText().toString());
    }

    /**
     * Only zero counts as empty; negative values do not.
     */
    public static boolean IS_EMPTY_OR_NULL(int value) {
        return value == 0;
    }

    public static boolean IS_EMAIL(String email) {
        return !IS_EMPTY_OR_NULL(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Keeps only digits, '.' and '-', so "₡1,234.50" reads as 1234.50. */
    private static String CLEAN_NUMBER(String text) {
        return text == null ? "" : text.replaceAll("[^0-9.\\-]", "");
    }

    public static int GET_INTEGER_NUMBER(String text) {
        // Casts the parsed double, so the fraction is cut toward zero: "12.9" gives 12, "-3.7"
        // gives -3, and unreadable text gives 0.
        return (int) GET_DOUBLE_NUMBER(text);
    }

    public static double GET_DOUBLE_NUMBER(String text) {
        try {
            // After cleaning, text such as "", "1.2.3" or "5-" fails to parse and falls to the
            // catch, which returns 0 instead of an error.
            return Double.parseDouble(CLEAN_NUMBER(text));
        } catch (Exception e) {
            return 0;
        }
    }

    public static float GET_FLOAT_NUMBER(String text) {
        return (float) GET_DOUBLE_NUMBER(text);
    }

    public static void SHOW_MESSAGE_OK(View view, int resId) {
        SHOW_MESSAGE_OK(view, view.getContext().getString(resId));
    }

    public static void SHOW_MESSAGE_OK(View view, String message) {
        final Snackbar snackbar;
        try {
            // LENGTH_INDEFINITE keeps the message up until it is dismissed, here by the OK action.
            snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        } catch (IllegalArgumentException e) {
            // No parent to hold a Snackbar: fall back to a Toast.
            Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
            return;
        }
        // The snackbar is final so the click listener can dismiss that same instance.
        snackbar.setAction(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    @SuppressWarnings("deprecation")
    public static void SET_LANGUAGE(String lang, String country, Context context) {
        Locale locale = IS_EMPTY_OR_NULL(country) ? new Locale(lang) : new Locale(lang, country);
        // setDefault changes the locale for the whole process; the updated resource configuration
        // makes later string lookups on these resources use the new language.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static String GET_VERSION_NAME(Context context) {
        try {
            // A missing package or a null versionName both give an empty name.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static float GET_TAX_FLOAT() {
        Company company = GlobalContext.getInstance().getCompany();
        return company == null ? 0 : company.getTax();
    }

    /** Writes the tax into the global company and saves it. */
    public static void SET_TAX_FLOAT(float tax) {
        Company company = GlobalContext.getInstance().getCompany();
        // Does nothing when no company is loaded; any failure while storing it again is ignored.
        if (company == null) return;
        company.setTax(tax);
        try {
            GlobalContext.getInstance().setCompany(company);
        } catch (Exception ignored) {
        }
    }

    public static int GET_ORDEN_TEMPLATE_ID() {
        return GlobalContext.getInstance().getSetting() == null ? 0
                : GlobalContext.getInstance().getSetting().getOrder_template_id();
    }

    public static void deleteCache(Context context) {
        try {
            // Deletes the cache directory's contents and the directory itself; any failure is
            // ignored.
            deleteDir(context.getCacheDir());
        } catch (Exception ignored) {
        }
    }

    private static boolean deleteDir(File dir) {
        if (dir == null) return false;
        // listFiles returns null for a plain file or an unreadable directory, which skips straight
        // to delete.
        File[] children = dir.listFiles();
        if (children != null) {
            // Children go first because File.delete fails on a directory that still holds entries;
            // their results are ignored and only the top-level delete is returned.
            for (File child : children) deleteDir(child);
        }
        return dir.delete();
    }

    public static boolean getRotationVertical(Context context) {
        // True only for portrait; landscape and undefined orientations give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void SERVER_ERROR(Call<?> call, Response<?> response, String clase, String method) {
        try {
            // Reports the HTTP status code and reason, e.g. "404 Not Found", under the catch name
            // "response".
            SEND_ERROR(call, "response", response.code() + " " + response.message(), clase, method);
        } catch (Exception ignored) {
        }
    }

    public static void SERVER_ERROR(Call<?> call, Throwable t, String clase, String method) {
        try {
            // Reports the throwable's simple class name, such as SocketTimeoutException, with its
            // message.
            SEND_ERROR(call, t.getClass().getSimpleName(), t.getMessage(), clase, method);
        } catch (Exception ignored) {
        }
    }

    /** Reports an error to the manager API; never throws. */
    private static void SEND_ERROR(Call<?> call, String catchName, String error, String clase, String method) {
        try {
            GlobalContext context = GlobalContext.getInstance();
            User user = context.getCurrentUser();
            String name = user == null || user.getEmail() == null ? "" : user.getEmail();
            // The report carries the api id, the user's email or an empty name, the login URL, the
            // failed request's description and the caller's class and method; enqueue sends it off
            // the calling thread and both callbacks are empty, so the outcome is ignored.
            ApiAdapterTallerAlphaManager.getApi().addAndroidError(context.getApi_id(), name, context.getLoginUrlV1(),
                    call.request().toString(), catchName, error, clase, method).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                }
            });
        } catch (Exception ignored) {
        }
    }
}
