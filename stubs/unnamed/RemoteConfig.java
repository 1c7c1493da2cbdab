// Stand-in for the remote config service: active values over defaults; with no server, a fetch
// activates nothing new.
package unnamed;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * setValue values override defaults; fetchAndActivate contacts no server and yields false; an
 * unset key reads as "null", so getLong throws.
 */
public class RemoteConfig {

    private static RemoteConfig instance;

    public RemoteConfigSettings settings;
    public Map<String, Object> defaults = new HashMap<>();
    public Map<String, Object> active = new HashMap<>();

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) instance = new RemoteConfig();
        return instance;
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults = new HashMap<>(defaults);
    }

    // a value as the server would publish it, made active
    public void setValue(String key, Object value) {
        active.put(key, value);
    }

    public Task<Boolean> fetchAndActivate() {
        Log.d("RemoteConfig", "fetchAndActivate: no server, nothing new activated");
        return Tasks.forResult(false);
    }

    public String value(String key) {
        return String.valueOf(active.containsKey(key) ? active.get(key) : defaults.get(key));
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(value(key));
    }

    public long getLong(String key) {
        return Long.parseLong(value(key));
    }

    public String getString(String key) {
        return value(key);
    }
}
