/*
 * Starts a flash alert for each broadcast it receives, using the saved SMS timing and count.
 * onReceive stores the preferences and audio service, reads the battery level and ringer mode, and
 * applies the flash, SMS, battery, ringer-mode and quiet-hours checks. If they all pass, it starts
 * a FlashManager on a new thread. Unlike CallEvent, it registers no listener and never stops the
 * flash itself.
 */
package mitabex.flashlight.call.sms.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;

import mitabex.flashlight.call.sms.Utils.SharePreferenceUtils;
import mitabex.flashlight.call.sms.alert.FlashManager;

import java.util.Calendar;

public class SMSEvent extends BroadcastReceiver {

    private Context context;
    private SharePreferenceUtils sharePreferenceUtils;
    private FlashManager flashManager;
    private boolean isOnThisRingerMode;
    private int battery;
    private AudioManager audioManager;
    /**
     * An alias for this, so the fields read through it are this receiver's own.
     */
    private SMSEvent smsEvent = this;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Percentage from the sticky battery broadcast, or 50 when it cannot be read.
        battery = getBatteryLevel(context);


        int currentLevel = this.smsEvent.audioManager.getRingerMode();

        // Each ringer mode maps to its own saved switch, and any other mode disables flashing.
        switch (currentLevel) {
            case AudioManager.RINGER_MODE_SILENT:
                isOnThisRingerMode = this.smsEvent.sharePreferenceUtils.isSilentMode();
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isOnThisRingerMode = this.smsEvent.sharePreferenceUtils.isVibrateMode();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                isOnThisRingerMode = this.smsEvent.sharePreferenceUtils.isNormalMode();
                break;
            default:
                isOnThisRingerMode = false;
                break;
        }

        // Battery must be strictly above the saved minimum, so at 15 percent with a minimum of 15
        // nothing flashes.
        if (this.smsEvent.sharePreferenceUtils.isFlashOnOff()
                && this.smsEvent.sharePreferenceUtils.isSMS()
                && this.smsEvent.battery > this.smsEvent.sharePreferenceUtils.getBattery())

            if (isOnThisRingerMode)
                if (!this.smsEvent.sharePreferenceUtils.isDNDOnOff()
                        || (this.smsEvent.sharePreferenceUtils.isDNDOnOff()
                        && !this.smsEvent.isTimeNowDND())) {
                    // Unlike calls, the third argument is the saved count from getTimes().
                    this.smsEvent.flashManager = FlashManager.getInstance(this.smsEvent.sharePreferenceUtils.getSMSOnLength(),
                            this.smsEvent.sharePreferenceUtils.getSMSOffLength(),
                            this.smsEvent.sharePreferenceUtils.getTimes(), isOnThisRingerMode);
                    Thread thread = new Thread(this.smsEvent.flashManager);
                    thread.start();
                }
    }

    /**
     * Reads the sticky battery broadcast as a percentage: level 3 of scale 4 gives 75, and missing
     * extras give 50.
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
     * Same inclusive window test as CallEvent. For example, with start 900 and stop 1700, 900 and
     * 1700 are inside and 1701 is not.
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
}
