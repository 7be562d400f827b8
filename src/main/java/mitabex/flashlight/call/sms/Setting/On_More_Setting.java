/*
 * Settings screen for a battery-level label and a do-not-disturb (DND) window with start and end
 * times, all read and written through the shared SharePreferenceUtils instance. onCreate gets that
 * instance first, then initView finds the views and wires one click listener for the three rows
 * and one checked-change listener for the DND switch. initView then fills the labels from stored
 * values and calls flash(), which greys out the whole group when the stored flash setting is off.
 * Tapping a DND row opens a 24-hour TimePickerDialog seeded from the stored time. Leaving by the
 * back key or the back3 image sets Advance_Setting.backfb.
 */
package mitabex.flashlight.call.sms.Setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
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
import android.widget.TimePicker;

import mitabex.flashlight.call.sms.Activity.Advance_Setting;
import mitabex.flashlight.call.sms.R;
import mitabex.flashlight.call.sms.Utils.SharePreferenceUtils;
import mitabex.flashlight.call.sms.dialog.BatterySettingDialog;

public class On_More_Setting extends AppCompatActivity {
    private RelativeLayout relativeBattery;
    public RelativeLayout relativeDNDEnd;
    public RelativeLayout relativeDNDStart;
    private LinearLayout linearDNDSetting;
    private TextView tvBattery;
    private TextView tvBatteryPercent;
    public TextView tvDNDEnd;
    public TextView tvDNDEndTime;
    public TextView tvDNDStart;
    public TextView tvDNDStartTime;
    public SharePreferenceUtils sharePreferenceUtils;
    private SwitchCompat ivDNDTitle;
    ImageView lang,back3;

    public Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on__more__setting);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This must run before initView, which reads preferences through this field directly
        // rather than through getSharePreferenceUtils, so a null here would fail there.
        this.sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        lang = (ImageView) findViewById(R.id.lang);
        initView();
        lang.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(On_More_Setting.this, On_Languages.class));
            }
        });
    }

    /**
     * Shows the given text exactly as passed; initView appends " %" itself, so a caller passing
     * only a number gets no unit.
     */
    public void updateBattery(String str) {
        this.tvBatteryPercent.setText(str);
    }

    /**
     * The DND switch saves its new state and makes both time rows clickable and normal-coloured
     * when on, or unclickable and grey when off. It does not look at the flash setting, so the
     * rows can become clickable again after flash() disabled them, as long as the switch itself
     * can still be toggled.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.ivDNDTitle) {
                // The early return keeps the disable steps below for the unchecked case only.
                if (isChecked) {
                    sharePreferenceUtils.setDNDOnOff(true);
                    relativeDNDStart.setClickable(true);
                    relativeDNDEnd.setClickable(true);
                    tvDNDStart.setTextColor(ContextCompat.getColor(On_More_Setting.this, R.color.lollipop_light_text_normal));
                    tvDNDEnd.setTextColor(ContextCompat.getColor(On_More_Setting.this, R.color.lollipop_light_text_normal));
                    return;
                }
                sharePreferenceUtils.setDNDOnOff(false);
                relativeDNDStart.setClickable(false);
                relativeDNDEnd.setClickable(false);
                tvDNDStart.setTextColor(ContextCompat.getColor(On_More_Setting.this, R.color.lollipop_light_text_disable));
                tvDNDEnd.setTextColor(ContextCompat.getColor(On_More_Setting.this, R.color.lollipop_light_text_disable));
            }
        }
    };
    /**
     * One listener serves the battery row and both DND rows, and it picks the action by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rlBattery:
                    // The row opens a dialog only when none is showing, so repeated taps do not
                    // stack dialogs. The field keeps the most recent dialog.
                    if (On_More_Setting.this.dialog == null || !On_More_Setting.this.dialog.isShowing()) {
                        On_More_Setting.this.dialog = new BatterySettingDialog(On_More_Setting.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                        On_More_Setting.this.dialog.show();
                        return;
                    }
                    return;
                case R.id.rlDNDEnd:
                    // DND times are stored as hour * 100 + minute
                    int dNDStopTime = sharePreferenceUtils.getDNDStopTime();
                    TimePickerDialog timePickerDialog = new TimePickerDialog(On_More_Setting.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            sharePreferenceUtils.setDNDStopTime((hourOfDay * 100) + minute);
                            tvDNDEndTime.setText(String.format("%02d:%02d", hourOfDay, minute));
                        }
                    }, dNDStopTime / 100, dNDStopTime % 100, true);
                    timePickerDialog.setTitle(On_More_Setting.this.getString(R.string.end_time));
                    timePickerDialog.show();
                    return;
                case R.id.rlDNDStart:
                    int dNDStartTime = sharePreferenceUtils.getDNDStartTime();
                    TimePickerDialog timePickerDialog2 = new TimePickerDialog(On_More_Setting.this, new TimePickerDialog.OnTimeSetListener() {
                        @SuppressLint({"DefaultLocale"})
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            sharePreferenceUtils.setDNDStartTime((hourOfDay * 100) + minute);
                            tvDNDStartTime.setText(String.format("%02d:%02d", hourOfDay, minute));
                        }
                    }, dNDStartTime / 100, dNDStartTime % 100, true);
                    timePickerDialog2.setTitle(On_More_Setting.this.getString(R.string.start_time));
                    timePickerDialog2.show();
                    return;
                default:
                    return;
            }
        }
    };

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

    public void initView() {
        this.relativeBattery = (RelativeLayout) findViewById(R.id.rlBattery);
        this.relativeDNDStart = (RelativeLayout) findViewById(R.id.rlDNDStart);
        this.relativeDNDEnd = (RelativeLayout) findViewById(R.id.rlDNDEnd);
        this.linearDNDSetting = (LinearLayout) findViewById(R.id.llDNDSetting);
        this.tvBattery = (TextView) findViewById(R.id.tvBattery);
        this.tvBatteryPercent = (TextView) findViewById(R.id.tvBatteryPercent);
        this.tvDNDStart = (TextView) findViewById(R.id.tvDNDStart);
        this.tvDNDEnd = (TextView) findViewById(R.id.tvDNDEnd);
        this.tvDNDStartTime = (TextView) findViewById(R.id.tvDNDStartTime);
        this.tvDNDEndTime = (TextView) findViewById(R.id.tvDNDEndTime);
        this.ivDNDTitle = (SwitchCompat) findViewById(R.id.ivDNDTitle);
        this.relativeBattery.setOnClickListener(this.onClickListener);
        this.relativeDNDStart.setOnClickListener(this.onClickListener);
        this.relativeDNDEnd.setOnClickListener(this.onClickListener);
        this.tvBatteryPercent.setText(this.sharePreferenceUtils.getBattery() + " %");
        int dNDStartTime = this.sharePreferenceUtils.getDNDStartTime();
        // A stored 905 becomes 9 and 5 and is shown as "09:05".
        this.tvDNDStartTime.setText(String.format("%02d:%02d", dNDStartTime / 100, dNDStartTime % 100));
        int dNDStopTime = this.sharePreferenceUtils.getDNDStopTime();
        this.tvDNDEndTime.setText(String.format("%02d:%02d", dNDStopTime / 100, dNDStopTime % 100));
        // The listener is attached before setChecked, so a stored "on" flips the unchecked switch
        // and runs the listener, which saves true again and enables the rows. A stored "off"
        // changes nothing, so no callback fires and flash() below sets the row state.
        this.ivDNDTitle.setOnCheckedChangeListener(this.onCheckedChangeListener);
        this.ivDNDTitle.setChecked(this.sharePreferenceUtils.isDNDOnOff());
        // This runs after the switch is restored so that its clickability and colours take
        // priority. When flash is off, every row and the switch end up disabled.
        flash(this.sharePreferenceUtils.isFlashOnOff());
        back3 = (ImageView) findViewById(R.id.back3);

        back3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * First every row is set to match enabled, then the DND rows are narrowed to the stored DND
     * flag, and the label colours end up following clickability. For example, with flash on and
     * DND off, the battery row is clickable and normal-coloured while both DND rows are
     * unclickable and grey.
     */
    private void flash(boolean enabled) {
        this.ivDNDTitle.setEnabled(enabled);
        this.relativeBattery.setClickable(enabled);
        this.relativeDNDStart.setClickable(enabled);
        this.relativeDNDEnd.setClickable(enabled);
        if (enabled) {
            this.relativeDNDStart.setClickable(this.sharePreferenceUtils.isDNDOnOff());
            this.relativeDNDEnd.setClickable(this.sharePreferenceUtils.isDNDOnOff());
        }
        int colorNormal = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int colorDisable = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);
        if (enabled) {
            this.tvBattery.setTextColor(colorNormal);
            this.tvDNDStart.setTextColor(colorNormal);
            this.tvDNDEnd.setTextColor(colorNormal);
        } else {
            this.tvBattery.setTextColor(colorDisable);
            this.tvDNDStart.setTextColor(colorDisable);
            this.tvDNDEnd.setTextColor(colorDisable);
        }
        // These checks override the DND label colours set just above, so those labels always match
        // whether their row is clickable.
        if (this.relativeDNDStart.isClickable()) {
            this.tvDNDStart.setTextColor(colorNormal);
        } else {
            this.tvDNDStart.setTextColor(colorDisable);
        }
        if (this.relativeDNDEnd.isClickable()) {
            this.tvDNDEnd.setTextColor(colorNormal);
        } else {
            this.tvDNDEnd.setTextColor(colorDisable);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets this static flag after every back navigation, including the one started from the
        // back3 image.
        Advance_Setting.backfb = true;
    }
}
