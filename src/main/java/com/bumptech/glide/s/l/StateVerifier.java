package com.bumptech.glide.s.l;

/**
 * Tracks whether a pooled object is in use or back in its pool; setRecycled(true) marks it as returned.
 */
public abstract class StateVerifier {
    public abstract void setRecycled(boolean isRecycled);
}
