/*
 * Holds a game object's position, state bytes, boxes and current frame data, and wraps an
 * Animation loaded from /ani resources. The constructor turns tile column and row into pixels,
 * loads the animation, applies the start frame and speed, then sets owner and listener. It
 * rethrows any failure as a RuntimeException naming the sprite and its animation. setFrame stores
 * frame pixels and notifies the AnimationHost owner, while setFrameIndex and setSpeed forward to
 * the Animation only when the value changes.
 */
package unnamed;

public final class Sprite {
    public boolean visible = true;
    AnimationHost owner;
    public int x, y, width, height, frameIndex, frameOffset;
    public byte[] pixels;
    public Object[] extraData;
    public int type;
    public String name;
    public Callback listener;
    public byte layer;
    public byte kind;
    public Animation animation;
    public boolean flipped;
    public boolean active = true;
    public boolean paused;
    public boolean dead;
    public short cellX, cellY, cellWidth, cellHeight, boundsX, boundsY, boundsWidth, boundsHeight, hitX, hitY, hitWidth, hitHeight;
    public short ticks;
    public byte ownerState;
    public byte baseState;
    public boolean hasPendingState;
    public byte pendingState;
    public byte previousState;
    public boolean ready;
    public boolean collidable = true;
    public boolean blocked;
    public boolean handled;
    public String animationName;
    byte lastFrame;
    private byte lastSpeed;
    public byte stateIndex = (byte) -1;
    public byte dirIndex = (byte) -1;
    public byte subIndex = (byte) -1;

    public byte drawFlags = 0;

    public Sprite(int type, String name, int col, int row, byte baseState, byte speed, byte layerIndex, String animName, AnimationHost owner, Callback listener,
            byte kind, Object[] extraData, int height, int width) {

        try {
            ready = false;

            this.type = type;
            this.name = name;
            // tiles are 24 pixels wide
            x = col * 24;
            y = row * 24;
            this.baseState = baseState;
            stateIndex = -1;
            // layerIndex picks an entry of FrameTable.layers; the index itself is not kept.
            layer = FrameTable.layers[layerIndex];

            setAnimation(animName);
            setFrameIndex(baseState);
            setSpeed(speed);
            this.width = width;
            this.height = height;

            // setOwner derives the cells from x and y, so it has to follow their assignment.
            setOwner(owner);
            setListener(listener);

            this.kind = kind;
            this.extraData = extraData;
            this.owner = owner;

            dirIndex = -1;
        } catch (Exception e) {
            throw new RuntimeException("sprite " + name + " (" + animName + "): " + e);
        }
    }

    /**
     * owner must already be set, because it is told of every new frame.
     */
    public final void setFrame(int frameIndex, int frameOffset, byte[] pixels) {
        this.frameIndex = frameIndex;
        this.frameOffset = frameOffset;
        this.pixels = pixels;
        owner.onFrameSet(this);
    }

    public final void setOwner(AnimationHost owner) {
        this.owner = owner;
        // Integer division back to tile cells: x 50 gives cellX 2.
        cellX = (short) (x / 24);
        cellY = (short) (y / 24);
        ownerState = 0;
    }

    public final void setListener(Callback listener) {
        this.listener = listener;
        flipped = false;
        handled = false;
        ticks = 0;
    }

    /**
     * Carries the old animation's speed and frame over to the new one and releases the old one
     * first. A first load starts at 0 for both.
     */
    public final void setAnimation(String animName) {
        byte frame = 0;
        byte speed = 0;
        if (animation != null) {
            speed = animation.speed;
            frame = animation.frame;
            animation.release();
            animation = null;
        }
        animationName = animName;
        String dataPath = "/ani/" + animationName + ".sp2";
        String imageBase = "/ani/" + GameUtil.toFrameName(animationName);
        animation = new Animation(dataPath, imageBase, true);
        animation.setSpeed(speed);
        animation.setFrame(frame);
    }

    public final void setPendingState(int state) {
        hasPendingState = true;
        pendingState = (byte) state;
        // Saves baseState as the state from before the pending change.
        previousState = baseState;
    }

    public final void fadePixels() {
        if (blocked) {
            return;
        }
        // Indexes row by row, using frameIndex as the row length. It needs pixels from setFrame,
        // and the byte wraps on underflow.
        int idx = boundsY * frameIndex + boundsX;
        pixels[idx] -= (byte) (type + 7);
    }

    public final void setFrameIndex(byte index) {
        // lastFrame and lastSpeed start at 0, the values a fresh animation gets in setAnimation,
        // so repeating a value skips the call.
        if (index != lastFrame) {
            animation.setFrame(index);
            lastFrame = index;
        }
    }

    public final void setSpeed(byte speed) {
        if (speed != lastSpeed) {
            lastSpeed = speed;
            animation.setSpeed(speed);
        }
    }

    /**
     * A second call does nothing, as animation is null by then.
     */
    public final void releaseAnimation() {
        if (animation != null) {
            animation.release();
            animation = null;
        }
    }
}
