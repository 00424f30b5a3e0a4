/*
 * Builds implicit intents for a web URL, the phone dialer and a WhatsApp chat link, and hands each
 * to the single private start helper.
 */
package com.teltevo.talleralphalite.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens web pages, the dialer and WhatsApp. */
public class ActionUtility {

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it, Android throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no app handling the intent, is only printed, so callers get no
            // signal.
            e.printStackTrace();
        }
    }

    public static void openWebsite(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void call(Context context, String number) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /** number is a Costa Rica (506) number. */
    public static void whatsApp506(Context context, String number, String text) {
        // The text is URL-encoded so spaces and "&" don't break the query. The number is appended
        // after 506 as given, so 12345678 becomes phone=50612345678.
        start(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.whatsapp.com/send?phone=506" + number + "&text=" + Uri.encode(text))));
    }
}
