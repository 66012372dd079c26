/*
 * Keeps the sticker's whole placement in one Matrix. place() sets it once, scaled and centred, and
 * each drag only post-translates it, so later size changes leave a placed sticker where it is.
 * setBitmap clears the placed flag, and because place() needs a measured size it is retried from
 * onSizeChanged. Drawing, hit tests and handle positions all read that same matrix through
 * corners() and its inverse. An OperationListener hears of taps, drag starts, edits and deletes.
 */
package trinity.football.trinityphotoView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import trinity.apps.fifafootballvideomaker.R;

/**
 * One sticker (a picture or a rendered text) over the preview. The view fills its parent and
 * draws its bitmap through a Matrix, first centred with its longer side at half the view's
 * shorter side. In edit mode it also draws a border and two handles centred on the corners:
 * delete at the top-left and edit at the top-right.
 * Touches that hit neither the bitmap nor (in edit mode) a handle return false, so the views
 * underneath receive them.
 */
public class StickerView extends View {

    /**
     * These callbacks fire from onTouchEvent. onBringToFront fires on each down inside the bitmap,
     * and onSingleTap on an up that never passed touch slop. onEdit and onDelete fire on a down on
     * their handle while in edit mode.
     */
    public interface OperationListener {
        void onBringToFront(StickerView stickerView);

        void onSingleTap(StickerView stickerView);

        void onEdit(StickerView stickerView);

        void onDelete(StickerView stickerView);
    }

    private static final int MODE_NONE = 0, MODE_DRAG = 1;
    private static final int HANDLE_DP = 30;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable deleteIcon, editIcon;
    private final float handleSize;
    private final int touchSlop;
    /**
     * placed stops place() from re-centring. moved turns true once a drag passes touch slop and
     * stays true until the next down.
     */
    private boolean placed, inEdit, isText, moved;
    private int mode = MODE_NONE;
    private float downX, downY, lastX, lastY;
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        deleteIcon = context.getResources().getDrawable(R.drawable.sticker_delete);
        editIcon = context.getResources().getDrawable(R.drawable.sticker_edit);
        // The 30 dp handle square in pixels, e.g. 90 px at density 3.0; it is used both to draw
        // the handles and to hit-test them.
        handleSize = HANDLE_DP * context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setIsText(boolean isText) {
        this.isText = isText;
    }

    public boolean isText() {
        return isText;
    }

    /**
     * A null bitmap is allowed: place() skips it, onDraw draws nothing and onTouchEvent lets every
     * touch through.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Centres the bitmap once the view has a size, scaled so its longer side is half the view's
     * shorter side.
     */
    private void place() {
        int w = getWidth(), h = getHeight();
        if (placed || bitmap == null || w <= 0 || h <= 0) {
            return;
        }
        // Example: a 1080x1920 view and a 400x200 bitmap give scale 540/400 = 1.35. The bitmap is
        // then drawn at 540x270 and moved by (270, 825).
        float scale = Math.min(w, h) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** The bitmap's corners on the view: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float[] pts = {0, 0, bw, 0, bw, bh, 0, bh};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] p = corners();
        // j wraps 3 back to 0, which closes the outline from the bottom-left corner to the
        // top-left one.
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(p[2 * i], p[2 * i + 1], p[2 * j], p[2 * j + 1], borderPaint);
        }
        // Handles are drawn after the border so they sit on top of it.
        drawHandle(canvas, deleteIcon, p[0], p[1]);
        drawHandle(canvas, editIcon, p[2], p[3]);
    }

    private void drawHandle(Canvas canvas, Drawable icon, float x, float y) {
        int half = (int) (handleSize / 2);
        icon.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
        icon.draw(canvas);
    }

    private boolean onHandle(float x, float y, float cx, float cy) {
        return Math.abs(x - cx) <= handleSize / 2 && Math.abs(y - cy) <= handleSize / 2;
    }

    private boolean insideBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted makes every point a miss.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        // Corners come from the current matrix before the switch, so the handle tests use where
        // the sticker is now.
        float[] p = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_NONE;
                // Handles are tested before the bitmap, so the parts of a handle hanging outside
                // the corner still catch. Delete is tested first and wins where both handles
                // overlap on a narrow sticker.
                if (inEdit && onHandle(x, y, p[0], p[1])) {
                    if (operationListener != null) operationListener.onDelete(this);
                    return true;
                }
                if (inEdit && onHandle(x, y, p[2], p[3])) {
                    if (operationListener != null) operationListener.onEdit(this);
                    return true;
                }
                if (!insideBitmap(x, y)) {
                    // Returning false for the down means this view gets no more events of the
                    // gesture, so the gesture reaches the views below.
                    return false;
                }
                mode = MODE_DRAG;
                moved = false;
                downX = lastX = x;
                downY = lastY = y;
                if (operationListener != null) operationListener.onBringToFront(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    // Distance is measured from the down point, not the last one. With a slop of
                    // 16 px, a move of (10, 12) is 15.6 px and still counts as a tap.
                    if (Math.hypot(x - downX, y - downY) > touchSlop) moved = true;
                    invalidate();
                }
                return mode != MODE_NONE;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_DRAG && !moved && operationListener != null) {
                    operationListener.onSingleTap(this);
                }
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        // Other actions, such as a second finger, are consumed only while a drag is running.
        return mode != MODE_NONE;
    }
}
