/*
 * Flashes the light when an app on the user's saved list posts a notification. onBind loads the
 * preferences and app list. Each posted notification reloads the list, matches its package name,
 * reads the battery and ringer mode, and applies the flash, battery, ringer-mode and quiet-hours
 * checks. When all pass, it starts a FlashManager on a new thread with fixed timing. The static
 * isActive flag is true from onCreate or onBind until onDestroy.
 */
package mitabex.flashlight.call.sms.listener;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import mitabex.flashlight.call.sms.Utils.SharePreferenceUtils;
import mitabex.flashlight.call.sms.alert.FlashManager;
import mitabex.flashlight.call.sms.datamodel.ApplicationInfo;

import java.util.ArrayList;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {

    private String TAG = this.getClass().getSimpleName();

    private String appPackageName;
    private FlashManager flashManager;
    public ArrayList<ApplicationInfo> appList;
    private SharePreferenceUtils sharePreferenceUtils;
    private boolean isAppSelected = false;
    private Context context;
    private int battery;
    private AudioManager audioManager;
    private boolean isOnThisRingerMode;
    /**
     * An alias for this, so every field read through it belongs to this instance.
     */
    private NotificationService notificationService = this;
    /**
     * Static, so it can be read without a reference to the service.
     */
    public static boolean isActive;


    public NotificationService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        isActive = true;
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // sharePreferenceUtils must already be set here by onBind or an earlier notification,
        // because it is only assigned further down.
        appList = sharePreferenceUtils.getAppList();
        // Reset for each notification so that a match from an earlier one does not carry over; a
        // duplicate list entry just sets it again.
        isAppSelected = false;
        for (ApplicationInfo i : appList) {
            if (i.getPackageName().equals(getStatusPackageName(sbn)))
                isAppSelected = true;
        }
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Percentage from the sticky battery broadcast, or 50 when it cannot be read.
        battery = getBatteryLevel(context);
        int currentLevel = notificationService.audioManager.getRingerMode();
        // Each ringer mode maps to its own saved switch, and any other mode disables flashing.
        switch (currentLevel) {
            case AudioManager.RINGER_MODE_SILENT:
                if (notificationService.sharePreferenceUtils.isSilentMode())
                    isOnThisRingerMode = true;
                else isOnThisRingerMode = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (notificationService.sharePreferenceUtils.isVibrateMode())
                    isOnThisRingerMode = true;
                else isOnThisRingerMode = false;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (notificationService.sharePreferenceUtils.isNormalMode())
                    isOnThisRingerMode = true;
                else isOnThisRingerMode = false;
                break;
            default:
                isOnThisRingerMode = false;
                break;
        }

        // There is no per-type switch here, unlike the isCall and isSMS checks. The posting app
        // must be on the saved list, and battery must be strictly above the saved minimum.
        if (notificationService.sharePreferenceUtils.isFlashOnOff()
                && (notificationService.battery > notificationService.sharePreferenceUtils.getBattery())
                && notificationService.isOnThisRingerMode
                && isAppSelected)
            if (!notificationService.sharePreferenceUtils.isDNDOnOff()
                    || (notificationService.sharePreferenceUtils.isDNDOnOff()
                    && !notificationService.isTimeNowDND())) {

                // Fixed arguments of 500, 500 and a count of 5, where calls and SMS use saved
                // lengths.
                notificationService.flashManager = FlashManager.getInstance(500, 500, 5, isOnThisRingerMode);
                Thread thread = new Thread(notificationService.flashManager);
                thread.start();
            }
    }


    @Override
    public IBinder onBind(Intent intent) {
        isActive = true;
        // Loads the preferences before any notification arrives, which onNotificationPosted relies
        // on.
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        appList = sharePreferenceUtils.getAppList();
        return super.onBind(intent);
    }


    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }


    class NLServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Same conversion as CallEvent: level 45 of scale 100 gives 45, and missing extras give 50.
     */
    public int getBatteryLevel(Context context) {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        int battLevel = 50;
        if (level == -1 || scale == -1) {
            return battLevel;
        }
        battLevel = (int) (((float) level / scale) * 100.0f);
        return battLevel;
    }

    // Current time encoded as HHMM
    public int getTimeNow() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Same window test as CallEvent, with both ends included. For example, with start 2200 and
     * stop 700, 2300 and 700 are inside and 701 is not.
     */
    private boolean isTimeNowDND() {
        int timeStart = sharePreferenceUtils.getDNDStartTime();
        int timeStop = sharePreferenceUtils.getDNDStopTime();
        int timeNow = getTimeNow();

        if (timeStart < timeStop) {
            if (timeNow > timeStop || timeNow < timeStart)
                return false;
        } else if (timeStart > timeStop) {
            if (timeNow < timeStart && timeNow > timeStop)
                return false;
        } else {
            // Equal start and stop cover only that single minute.
            if (timeStart == timeStop && timeNow == timeStart)
                return true;
            else return false;
        }
        return true;
    }

    private String getStatusPackageName(StatusBarNotification sbn) {
        return sbn.getPackageName();
    }
}
