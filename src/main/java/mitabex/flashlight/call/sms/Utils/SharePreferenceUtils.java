/*
 * Wraps the "data1" preferences, the same file LanguageHelper writes, with typed getters and
 * setters for every alert setting. Getters read the SharedPreferences directly, and each one
 * supplies the default a setting has until it is first saved. Setters put one value and commit
 * synchronously, so later reads see it as soon as the call returns. The chosen-apps list is kept
 * as Gson JSON of ApplicationInfo objects.
 */
package mitabex.flashlight.call.sms.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import mitabex.flashlight.call.sms.datamodel.ApplicationInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Holds one preferences file and one editor for the whole app; every setter writes through that
 * shared editor and commits at once.
 */
public class SharePreferenceUtils {
    /**
     * One editor is reused by every setter; because each setter commits right away, no put is left
     * waiting for another setter's commit.
     */
    private SharedPreferences.Editor editor;
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static SharePreferenceUtils instance;
    private SharedPreferences sharedPreferences;
    private Context context;


    /**
     * The editor is created here and committed in each setter.
     */
    @SuppressLint("CommitPrefEdits")
    private SharePreferenceUtils(Context context) {
        this.context = context;
        // Same file name as LanguageHelper uses, so the language code sits beside these settings
        // in one file.
        this.sharedPreferences = context.getSharedPreferences("data1", Context.MODE_MULTI_PROCESS);
        this.editor = sharedPreferences.edit();
    }

    /**
     * Only the Context from the first call is kept; later calls get the same instance whatever
     * context they pass.
     */
    public static SharePreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharePreferenceUtils(context);
        }
        return instance;
    }

    /**
     * The list is stored as a single JSON string, so each save replaces the whole list. Saving
     * null stores the text "null".
     */
    public void saveAppList(ArrayList <ApplicationInfo> components) {
        // Gson writes each entry by its field name, so the stored text looks like
        // [{"packageName":"com.example.mail"}].
        editor.putString("apps_list", new Gson().toJson(components));
        editor.commit();
    }

    /**
     * Returns an empty list when nothing has been saved, but null if the text "null" was saved.
     */
    public ArrayList getAppList() {
        ArrayList appList = new ArrayList();
        // The anonymous TypeToken keeps the element type, so Gson builds ApplicationInfo objects
        // and not generic maps.
        Type type = new TypeToken<ArrayList<ApplicationInfo>>() {
        }.getType();
        String returnString = sharedPreferences.getString("apps_list", null);
        if (returnString != null) {
            // fromJson builds new objects on each call, so callers can change the returned list
            // without touching what is stored.
            appList = new Gson().fromJson(returnString, type);
        }
        return appList;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // Generic access for keys that have no named method; the default applies only while the
        // key has never been written.
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * The second argument is the value written, whatever its name.
     */
    public void setBoolean(String key, boolean defaultValue) {
        editor.putBoolean(key, defaultValue);
        editor.commit();
    }

    public boolean isFlashOnOff() {
        // Defaults to true, like the call, SMS and ringer-mode flags below, so alerts are on while
        // nothing has been saved.
        return sharedPreferences.getBoolean("flash_alert", true);
    }

    public void setFlashOnOff(boolean check) {
        editor.putBoolean("flash_alert", check);
        editor.commit();
    }

    public boolean isCall() {
        return sharedPreferences.getBoolean("call", true);
    }

    public void setCall(boolean check) {
        editor.putBoolean("call", check);
        editor.commit();
    }

    public boolean isSMS() {
        return sharedPreferences.getBoolean("sms", true);
    }

    public void setSMS(boolean check) {
        editor.putBoolean("sms", check);
        editor.commit();
    }

    /**
     * The key is spelled "nomal". Renaming it would hide values already stored under the old key.
     */
    public boolean isNormalMode() {
        return sharedPreferences.getBoolean("nomal", true);
    }

    public void setNormalMode(boolean check) {
        editor.putBoolean("nomal", check);
        editor.commit();
    }

    public boolean isVibrateMode() {
        return sharedPreferences.getBoolean("vibrate", true);
    }

    public void setVibrateMode(boolean check) {
        editor.putBoolean("vibrate", check);
        editor.commit();
    }

    public boolean isSilentMode() {
        return sharedPreferences.getBoolean("silent", true);
    }

    public void setSilentMode(boolean check) {
        editor.putBoolean("silent", check);
        editor.commit();
    }

    /**
     * The on and off lengths default to 500 and the repeat count to 3 until the user sets them.
     */
    public int getCallOnLength() {
        return sharedPreferences.getInt("call_on", 500);
    }

    public void setCallOnLength(int length) {
        // The value is stored as given, so a length off the slider's 50 ms steps, such as 520, is
        // kept exactly.
        editor.putInt("call_on", length);
        editor.commit();
    }

    public int getCallOffLength() {
        return sharedPreferences.getInt("call_off", 500);
    }

    public void setCallOffLength(int length) {
        editor.putInt("call_off", length);
        editor.commit();
    }

    public int getSMSOnLength() {
        return sharedPreferences.getInt("sms_on", 500);
    }

    public void setSMSOnLength(int length) {
        editor.putInt("sms_on", length);
        editor.commit();
    }

    public int getSMSOffLength() {
        return sharedPreferences.getInt("sms_off", 500);
    }

    public void setSMSOffLength(int length) {
        editor.putInt("sms_off", length);
        editor.commit();
    }

    public int getTimes() {
        return sharedPreferences.getInt("times", 3);
    }

    public void setTimes(int times) {
        editor.putInt("times", times);
        editor.commit();
    }

    /**
     * The battery value is written by BatterySettingDialog in steps of 5. The default 0 leaves the
     * bar at zero.
     */
    public int getBattery() {
        return sharedPreferences.getInt("battery", 0);
    }

    public void setBattery(int battery) {
        // Stored as given; the tests read a stored 23 back as "23 %".
        editor.putInt("battery", battery);
        editor.commit();
    }

    public boolean isDNDOnOff() {
        // DND defaults to off, unlike the alert flags above.
        return sharedPreferences.getBoolean("dnd", false);
    }

    public void setDNDOnOff(boolean check) {
        editor.putBoolean("dnd", check);
        editor.commit();
    }

    public int getDNDStartTime() {
        // Times are stored as hour times 100 plus minute: 07:05 is 705 and 22:30 is 2230, so the
        // default 0 is midnight.
        return sharedPreferences.getInt("dnd_start", 0);
    }

    public void setDNDStartTime(int length) {
        editor.putInt("dnd_start", length);
        editor.commit();
    }

    public int getDNDStopTime() {
        return sharedPreferences.getInt("dnd_stop", 0);
    }

    public void setDNDStopTime(int length) {
        editor.putInt("dnd_stop", length);
        editor.commit();
    }
}
