/*
 * Provides helpers shared by tests. A Camera shadow counts switches to torch mode and notes
 * release. reset stops the flash thread and clears static state so one test cannot leak into the
 * next. Navigation helpers open settings screens by clicking hub rows, and further helpers add
 * fake launcher apps and load the app list synchronously for ManageAppActivity.
 */
package mitabex.flashlight.call.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.widget.SeekBar;

import mitabex.flashlight.call.sms.Activity.Advance_Setting;
import mitabex.flashlight.call.sms.Setting.ManageAppActivity;
import mitabex.flashlight.call.sms.Utils.SharePreferenceUtils;
import mitabex.flashlight.call.sms.alert.FlashManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared test set-up: the app's static state is cleared between tests, and the camera counts torch
 * switches, because FlashManager keeps its camera to itself.
 */
public final class TestSupport {

    @Implements(Camera.class)
    public static class TorchCamera extends ShadowCamera {
        /**
         * These counters are static and shared by every camera. They are atomic and volatile
         * because the flash thread writes them while the test thread reads them.
         */
        static final AtomicInteger torches = new AtomicInteger();
        static volatile boolean released;

        @Implementation
        @Override
        protected void setParameters(Camera.Parameters params) {
            super.setParameters(params);
            // Only switches into torch mode are counted, so turning the flash off adds nothing.
            // super runs first so the shadow still keeps the parameters.
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())) {
                torches.incrementAndGet();
            }
        }

        @Implementation
        @Override
        protected void release() {
            super.release();
            released = true;
        }
    }

    /**
     * Stops the flash and forgets the singletons, which outlive Robolectric's application. Threads
     * started together first claim the flash or return; more than one left means two loops.
     */
    static void reset() throws Exception {
        // stop is called only once extra threads have returned, so it reaches the single loop that
        // is left. If two loops remain, this wait times out.
        waitFor(() -> flashThreads() <= 1);
        if (FlashManager.instance != null) {
            FlashManager.instance.stop();
        }
        // The wait lets the last loop exit before the manager is cleared, so no flash thread runs
        // into the next test.
        waitFor(() -> flashThreads() == 0);
        FlashManager.instance = null;
        // Clearing the cached instance makes the next prefs() build one on the current test's
        // application.
        ReflectionHelpers.setStaticField(SharePreferenceUtils.class, "instance", null);
        TorchCamera.torches.set(0);
        TorchCamera.released = false;
        Advance_Setting.backfb = false;
    }

    /** The app starts each flash on a new Thread; a thread that finds one running returns. */
    static long flashThreads() {
        // Only threads with the default name prefix "Thread-" are counted. A thread given its own
        // name is never counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Thread-")).count();
    }

    static SharePreferenceUtils prefs() {
        return SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens a settings screen the way a user does: through its row in the hub. */
    static <T extends Activity> T openFromHub(Class<T> screen, int row) {
        return controllerFromHub(screen, row).get();
    }

    /** As openFromHub, keeping the controller that takes the screen through its lifecycle. */
    static <T extends Activity> ActivityController<T> controllerFromHub(Class<T> screen, int row) {
        // A fresh hub is built on every call. The assertion fails the test if the row opens a
        // different screen.
        Advance_Setting hub = Robolectric.buildActivity(Advance_Setting.class).setup().get();
        hub.findViewById(row).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Moves a slider by key presses, as a user does; setProgress would not count as the user's. */
    static void slide(SeekBar bar, int steps) {
        // Positive steps press right and negative steps press left; zero sends nothing. For
        // example, -3 sends three LEFT presses.
        int key = steps > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        for (int i = 0; i < Math.abs(steps); i++) {
            bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }

    /** The flash runs on its own thread; this waits for it in real time. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is polled every 5 ms for up to 10 seconds, then the test fails with "timed
        // out". An exception from the condition propagates.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    static void install(String packageName, String label) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Each fake app gets one activity named package + ".Main". A second call for the same
        // package keeps that activity and replaces its label.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        // The MAIN and LAUNCHER filter makes the activity appear to queries for launchable apps.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
    }

    /** The list loads in an AsyncTask: run it at once and deliver its rows. */
    static ManageAppActivity openAppList() {
        // The executor runs the task on the calling thread. idleMainLooper then runs what the task
        // posted back to the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ManageAppActivity screen = openFromHub(ManageAppActivity.class, R.id.tvApps);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static int rowOf(ManageAppActivity screen, String name) {
        // Returns the index of the first entry with this name. If none matches, it throws
        // AssertionError, which fails the test.
        for (int i = 0; i < screen.arrAppListToShow.size(); i++) {
            if (name.equals(screen.arrAppListToShow.get(i).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    static String appsList() {
        // Reads the private preferences file "data1" and returns null if "apps_list" was never
        // written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("data1", 0).getString("apps_list", null);
    }
}
