/*
 * Supplies session values for requests from GlobalContext's current user and currency, and picks
 * the manager API address. If no preference is stored, the address falls back to the built-in
 * constant. When no user or currency is set, each getter returns a neutral value instead: an empty
 * string or 0.
 */
package com.teltevo.talleralphalite.config;

import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.model.company.User;
import com.teltevo.talleralphalite.model.currency.Currency;
import com.teltevo.talleralphalite.utility.PreferenceUtil;
import com.teltevo.talleralphalite.utility.Utility;

/**
 * Values of the signed-in session that every request sends, and the manager API address.
 */
public class Config {

    /**
     * Manager API address; the "api_manager_url" preference overrides it.
     */
    public static final String API_MANAGER_URL = "https://manager-api.example/api/";

    public static String getApiManagerUrl() {
        // An empty or missing preference falls back to API_MANAGER_URL.
        // ApiAdapterTallerAlphaManager reads this only when it first builds its client, so a later
        // change applies only after that client is cleared.
        String url = PreferenceUtil.readStringFromPreferences("api_manager_url");
        return Utility.IS_EMPTY_OR_NULL(url) ? API_MANAGER_URL : url;
    }

    public static String getToken() {
        User user = GlobalContext.getInstance().getCurrentUser();
        return user == null ? "" : user.getToken();
    }

    public static int getUserId() {
        User user = GlobalContext.getInstance().getCurrentUser();
        return user == null ? 0 : user.getId();
    }

    public static int getCompanyId() {
        User user = GlobalContext.getInstance().getCurrentUser();
        return user == null ? 0 : user.getCompany_id();
    }

    public static String getSymbol() {
        Currency currency = GlobalContext.getInstance().getCurrency();
        // A missing currency and a currency with no symbol both yield an empty string.
        return currency == null || currency.getSymbol() == null ? "" : currency.getSymbol();
    }
}
