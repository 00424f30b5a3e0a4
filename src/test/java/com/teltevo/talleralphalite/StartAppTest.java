/*
 * Finds the launcher activity through the package manager, opens it with the launcher intent and
 * checks that its screen shows the app name.
 */
package com.teltevo.talleralphalite;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;



import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start command: launches the manifest's launcher activity and prints its screen. */
public class StartAppTest extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsTheGuide() throws Exception {
        // The launcher is looked up in the installed manifest, so the test follows whichever
        // activity declares MAIN and LAUNCHER.
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The first match is used; the test fails with an index error if no activity declares the
        // launcher category.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        String screen = screenText(activity);
        // The screen text is printed under the activity's class name so a run shows what the
        // launcher displays.
        System.out.println("=== " + launcher.activityInfo.name + " ===\n" + screen);
        assertTrue(screen.contains(activity.getString(R.string.app_name)));
    }
}
