package com.bumptech.glide.s.l;

/**
 * Tracks whether a pooled object is in use or back in its pool; b(true) marks it as returned.
 */
public abstract class c_2 {
    public abstract void b(boolean isRecycled);
}
