/*
 * Drives the flash alerts end to end under Robolectric. Settings are changed through the real
 * screens or SharePreferenceUtils. A ringing call, an SMS broadcast or a posted notification is
 * then delivered, and FlashManager.instance and the shadow camera's torch count are checked. Every
 * test starts and ends with TestSupport.reset, and fires() resets again after each probe, so one
 * alert never leaks into the next. The DND test swaps in receiver subclasses whose clock is the
 * static field now, and setUp places the battery at 80 % through a sticky broadcast.
 */
package mitabex.flashlight.call.sms;

import static mitabex.flashlight.call.sms.TestSupport.TorchCamera;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.SwitchCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import mitabex.flashlight.call.sms.Activity.Advance_Setting;
import mitabex.flashlight.call.sms.Setting.ManageAppActivity;
import mitabex.flashlight.call.sms.Setting.On_Call;
import mitabex.flashlight.call.sms.Setting.On_Mode;
import mitabex.flashlight.call.sms.Setting.On_SmS;
import mitabex.flashlight.call.sms.alert.FlashManager;
import mitabex.flashlight.call.sms.datamodel.ApplicationInfo;
import mitabex.flashlight.call.sms.listener.CallEvent;
import mitabex.flashlight.call.sms.listener.NotificationService;
import mitabex.flashlight.call.sms.listener.SMSEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorchCamera.class)
public class FlashAlertsTest {
    /**
     * Broadcast with no extras; the tests expect a flash from the action alone.
     */
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Package of the app that is installed or chosen as the notification source.
     */
    private static final String CHAT = "com.example.chat";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Normal ringer mode, with the normal-mode flag on by default, lets every alert fire
        // unless a test changes it.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // 80 % is above the default threshold of 0, so the battery never blocks an alert unless a
        // test raises the threshold.
        battery(80);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void ringingCallBlinksWithTheSavedTimingsUntilTheCallEnds() throws Exception {
        On_Call screen = openFromHub(On_Call.class, R.id.tvCall);
        // The slider moves in 50 ms steps from 500: -4 gives 300 ms on and +4 gives 700 ms off,
        // the values checked below.
        slide(screen.sbOnLength, -4);
        slide(screen.sbOffLength, 4);
        // Two calls in a row check that the second call still flashes and that each call ends with
        // exactly one call-state listener.
        for (int call = 1; call <= 2; call++) {
            int before = TorchCamera.torches.get();
            phoneRings(true);
            // The listener left from the call before, if any, and the new one each start a thread;
            // wait until one of them blinks and the other has returned.
            waitFor(() -> TorchCamera.torches.get() > before && flashThreads() <= 1);
            assertTrue("call " + call, FlashManager.instance.isRunning());
            assertEquals(300, FlashManager.instance.getTime_on());
            assertEquals(700, FlashManager.instance.getTime_off());
            // During a ringing call a volume change leaves the flash running, unlike the test
            // flash in volumeChangeStopsATestFlash.
            broadcast("android.media.VOLUME_CHANGED_ACTION");
            assertTrue("a call flash runs in normal mode", FlashManager.instance.isRunning());

            phoneRings(false);
            // Going idle ends the call flash; the listener count then shows that listeners do not
            // pile up from one call to the next.
            waitFor(() -> flashThreads() == 0);
            assertEquals("listeners after call " + call, 1, callStateListeners());
        }
    }

    @Test
    public void volumeChangeStopsATestFlash() throws Exception {
        On_Call screen = openFromHub(On_Call.class, R.id.tvCall);
        // Starts a test flash from the call screen with the default timings.
        screen.tvTest.performClick();
        waitFor(() -> TorchCamera.torches.get() > 0);
        // The volume change stops it, and every flash thread ends.
        broadcast("android.media.VOLUME_CHANGED_ACTION");
        waitFor(() -> flashThreads() == 0);
    }

    @Test
    public void smsBlinksTheSavedNumberOfTimesWithTheSavedTimings() throws Exception {
        On_SmS screen = openFromHub(On_SmS.class, R.id.tvSMS);
        // -7 and -5 steps of 50 from 500 give 150 ms and 250 ms. +1 on the times slider turns 3
        // into 4, which is the torch count asserted after the flash ends.
        slide(screen.sbOnLength, -7);
        slide(screen.sbOffLength, -5);
        slide(screen.findViewById(R.id.sms_setting_times_seekbar), 1);
        broadcast(SMS_RECEIVED);
        waitFor(() -> flashThreads() == 0);
        assertEquals(4, TorchCamera.torches.get());
        assertEquals(150, FlashManager.instance.getTime_on());
        assertEquals(250, FlashManager.instance.getTime_off());
    }

    @Test
    public void notificationFromAChosenAppBlinksFiveTimes() throws Exception {
        install(CHAT, "Chat");
        ManageAppActivity apps = openAppList();
        // Finds the Chat row and taps it, choosing Chat through the real list screen.
        int chat = rowOf(apps, "Chat");
        ((ListView) apps.findViewById(R.id.manage_app_listview)).performItemClick(null, chat, chat);
        // Bound after the choice is saved, so the service loads a list that contains Chat.
        NotificationService service = bound(NotificationService.class);

        // A package that was not chosen creates no FlashManager at all.
        service.onNotificationPosted(posted("com.example.other"));
        assertNull(FlashManager.instance);
        service.onNotificationPosted(posted(CHAT));
        waitFor(() -> flashThreads() == 0);
        // Notification flashes use five blinks at the default 500 ms, not the SMS times setting,
        // which is still 3.
        assertEquals(5, TorchCamera.torches.get());
        assertEquals(500, FlashManager.instance.getTime_on());
        assertEquals(500, FlashManager.instance.getTime_off());
    }

    @Test
    public void alertsStayDarkWithTheirSwitchOffOrTheBatteryAtTheThreshold() throws Exception {
        chooseChat();
        NotificationService service = bound(NotificationService.class);
        // A call at 90 % leaves its listener, which the next call finds at 80 %.
        battery(90);
        phoneRings(true);
        phoneRings(false);
        // Clears the flash the 90 % call left before the threshold checks begin.
        TestSupport.reset();
        battery(80);
        // With level and threshold both at 80 no alert fires, so the level must lie above the
        // threshold.
        prefs().setBattery(80);
        assertFalse(fires(() -> phoneRings(true)));
        assertFalse(fires(() -> broadcast(SMS_RECEIVED)));
        assertFalse(fires(() -> service.onNotificationPosted(posted(CHAT))));

        // At 79 the battery no longer blocks, so the call and SMS switches alone keep those two
        // alerts dark; the notification is then silenced by the global flash switch.
        prefs().setBattery(79);
        prefs().setCall(false);
        prefs().setSMS(false);
        assertFalse(fires(() -> phoneRings(true)));
        assertFalse(fires(() -> broadcast(SMS_RECEIVED)));
        prefs().setFlashOnOff(false);
        assertFalse(fires(() -> service.onNotificationPosted(posted(CHAT))));
    }

    @Test
    public void hubSwitchOffGreysTheScreensAndSilencesAlertsUntilSwitchedOn() throws Exception {
        Advance_Setting hub = Robolectric.buildActivity(Advance_Setting.class).setup().get();
        // The row flips the switch off and the value is saved, so a new hub and each screen opened
        // later read it.
        hub.findViewById(R.id.rlFlashOnOff).performClick();
        Advance_Setting reopened = Robolectric.buildActivity(Advance_Setting.class).setup().get();
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.ivFlashOnOff)).isChecked());
        assertFalse(openFromHub(On_Call.class, R.id.tvCall).findViewById(R.id.ivCallOnOff).isEnabled());
        assertFalse(openFromHub(On_Mode.class, R.id.tvMode).ivNormalMode.isEnabled());
        // With the global switch off, even an SMS whose own switch is on does not flash.
        assertFalse(fires(() -> broadcast(SMS_RECEIVED)));

        // Clicking the first hub's switch turns the global flag back on, so a screen opened
        // afterwards is enabled again.
        hub.findViewById(R.id.ivFlashOnOff).performClick();
        assertTrue(openFromHub(On_Call.class, R.id.tvCall).findViewById(R.id.ivCallOnOff).isEnabled());
        assertTrue(fires(() -> broadcast(SMS_RECEIVED)));
    }

    @Test
    public void eachRingerModeFlashesOnlyWhenItsSwitchIsOn() throws Exception {
        chooseChat();
        NotificationService service = bound(NotificationService.class);
        AudioManager audio = app.getSystemService(AudioManager.class);
        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL};
        for (int mode : modes) {
            audio.setRingerMode(mode);
            // With on false, the current mode's switch is off and the other two are on; with on
            // true it is the reverse. So only the matching switch decides whether any alert
            // flashes.
            for (boolean on : new boolean[]{false, true}) {
                // Only the current mode's switch differs from the others.
                prefs().setSilentMode(on == (mode == AudioManager.RINGER_MODE_SILENT));
                prefs().setVibrateMode(on == (mode == AudioManager.RINGER_MODE_VIBRATE));
                prefs().setNormalMode(on == (mode == AudioManager.RINGER_MODE_NORMAL));
                String at = "mode " + mode + ", switch " + on;
                assertEquals(at, on, fires(() -> phoneRings(true)));
                assertEquals(at, on, fires(() -> broadcast(SMS_RECEIVED)));
                assertEquals(at, on, fires(() -> service.onNotificationPosted(posted(CHAT))));
            }
        }
    }

    @Test
    public void dndWindowHoldsItsEndsAndWrapsPastMidnight() throws Exception {
        prefs().setDNDOnOff(true);
        chooseChat();
        // NotificationAt reads the test clock; the call and SMS checks below use CallAt and SmsAt
        // for the same reason.
        NotificationService service = bound(NotificationAt.class);
        int[][] cases = {
                // start, stop, now, 1 when now lies in the window
                {900, 1700, 900, 1}, {900, 1700, 1700, 1}, {900, 1700, 859, 0}, {900, 1700, 1701, 0},
                {2200, 700, 2200, 1}, {2200, 700, 700, 1}, {2200, 700, 2159, 0}, {2200, 700, 701, 0},
                {1200, 1200, 1200, 1}, {1200, 1200, 1201, 0}};
        // Together the cases show four rules. Both ends belong to the window. A start after the
        // stop wraps past midnight, so 2200 to 700 covers 2200 and 700 but not 2159 or 701. Equal
        // ends cover just that one minute.
        for (int[] c : cases) {
            prefs().setDNDStartTime(c[0]);
            prefs().setDNDStopTime(c[1]);
            now = c[2];
            String at = Arrays.toString(c);
            // Built by hand rather than by a broadcast, so its preferences field is set directly
            // before isTimeNowDND is asked.
            CallAt call = new CallAt();
            call.sharePreferenceUtils = prefs();
            assertEquals(at, c[3] == 1, call.isTimeNowDND());
            // The SMS receiver is called directly, so the subclass with the test clock handles it;
            // a flash must happen only outside the window.
            assertEquals(at, c[3] == 0, fires(() -> new SmsAt().onReceive(app, new Intent(SMS_RECEIVED))));
            assertEquals(at, c[3] == 0, fires(() -> service.onNotificationPosted(posted(CHAT))));
        }
    }

    @Test
    public void batteryLevelIsLevelOverScaleOr50WithoutThem() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 3).putExtra(BatteryManager.EXTRA_SCALE, 5));
        // Level 3 over scale 5 gives 60, and all three components compute it the same way.
        assertEquals(60, new CallEvent().getBatteryLevel(app));
        assertEquals(60, new SMSEvent().getBatteryLevel(app));
        assertEquals(60, new NotificationService().getBatteryLevel(app));
        // With no level or scale extras the result falls back to 50.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        assertEquals(50, new CallEvent().getBatteryLevel(app));
        assertEquals(50, new SMSEvent().getBatteryLevel(app));
        assertEquals(50, new NotificationService().getBatteryLevel(app));
    }

    /** The DND tests' clock, read by the receivers below in place of the time of day. */
    static int now;

    /**
     * Receiver subclasses that replace the time of day with now, so a DND case can be placed at
     * any minute.
     */
    public static class CallAt extends CallEvent {
        @Override
        public int getTimeNow() {
            return now;
        }
    }

    public static class SmsAt extends SMSEvent {
        @Override
        public int getTimeNow() {
            return now;
        }
    }

    public static class NotificationAt extends NotificationService {
        @Override
        public int getTimeNow() {
            return now;
        }
    }

    /** Runs one alert and tells whether it started a flash; the flash is then stopped. */
    private boolean fires(Runnable alert) throws Exception {
        alert.run();
        // Runs the work the alert posted to the main thread before looking for a flash.
        ShadowLooper.idleMainLooper();
        boolean fired = FlashManager.instance != null;
        // Stops and clears the flash so the next probe starts with no instance.
        TestSupport.reset();
        return fired;
    }

    /** The phone rings (or stops) and the system sends its PHONE_STATE broadcast. */
    private void phoneRings(boolean ringing) {
        // The state is set before the broadcast, so any receiver that reads it during delivery
        // sees the new value.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(
                ringing ? TelephonyManager.CALL_STATE_RINGING : TelephonyManager.CALL_STATE_IDLE);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    /** The listeners that the phone tells of call states. */
    private int callStateListeners() {
        // getListenersForFlags is a Robolectric shadow method reached by reflection; it yields the
        // listeners registered for call-state changes.
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(app.getSystemService(TelephonyManager.class)),
                "getListenersForFlags", ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        int count = 0;
        for (Object listener : listeners) {
            count++;
        }
        return count;
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Delivery runs on the main looper, so idling it lets the receivers finish before the
        // caller goes on.
        ShadowLooper.idleMainLooper();
    }

    private void battery(int level) {
        // Sticky, so the value stays for later readers of the battery action until it is replaced;
        // a scale of 100 makes the level a percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private static void chooseChat() {
        // Saves Chat as the only chosen app directly, without going through the list screen.
        prefs().saveAppList(new ArrayList<>(Arrays.asList(new ApplicationInfo(CHAT))));
    }

    /** The system creates and binds the listener, which then loads the chosen apps. */
    private static <T extends NotificationService> T bound(Class<T> service) {
        return Robolectric.buildService(service).create().bind().get();
    }

    private static StatusBarNotification posted(String packageName) {
        // The other constructor arguments are fixed; only the package name varies between calls.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, new Notification(),
                Process.myUserHandle(), null, 0);
    }
}
