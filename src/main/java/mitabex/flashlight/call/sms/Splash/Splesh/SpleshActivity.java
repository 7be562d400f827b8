/*
 * Applies the language saved by LanguageHelper, if any, then opens the settings hub and finishes,
 * so back does not return here.
 */
package mitabex.flashlight.call.sms.Splash.Splesh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import mitabex.flashlight.call.sms.Activity.Advance_Setting;
import mitabex.flashlight.call.sms.Setting.LanguageHelper;

/**
 * The launcher: applies the stored language, opens the settings hub and finishes.
 */
public class SpleshActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String language = LanguageHelper.getUserLanguage(this);
        // With no code saved, the system locale is left as it is.
        if (language != null) {
            LanguageHelper.updateLanguage(this, language);
        }
        startActivity(new Intent(this, Advance_Setting.class));
        finish();
    }
}
