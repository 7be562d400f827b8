/*
 * Starts the app from its launcher entry and checks that the launcher activity finishes after
 * starting the Advance_Setting hub. It then prints every visible text in the hub and clicks five
 * rows in turn. Each click must open its matching screen, and pressing back on that screen must
 * finish it and set Advance_Setting.backfb. The rows and screens arrays are paired by index.
 */
package mitabex.flashlight.call.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mitabex.flashlight.call.sms.Activity.Advance_Setting;
import mitabex.flashlight.call.sms.Setting.ManageAppActivity;
import mitabex.flashlight.call.sms.Setting.On_Call;
import mitabex.flashlight.call.sms.Setting.On_Mode;
import mitabex.flashlight.call.sms.Setting.On_More_Setting;
import mitabex.flashlight.call.sms.Setting.On_SmS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does and prints what the hub shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheHubWhoseRowsOpenEachScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the package manager, and its class is loaded by name,
        // so the test follows whichever activity the launcher entry names.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The launcher must finish itself. The intent it started is handed to the hub unchanged,
        // so the hub receives whatever extras the launcher put on it.
        assertTrue(launcher.isFinishing());

        Intent toHub = shadowOf(launcher).getNextStartedActivity();
        Advance_Setting hub = Robolectric.buildActivity(Advance_Setting.class, toHub).setup().get();
        StringBuilder shown = new StringBuilder();
        collectText(hub.getWindow().getDecorView(), shown);
        System.out.print("Launcher " + launcher.getClass().getName() + " opened " + hub.getClass().getName()
                + ", which shows:\n" + shown);

        // rows[i] must open screens[i]. A new row needs its screen added at the same index, or the
        // class-name assertion fails.
        int[] rows = {R.id.tvCall, R.id.tvSMS, R.id.tvMode, R.id.tvMoreSetting, R.id.tvApps};
        Class<?>[] screens = {On_Call.class, On_SmS.class, On_Mode.class, On_More_Setting.class, ManageAppActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            Intent opened = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // The flag is cleared before each screen, so the assertion after back proves that this
            // screen set it and not an earlier one.
            Advance_Setting.backfb = false;
            ActivityController<? extends Activity> screen =
                    Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opened).setup();
            screen.get().onBackPressed();
            assertTrue(screen.get().isFinishing());
            assertTrue(Advance_Setting.backfb);
            // Each screen is taken through pause, stop and destroy before the next row is clicked.
            screen.pause().stop().destroy();
        }
    }

    /**
     * Walks the view tree depth-first in pre-order and writes each visible TextView's text on its
     * own line, indented by two spaces. Only the view's own visibility is checked, so a visible
     * TextView inside a hidden parent is still printed.
     */
    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
