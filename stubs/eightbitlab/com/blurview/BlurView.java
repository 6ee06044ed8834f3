// Stand-in for BlurView (eightbitlab.com.blurview), which is not served here. Each time it draws,
// it draws the part of its BlurTarget that lies behind it (over the frame-clear drawable) into a
// bitmap scaled down by 8, box-blurs that, draws it back scaled up with the overlay colour on
// top, then its children. The setup calls return the view itself.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    private static final int SCALE = 8;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int[] location = new int[2];
    private final int[] targetLocation = new int[2];
    private BlurTarget target;
    private Drawable frameClearDrawable;
    private float blurRadius = 16f;
    private int overlayColor;

    public BlurView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlurView setupWith(BlurTarget target) {
        this.target = target;
        invalidate();
        return this;
    }

    public BlurView setFrameClearDrawable(Drawable drawable) {
        frameClearDrawable = drawable;
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        blurRadius = radius;
        return this;
    }

    public BlurView setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
        return this;
    }

    /**
     * The blur is redone only when this view redraws; BlurView refreshes it before every frame, so
     * changes in the target show without invalidating this view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (target != null && getWidth() > 0 && getHeight() > 0) {
            Bitmap blurred = Bitmap.createBitmap(Math.max(1, getWidth() / SCALE), Math.max(1, getHeight() / SCALE), Bitmap.Config.ARGB_8888);
            Canvas internal = new Canvas(blurred);
            getLocationInWindow(location);
            target.getLocationInWindow(targetLocation);
            internal.scale(1f / SCALE, 1f / SCALE);
            internal.translate(targetLocation[0] - location[0], targetLocation[1] - location[1]);
            if (frameClearDrawable != null) frameClearDrawable.draw(internal);
            target.draw(internal);
            boxBlur(blurred, Math.max(1, Math.round(blurRadius / SCALE)));
            canvas.drawBitmap(blurred, null, new Rect(0, 0, getWidth(), getHeight()), paint);
            blurred.recycle();
        }
        canvas.drawColor(overlayColor);
    }

    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h], rows = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLines(pixels, rows, h, w, w, 1, radius);
        blurLines(rows, pixels, w, h, 1, w, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Sets each pixel to the mean of the pixels within radius of it along its line (row or column). */
    private static void blurLines(int[] src, int[] dst, int lines, int length, int lineStep, int step, int radius) {
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int c = src[line * lineStep + k * step];
                    a += c >>> 24;
                    r += c >> 16 & 0xff;
                    g += c >> 8 & 0xff;
                    b += c & 0xff;
                }
                dst[line * lineStep + i * step] = a / n << 24 | r / n << 16 | g / n << 8 | b / n;
            }
        }
    }
}
