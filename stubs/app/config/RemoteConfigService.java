package app.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the remote-config service, which is not here. It serves the values put into
 * `values`, and those of the JSON object in the app's file remote_config.json, where a try can put
 * them.
 */
public final class RemoteConfigService {
    public static final Map<String, Object> values = new HashMap<>();

    public static Map<String, Object> fetch(Context context) {
        Map<String, Object> fetched = new HashMap<>(values);
        File file = new File(context.getFilesDir(), "remote_config.json");
        if (file.exists()) {
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, json.get(key));
                }
            } catch (java.io.IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return fetched;
    }
}
