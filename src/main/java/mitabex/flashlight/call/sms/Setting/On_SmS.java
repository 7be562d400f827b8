/*
 * Settings screen for flash alerts on SMS: an on/off switch, seek bars for flash on-length,
 * off-length and repeat count, and a test button that runs a FlashManager on its own thread.
 * Lengths are stored in milliseconds as (progress + 1) * 50 and the count as progress + 1, and
 * initView restores the bars by inverting that mapping. Turning the switch on reads the secure
 * setting that lists enabled notification listeners and, when this package is not found there,
 * shows a prompt leading to those settings. onDestroy stops a test that is still running, and back
 * navigation sets Advance_Setting.backfb.
 */
package mitabex.flashlight.call.sms.Setting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import mitabex.flashlight.call.sms.Activity.Advance_Setting;
import mitabex.flashlight.call.sms.R;
import mitabex.flashlight.call.sms.Utils.SharePreferenceUtils;
import mitabex.flashlight.call.sms.alert.FlashManager;

public class On_SmS extends AppCompatActivity {
    /**
     * onActivityResult compares incoming request codes against this value.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    /**
     * The test button treats null as "no test started", and any non-null value as a test to stop
     * on the next tap.
     */
    public FlashManager flashManager;
    public RelativeLayout relativeSmsOnOff;
    public SeekBar sbOffLength;
    public SeekBar sbOnLength;
    private SeekBar sbTimes;
    public SharePreferenceUtils sharePreferenceUtils;
    private TextView tvCancel;
    public TextView tvOffLengthCount;
    private TextView tvOk;
    public TextView tvOnLengthCount;
    public TextView tvSmsOnOff;
    public TextView tvTest;
    public TextView tvTimesCount;
    private SwitchCompat ivSMSOnOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on__sm_s);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.sharePreferenceUtils = SharePreferenceUtils.getInstance(this);

        initView();

    }
    public On_SmS() {

    }

    /**
     * Returns the field when it is set and otherwise looks the instance up again, so the getter
     * works even before onCreate has assigned the field.
     */
    public SharePreferenceUtils getSharePreferenceUtils() {
        if (this.sharePreferenceUtils != null) {
            return this.sharePreferenceUtils;
        }
        return SharePreferenceUtils.getInstance(this);
    }

    /**
     * This listener is also attached to the SMS row, but it reacts only to the test button's id,
     * so taps on the row do nothing here.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (view.getId() == R.id.sms_setting_bt_test) {
                // Toggles a test flash run with the selected on/off lengths
                if (On_SmS.this.flashManager == null) {
                    On_SmS.this.tvTest.setText(On_SmS.this.getResources().getString(R.string.test_off));
                    // Both bars use the same mapping. For example, on-bar progress 3 and off-bar
                    // progress 0 give 200 ms on and 50 ms off. The instance is run on a new
                    // Thread, so it must be a Runnable.
                    On_SmS.this.flashManager = FlashManager.getInstance((On_SmS.this.sbOnLength.getProgress() + 1) * 50, (On_SmS.this.sbOffLength.getProgress() + 1) * 50, 0, false);
                    new Thread(On_SmS.this.flashManager).start();
                } else {
                    On_SmS.this.tvTest.setText(On_SmS.this.getResources().getString(R.string.test_on));
                    // The reference is cleared whether or not the run was still going, so the next
                    // tap always builds a fresh instance.
                    if (On_SmS.this.flashManager.isRunning()) {
                        On_SmS.this.flashManager.stop();
                    }
                    On_SmS.this.flashManager = null;
                }
            }
        }
    };
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.ivSMSOnOff) {
                if (!isChecked) {
                    On_SmS.this.sharePreferenceUtils.setSMS(false);
                    relativeSmsOnOff.setClickable(false);
                    tvSmsOnOff.setTextColor(ContextCompat.getColor(On_SmS.this,R.color.lollipop_light_text_disable));
                } else {
                    // This secure setting lists the enabled notification listener components, or
                    // is null when none are set. The check is a substring match on this app's
                    // package name.
                    String enabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
                    if (enabledListeners == null || !enabledListeners.contains(getApplicationContext().getPackageName())) {
                        On_SmS.this.checkPermission();
                    }
                    // The setting is saved as on even when access is missing; the prompt only
                    // directs the user to the settings.
                    On_SmS.this.sharePreferenceUtils.setSMS(true);
                    relativeSmsOnOff.setClickable(true);
                    tvSmsOnOff.setTextColor(ContextCompat.getColor(On_SmS.this,R.color.lollipop_light_text_normal));
                }
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.sms_setting_offlength_seekbar) {
                // While a test runs, moving a bar changes its timing live. A move by the user
                // (fromUser) is saved; the restore in initView is not.
                if (On_SmS.this.flashManager != null) {
                    On_SmS.this.flashManager.setTime_off((progress + 1) * 50);
                }
                if (fromUser) {
                    On_SmS.this.sharePreferenceUtils.setSMSOffLength((progress + 1) * 50);
                }
                tvOffLengthCount.setText((progress + 1) * 50 + " ms");
            } else if (id == R.id.sms_setting_onlength_seekbar) {
                if (On_SmS.this.flashManager != null) {
                    On_SmS.this.flashManager.setTime_on((progress + 1) * 50);
                }
                if (fromUser) {
                    On_SmS.this.sharePreferenceUtils.setSMSOnLength((progress + 1) * 50);
                }
                tvOnLengthCount.setText((progress + 1) * 50 + " ms");
            } else if (id == R.id.sms_setting_times_seekbar) {
                // Progress 0 means one repetition, so the stored count is never below 1.
                tvTimesCount.setText((progress + 1) + " time(s)");
                if (fromUser) {
                    On_SmS.this.sharePreferenceUtils.setTimes(progress + 1);
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public void initView() {
        this.relativeSmsOnOff = (RelativeLayout) findViewById(R.id.rlSMSOnOff);
        this.tvSmsOnOff = (TextView) findViewById(R.id.tvSMSOnOff);
        this.ivSMSOnOff = (SwitchCompat) findViewById(R.id.ivSMSOnOff);
        this.relativeSmsOnOff.setOnClickListener(this.onClickListener);
        this.ivSMSOnOff.setOnCheckedChangeListener(this.onCheckedChangeListener);
        // The listener is attached first, so a stored "on" runs it here, which can show the access
        // prompt as soon as the screen opens.
        this.ivSMSOnOff.setChecked(this.sharePreferenceUtils.isSMS());
        // flash() touches only the switch, the row and tvSmsOnOff, so it can run before the
        // seek-bar views below are looked up.
        flash(this.sharePreferenceUtils.isFlashOnOff());
        this.tvOnLengthCount = (TextView) findViewById(R.id.sms_setting_onlength_count);
        this.tvOffLengthCount = (TextView) findViewById(R.id.sms_setting_offlength_count);
        this.tvTimesCount = (TextView) findViewById(R.id.sms_setting_times_count);
        
        this.tvTest = (TextView) findViewById(R.id.sms_setting_bt_test);
        this.sbOnLength = (SeekBar) findViewById(R.id.sms_setting_onlength_seekbar);
        this.sbOffLength = (SeekBar) findViewById(R.id.sms_setting_offlength_seekbar);
        this.sbTimes = (SeekBar) findViewById(R.id.sms_setting_times_seekbar);
        // The listeners are attached before setProgress, so restoring the bars updates the labels
        // and any live test. Because fromUser is false during the restore, nothing is written back
        // to preferences.
        this.sbOnLength.setOnSeekBarChangeListener(this.onSeekBarChangeListener);
        this.sbOffLength.setOnSeekBarChangeListener(this.onSeekBarChangeListener);
        this.sbTimes.setOnSeekBarChangeListener(this.onSeekBarChangeListener);
        this.tvTest.setOnClickListener(this.onClickListener);
        // A stored 300 ms gives progress 300 / 50 - 1 = 5. When the restored progress equals the
        // bar's current value, no callback fires, which is why the labels are also set directly
        // below.
        this.sbOnLength.setProgress((getSharePreferenceUtils().getSMSOnLength() / 50) - 1);
        this.sbOffLength.setProgress((getSharePreferenceUtils().getSMSOffLength() / 50) - 1);
        this.sbTimes.setProgress(getSharePreferenceUtils().getTimes() - 1);
        this.tvOnLengthCount.setText(getSharePreferenceUtils().getSMSOnLength() + " ms");
        this.tvOffLengthCount.setText(getSharePreferenceUtils().getSMSOffLength() + " ms");
        this.tvTimesCount.setText(getSharePreferenceUtils().getTimes() + " time(s)");
        back1 = (ImageView) findViewById(R.id.back1);

        back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    ImageView back1;
    /**
     * When flash is enabled, the row's clickability follows the stored SMS flag, and the label
     * colour then follows that clickability.
     */
    private void flash(boolean enabled) {
        this.ivSMSOnOff.setEnabled(enabled);
        this.relativeSmsOnOff.setClickable(enabled);
        if (enabled) {
            this.relativeSmsOnOff.setClickable(this.sharePreferenceUtils.isSMS());
        }
        int colorNormal = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int colorDisable = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);
        if (this.relativeSmsOnOff.isClickable()) {
            this.tvSmsOnOff.setTextColor(colorNormal);
        } else {
            this.tvSmsOnOff.setTextColor(colorDisable);
        }
    }
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                checkPermission();
            }
        } else {
            Toast.makeText(this, "All Permission Granted", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("ResourceType")
    public void checkPermission() {
        // Does nothing below API 23. Otherwise it shows a prompt whose button opens the
        // notification listener settings.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlertDialog.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(this);
            builder.setTitle("Allow Accessibility")
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("Please Enable 'Flash on Call and Sms'\nin accessibility to enable Flash on Notification")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                        }
                    });
            // The prompt cannot be dismissed by back or an outside tap, so only its positive
            // button closes it.
            builder.setCancelable(false);
            builder.show();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A test run still going when the screen closes stops with it.
        if (this.flashManager != null && this.flashManager.isRunning()) {
            this.flashManager.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets this static flag after every back navigation, including the one started from the
        // back1 image.
        Advance_Setting.backfb = true;
    }
}
