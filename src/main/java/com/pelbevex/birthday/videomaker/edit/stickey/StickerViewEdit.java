package com.pelbevex.birthday.videomaker.edit.stickey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.pelbevex.birthday.videomaker.R;

/**
 * A picture laid over the editor, as large as the editor but drawing only the picture. In edit
 * mode it shows a border and three handles: delete (top left), to top (top right) and
 * scale-and-turn (bottom right); dragging the picture moves it.
 */
public class StickerViewEdit extends View {
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Bitmap mDeleteIcon;
    private final Bitmap mTopIcon;
    private final Bitmap mTurnIcon;
    private final boolean mHalfWidth;
    private Bitmap mBitmap;
    private boolean mInEdit;
    private boolean mTurning;
    private float mLastX;
    private float mLastY;
    private OperationListener mListener;

    public StickerViewEdit(Context context) {
        this(context, true);
    }

    /**
     * halfWidth: the picture starts half as wide as the view (a sticker), or else at its own
     * pixel size (a rendered text); either way centred.
     */
    public StickerViewEdit(Context context, boolean halfWidth) {
        super(context);
        mHalfWidth = halfWidth;
        mDeleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        mTopIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_top);
        mTurnIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_turn);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size places the picture, so later resizes keep where it was moved.
        // setBitmap must come before layout. A 1000 px wide view and a 200 px bitmap give scale
        // 2.5: 500 px wide, at x 250.
        if (oldw != 0) return;
        float scale = mHalfWidth ? w / 2f / mBitmap.getWidth() : 1;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((w - mBitmap.getWidth() * scale) / 2, (h - mBitmap.getHeight() * scale) / 2);
    }

    /**
     * The picture's corners on the view: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        // The order matters: onDraw and onTouchEvent read the handles from indexes 0, 2 and 4.
        float[] points = {0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0, mBitmap.getHeight()};
        mMatrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        if (!mInEdit) return;
        float[] c = corners();
        for (int i = 0; i < 8; i += 2) {
            // The modulo closes the outline, so the last edge joins bottom left back to top left.
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], mPaint);
        }
        drawHandle(canvas, mDeleteIcon, c[0], c[1]);
        drawHandle(canvas, mTopIcon, c[2], c[3]);
        drawHandle(canvas, mTurnIcon, c[4], c[5]);
    }

    private void drawHandle(Canvas canvas, Bitmap icon, float x, float y) {
        canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, mPaint);
    }

    private boolean onHandle(Bitmap icon, float x, float y, float hx, float hy) {
        // A touch counts as on the handle within half the icon's width of its corner.
        return Math.hypot(x - hx, y - hy) <= icon.getWidth() / 2f;
    }

    private boolean onPicture(float x, float y) {
        // Mapping the touch back into bitmap pixels keeps the test right after turning and
        // scaling.
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= mBitmap.getWidth() && point[1] <= mBitmap.getHeight();
    }

    /**
     * A touch outside the picture and its handles is not taken, so it reaches the stickers and
     * the photo below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float[] c = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the picture, so a corner touch is a handle even where
                // it overlaps the picture. The listener must be set before edit mode.
                if (mInEdit && onHandle(mDeleteIcon, x, y, c[0], c[1])) {
                    mListener.onDeleteClick();
                    return true;
                }
                if (mInEdit && onHandle(mTopIcon, x, y, c[2], c[3])) {
                    mListener.onTop(this);
                    return true;
                }
                mTurning = mInEdit && onHandle(mTurnIcon, x, y, c[4], c[5]);
                if (!mTurning) {
                    // Returning false on ACTION_DOWN gives up the whole touch to the views below.
                    if (!onPicture(x, y)) return false;
                    // The same touch goes on to drag the picture.
                    if (!mInEdit) mListener.onEdit(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTurning) {
                    // Scales by how much farther the finger is from the centre and turns by the
                    // angle it moved around it.
                    float cx = (c[0] + c[4]) / 2;
                    // The centre is the midpoint of the top-left to bottom-right diagonal, which
                    // holds at any turn.
                    float cy = (c[1] + c[5]) / 2;
                    // A finger moving from 100 to 150 px away from the centre grows the picture
                    // 1.5 times.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(mLastX - cx, mLastY - cy));
                    double angle = Math.atan2(y - cy, x - cx) - Math.atan2(mLastY - cy, mLastX - cx);
                    mMatrix.postScale(scale, scale, cx, cy);
                    mMatrix.postRotate((float) Math.toDegrees(angle), cx, cy);
                } else {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                }
                invalidate();
                break;
        }
        // Stored after every event, so each move works from the previous event, not from the down.
        mLastX = x;
        mLastY = y;
        return true;
    }

    /**
     * Told when the delete or to-top handle is touched, and when a sticker not in edit mode is
     * touched.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerViewEdit stickerView);

        void onTop(StickerViewEdit stickerView);
    }
}
