/*
 * Base for the Robolectric tests: before each test it starts a fresh backend, writes its URLs into
 * preferences and GlobalContext, and clears state that earlier tests could leave behind; after
 * each test it shuts the backend down. Subclasses use await to let network answers and posted UI
 * work run, subscribe to get past the subscription step, and screenText to read what a screen
 * shows.
 */
package com.teltevo.talleralphalite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltevo.talleralphalite.activity.SubscribeActivity;
import com.teltevo.talleralphalite.api.api.ApiAdapter;
import com.teltevo.talleralphalite.api.api.ApiAdapterTallerAlphaManager;
import com.teltevo.talleralphalite.application.GlobalContext;
import com.teltevo.talleralphalite.utility.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

/** Starts the backend stand-ins and points the app at them through its settings, as a run would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * New for each test; subclasses read its tables to check what the app sent.
     */
    protected BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStandIn().start();
        // Both the stored preferences and the live GlobalContext are set, so code reading either
        // one reaches this test's backend.
        PreferenceUtil.saveStringToPreferences("api_url", backend.getWorkshopUrl());
        PreferenceUtil.saveStringToPreferences("api_manager_url", backend.getManagerUrl());
        GlobalContext.getInstance().setApi_url_V1(backend.getWorkshopUrl());
        // Marks the workshop URL as custom instead of the default one.
        GlobalContext.getInstance().setIs_default_url_V1(false);
        // Null is passed so no service built against an earlier test's backend is reused.
        ApiAdapter.setApiService(null);
        ApiAdapterTallerAlphaManager.setApiService(null);
        // Material keeps one snackbar queue for the process: drop what earlier tests left in it.
        java.lang.reflect.Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        queue.setAccessible(true);
        // With the static field null, Material builds a new manager on its next use.
        queue.set(null, null);
    }

    @After
    public void stopBackend() throws Exception {
        backend.shutdown();
    }

    /** Runs the main looper until the condition holds, as answers from the stand-ins arrive. */
    public static void await(BooleanSupplier condition) {
        // Ten-second limit measured on the wall clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs tasks posted to the main thread, such as Retrofit callbacks; the short
            // sleep gives background threads time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs work posted after the condition became true; await(() -> true) does
        // only this, running the looper once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Subscribes through SubscribeActivity's form, as a user must before the demo accounts open. */
    public static void subscribe() {
        Activity a = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        int[] ids = {R.id.txt_name, R.id.txt_last_name, R.id.txt_email, R.id.txt_phone};
        String[] values = {"Luis", "Mora", "luis@mail.example", "88880000"};
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
        a.findViewById(R.id.btn_subscribe).performClick();
        // Done once the app stores is_active as 1.
        await(() -> PreferenceUtil.readIntegerFromPreferences("is_active") == 1);
    }

    /** Every text shown on the screen, in order, joined by new lines. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Buttons and edit fields are TextViews too, so their text is included; empty texts add no
        // line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    public static String screenText(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }
}
