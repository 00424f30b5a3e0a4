/*
 * Holds app-wide session state for the process: the logged-in user, company, cash drawer,
 * permissions, API address, settings, currency and the order in progress. The Application
 * registers itself in onCreate so that other code reaches it through getInstance. User, company,
 * cash drawer and permissions are kept in shared preferences as text, and their getters reload
 * them while the field is null. The user, company and cash setters write through to preferences,
 * and passing null removes the entry. This class writes no other field to preferences.
 */
package com.teltevo.talleralphalite.application;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.teltevo.talleralphalite.config.CurrencyFormatConstant;
import com.teltevo.talleralphalite.model.CashAdmin;
import com.teltevo.talleralphalite.model.CurrencyFormat;
import com.teltevo.talleralphalite.model.company.Company;
import com.teltevo.talleralphalite.model.company.Permission;
import com.teltevo.talleralphalite.model.company.User;
import com.teltevo.talleralphalite.model.currency.Currency;
import com.teltevo.talleralphalite.model.order.RepairOrder;
import com.teltevo.talleralphalite.model.printer.PrinterDevice;
import com.teltevo.talleralphalite.model.request.Response;
import com.teltevo.talleralphalite.model.setting.Setting;
import com.teltevo.talleralphalite.serializer.DateSerializer;
import com.teltevo.talleralphalite.utility.PatternFormatUtility;
import com.teltevo.talleralphalite.utility.PreferenceUtil;
import com.teltevo.talleralphalite.utility.Utility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.ExceptionConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class GlobalContext extends MultiDexApplication {

    /**
     * Assigned only in onCreate, so getInstance returns null if it is called before the
     * application has been created.
     */
    private static GlobalContext sInstance;
    private User user;
    private Company company;
    private PrinterDevice printerDevice;
    /**
     * Decimal pattern produced by setCurrencyFormat from the company's number of decimals.
     */
    private String currencyFormat;
    private String api_url_V1;
    private int company_id;
    private CashAdmin cashAdmin;
    private ArrayList<Permission> permissions;
    private RepairOrder current_order;
    private Setting setting;
    /**
     * True when no custom API address is stored or when the stored one matches the built-in
     * address; getLoginUrlV1 then returns the built-in address.
     */
    private boolean is_default_url_V1;
    private int api_id;
    private Currency currency, currencyDefault;

public static synchronized GlobalContext getInstance() {
    return sInstance;
}

@Override
protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex has to be installed here, before onCreate runs, so classes in secondary dex files
    // can load on older devices.
    MultiDex.install(this);
}

@Override
public void onCreate() {
    super.onCreate();
    sInstance = this;
    // Starts with an empty Setting so that getSetting is non-null before server settings arrive.
    setting = new Setting(new ArrayList<>());
    // The loads share one try block, so an exception that escapes one step skips the steps after
    // it. The company is not loaded here; getCompany loads it lazily.
    try {
        loadUser();
        loadApiUrlV1();
        loadCashDrawer();
        loadLanguage();
    } catch (Exception ignored) {
    }
}

public void loadLanguage() {
    String lenguage = PreferenceUtil.readStringFromPreferences("lenguage");
    String country = PreferenceUtil.readStringFromPreferences("country");
    // A language is applied only when one was saved, and the saved country is passed along as
    // read.
    if (!Utility.IS_EMPTY_OR_NULL(lenguage)) {
        Utility.SET_LANGUAGE(lenguage, country, this);
    }
}

private void loadUser() {
    try {
        String userJson = PreferenceUtil.readStringFromPreferences("user");
        Gson gson = new Gson();
        // A parse failure is swallowed and leaves user unchanged; getCurrentUser tries again while
        // it is null.
        user = gson.fromJson(userJson, User.class);
    } catch (Exception ignored) {
    }
}

private void loadCompany() {
    try {
        // The company JSON lives under the key company_id, the same key that setCompany writes.
        String companyJson = PreferenceUtil.readStringFromPreferences("company_id");
        Gson gson = new Gson();
        company = gson.fromJson(companyJson, Company.class);
    } catch (Exception ignored) {
    }
}

private void loadApiUrlV1() {
    try {
        api_url_V1 = PreferenceUtil.readStringFromPreferences("api_url");
        api_id = Utility.GET_INTEGER_NUMBER(PreferenceUtil.readStringFromPreferences("api_id"));
        // The default flag is only ever set to true here, never cleared. It is set by an empty
        // stored address or by one equal to the built-in address, ignoring case.
        if (api_url_V1.equals("")) {
            is_default_url_V1 = true;
        } else {
            if (api_url_V1.equalsIgnoreCase("http://workshop-api.example/app/public/api/v1/")) {
                is_default_url_V1 = true;
            }
        }

    } catch (ExceptionConverter ignored) {
        is_default_url_V1 = true;
    }
}

private void loadCashDrawer() {
    try {
        String drawerJson = PreferenceUtil.readStringFromPreferences("cash_admin");
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
        // The stored drawer is read as a Response wrapper through a TypeToken with a Date adapter,
        // then unwrapped with getResult.
        Type tipo = new TypeToken<Response<CashAdmin>>() {
        }.getType();
        if (!drawerJson.equals("")) {
            Response<CashAdmin> drawerResponse = gsonBuilder.create().fromJson(drawerJson, tipo);
            cashAdmin = drawerResponse.getResult();
            Date drawer_date = cashAdmin.getDate();
            Date date = new Date();
            // A drawer is kept only on the calendar day of its date, in local time. For example, a
            // drawer dated the 14th and read on the 15th differs in day of month, so the entry is
            // deleted and cashAdmin becomes null.
            if (drawer_date.getDate() != date.getDate() || drawer_date.getMonth() != date.getMonth() || drawer_date.getYear() != date.getYear()) {
                PreferenceUtil.removePreference("cash_admin");
                cashAdmin = null;
            }
        }
    } catch (Exception ignored) {
    }
}

public User getCurrentUser() {
    if (user == null) {
        loadUser();
    }
    return user;
}

public void setUser(User user) {
    if (user == null) {
        PreferenceUtil.removePreference("user");
    } else {

        // Stored as Gson JSON so that loadUser can rebuild it after a restart.
        PreferenceUtil.saveStringToPreferences("user", new Gson().toJson(user));
    }
    this.user = user;
}

public RepairOrder getCurrent_order() {
    return current_order;
}

public void setCurrent_order(RepairOrder current_order) {
    this.current_order = current_order;
}

public Company getCompany() {
    if (company == null) {
        loadCompany();
    }
    return company;
}

/**
 * Unlike getCompany, this never reads preferences, so it returns null after a restart until
 * setCompany or getCompany fills the field.
 */
public Company getCompanyMain() {
    return company;
}

public void setCompany(Company company) {
    if (company == null) {
        PreferenceUtil.removePreference("company_id");
    } else {
        // The currency format is refreshed from the new company before it is stored, so amounts
        // are formatted for that company.
        setCurrencyFormat(company.getCurrency_format());
        PreferenceUtil.saveStringToPreferences("company_id", new Gson().toJson(company));
    }
    this.company = company;
}

public PrinterDevice getPrinterDevice() {
    return printerDevice;
}

public void setPrinterDevice(PrinterDevice printerDevice) {
    this.printerDevice = printerDevice;
}

public String getCurrencyFormat() {
    return currencyFormat;
}

public void setCurrencyFormat(CurrencyFormat format) {
    // The number of decimals picks the pattern, which is handed to PatternFormatUtility together
    // with the thousands and decimal separators for shared formatting.
    currencyFormat = CurrencyFormatConstant.getDecimalFormatNumber(format.getNumber_of_decimals());
    PatternFormatUtility.setDecimalFormatNumber(currencyFormat, format.getThousands(), format.getDecimal());
}

/**
 * Only an existing user is updated. The new token is written back so that a reload after restart
 * keeps it.
 */
public void refreshToken(String token) {
    if (user != null) {
        user.setToken(token);
        PreferenceUtil.saveStringToPreferences("user", new Gson().toJson(user));
    }
}

/**
 * Clears the user, company and cash drawer from memory and preferences. Permissions, the current
 * order, settings and the remaining fields keep their values.
 */
public void logout() {
    setUser(null);
    setCompany(null);
    setCashAdmin(null);
}

public String getLoginUrlV1() {
    // Returns the stored address only when the default flag is off.
    return is_default_url_V1 ? "https://workshop-api.example/app/public/api/v1/" : api_url_V1;

}

public String getApi_url_V1() {
    return api_url_V1;
}

public void setApi_url_V1(String api_url_V1) {
    this.api_url_V1 = api_url_V1;
}

public boolean is_default_url() {
    return is_default_url_V1;
}

public void setIs_default_url_V1(boolean is_default_url_V1) {
    this.is_default_url_V1 = is_default_url_V1;
}

public int getCompany_id() {
    return company_id;
}

public void setCompany_id(int company_id) {
    this.company_id = company_id;
}

public CashAdmin getCashAdmin() {
    // Reloading reapplies the same-day check, so a drawer from an earlier day is dropped here too.
    if (cashAdmin == null) {
        loadCashDrawer();
    }
    return cashAdmin;
}

public void setCashAdmin(CashAdmin cashAdmin) {
    if (cashAdmin == null) {
        PreferenceUtil.removePreference("cash_admin");
    } else {
        PreferenceUtil.saveStringToPreferences("cash_admin", cashAdmin.toString());
    }
    this.cashAdmin = cashAdmin;
}

public ArrayList<Permission> getPermissions() {
    if (permissions == null) {
        permissions = loadPermissions();
    }
    return permissions;
}

public void setPermissions(ArrayList<Permission> permissions) {
    // Null does not clear the list; it reloads whatever permissions are stored.
    if (permissions == null) {
        permissions = loadPermissions();
    } else {
        PreferenceUtil.saveStringToPreferences("permission", permissions.toString());
    }
    this.permissions = permissions;
}

public ArrayList<Permission> loadPermissions() {
    try {
        String permission = PreferenceUtil.readStringFromPreferences("permission");
        return new Gson().fromJson(permission, new TypeToken<ArrayList<Permission>>() {
        }.getType());
    } catch (Exception e) {
        // Any parse failure yields an empty list instead of an exception.
        return new ArrayList<>();
    }
}

public Setting getSetting() {
    return setting;
}

public void setSetting(Setting setting) {
    this.setting = setting;
}

public int getApi_id() {
    return api_id;
}

/**
 * Not persisted; only loadApiUrlV1 reads api_id from preferences.
 */
public void setApi_id(int api_id) {
    this.api_id = api_id;
}

public Currency getCurrency() {
    return currency;
}

public void setCurrency(Currency currency) {
    this.currency = currency;
}

public Currency getCurrencyDefault() {
    return currencyDefault;
}

public void setCurrencyDefault(Currency currencyDefault) {
    this.currencyDefault = currencyDefault;
}
}
