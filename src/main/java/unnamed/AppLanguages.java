package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * The game languages: one list for the language menu and the daily download.
 */
public class AppLanguages {

    public static final List<String> SUPPORTED = Arrays.asList("en", "es", "fr", "pt", "in");

    public static List<String> getSupportedLanguages() {
        return SUPPORTED;
    }

    public static int getLanguageCount() {
        return SUPPORTED.size();
    }

    /**
     * The device language when the game has it, else English.
     */
    public static String getDefaultLanguage() {
        String language = AppUtils.getDeviceLanguage();
        return SUPPORTED.contains(language) ? language : "en";
    }
}
