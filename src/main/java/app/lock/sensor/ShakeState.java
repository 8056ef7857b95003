/*
 * Shake-counting state that ShakeDetector clears after a quiet window.
 */
package app.lock.sensor;

public final class ShakeState {
    public long firstTime;
    public long windowEnd;
    public int count;
}
