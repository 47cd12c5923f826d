/*
 * A scratch-off card view: a cover drawable fills the view, and finger drags erase it by drawing
 * one growing path with a clearing paint onto an offscreen bitmap, which is then copied to the
 * screen. onSizeChanged creates that bitmap and its canvas and clips them to a rounded rectangle,
 * so it must run before onDraw, and a corner radius takes effect only if it is set before then.
 * Each touch event extends the path, reports two coverage figures to an optional callback and
 * requests a redraw that rebuilds the bitmap from scratch.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import il.co.calrivia.utils.ScreenUtils;

import java.util.Objects;

public class ScratchView extends View {


    /**
     * Eraser stroke width in pixels until setScratchWidth changes it.
     */
    final public static int DEFAULT_STROKE_WIDTH = 32;
    final public static float MAX_AREA_COVERED = 100;


    /**
     * Holds every stroke since construction and is never reset here, so erased areas persist and
     * its bounding box can only grow.
     */
    private Path mNullPath = new Path();
    private Paint mNullPaint = new Paint();
    private Bitmap mFillCache;
    private Canvas mFillCanvas;
    private RectF mPathBounds = new RectF();
    private final PathMeasure measure = new PathMeasure();
    /**
     * Divisor for the area ratio passed to the callback.
     */
    private float mViewArea = 0;
    private Drawable mScratchSurface;
    private OnScratchCallback mScratchCallback = null;
    /**
     * Corner radius in pixels, read only by addRoundedCorner during onSizeChanged.
     */
    private int reoundedCorner;

    public ScratchView(Context context) {
        super(context);
        init();
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusableInTouchMode(true);

        mNullPaint.setColor(Color.TRANSPARENT);
        mNullPaint.setStyle(Paint.Style.STROKE);
        mNullPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        mNullPaint.setStrokeCap(Paint.Cap.ROUND);
        mNullPaint.setStrokeJoin(Paint.Join.ROUND);

        // CLEAR makes every pixel under the stroke fully transparent whatever the paint colour, so
        // strokes cut holes through the cover.
        mNullPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Width and height are still 0 here, so the cover gets empty bounds until onSizeChanged
        // sets real ones.
        setScratchSurfaceDrawable(new ColorDrawable(Color.GRAY));
    }

    public void setScratchSurfaceDrawable(Drawable surfaceDrawable) {
        Objects.requireNonNull(surfaceDrawable, "Scratch Surface can not be null");
        mScratchSurface = surfaceDrawable;
        mScratchSurface.setBounds(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

        // Adding 0.1 keeps the divisor above zero for an unmeasured view; onSizeChanged later
        // replaces it with plain w*h.
        mViewArea = 0.1f + (getWidth() * getHeight());

        postInvalidate();
    }

    public float getScratchWidth() {
        return mNullPaint.getStrokeWidth();
    }

    public void setScratchWidth(float width) {
        // The whole path is redrawn with this paint each frame, so a new width also resizes
        // strokes already made.
        mNullPaint.setStrokeWidth(width);
    }

    public void setOnScratchCallback(OnScratchCallback scratchCallback) {
        mScratchCallback = scratchCallback;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mScratchSurface != null) {
            mScratchSurface.setBounds(getPaddingLeft(), getPaddingTop(),
                    w - getPaddingRight(), h - getPaddingBottom());
        }

        // For example, a 300x200 view gives 60000.
        mViewArea = w * h;

        //Create the cache bitmap
        if (mFillCanvas != null) {
            // mFillCanvas is created together with mFillCache, so a non-null canvas means an old
            // bitmap exists to free.
            mFillCache.recycle();
        }

        // ARGB_8888 keeps an alpha channel, which the cleared holes need.
        mFillCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mFillCanvas = new Canvas(mFillCache);

        // The clip stays on this canvas, so every later draw into the cache is limited to the
        // rounded rectangle.
        addRoundedCorner();

    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled view still consumes the touch but neither scratches nor notifies.
            return true;
        }

        final float eventX = event.getX();
        final float eventY = event.getY();

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mNullPath.moveTo(eventX, eventY);
            // A zero-length segment makes a lone tap draw as a round dot.
            mNullPath.lineTo(eventX, eventY);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mNullPath.lineTo(eventX, eventY);
        }

        // The area ratio uses the path's bounding box, not erased pixels: a 150x100 box on a
        // 300x200 view gives 0.25.
        if (mScratchCallback != null) {
            mNullPath.computeBounds(mPathBounds, false);
            float coveredArea = mPathBounds.width() * mPathBounds.height();
            measure.setPath(mNullPath, false);
            // Path length times stroke width approximates the erased area, so this is ink per
            // bounding-box area, e.g. length 200 and width 32 over a 100x100 box gives 0.64. A
            // lone tap or a straight horizontal or vertical stroke has a zero-size box and gives 0.
            float scratchSpeed = coveredArea > 0 ? (measure.getLength() * mNullPaint.getStrokeWidth()) / coveredArea : 0;

            mScratchCallback.onScratch(coveredArea / mViewArea, scratchSpeed);
        }

        postInvalidate();

        // Returning true keeps the MOVE events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Clear cache bitmap
        mFillCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        //Draw the final surface
        if (mScratchSurface != null) {
            mScratchSurface.draw(mFillCanvas);
        }
        //Draw the null path on cache
        mFillCanvas.drawPath(mNullPath, mNullPaint);

        //Draw the cache bitmap on canvas
        canvas.drawBitmap(mFillCache, 0, 0, null);
    }

    /**
     * clips the cache canvas to a rounded rectangle
     */
    private void addRoundedCorner() {
        // The rectangle is inset by half the radius: radius 20 on 300x200 gives (10,10) to
        // (290,190) with 20px corners, while radius 0 clips to the full view.
        Path dashPath = new Path();
        float radius = reoundedCorner;
        float margin = radius / 2;

        int W = getWidth();
        int H = getHeight();
        RectF rectF = new RectF(margin, margin, W - margin, H - margin);
        float cornerRadius = reoundedCorner;
        dashPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        mFillCanvas.clipPath(dashPath);
    }


    public void setRoundedCorner(int cornerInPixel) {
        // Only stores the value; it is applied at the next onSizeChanged.
        this.reoundedCorner = cornerInPixel;
    }


    public void setRoundedCornerFromResource(int dimensionResorce) {
        // The dimension resource is converted to whole pixels.
        setRoundedCorner(getResources().getDimensionPixelSize(dimensionResorce));
    }


    public interface OnScratchCallback {
        /**
         * Receives the bounding-box area ratio and the ink-per-box value computed in onTouchEvent.
         */
        public void onScratch(float areaRatio, float speed);
    }
}
