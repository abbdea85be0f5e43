package app.engine.core.utils.common;

/**
 * The engine's language codes as the game stores them (NativeHelper's KEY_USER_SET_LANGUAGE):
 * the same lower-case language codes as Locale.getLanguage(), so only case and blanks change.
 */
public class LocaleUtils {
    public static String mapLanguage(String language) {
        return language.trim().toLowerCase(java.util.Locale.ROOT);
    }
}
