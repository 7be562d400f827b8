/*
 * Shows the settings hub: a switch that saves the global flash flag, and rows that each open one
 * settings screen. The switch state lives only in SharePreferenceUtils. onCreate reads it and the
 * change listener writes it, so each new hub starts from the saved value. A tap on the switch row
 * and a tap on the switch itself end in the same listener, because the row only flips the switch.
 * Each screen opened from here is a separate activity started on top of the hub.
 */
package mitabex.flashlight.call.sms.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import mitabex.flashlight.call.sms.R;
import mitabex.flashlight.call.sms.Setting.ManageAppActivity;
import mitabex.flashlight.call.sms.Setting.On_Call;
import mitabex.flashlight.call.sms.Setting.On_Mode;
import mitabex.flashlight.call.sms.Setting.On_More_Setting;
import mitabex.flashlight.call.sms.Setting.On_SmS;
import mitabex.flashlight.call.sms.Utils.SharePreferenceUtils;

/**
 * The settings hub: the global flash switch, then one row for each settings screen.
 */
public class Advance_Setting extends AppCompatActivity {
    /**
     * Set by each settings screen when it is left with back.
     */
    public static boolean backfb;

    /**
     * Set in onCreate before the switch listener is attached, so the listener always finds it.
     */
    public SharePreferenceUtils sharePreferenceUtils;
    private SwitchCompat ivFlashOnOff;

    /**
     * Saves the global flash setting that every screen and alert reads.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Every change of the switch is committed at once, whether it comes from the user,
            // from the row or from the restore in onCreate; nothing in this class holds the value.
            sharePreferenceUtils.setFlashOnOff(isChecked);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlFlashOnOff:
                    // Flipping the switch fires the checked-change listener, so the row saves the
                    // setting exactly as a tap on the switch does.
                    ivFlashOnOff.setChecked(!ivFlashOnOff.isChecked());
                    return;
                case R.id.tvCall:
                    // Each settings row starts its screen on top of the hub and returns; no result
                    // comes back here.
                    startActivity(new Intent(Advance_Setting.this, On_Call.class));
                    return;
                case R.id.tvSMS:
                    startActivity(new Intent(Advance_Setting.this, On_SmS.class));
                    return;
                case R.id.tvMode:
                    startActivity(new Intent(Advance_Setting.this, On_Mode.class));
                    return;
                case R.id.tvMoreSetting:
                    startActivity(new Intent(Advance_Setting.this, On_More_Setting.class));
                    return;
                case R.id.tvApps:
                    startActivity(new Intent(Advance_Setting.this, ManageAppActivity.class));
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_setting);
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        ivFlashOnOff = (SwitchCompat) findViewById(R.id.ivFlashOnOff);
        // The listener is attached before the saved value is applied. If that value differs from
        // the layout default, the listener fires and writes the same value back, so the stored
        // setting is unchanged either way.
        ivFlashOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivFlashOnOff.setChecked(sharePreferenceUtils.isFlashOnOff());
        findViewById(R.id.rlFlashOnOff).setOnClickListener(onClickListener);
        findViewById(R.id.tvCall).setOnClickListener(onClickListener);
        findViewById(R.id.tvSMS).setOnClickListener(onClickListener);
        findViewById(R.id.tvMode).setOnClickListener(onClickListener);
        findViewById(R.id.tvMoreSetting).setOnClickListener(onClickListener);
        findViewById(R.id.tvApps).setOnClickListener(onClickListener);
    }
}
