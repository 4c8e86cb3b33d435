package com.torvovel.lwp.timeofday;

/**
 * Posted on a palette's EventBus when a color swatch is clicked.
 */
public class SelectedColorChangedEvent {
    public final int color;
    public final int position;

    public SelectedColorChangedEvent(int color, int position) {
        this.color = color;
        this.position = position;
    }
}
