/*
 * Exercises each settings screen through its widgets and checks both what is saved in
 * SharePreferenceUtils or "data1" and what the screen shows. Screens are opened from the hub
 * through TestSupport helpers, sliders move in whole steps, and each dialog is found as the latest
 * one shown. The flash tests wait for background threads and the shadow torch to settle. The
 * app-list tests install packages and compare the exact stored JSON.
 */
package mitabex.flashlight.call.sms;

import static mitabex.flashlight.call.sms.TestSupport.TorchCamera;
import static mitabex.flashlight.call.sms.TestSupport.appsList;
import static mitabex.flashlight.call.sms.TestSupport.controllerFromHub;
import static mitabex.flashlight.call.sms.TestSupport.flashThreads;
import static mitabex.flashlight.call.sms.TestSupport.install;
import static mitabex.flashlight.call.sms.TestSupport.openAppList;
import static mitabex.flashlight.call.sms.TestSupport.openFromHub;
import static mitabex.flashlight.call.sms.TestSupport.prefs;
import static mitabex.flashlight.call.sms.TestSupport.rowOf;
import static mitabex.flashlight.call.sms.TestSupport.slide;
import static mitabex.flashlight.call.sms.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import mitabex.flashlight.call.sms.Setting.LanguageHelper;
import mitabex.flashlight.call.sms.Setting.ManageAppActivity;
import mitabex.flashlight.call.sms.Setting.On_Call;
import mitabex.flashlight.call.sms.Setting.On_Languages;
import mitabex.flashlight.call.sms.Setting.On_Mode;
import mitabex.flashlight.call.sms.Setting.On_More_Setting;
import mitabex.flashlight.call.sms.Setting.On_SmS;
import mitabex.flashlight.call.sms.Splash.Splesh.SpleshActivity;
import mitabex.flashlight.call.sms.alert.FlashManager;
import mitabex.flashlight.call.sms.dialog.BatterySettingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTimePickerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorchCamera.class)
public class SettingScreensTest {

    @Before
    @After
    public void reset() throws Exception {
        // Runs both before and after each test, so state from one test never reaches the next.
        TestSupport.reset();
    }

    @Test
    public void callScreenSavesItsSettingsAndTestsTheFlash() throws Exception {
        ActivityController<On_Call> controller = controllerFromHub(On_Call.class, R.id.tvCall);
        On_Call screen = controller.get();
        // Call flashes start on, so one click turns them off.
        screen.findViewById(R.id.ivCallOnOff).performClick();
        assertFalse(prefs().isCall());

        // From 500 ms in steps of 50: -4 gives 300 and +2 gives 600.
        slide(screen.sbOnLength, -4);
        slide(screen.sbOffLength, 2);
        assertEquals("300 ms", screen.tvOnLengthCount.getText().toString());
        assertEquals(300, prefs().getCallOnLength());
        assertEquals(600, prefs().getCallOffLength());

        // While a test flash runs, the button reads Stop.
        screen.tvTest.performClick();
        assertEquals("Stop", screen.tvTest.getText().toString());
        waitFor(() -> TorchCamera.torches.get() > 0);
        assertEquals(600, FlashManager.instance.getTime_off());
        // Moving a slider during a test changes the running flash at once: 300 plus one step is
        // 350.
        slide(screen.sbOnLength, 1);
        assertEquals(350, FlashManager.instance.getTime_on());

        // A second click stops the flash and the torch is released.
        screen.tvTest.performClick();
        assertEquals("Test", screen.tvTest.getText().toString());
        waitFor(() -> TorchCamera.released);
        assertFalse(FlashManager.instance.isRunning());
        closeDuringTest(controller, screen.tvTest);
    }

    @Test
    public void smsScreenAsksForNotificationAccessAndSavesItsSliders() throws Exception {
        // SMS starts off, so the click turns it on and triggers the access check.
        prefs().setSMS(false);
        // Overlay drawing, another right, is allowed; notification access is not.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<On_SmS> controller = controllerFromHub(On_SmS.class, R.id.tvSMS);
        On_SmS screen = controller.get();
        screen.findViewById(R.id.ivSMSOnOff).performClick();
        assertTrue(prefs().isSMS());
        // Turning SMS on without notification access shows a prompt, and its positive button opens
        // the listener settings.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(screen).getNextStartedActivity().getAction());

        // With access granted, switching on again asks nothing.
        Settings.Secure.putString(screen.getContentResolver(), "enabled_notification_listeners",
                screen.getPackageName() + "/mitabex.flashlight.call.sms.listener.NotificationService");
        screen.findViewById(R.id.ivSMSOnOff).performClick();
        // Off and then on again; the latest dialog is still the first prompt, so no new prompt was
        // shown.
        screen.findViewById(R.id.ivSMSOnOff).performClick();
        assertSame(prompt, ShadowDialog.getLatestDialog());

        slide(screen.sbOnLength, 1);
        slide(screen.sbOffLength, -1);
        // +1 and -1 steps give 550 and 450; +2 on the times slider turns 3 into 5.
        slide((SeekBar) screen.findViewById(R.id.sms_setting_times_seekbar), 2);
        assertEquals("5 time(s)", screen.tvTimesCount.getText().toString());
        assertEquals(550, prefs().getSMSOnLength());
        assertEquals(450, prefs().getSMSOffLength());
        assertEquals(5, prefs().getTimes());

        screen.tvTest.performClick();
        waitFor(() -> TorchCamera.torches.get() > 0);
        // The test flash uses the saved SMS on length.
        assertEquals(550, FlashManager.instance.getTime_on());
        screen.tvTest.performClick();
        waitFor(() -> TorchCamera.released);
        closeDuringTest(controller, screen.tvTest);
    }

    /** Starts a test run and leaves the screen: the torch goes dark with it. */
    private static void closeDuringTest(ActivityController<?> controller, View test) throws Exception {
        // Waits for the previous run to end and clears released, so the wait at the end can only
        // see a release from this run.
        waitFor(() -> flashThreads() == 0);
        TorchCamera.released = false;
        test.performClick();
        waitFor(() -> FlashManager.instance.isRunning());
        // Back, then the full lifecycle to destroy, as when the user leaves; the torch must be
        // released afterwards.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        waitFor(() -> TorchCamera.released);
    }

    @Test
    public void modeScreenSavesEachFlagAndIsGreyWhileFlashIsOff() {
        On_Mode screen = openFromHub(On_Mode.class, R.id.tvMode);
        // Tapping a row flips its switch and saves it, the same as tapping the switch.
        screen.findViewById(R.id.rlVibrateMode).performClick();
        assertFalse(screen.ivVibrateMode.isChecked());
        assertFalse(prefs().isVibrateMode());
        screen.ivSilentMode.performClick();
        assertFalse(prefs().isSilentMode());
        screen.ivNormalMode.performClick();
        assertFalse(prefs().isNormalMode());
        // Normal was just switched off, so the row turns it back on.
        screen.findViewById(R.id.rlNormalMode).performClick();
        assertTrue(prefs().isNormalMode());

        // A screen opened with the global switch off shows disabled switches, rows that take no
        // clicks and the disabled text colour.
        prefs().setFlashOnOff(false);
        On_Mode off = openFromHub(On_Mode.class, R.id.tvMode);
        assertFalse(off.ivNormalMode.isEnabled());
        assertFalse(off.findViewById(R.id.rlSilentMode).isClickable());
        assertEquals(ContextCompat.getColor(off, R.color.lollipop_light_text_disable),
                ((TextView) off.findViewById(R.id.tvVibrateMode)).getCurrentTextColor());
    }

    @Test
    public void moreSettingsSavesBatteryAndDndWindowAndOpensLanguages() {
        On_More_Setting screen = openFromHub(On_More_Setting.class, R.id.tvMoreSetting);
        screen.findViewById(R.id.rlBattery).performClick();
        BatterySettingDialog dialog = (BatterySettingDialog) ShadowDialog.getLatestDialog();
        // Progress 4 in steps of 5 saves 20, and the screen label reads "20 %".
        dialog.sbBattery.setProgress(4);
        dialog.findViewById(R.id.battery_setting_bt_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(20, prefs().getBattery());
        assertEquals("20 %", ((TextView) screen.findViewById(R.id.tvBatteryPercent)).getText().toString());

        screen.findViewById(R.id.rlBattery).performClick();
        BatterySettingDialog cancelled = (BatterySettingDialog) ShadowDialog.getLatestDialog();
        cancelled.sbBattery.setProgress(10);
        // Cancel closes the dialog without saving, leaving 20.
        cancelled.findViewById(R.id.battery_setting_bt_cancel).performClick();
        assertEquals(20, prefs().getBattery());

        // The DND start and end rows take clicks only once the DND switch is on.
        assertFalse(screen.relativeDNDStart.isClickable());
        screen.findViewById(R.id.ivDNDTitle).performClick();
        assertTrue(prefs().isDNDOnOff());
        assertTrue(screen.relativeDNDEnd.isClickable());
        screen.relativeDNDStart.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(((ShadowTimePickerDialog) shadowOf(picker)).getIs24HourView());
        // Picking 7:05 in the 24-hour picker stores 705 and shows the zero-padded "07:05".
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(705, prefs().getDNDStartTime());
        assertEquals("07:05", screen.tvDNDStartTime.getText().toString());

        // The language row opens On_Languages.
        screen.findViewById(R.id.lang).performClick();
        assertEquals(On_Languages.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dndTimesSplitIntoHoursAndMinutes() {
        prefs().setDNDOnOff(true);
        // 2230 is read back as hour 22 and minute 30, both for the label and to preset the picker.
        prefs().setDNDStopTime(2230);
        On_More_Setting screen = openFromHub(On_More_Setting.class, R.id.tvMoreSetting);
        assertEquals("22:30", screen.tvDNDEndTime.getText().toString());
        screen.relativeDNDEnd.performClick();
        ShadowTimePickerDialog picker = shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog());
        assertEquals(22, picker.getHourOfDay());
        assertEquals(30, picker.getMinute());
    }

    @Test
    public void storedValuesOffTheSliderStepsKeepTheirLabels() {
        // 520 and 23 lie between the slider steps of 50 and 5. The sliders rest on the step below,
        // progress 9 and 4, while the labels and stored values keep the exact numbers.
        prefs().setCallOnLength(520);
        prefs().setBattery(23);
        On_Call call = openFromHub(On_Call.class, R.id.tvCall);
        assertEquals(9, call.sbOnLength.getProgress());
        assertEquals("520 ms", call.tvOnLengthCount.getText().toString());
        assertEquals(520, prefs().getCallOnLength());

        On_More_Setting more = openFromHub(On_More_Setting.class, R.id.tvMoreSetting);
        more.findViewById(R.id.rlBattery).performClick();
        BatterySettingDialog dialog = (BatterySettingDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, dialog.sbBattery.getProgress());
        assertEquals("23 %", dialog.tvBatteryPercent.getText().toString());
    }

    @Test
    public void languageTapStoresAppliesAndRestartsWithIt() {
        On_More_Setting more = openFromHub(On_More_Setting.class, R.id.tvMoreSetting);
        more.findViewById(R.id.lang).performClick();
        On_Languages screen = Robolectric.buildActivity(On_Languages.class,
                shadowOf(more).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // 21 languages, with English last.
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("English", list.getAdapter().getItem(20));

        // Row 0 is stored as "ar-rSA" and applied as Arabic in Saudi Arabia to both the default
        // locale and the screen's configuration, and the app restarts at SpleshActivity.
        list.performItemClick(null, 0, 0);
        Locale arabic = new Locale("ar", "SA");
        assertEquals("ar-rSA", LanguageHelper.getUserLanguage(screen));
        assertEquals(arabic, Locale.getDefault());
        assertEquals(arabic, screen.getResources().getConfiguration().getLocales().get(0));
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(SpleshActivity.class.getName(), restart.getComponent().getClassName());

        // The next start of the app, in a fresh process, applies the stored language again.
        Locale.setDefault(Locale.US);
        // The default was reset to US just above; the splash restores Arabic from the stored code.
        Robolectric.buildActivity(SpleshActivity.class, restart).setup();
        assertEquals(arabic, Locale.getDefault());

        // Row 2 is the plain code for French, and row 17 the Urdu code with a Pakistan region.
        list.performItemClick(null, 2, 2);
        assertEquals(new Locale("fr"), Locale.getDefault());
        list.performItemClick(null, 17, 17);
        assertEquals(new Locale("ur", "PK"), Locale.getDefault());
    }

    @Test
    public void appListSavesTheTappedAppsAndOpensAccessSettings() {
        install("com.example.mail", "Mail");
        ManageAppActivity screen = openAppList();
        ListView list = screen.findViewById(R.id.manage_app_listview);
        int mail = rowOf(screen, "Mail");
        // One tap selects Mail: the count shows 1 and the stored JSON holds Mail's package alone.
        list.performItemClick(null, mail, mail);
        TextView count = screen.findViewById(R.id.tvCount);
        assertEquals("1", count.getText().toString());
        assertEquals("[{\"packageName\":\"com.example.mail\"}]", appsList());

        // A second tap deselects it; the count becomes empty text rather than 0, and appsList()
        // returns null.
        list.performItemClick(null, mail, mail);
        assertEquals("", count.getText().toString());
        assertNull(appsList());

        // The access row opens the notification listener settings, and the up row finishes the
        // screen.
        screen.findViewById(R.id.manage_app_active_container).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.manage_app_title_container_up).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTapWhileTheListLoadsKeepsTheSavedAppsStillToCome() {
        install("com.example.chat", "Chat");
        install("com.example.news", "News");
        // News is saved before the screen opens, so it must end up shown as chosen.
        RuntimeEnvironment.getApplication().getSharedPreferences("data1", 0).edit().putString("apps_list",
                "[{\"packageName\":\"com.example.news\"}]").commit();
        List<Runnable> loader = new ArrayList<>();
        // The list loader's background work is captured rather than run, so the test decides when
        // loading proceeds.
        ShadowPausedAsyncTask.overrideExecutor(loader::add);
        ManageAppActivity screen = openFromHub(ManageAppActivity.class, R.id.tvApps);
        // Runs the background load, then only one main-thread task, leaving later posted work
        // pending when Chat is tapped.
        loader.get(0).run();
        shadowOf(Looper.getMainLooper()).runOneTask();
        int chat = rowOf(screen, "Chat");
        ((ListView) screen.findViewById(R.id.manage_app_listview)).performItemClick(null, chat, chat);
        // The save keeps News, which the screen had not yet marked, and appends Chat after it.
        assertEquals("[{\"packageName\":\"com.example.news\"},{\"packageName\":\"com.example.chat\"}]", appsList());
        // Once the remaining main-thread work runs, the News row shows as selected.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.arrAppListToShow.get(rowOf(screen, "News")).isSelected());
    }

    @Test
    public void savedAppsComeFirstCheckedAndUninstalledOnesArePruned() {
        install("com.example.mail", "Mail");
        install("com.example.chat", "Chat");
        install("com.example.news", "News");
        // The saved list names one package that is not installed, followed by News and Chat.
        RuntimeEnvironment.getApplication().getSharedPreferences("data1", 0).edit().putString("apps_list",
                "[{\"packageName\":\"com.example.gone\"},{\"packageName\":\"com.example.news\"},"
                        + "{\"packageName\":\"com.example.chat\"}]").commit();
        ManageAppActivity screen = openAppList();
        // Saved apps are listed first and checked, ahead of the unsaved Mail.
        assertTrue(screen.arrAppListToShow.get(0).isSelected());
        assertTrue(screen.arrAppListToShow.get(1).isSelected());
        assertFalse(screen.arrAppListToShow.get(2).isSelected());
        assertEquals("2", ((TextView) screen.findViewById(R.id.tvCount)).getText().toString());
        // The uninstalled entry is dropped from the stored list, and the saved order News, Chat is
        // kept.
        assertEquals("[{\"packageName\":\"com.example.news\"},{\"packageName\":\"com.example.chat\"}]", appsList());
    }
}
