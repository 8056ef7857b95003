package a.a.a.a.a.a.lockscreen;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.lock.anim.AlphaFadeEffect;

@RunWith(RobolectricTestRunner.class)
public class OverlayEffectTest {

    @Test
    public void effectPlaysToItsEndOnTheOverlay() {
        OverlayView view = new OverlayView(RuntimeEnvironment.getApplication());
        final List<String> calls = new ArrayList<>();
        view.listeners.add(new OverlayView.Listener() {
            public void onEnd() { calls.add("end"); }
            public void onProgress(int step) { calls.add("progress" + step); }
            public void onBegin() { calls.add("start"); }
        });
        view.effect = new AlphaFadeEffect();
        view.effect.view = view;
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888));
        view.onDraw(canvas);
        view.onDraw(canvas);
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(List.of("start", "progress0", "progress1", "end"), calls);
    }

    @Test
    public void effectConfigSurvivesItsJson() throws Exception {
        OverlayEffect.Config config = new OverlayEffect.Config(new OverlayEffect.Config("Fade", "FadeOut", true).toJson());
        assertEquals("FadeOut", config.keyName);
        assertEquals("Random", new OverlayEffect.Config("{}").animName);
    }
}
