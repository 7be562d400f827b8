/*
 * Shows a list of languages read from a string array resource and turns a tap into a locale
 * change. Each row position maps to a fixed language code in the click handler. The code is
 * written to the language field, passed to LanguageHelper.storeUserLanguage and then to
 * LanguageHelper.updateLanguage, and the splash activity is started. The screen keeps no other
 * state and the whole mapping lives in that handler, so the order of the resource array must match
 * the positions checked there.
 */
package mitabex.flashlight.call.sms.Setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import mitabex.flashlight.call.sms.R;
import mitabex.flashlight.call.sms.Splash.Splesh.SpleshActivity;

public class On_Languages extends AppCompatActivity {
    ListView listView;
 String language;
    TextView textView;
    /**
     * Row labels from R.array.array_technology. Their order decides which position, and so which
     * language code, each label gets.
     */
    String[] listItem;
    /**
     * Plain language codes read by the click handler and passed unchanged to LanguageHelper. Rows
     * 0 and 17 use region-qualified literals instead of a field.
     */
    private String afrikan = "af";
    private String arabic = "ar";
    private String china = "zh";
    /**
     * The last row applies this value through the same two LanguageHelper calls as every other
     * row.
     */
    private String default_language = "en";
    private String filipiano = "fil";
    private String french = "fr";
    private String german = "de";
    private String hindi = "hi";
    private String indonesia = "in";
    private String japanies = "ja";
    private String korian = "ko";
    private String malay = "ms";
    private String persian = "fa";
    private String portagal = "pt";
    private String roman = "ro";
    private String russian = "ru";
    private String spanish = "es";
    private String thai = "th";
    private String turkish = "tr";
    private String urdu = "ur";
    private String vietnam = "vi";

    /**
     * Inflates the layout, fills the ListView from the string array and installs the click
     * handler. Nothing is applied until a row is tapped.
     */
    @SuppressLint({"ResourceType"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on__languages);
        this.listView = findViewById(R.id.listView);
        this.textView = findViewById(R.id.textView);
        this.listItem = getResources().getStringArray(R.array.array_technology);
        // A stock single-line adapter shows listItem as it is, with each label placed in
        // android.R.id.text1. Reordering or resizing the array shifts which code each visible
        // label applies.
        this.listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, this.listItem));
        // Maps the clicked position to a code through an if/else chain over positions 0 to 20. Any
        // other position, such as an extra row added to the array, matches no branch, so the tap
        // does nothing.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // This code uses the Android resource-qualifier form ("ar-rSA") rather than
                    // the plain "ar" held in the arabic field. Whatever reads the stored value
                    // must accept both forms.
                    // The language field only records the last code applied from this screen.
                    language = "ar-rSA";
                    // The code is handed to storeUserLanguage before updateLanguage. Both calls
                    // finish before the splash screen is started, so the new activity is created
                    // after the change has been applied.
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    // This activity is not finished, so it stays on the back stack beneath the
                    // newly started splash screen.
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 1) {
                    // Example: tapping the second row gives position 1. That sets language to the
                    // china field's "zh" and runs the same three steps as position 0.
                    language = china;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 2) {
                    language = french;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 3) {
                    language = spanish;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 4) {
                    language = thai;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 5) {
                    language = vietnam;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 6) {
                    language = hindi;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 7) {
                    language = persian;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 8) {
                    language = german;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 9) {
                    language = russian;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 10) {
                    language = japanies;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 11) {
                    language = korian;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 12) {
                    language = indonesia;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 13) {
                    language = portagal;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 14) {
                    language = turkish;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 15) {
                    language = roman;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 16) {
                    language = afrikan;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 17) {
                    // Like position 0, this row uses a region-qualified literal rather than the
                    // urdu field's plain "ur", so the value passed to both LanguageHelper calls is
                    // "ur-rPK".
                    language = "ur-rPK";
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 18) {
                    language = filipiano;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 19) {
                    language = malay;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 20) {
                    // Position 20 applies default_language, "en". With a 21-entry array this is
                    // the bottom row.
                    language = default_language;
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                }
            }
        });
    }
}
