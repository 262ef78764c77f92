/*
 * Static helpers that turn a resource into a PictureDrawable through PictureLoader, with one
 * colour replaced by another and a requested size, and put it on an ImageView.
 */
package com.brilazo.stockpal.picture;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

public class PictureDrawables {

    /**
     * Passes the resource, colours and size to PictureLoader.load and wraps the recorded picture.
     * Any exception from loading reaches the caller.
     */
    public static PictureDrawable createDrawable(Context context, int resId, int searchColor, int replaceColor, int width, int height) {
        PictureInfo pictureInfo = PictureLoader.load(context.getResources(), resId, searchColor, replaceColor, width, height);
        return new PictureDrawable(pictureInfo.getPicture());
    }

    /**
     * A null context or view makes this return and leaves the view as it was. A resId of 0 clears
     * the image.
     */
    public static void loadPicture(Context context, ImageView imageView, int resId, int searchColor, int replaceColor, int width, int height) {
        if (context == null || imageView == null) {

            return;
        }
        if (resId == 0) {
            imageView.setImageDrawable(null);
            return;
        }
        PictureDrawable drawable = createDrawable(context, resId, searchColor, replaceColor, width, height);

        // Picture drawables need software rendering
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageView.setImageDrawable(drawable);
    }

}
