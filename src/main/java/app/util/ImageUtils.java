package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.File;
import java.util.List;

/**
 * Helpful utilities for image processing
 */


public class ImageUtils {

    /**
     * clip a rect inside a maximum rect
     *
     * @param rect    the rect to clip
     * @param maxRect the maximum rect the rect can be
     * @return true if the rect is large enough for effective calculation, false if too small
     */
    public static boolean clipRect(RectF rect, RectF maxRect) {
        // naive clipping
        float top = rect.top < maxRect.top ? maxRect.top : (
                rect.top > maxRect.bottom ? maxRect.bottom : rect.top);
        // Each edge is clamped on its own; an edge fully outside collapses onto the border, giving
        // zero area.
        float bottom = rect.bottom < maxRect.top ? maxRect.top : (
                rect.bottom > maxRect.bottom ? maxRect.bottom : rect.bottom);
        float left = rect.left < maxRect.left ? maxRect.left : (
                rect.left > maxRect.right ? maxRect.right : rect.left);
        float right = rect.right < maxRect.left ? maxRect.left : (
                rect.right > maxRect.right ? maxRect.right : rect.right);
        rect.top = top;
        rect.bottom = bottom;
        rect.left = left;
        rect.right = right;

        // Ensure height * width is larger than epsilon
        final double epsilon = 0.00001;
        float area = (bottom - top) * (right - left);
        // With bounds (0, 0, 100, 100), rect (-10, -10, 5, 5) becomes (0, 0, 5, 5) with area 25,
        // so the result is true. An inverted rect has negative area and gives false.
        return area < epsilon ? false : true;
    }

    /**
     * Draw a list of rectangles in image
     *
     * @param bitmap the image to draw on
     * @param rects  the list of rects
     * @param ids    determine the color of each rect
     * @return a bitmap
     */
    public static Bitmap drawBoxes(Bitmap bitmap, List<RectF> rects, List<Integer> ids, Context context) {
        // Draws on an ARGB_8888 copy, so the input bitmap is unchanged.
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);

        // Line width of rect
        final float lineWidth = 1;

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(context, lineWidth));

        // ids needs at least as many entries as rects.
        for (int i = 0; i < rects.size(); i++) {
            paint.setColor(getBoxColor(ids.get(i)));
            canvas.drawRect(rects.get(i), paint);
        }
        return mutableBitmap;
    }

    public static int getBoxColor(int colorId) {
        // Ids past the 256-entry palette wrap, e.g. 257 uses entry 1.
        return ModelUtils.getColorPalette()[colorId % ModelUtils.getColorPalette().length];
    }

    /**
     * dp to pixels
     *
     * @param context to get resources
     * @param dp      the dp to convert
     * @return float of pixels
     */
    public static float dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        // Adds 0.5 and truncates, so it rounds: 1.3 dp at density 2.0 gives 3.
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    public static boolean isFilePath(String path) {
        File file = new File(path);
        // False for both missing paths and directories.
        return file.isFile() && file.exists();
    }

    public static boolean isDirectoryPath(String path) {
        File file = new File(path);
        return file.isDirectory() && file.exists();
    }
}
