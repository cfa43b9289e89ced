/*
 * An ItemTouchHelper callback that forwards each swipe, with the row's adapter position, to a
 * listener. It applies the swipe motion only to the row's foreground layout, so the background
 * layout stays in place underneath. Every view hook casts the holder to
 * RequestAdapter.EmojiViewHolder, so it only works on a list that uses that adapter's holders.
 */
package com.renmeza.tz.dalaliapp;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.RelativeLayout;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    private RecyclerItemTouchHelperListener listener;

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Accepts every move but changes no data, so dragging does not reorder the list here.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe completes, so the listener can pass it straight to
        // RequestAdapter.removeItem.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        // ItemTouchHelper calls this with a null holder when the selection ends, which the cast
        // would not survive.
        if (viewHolder != null) {
            final RelativeLayout foregroundView = ((RequestAdapter.EmojiViewHolder) viewHolder).viewForeground;
            getDefaultUIUtil().onSelected(foregroundView);

        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((RequestAdapter.EmojiViewHolder) viewHolder).viewForeground;

        // The foreground is translated by dX and dY, which exposes the background layout behind
        // it.
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }


    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final RelativeLayout foregroundView = ((RequestAdapter.EmojiViewHolder) viewHolder).viewForeground;

        // Resets the foreground's translation after a swipe ends or is cancelled, so a recycled
        // row is not left shifted.
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((RequestAdapter.EmojiViewHolder) viewHolder).viewForeground;

        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                actionState, isCurrentlyActive);
    }


}
