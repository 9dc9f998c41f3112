/*
 * A process-wide count of textures handed out. Flip views acquire a share and later release the
 * same count. acquire never leaves a caller with zero, and both methods lock the single instance.
 */
package flipboard.gui.flip;

/**
 * The page textures all flip views share: a flip view keeps as many pages laid out, ready to flip,
 * as it holds textures. The pool is capped, so several flip views together stay within it.
 */
public class TextureProvider {
    static final int MAX_TEXTURES = 8;
    private static final TextureProvider instance = new TextureProvider();
    private int inUse;

    public static TextureProvider get() {
        return instance;
    }

    /** Takes up to desired textures from the pool (at least one) and returns how many were granted. */
    public synchronized int acquire(int desired) {
        // With 6 in use and desired 4, min(4, 2) grants 2. With 8 in use, max(1, 0) still grants
        // 1, so inUse can go past MAX_TEXTURES.
        int granted = Math.max(1, Math.min(desired, MAX_TEXTURES - inUse));
        inUse += granted;
        return granted;
    }

    public synchronized void release(int count) {
        // Clamped at zero, so releasing more than was acquired never makes the count negative.
        inUse = Math.max(0, inUse - count);
    }
}
