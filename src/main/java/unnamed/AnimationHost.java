/*
 * Callback on a sprite; the field screen sets its animation frame from it.
 */
package unnamed;

public interface AnimationHost {
    void onFrameSet(Sprite sprite);
}
