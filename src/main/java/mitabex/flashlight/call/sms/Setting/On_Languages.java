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

/**
 * Screen that lists the selectable languages and applies the one the user taps. The row order
 * comes from R.array.array_technology, and the click handler maps each row position to a code by
 * hand, so the two must be kept in the same order.
 */
public class On_Languages extends AppCompatActivity {
    ListView listView;
 String language;
    TextView textView;
    String[] listItem;
    /**
     * Language codes handed to LanguageHelper. Most are bare language codes; Arabic and Urdu are
     * passed as literal region-qualified strings in the click handler instead.
     */
    private String afrikan = "af";
    private String arabic = "ar";
    private String china = "zh";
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

    @SuppressLint({"ResourceType"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on__languages);
        this.listView = findViewById(R.id.listView);
        this.textView = findViewById(R.id.textView);
        // The entries of this array set both the row labels and the row count. Positions 0 to 20
        // must line up with the branches below, so inserting or reordering an entry shifts every
        // later language.
        this.listItem = getResources().getStringArray(R.array.array_technology);
        // Each row shows one array entry in the platform's single-line list item.
        this.listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, this.listItem));
        // Every handled row does three steps in this order: persist the choice, apply it, then
        // open the splash screen.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is a position-to-code table. Any position above 20 matches no branch, so
                // the tap is ignored and nothing is stored.
                if (position == 0) {
                    // This code uses the Android resource-qualifier form ("ar-rSA") rather than
                    // the plain "ar" held in the arabic field. Whatever reads the stored value
                    // must accept both forms.
                    String str = "ar-rSA";
                    // The language field only records the last code applied from this screen.
                    language = str;
                    // Storing the choice first means it is saved even if applying it or starting
                    // the next screen fails.
                    LanguageHelper.storeUserLanguage(On_Languages.this, str);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    // Starts the splash screen so the app is entered again with the new language.
                    // This activity is not finished, so it remains on the back stack beneath the
                    // splash.
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 1) {
                    String str2 = china;
                    language = str2;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str2);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 2) {
                    String str3 = french;
                    language = str3;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str3);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 3) {
                    String str4 = spanish;
                    language = str4;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str4);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 4) {
                    String str5 = thai;
                    language = str5;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str5);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 5) {
                    String str6 = vietnam;
                    language = str6;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str6);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 6) {
                    String str7 = hindi;
                    language = str7;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str7);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 7) {
                    String str8 = persian;
                    language = str8;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str8);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 8) {
                    String str9 = german;
                    language = str9;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str9);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 9) {
                    String str10 = russian;
                    language = str10;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str10);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 10) {
                    String str11 = japanies;
                    language = str11;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str11);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 11) {
                    String str12 = korian;
                    language = str12;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str12);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 12) {
                    String str13 = indonesia;
                    language = str13;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str13);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 13) {
                    String str14 = portagal;
                    language = str14;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str14);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 14) {
                    String str15 = turkish;
                    language = str15;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str15);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 15) {
                    String str16 = roman;
                    language = str16;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str16);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 16) {
                    String str17 = afrikan;
                    language = str17;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str17);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 17) {
                    // Like position 0, this passes a region-qualified literal ("ur-rPK") instead
                    // of the urdu field.
                    language = "ur-rPK";
                    LanguageHelper.storeUserLanguage(On_Languages.this, language);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 18) {
                    String str18 = filipiano;
                    language = str18;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str18);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 19) {
                    String str19 = malay;
                    language = str19;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str19);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                } else if (position == 20) {
                    // The last row goes back to English, the code held in default_language.
                    String str20 = default_language;
                    language = str20;
                    LanguageHelper.storeUserLanguage(On_Languages.this, str20);
                    LanguageHelper.updateLanguage(On_Languages.this, language);
                    On_Languages.this.startActivity(new Intent(On_Languages.this, SpleshActivity.class));
                }
            }
        });
    }
}
