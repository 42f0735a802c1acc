/*
 * Stand-in for the Nokia UI API's DirectGraphics (com.nokia.mid.ui), which no registry serves.
 * Only the members the game calls: drawImage with a flip, drawn for real by MIDP 2.0's
 * Graphics.drawRegion with the matching mirror transform.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = Sprite.TRANS_NONE;
        if ((manipulation & FLIP_HORIZONTAL) != 0 && (manipulation & FLIP_VERTICAL) != 0) {
            transform = Sprite.TRANS_ROT180;
        } else if ((manipulation & FLIP_HORIZONTAL) != 0) {
            transform = Sprite.TRANS_MIRROR;
        } else if ((manipulation & FLIP_VERTICAL) != 0) {
            transform = Sprite.TRANS_MIRROR_ROT180;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
