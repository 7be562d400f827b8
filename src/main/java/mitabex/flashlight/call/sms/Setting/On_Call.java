/*
 * Settings screen for flashing on incoming calls: a switch saved through
 * SharePreferenceUtils.setCall, two sliders for flash on and off length, and a test button that
 * runs a FlashManager on its own thread. Slider progress maps to milliseconds as (progress + 1) *
 * 50, and initView reverses that when restoring stored lengths. The switch is enabled only when
 * isFlashOnOff() is true, and the row is clickable only when call alerts are also on. A running
 * test is held in flashManager, follows slider moves live, and is stopped by a second tap or when
 * the screen is destroyed.
 */
package mitabex.flashlight.call.sms.Setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import mitabex.flashlight.call.sms.Activity.Advance_Setting;
import mitabex.flashlight.call.sms.R;
import mitabex.flashlight.call.sms.Utils.SharePreferenceUtils;
import mitabex.flashlight.call.sms.alert.FlashManager;

public class On_Call extends AppCompatActivity {

    ImageView back;

    public SharePreferenceUtils sharePreferenceUtils;
    /**
     * Set when the test button starts a run and cleared on the next tap; null means the next tap
     * starts a new test.
     */
    public FlashManager flashManager;

    private SwitchCompat ivCallOnOff;

    public RelativeLayout relativeCallOnOff;

    public TextView tvCallOnOff;

    public SeekBar sbOnLength;
    public SeekBar sbOffLength;

    public TextView tvOnLengthCount;
    public TextView tvOffLengthCount;
    public TextView tvTest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on__call);

        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        initView();
    }

    /**
     * Only the call switch is handled: it saves the new state and makes the row clickable with
     * normal text colour, or unclickable with disabled colour.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.ivCallOnOff) {
                if (isChecked) {
                    sharePreferenceUtils.setCall(true);

                    relativeCallOnOff.setClickable(true);
                    tvCallOnOff.setTextColor(ContextCompat.getColor(On_Call.this, R.color.lollipop_light_text_normal));
                } else {
                    sharePreferenceUtils.setCall(false);

                    relativeCallOnOff.setClickable(false);
                    tvCallOnOff.setTextColor(ContextCompat.getColor(On_Call.this, R.color.lollipop_light_text_disable));
                }
            }
        }
    };

    @SuppressLint("SetTextI18n")
    public void initView() {
        relativeCallOnOff = (RelativeLayout) findViewById(R.id.rlCallOnOff);
        tvCallOnOff = (TextView) findViewById(R.id.tvCallOnOff);
        ivCallOnOff = (SwitchCompat) findViewById(R.id.ivCallOnOff);

        relativeCallOnOff.setOnClickListener(onClickListener);

        // The listener is attached before setChecked so the stored state is saved and styled.
        // setChecked fires only when the stored value differs from the switch's current state;
        // flash() below styles the row in either case.
        ivCallOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivCallOnOff.setChecked(sharePreferenceUtils.isCall());
        flash(sharePreferenceUtils.isFlashOnOff());

        tvOnLengthCount = (TextView) findViewById(R.id.call_setting_onlength_count);
        tvOffLengthCount = (TextView) findViewById(R.id.call_setting_offlength_count);
        tvTest = (TextView) findViewById(R.id.call_setting_bt_test);
        sbOnLength = (SeekBar) findViewById(R.id.call_setting_onlength_seekbar);
        sbOffLength = (SeekBar) findViewById(R.id.call_setting_offlength_seekbar);
        sbOnLength.setOnSeekBarChangeListener(this.onSeekBarChangeListener);
        sbOffLength.setOnSeekBarChangeListener(this.onSeekBarChangeListener);
        tvTest.setOnClickListener(this.onClickListener);
        // Inverse of the slider mapping: a stored 300 ms gives progress 300 / 50 - 1 = 5. These
        // calls reach onProgressChanged with fromUser false, so labels update but nothing is
        // saved.
        sbOnLength.setProgress((getSharePreferenceUtils().getCallOnLength() / 50) - 1);
        sbOffLength.setProgress((getSharePreferenceUtils().getCallOffLength() / 50) - 1);

        // Labels are set from stored values directly, since setProgress triggers the listener only
        // when the progress actually changes.
        tvOnLengthCount.setText(String.valueOf(getSharePreferenceUtils().getCallOnLength()) + " ms");
        tvOffLengthCount.setText(String.valueOf(getSharePreferenceUtils().getCallOffLength()) + " ms");

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.call_setting_bt_test) {
                if (flashManager == null) {
                    // The label switches to test_off while a run is active and back to test_on
                    // after it is stopped.
                    tvTest.setText(getResources().getString(R.string.test_off));
                    // Converts the sliders to milliseconds: progress 3 and 9 give 200 ms on and
                    // 500 ms off.
                    flashManager = FlashManager.getInstance((sbOnLength.getProgress()
                                    + 1) * 50, (sbOffLength.getProgress() + 1) * 50,
                            0, false);
                    new Thread(flashManager).start();
                } else {
                    tvTest.setText(getResources().getString(R.string.test_on));
                    // Only a running manager is stopped, but the reference is dropped either way
                    // so the next tap builds a fresh one.
                    if (flashManager.isRunning()) {
                        flashManager.stop();
                    }
                    flashManager = null;
                }
                return;
            }
        }
    };


    /**
     * The switch follows the flag, and the row is clickable only if the flag and the stored call
     * setting are both true: enabled true with isCall false leaves the row unclickable in the
     * disabled colour. Text colour is taken from the resulting clickability.
     */
    private void flash(boolean enabled) {
        ivCallOnOff.setEnabled(enabled);

        relativeCallOnOff.setClickable(enabled);

        if (enabled) {
            relativeCallOnOff.setClickable(sharePreferenceUtils.isCall());
        }

        int colorNormal = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int colorDisable = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);


        tvCallOnOff.setTextColor(relativeCallOnOff.isClickable() ? colorNormal : colorDisable);
    }


    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.call_setting_offlength_seekbar) {
                // While a test is running, slider moves change its timing live. A move by the user
                // is saved; the restore in initView is not, so a stored value keeps its label.
                if (flashManager != null) {
                    // Same mapping as the test button: progress 0 gives 50 ms, progress 19 gives
                    // 1000 ms.
                    flashManager.setTime_off((progress + 1) * 50);
                }
                if (fromUser) {
                    sharePreferenceUtils.setCallOffLength((progress + 1) * 50);
                }
                tvOffLengthCount.setText((progress + 1) * 50 + " ms");
            } else if (id == R.id.call_setting_onlength_seekbar) {
                if (flashManager != null) {
                    flashManager.setTime_on((progress + 1) * 50);
                }
                if (fromUser) {
                    sharePreferenceUtils.setCallOnLength((progress + 1) * 50);
                }
                tvOnLengthCount.setText((progress + 1) * 50 + " ms");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Falls back to getInstance when the field is not yet assigned, such as before onCreate sets
     * it.
     */
    public SharePreferenceUtils getSharePreferenceUtils() {
        if (this.sharePreferenceUtils != null) {
            return this.sharePreferenceUtils;
        }
        return SharePreferenceUtils.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A test run still going when the screen closes stops with it.
        if (flashManager != null && flashManager.isRunning()) {
            flashManager.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the same static backfb flag as the app-list screen when leaving by Back, including
        // the back arrow, which calls onBackPressed.
        Advance_Setting.backfb = true;
    }
}
