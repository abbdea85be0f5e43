package d.d.c.o;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an outside (Firebase remote config) class kept under its obfuscated name. b() gives
 * the one instance (no app set-up needed), a(l) takes settings, a(Map) the in-app defaults, a(long)
 * fetches, a() activates what was fetched and a(String) reads a value. There is no Firebase
 * project or server here, so every fetch fails, nothing is ever activated, and values are the
 * defaults ("" for a key without one).
 */
public class f_2 {
    private static f_2 instance;

    private final Map<String, Object> defaults = new HashMap<>();

    public static synchronized f_2 b() {
        if (instance == null) {
            instance = new f_2();
        }
        return instance;
    }

    public void a(l settings) {
    }

    public void a(Map<String, Object> defaults) {
        this.defaults.putAll(defaults);
    }

    public Task<Void> a(long cacheExpirationSeconds) {
        return new Task<>(null, new Exception("Remote config fetch failed: no Firebase server reachable"));
    }

    public boolean a() {
        return false;
    }

    public String a(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : value.toString();
    }
}
