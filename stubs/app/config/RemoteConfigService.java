package app.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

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
            try (Scanner text = new Scanner(file, "UTF-8").useDelimiter("\\A")) {
                JSONObject json = new JSONObject(text.next());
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
