package com.brilazo.stockpal.picture;

import android.graphics.Picture;
import android.graphics.RectF;

/**
 * Pairs a loaded Picture with its bounds and an optional clip rectangle, which stays null until
 * setClip is called.
 */
public class PictureInfo {
    private Picture picture;
    private android.graphics.RectF bounds;
    private android.graphics.RectF clip = null;

    PictureInfo(android.graphics.Picture pic, android.graphics.RectF b) {
        this.picture = pic;
        this.bounds = b;
    }

    public Picture getPicture() {
        return this.picture;
    }

    void setClip(android.graphics.RectF clip) {
        this.clip = clip;
    }

}
