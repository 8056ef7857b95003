/*
 * Holds one effect with sticky and visible flags, an index and a last-time value, all public and
 * mutable.
 */
package a.a.a.a.a.a.lockscreen;

public final class Slot {

    public boolean sticky;
    public boolean visible;

    public int index = 0;

    public long lastTime = 0;

    public OverlayEffect effect;

    public Slot() {
    }

    public Slot(OverlayEffect effect, boolean sticky, boolean visible) {

        this.effect = effect;
        this.sticky = sticky;
        this.visible = visible;
    }
}
