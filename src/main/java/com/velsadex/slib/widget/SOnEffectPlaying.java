package com.velsadex.slib.widget;

/** Told when a visual effect (a tip, a panel slide) has finished playing. */
public interface SOnEffectPlaying {
    void finished();
}
