/*
 * Saves a language code in the shared "data1" preferences and switches the process default locale
 * and a context's resources to it. SpleshActivity reads the code back at launch and calls
 * updateLanguage.
 */
package mitabex.flashlight.call.sms.Setting;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Stores the language picked in On_Languages in "data1" and applies it. A code is either plain
 * ("fr") or carries a region in the resource-qualifier form ("ar-rSA" is Arabic in Saudi Arabia).
 */
public class LanguageHelper {
    private static final String KEY_LANGUAGE = "language";

    public static void storeUserLanguage(Context context, String language) {
        // commit writes synchronously, so the code is stored before the caller goes on.
        context.getSharedPreferences("data1", Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, language).commit();
    }

    /**
     * The stored code, or null while none has been picked.
     */
    public static String getUserLanguage(Context context) {
        return context.getSharedPreferences("data1", Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
    }

    public static void updateLanguage(Context context, String language) {
        // Example: "ar-rSA" splits into "ar" and "SA", giving Locale("ar", "SA"). "fr" contains no
        // "-r", stays one part and gives Locale("fr").
        String[] parts = language.split("-r");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
        // The default locale is process-wide, while the configuration update below reaches only
        // the Resources of the given context.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
