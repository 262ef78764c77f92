/*
 * Holds a recorded Picture, its bounds and an optional clip rectangle that stays null until
 * setClip is called. The constructor and setClip are package-private, so only code in this package
 * creates or clips an instance.
 */
package com.brilazo.stockpal.picture;

import android.graphics.Picture;
import android.graphics.RectF;

public class PictureInfo {
    private Picture picture;
    private RectF bounds;
    private RectF clip = null;

    PictureInfo(Picture pic, RectF b) {
        this.picture = pic;
        this.bounds = b;
    }

    public Picture getPicture() {
        return this.picture;
    }

    void setClip(RectF clip) {
        this.clip = clip;
    }

}
