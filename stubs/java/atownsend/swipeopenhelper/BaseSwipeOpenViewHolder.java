// Stand-in for the library SwipeOpenItemTouchHelper (atownsend.swipeopenhelper), which no registry serves.
package atownsend.swipeopenhelper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row whose swipe view slides aside to uncover hidden views at its start and end edges.
 */
public abstract class BaseSwipeOpenViewHolder extends RecyclerView.ViewHolder {

    public BaseSwipeOpenViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The view that slides.
     */
    public abstract View getSwipeView();

    /**
     * Width in pixels uncovered at the end edge when the row is open there.
     */
    public abstract float getEndHiddenViewSize();

    /**
     * Width in pixels uncovered at the start edge when the row is open there.
     */
    public abstract float getStartHiddenViewSize();
}
