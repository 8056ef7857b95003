/*
 * JSON object that saves itself as a single string in SharedPreferences under a given name.
 */
package storage.json;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStore extends JSONObject {
    public JsonStore() {

    }
    public JsonStore(SharedPreferences prefs, String name) throws JSONException {
        super(prefs.getString(name, ""));
    }
    /**
     * Falls back to an empty object when the stored text fails to parse, instead of throwing a
     * JSONException.
     */
    public static JsonStore load(SharedPreferences prefs, String name) {
        try {
            return new JsonStore(prefs, name);
        }catch (JSONException e) {
            return new JsonStore();
        }
    }
    public void save(SharedPreferences prefs, String name) {
        // apply writes asynchronously, replacing any earlier value under the name.
        prefs.edit().putString(name, super.toString()).apply();
    }
}
