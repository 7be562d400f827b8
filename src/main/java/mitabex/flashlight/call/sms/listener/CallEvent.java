/*
 * Flashes the camera light while the phone rings and stops it when the call state changes or the
 * volume changes. On a phone-state broadcast, onReceive stores the context, audio service and
 * preferences on this receiver, then registers a PhoneListener that it keeps in a static field so
 * the next broadcast can unregister it. When the listener reports ringing, it checks the saved
 * flash, call, battery, ringer-mode and quiet-hours settings and starts a FlashManager on a new
 * thread. Any other state stops a running flash. A volume-change broadcast stops the flash unless
 * FlashManager reports normal mode.
 */
package mitabex.flashlight.call.sms.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import mitabex.flashlight.call.sms.Utils.SharePreferenceUtils;
import mitabex.flashlight.call.sms.alert.FlashManager;

import java.util.Calendar;

public class CallEvent extends BroadcastReceiver {
    private Context context;
    public SharePreferenceUtils sharePreferenceUtils;
    public FlashManager flashManager;
    /**
     * Whether the user enabled flashing for the ringer mode in effect at the last ring;
     * PhoneListener sets it.
     */
    public boolean isOnThisRingerMode;
    /**
     * Battery as a percentage, or 50 when the level is unknown; it is compared with the saved
     * minimum before flashing.
     */
    public int battery;
    public AudioManager audioManager;
    /**
     * Static so it outlives the receiver instance that registered it, which lets a later broadcast
     * unregister it.
     */
    private static PhoneListener phoneListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String action = intent.getAction();
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The listener reads context, audioManager and sharePreferenceUtils from this
            // instance, so they must be set before listen() is called. Only the newest listener
            // stays registered; it takes over the flash the one before started, so the state it
            // is told on registration can still stop that flash.
            if (phoneListener != null) {
                telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                flashManager = phoneListener.callEvent.flashManager;
            }
            phoneListener = new PhoneListener(this);
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            // A volume change cuts a flash short; in normal mode the flash is left running.
            flashManager = FlashManager.getInstance();
            if (!flashManager.isNormalMode()) {
                flashManager.stop();
            }
        }
    }


    /**
     * callEvent is always the enclosing instance, because onReceive passes this. Unqualified
     * fields such as isOnThisRingerMode therefore refer to the same object.
     */
    private class PhoneListener extends PhoneStateListener {
        final CallEvent callEvent;

        private PhoneListener(CallEvent callEvent) {
            this.callEvent = callEvent;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Other states skip straight to the stop check below.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // Read when the phone rings, as the listener outlives the broadcast that made it.
                this.callEvent.battery = this.callEvent.getBatteryLevel(this.callEvent.context);
                // Each ringer mode maps to its own saved switch, and an unknown mode disables
                // flashing.
                int currentLevel = this.callEvent.audioManager.getRingerMode();

                if (currentLevel == AudioManager.RINGER_MODE_SILENT) {
                    isOnThisRingerMode = this.callEvent.sharePreferenceUtils.isSilentMode();
                } else if (currentLevel == AudioManager.RINGER_MODE_VIBRATE) {
                    isOnThisRingerMode = this.callEvent.sharePreferenceUtils.isVibrateMode();
                } else if (currentLevel == AudioManager.RINGER_MODE_NORMAL) {
                    isOnThisRingerMode = this.callEvent.sharePreferenceUtils.isNormalMode();
                } else {
                    isOnThisRingerMode = false;
                }

                // All four must hold: flashing enabled, calls enabled, battery strictly above the
                // saved minimum, and the current ringer mode allowed. For example, 20 percent
                // battery with a minimum of 20 does not flash.
                if (this.callEvent.sharePreferenceUtils.isFlashOnOff()
                        && this.callEvent.sharePreferenceUtils.isCall()
                        && this.callEvent.battery > this.callEvent.sharePreferenceUtils.getBattery()
                        && this.callEvent.isOnThisRingerMode)
                    if (!this.callEvent.sharePreferenceUtils.isDNDOnOff() || (
                            this.callEvent.sharePreferenceUtils.isDNDOnOff() && !this.callEvent.isTimeNowDND())) {
                    // Reached only when quiet hours are off or the current time is outside them.
                    // Timing comes from the saved call on and off lengths, and the third argument
                    // is 0, where SMS alerts pass their saved count.
                    this.callEvent.flashManager = FlashManager.getInstance(this.callEvent.sharePreferenceUtils.getCallOnLength(),
                            this.callEvent.sharePreferenceUtils.getCallOffLength(), 0, isOnThisRingerMode);
                    // FlashManager runs as a Runnable on its own thread, so the telephony callback
                    // returns without waiting on the flash.
                    Thread thread = new Thread(this.callEvent.flashManager);
                    thread.start();
                }
            } else if (this.callEvent.flashManager != null && this.callEvent.flashManager.isRunning()) {
                this.callEvent.flashManager.stop();
            }
        }
    }

    /**
     * Reads the sticky battery broadcast without a receiver and scales it to a percentage. For
     * example, level 45 of scale 100 gives 45, and level 3 of scale 4 gives 75.
     */
    public int getBatteryLevel(Context context) {

        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Returned when either extra is missing.
        int battLevel = 50;
        if (level == -1 || scale == -1) {
            return battLevel;
        }

        // The cast truncates, so level 999 of scale 1000 gives 99, not 100.
        battLevel = (int) (((float) level / scale) * 100.0f);
        return battLevel;
    }

    // Current time encoded as HHMM
    public int getTimeNow() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Reports whether the current HHMM time lies inside the saved quiet-hours window, with both
     * ends included. With start 900 and stop 1700, 1200 is inside and 1800 is not. With start 2200
     * and stop 700 the window wraps past midnight, so 2300 and 600 are inside and 800 is not.
     */
    public boolean isTimeNowDND() {
        int timeStart = sharePreferenceUtils.getDNDStartTime();
        int timeStop = sharePreferenceUtils.getDNDStopTime();
        int timeNow = getTimeNow();

        if (timeStart < timeStop) {
            if (timeNow > timeStop || timeNow < timeStart) {
                return false;
            }
        } else if (timeStart > timeStop) {
            if (timeNow < timeStart && timeNow > timeStop) {
                return false;
            }
        } else {
            // Equal start and stop make a one-minute window, so only a time equal to it counts.
            if (timeStart != timeStop || timeNow != timeStart) {
                return false;
            }
        }

        return true;
    }
}
