/*
 * Checks that session state kept in GlobalContext and preferences survives a simulated app
 * restart. `restart` builds a fresh GlobalContext, attaches the test application's base context,
 * runs onCreate and clears the cached API service, so each check reads only what was persisted.
 * The second test checks startup rules: an old cash drawer is dropped, the default API URL is used
 * when none is stored, and the stored language and country set the locale.
 */
package com.teltevo.talleralphalite;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;

import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.config.Config;
import com.teltevo.talleralphalite.model.CashAdmin;
import com.teltevo.talleralphalite.model.company.Permission;
import com.teltevo.talleralphalite.model.company.User;
import com.teltevo.talleralphalite.utility.PermissionUser;
import com.teltevo.talleralphalite.utility.PreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.*;

public class SessionTest extends AppTest {

    /**
     * attachBaseContext is protected, so reflection calls it; onCreate is expected to register the
     * new instance, as the first test asserts with assertSame.
     */
    private static GlobalContext restart() throws Exception {
        GlobalContext app = new GlobalContext();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();
        ApiAdapter.setApiService(null);
        return app;
    }

    private static CashAdmin cash(Date date) {
        CashAdmin cash = new CashAdmin();
        cash.setId(4);
        cash.setName("Front desk");
        cash.setDate(date);
        return cash;
    }

    @Test
    public void sessionSurvivesRestartUntilLogout() throws Exception {
        GlobalContext app = GlobalContext.getInstance();
        User user = ApiAdapter.getApi().login("admin@workshop.example", "secret123").execute().body();
        app.setUser(user);
        app.setCompany(ApiAdapter.getApi().getCompanyById(user.getToken(), user.getCompany_id()).execute().body());
        // Today's date, so this cash drawer should survive the restart.
        app.setCashAdmin(cash(new Date()));
        app.setPermissions(new ArrayList<>(Collections.singletonList(new Permission("create_order"))));

        // After restart, user, company, cash drawer and permissions must all come from saved
        // state, and an API call built only from Config values must still work.
        app = restart();
        assertSame(app, GlobalContext.getInstance());
        assertEquals(backend.getWorkshopUrl(), app.getLoginUrlV1());
        assertEquals(user.getToken(), app.getCurrentUser().getToken());
        assertEquals("Taller Central", app.getCompany().getName());
        assertEquals("Front desk", app.getCashAdmin().getName());
        assertTrue(PermissionUser.isPermission("create_order"));
        assertFalse(PermissionUser.isPermission("delete_order"));
        assertEquals("Taller Central", ApiAdapter.getApi().getCompanyById(Config.getToken(), Config.getCompanyId()).execute().body().getName());

        // A token refreshed before restart is the one Config returns afterwards.
        app.refreshToken("renewed");
        app = restart();
        assertEquals("renewed", Config.getToken());

        // Logout clears user, company and cash drawer, so none of them return on the next start.
        app.logout();
        app = restart();
        assertNull(app.getCurrentUser());
        assertNull(app.getCompany());
        assertNull(app.getCashAdmin());
    }

    @Test
    public void startDropsOldCashDrawerUsesDefaultUrlAndStoredLanguage() throws Exception {
        // The stored language changes the locale, so the default is restored in finally to keep it
        // from leaking into later tests.
        Locale before = Locale.getDefault();
        try {
            // A drawer dated 24 hours back counts as old and is dropped at startup, and its stored
            // value is cleared to "".
            GlobalContext.getInstance().setCashAdmin(cash(new Date(System.currentTimeMillis() - 24L * 3600 * 1000)));
            PreferenceUtil.removePreference("api_url");
            PreferenceUtil.saveStringToPreferences("lenguage", "es");
            PreferenceUtil.saveStringToPreferences("country", "CR");
            GlobalContext app = restart();
            assertNull(app.getCashAdmin());
            assertEquals("", PreferenceUtil.readStringFromPreferences("cash_admin"));
            assertTrue(app.is_default_url());
            assertEquals("https://workshop-api.example/app/public/api/v1/", app.getLoginUrlV1());
            assertEquals(new Locale("es", "CR"), app.getResources().getConfiguration().getLocales().get(0));
        } finally {
            Locale.setDefault(before);
        }
    }
}
