/*
 * Shows three switches for normal, vibrate and silent mode and keeps each one in step with a flag
 * in SharePreferenceUtils. Tapping a row toggles its switch. Every toggle goes through one
 * checked-change listener, which writes the new state to the matching preference, so the switch is
 * the only path from the UI to storage. On start the switches are loaded from the stored flags,
 * then all three rows and switches are enabled or greyed out according to the stored flash flag.
 * Leaving the screen sets a static flag on Advance_Setting.
 */
package mitabex.flashlight.call.sms.Setting;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mitabex.flashlight.call.sms.Activity.Advance_Setting;
import mitabex.flashlight.call.sms.R;
import mitabex.flashlight.call.sms.Utils.SharePreferenceUtils;

public class On_Mode extends AppCompatActivity {
    ImageView back4;
    public SwitchCompat ivNormalMode;
    public SwitchCompat ivSilentMode;
    public SwitchCompat ivVibrateMode;
    private LinearLayout linearDNDSetting;
    private RelativeLayout relativeNormal;
    private RelativeLayout relativeSilent;
    private RelativeLayout relativeVibrate;
    /**
     * Fetched in onCreate before initView. Both the listeners and initView read it, so it must be
     * set first.
     */
    public SharePreferenceUtils sharePreferenceUtils;
    TextView tvBatteryPercent;
    private TextView tvNormalMode;
    private TextView tvSilentMode;
    private TextView tvVibrateMode;

    /**
     * Writes each switch's new checked state to its own preference. An id other than the three
     * switches returns without writing.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        // Captures the outer activity when the field is built. Its view fields are read only when
        // an event fires, and by then onCreate has assigned them.
        final On_Mode mainActivity = On_Mode.this;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.ivNormalMode:
                    if (isChecked) {
                        mainActivity.sharePreferenceUtils.setNormalMode(true);
                        return;
                    } else {
                        mainActivity.sharePreferenceUtils.setNormalMode(false);
                        return;
                    }
                case R.id.ivSilentMode:
                    if (isChecked) {
                        mainActivity.sharePreferenceUtils.setSilentMode(true);
                        return;
                    } else {
                        mainActivity.sharePreferenceUtils.setSilentMode(false);
                        return;
                    }
                case R.id.ivVibrateMode:
                    if (isChecked) {
                        mainActivity.sharePreferenceUtils.setVibrateMode(true);
                        return;
                    } else {
                        mainActivity.sharePreferenceUtils.setVibrateMode(false);
                        return;
                    }
                default:
                    return;
            }
        }
    };
    /**
     * Turns a tap on a row into a flip of that row's switch. It does not write preferences itself:
     * setChecked fires onCheckedChangeListener when the state changes, and that listener does the
     * writing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        final  On_Mode mainActivity= On_Mode.this;
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rlNormalMode:
                    if (mainActivity.ivNormalMode.isChecked()) {
                        mainActivity.ivNormalMode.setChecked(false);
                        return;
                    } else {
                        mainActivity.ivNormalMode.setChecked(true);
                        return;
                    }
                case R.id.rlSilentMode:
                    if (mainActivity.ivSilentMode.isChecked()) {
                        mainActivity.ivSilentMode.setChecked(false);
                        return;
                    } else {
                        mainActivity.ivSilentMode.setChecked(true);
                        return;
                    }
                case R.id.rlVibrateMode:
                    if (mainActivity.ivVibrateMode.isChecked()) {
                        mainActivity.ivVibrateMode.setChecked(false);
                        return;
                    } else {
                        mainActivity.ivVibrateMode.setChecked(true);
                        return;
                    }
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on__mode);
        // FLAG_FULLSCREEN is passed as both the value and the mask, so this screen hides the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        initView();
    }

    public void updateBattery(String percentVal) {
        this.tvBatteryPercent.setText(percentVal);
    }

    /**
     * Falls back to fetching the instance while the field is still null, for example when called
     * before onCreate has run.
     */
    public SharePreferenceUtils getSharePreferenceUtils() {
        return this.sharePreferenceUtils != null ? this.sharePreferenceUtils : SharePreferenceUtils.getInstance(this);
    }

    public void initView() {
        this.relativeNormal = (RelativeLayout) findViewById(R.id.rlNormalMode);
        this.relativeVibrate = (RelativeLayout) findViewById(R.id.rlVibrateMode);
        this.relativeSilent = (RelativeLayout) findViewById(R.id.rlSilentMode);
        this.tvNormalMode = (TextView) findViewById(R.id.tvNormalMode);
        this.tvVibrateMode = (TextView) findViewById(R.id.tvVibrateMode);
        this.tvSilentMode = (TextView) findViewById(R.id.tvSilentMode);
        this.ivNormalMode = (SwitchCompat) findViewById(R.id.ivNormalMode);
        this.ivVibrateMode = (SwitchCompat) findViewById(R.id.ivVibrateMode);
        this.ivSilentMode = (SwitchCompat) findViewById(R.id.ivSilentMode);
        // Listeners are attached before the switches are loaded. Any switch whose loaded value
        // differs from its layout state therefore fires the listener, which writes that same value
        // back to the preference.
        this.relativeNormal.setOnClickListener(this.onClickListener);
        this.relativeVibrate.setOnClickListener(this.onClickListener);
        this.relativeSilent.setOnClickListener(this.onClickListener);
        this.ivNormalMode.setOnCheckedChangeListener(this.onCheckedChangeListener);
        this.ivVibrateMode.setOnCheckedChangeListener(this.onCheckedChangeListener);
        this.ivSilentMode.setOnCheckedChangeListener(this.onCheckedChangeListener);
        this.ivNormalMode.setChecked(this.sharePreferenceUtils.isNormalMode());
        this.ivVibrateMode.setChecked(this.sharePreferenceUtils.isVibrateMode());
        this.ivSilentMode.setChecked(this.sharePreferenceUtils.isSilentMode());
        // This must run after the setOnClickListener calls above. Attaching a click listener makes
        // a view clickable again and would undo setClickable(false) on the rows.
        flash(this.sharePreferenceUtils.isFlashOnOff());
        this.back4 = (ImageView) findViewById(R.id.back4);
        this.back4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                On_Mode.this.onBackPressed();
            }
        });
    }

    /**
     * With the flag off, the switches are disabled, the rows stop taking clicks and the labels use
     * the disable colour. With it on, all are enabled and use the normal text colour. The early
     * return keeps the two colour sets exclusive.
     */
    private void flash(boolean isFlashOnOff) {
        this.ivNormalMode.setEnabled(isFlashOnOff);
        this.ivVibrateMode.setEnabled(isFlashOnOff);
        this.ivSilentMode.setEnabled(isFlashOnOff);
        this.relativeNormal.setClickable(isFlashOnOff);
        this.relativeVibrate.setClickable(isFlashOnOff);
        this.relativeSilent.setClickable(isFlashOnOff);
        int colorAppTextNormal = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int colorDisTextNormal = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);
        if (isFlashOnOff) {
            this.tvNormalMode.setTextColor(colorAppTextNormal);
            this.tvVibrateMode.setTextColor(colorAppTextNormal);
            this.tvSilentMode.setTextColor(colorAppTextNormal);
            return;
        }
        this.tvNormalMode.setTextColor(colorDisTextNormal);
        this.tvVibrateMode.setTextColor(colorDisTextNormal);
        this.tvSilentMode.setTextColor(colorDisTextNormal);
    }

    /**
     * Runs the normal back handling first, then sets Advance_Setting.backfb to true. The back
     * arrow also reaches this method through onBackPressed.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Advance_Setting.backfb=true;
    }
}
