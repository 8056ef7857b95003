/*
 * Base for full-screen overlay animations shown on an OverlayView: the view calls start once with
 * the first canvas and drawFrame on every later draw, while subclasses run animators that update
 * their own fields, ask the view to redraw and report progress through its notify methods. The
 * nested Config reads and writes three settings as JSON.
 */
package a.a.a.a.a.a.lockscreen;

import android.graphics.Canvas;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OverlayEffect {
    /**
     * Taken from the subclass's getDuration while this base class is being constructed, before any
     * subclass field is set, so getDuration must not read subclass state.
     */
    public long duration = getDuration();

    public OverlayView view;

    public abstract void drawFrame(Canvas canvas);

    public abstract long getDuration();

    public abstract void start(Canvas canvas);

    public static final class Config {
        public String animName;
        public String keyName;
        public boolean softAnim;

        public Config(String json) throws JSONException {
            JSONObject object = new JSONObject(json);
            // Missing keys fall back to "Random" for both names and false for softAnim; malformed
            // JSON throws JSONException.
            animName = object.optString("animName", "Random");
            keyName = object.optString("keyName", "Random");
            softAnim = object.optBoolean("softAnim", false);
        }

        public Config(String animName, String keyName, boolean softAnim) {
            this.animName = animName;
            this.keyName = keyName;
            this.softAnim = softAnim;
        }

        public String toJson() throws JSONException {
            return new JSONObject()
                    .put("animName", animName)
                    .put("keyName", keyName)
                    .put("softAnim", softAnim)
                    .toString();
        }
    }
}
