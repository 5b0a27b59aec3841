package com.fennelia.client.andrioid.util;

/**
 * This class is listener when the screen is swiped out
 * to the left/right side
 */
public interface OnSwipeOutListener {
    /**
     * Called when swiping past the first screen.
     */
    void onSwipeOutAtStart();

    /**
     * Called when swiping past the last screen.
     */
    void onSwipeOutAtEnd();
}
