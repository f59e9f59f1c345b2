package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's extended graphics, which no registry serves: only the drawing
 * call that the game makes.
 */
public interface DirectGraphics {

    /**
     * Manipulation that mirrors the image left to right.
     */
    int FLIP_HORIZONTAL = 8192;

    void drawImage( Image image, int x, int y, int anchor, int manipulation );
}
