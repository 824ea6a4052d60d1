package com.velsadex.slib.widget;

/** Told once when a window closes; result names the button (0 when dismissed otherwise). */
public interface SOnWindowClosed {
    void onClosed(int result);
}
