/*
 * Drag state is the lifted item's adapter id, mMobileItemId, plus a bitmap of its cell,
 * mHoverCell, which dispatchDraw paints over the children. onTouchEvent records every touch
 * position, so startEditMode, called from a long-click handler, takes the drag start from the
 * latest touch. Each move offsets the bitmap by the finger's travel and, when the finger is over
 * another position, has the adapter move the item there. layoutChildren then hides whichever cell
 * now holds the item. The adapter must implement DynamicGridAdapterInterface and keep ids stable
 * across moves.
 */
package com.pelbevex.birthday.videomaker.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView whose cells can be moved: startEditMode lifts a cell, which then follows the finger;
 * as it passes another cell that the adapter lets move, the adapter reorders its items, and
 * letting go drops it there and tells the OnDropListener.
 */
public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    /**
     * Not a real item id: while mMobileItemId holds it, nothing is being dragged.
     */
    private static final long INVALID_ID = -1;
    private BitmapDrawable mHoverCell;
    private Rect mHoverCellOriginalBounds;
    private int mDownX, mDownY, mLastX, mLastY;
    private long mMobileItemId = INVALID_ID;
    private OnDropListener mDropListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDropListener(OnDropListener listener) {
        mDropListener = listener;
    }

    private DynamicGridAdapterInterface getAdapterInterface() {
        return (DynamicGridAdapterInterface) getAdapter();
    }

    /**
     * Lifts the cell at the position under the finger; it moves with the next touch moves.
     */
    public void startEditMode(int position) {
        // Child views cover only the visible rows, so the position is shifted by the first visible
        // one; an off-screen position has no view, and nothing is lifted.
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null || !getAdapterInterface().canReorder(position)) {
            return;
        }
        mMobileItemId = getAdapter().getItemId(position);
        // A snapshot of the cell as drawn now; it follows the finger while the cell itself is
        // hidden.
        Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        mHoverCell = new BitmapDrawable(getResources(), bitmap);
        mHoverCellOriginalBounds = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        mHoverCell.setBounds(mHoverCellOriginalBounds);
        // mLastX and mLastY hold the latest touch event, the press that led to the long click.
        mDownX = mLastX;
        mDownY = mLastY;
        cell.setVisibility(INVISIBLE);
        // Keeps a scrolling parent from taking the following moves as its own scroll.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private boolean isDragging() {
        return mMobileItemId != INVALID_ID;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mLastX = (int) event.getX();
        mLastY = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (isDragging()) {
                    Rect bounds = new Rect(mHoverCellOriginalBounds);
                    // Offsets the bitmap by the finger's travel since the lift: a move 50 px right
                    // and 20 px up shifts it by (50, -20).
                    bounds.offset(mLastX - mDownX, mLastY - mDownY);
                    mHoverCell.setBounds(bounds);
                    swapWithCellUnderFinger();
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging()) {
                    // The id is cleared before requestLayout, so layoutChildren shows every cell
                    // again.
                    mMobileItemId = INVALID_ID;
                    mHoverCell = null;
                    requestLayout();
                    invalidate();
                    if (mDropListener != null) {
                        mDropListener.onActionDrop();
                    }
                }
                break;
        }
        // All other events, including the drop, still reach GridView; only moves during a drag are
        // consumed above.
        return super.onTouchEvent(event);
    }

    private void swapWithCellUnderFinger() {
        int target = pointToPosition(mLastX, mLastY);
        // The lifted item is found by its id, because earlier moves change its position.
        int original = getPositionForId(mMobileItemId);
        if (target != INVALID_POSITION && original != INVALID_POSITION && target != original
                && getAdapterInterface().canReorder(target)) {
            getAdapterInterface().reorderItems(original, target);
        }
    }

    private int getPositionForId(long id) {
        // A linear scan over all items, run on every move during a drag.
        for (int i = 0; i < getAdapter().getCount(); i++) {
            if (getAdapter().getItemId(i) == id) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    /**
     * Keeps the cell of the lifted item hidden wherever the reordering has put it.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            // Children are counted from the first visible position, so each child is matched to
            // its own adapter id.
            boolean lifted = isDragging() && getAdapter().getItemId(getFirstVisiblePosition() + i) == mMobileItemId;
            getChildAt(i).setVisibility(lifted ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHoverCell != null) {
            mHoverCell.draw(canvas);
        }
    }
}
