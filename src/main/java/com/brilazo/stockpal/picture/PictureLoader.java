/*
 * Reads a raw SVG resource as text, replaces one colour with another in that text, and renders the
 * result with AndroidSVG into a Picture of the requested size. The picture is returned with its
 * bounds rectangle. The colour swap is plain text substitution, so only colours written as
 * six-digit hex are changed. A read or parse failure becomes an unchecked PictureException.
 */
package com.brilazo.stockpal.picture;

import android.content.res.Resources;
import android.graphics.Picture;
import android.graphics.RectF;

import com.brilazo.stockpal.common.Utils;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders raw SVG resources into Pictures, recolouring them on the way.
 */
public class PictureLoader {

    /**
     * Reads the SVG text of resId, replaces every searchColor written as "#rrggbb" (either case)
     * with replaceColor, and renders it at width x height. Alpha is ignored. A read or parse
     * failure throws PictureException.
     */
    public static PictureInfo load(Resources res, int resId, int searchColor, int replaceColor, int width, int height) {
        try {
            String text = Utils.readText(res.openRawResource(resId));
            // Pattern.quote makes the '#' and digits literal, and CASE_INSENSITIVE matches
            // "#FF3366" as well as "#ff3366". Three-digit and rgb() forms are not matched.
            Pattern search = Pattern.compile(Pattern.quote(toHex(searchColor)), Pattern.CASE_INSENSITIVE);
            // quoteReplacement makes the new colour be inserted literally.
            text = search.matcher(text).replaceAll(Matcher.quoteReplacement(toHex(replaceColor)));
            SVG svg = SVG.getFromString(text);
            Picture picture = svg.renderToPicture(width, height);
            return new PictureInfo(picture, new RectF(0, 0, width, height));
        } catch (SVGParseException | IOException e) {
            throw new PictureException(e);
        }
    }

    /**
     * Color.BLACK gives "#000000".
     */
    private static String toHex(int color) {
        // The mask drops alpha, so 0xFF3366CC gives "#3366cc", always in lower case.
        return String.format(Locale.US, "#%06x", color & 0xFFFFFF);
    }
}
