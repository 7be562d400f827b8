/*
 * Shows a dialog where a seek bar picks a battery percentage in steps of 5, with a label that
 * mirrors the value. OK stores progress × 5 through the host On_More_Setting's
 * SharePreferenceUtils and passes the text to updateBattery before dismissing. Cancel just
 * dismisses.
 */
package mitabex.flashlight.call.sms.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import mitabex.flashlight.call.sms.R;
import mitabex.flashlight.call.sms.Setting.On_More_Setting;

public class BatterySettingDialog extends Dialog {
    public SeekBar sbBattery;
    public TextView tvBatteryPercent;
    private TextView tvOk;
    private TextView tvCancel;
    private View.OnClickListener onClickListener;


    public BatterySettingDialog(final On_More_Setting moreSetting, int themeResId) {
        super(moreSetting, themeResId);
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.battery_setting_bt_ok:
                        // Progress is stored in fifths: progress 4 saves 20 and shows "20 %".
                        moreSetting.getSharePreferenceUtils().setBattery(sbBattery.getProgress() * 5);
                        moreSetting.updateBattery(sbBattery.getProgress() * 5 + " %");
                        dismiss();
                    case R.id.battery_setting_bt_cancel:
                        dismiss();
                        break;
                }
            }
        };
        // requestWindowFeature has to run before setContentView, so the window is set up ahead of
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_battery_setting);
        tvBatteryPercent = findViewById(R.id.battery_setting_onlength_count);
        tvOk = findViewById(R.id.battery_setting_bt_ok);
        tvCancel = findViewById(R.id.battery_setting_bt_cancel);
        sbBattery = findViewById(R.id.battery_setting_onlength_seekbar);
        sbBattery.setOnSeekBarChangeListener(onSeekBarChangeListener);
        tvOk.setOnClickListener(onClickListener);
        tvCancel.setOnClickListener(onClickListener);
        // The stored value is divided back into steps, so 35 gives progress 7; integer division
        // drops any remainder, and 37 also gives 7.
        sbBattery.setProgress(moreSetting.getSharePreferenceUtils().getBattery() / 5);
        // Set after setProgress, so the label shows the stored value itself even when it is not a
        // multiple of 5.
        tvBatteryPercent.setText((moreSetting.getSharePreferenceUtils().getBattery() + " %"));
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.battery_setting_onlength_seekbar) {
                // Keeps the label in step with the bar while it is dragged, using the same ×5
                // scale as the OK handler.
                tvBatteryPercent.setText(progress * 5 + " %");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
}
