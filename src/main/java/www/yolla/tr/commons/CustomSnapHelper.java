/*
 * Snaps a RecyclerView so the chosen item's leading edge lines up with the list's start padding.
 * findSnapView picks the target through getStartView, and calculateDistanceToFinalSnap returns how
 * far to scroll to align it. Layout managers other than LinearLayoutManager fall back to
 * LinearSnapHelper's behavior. The OrientationHelpers are created on first use and cached in
 * fields for later calls.
 */
package www.yolla.tr.commons;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/*
 *
 * Custom SnapHelper that snaps items to the start edge.
 *
 * */

public class CustomSnapHelper extends LinearSnapHelper {

    // Orientation helpers for the attached RecyclerView.
    private OrientationHelper mVerticalHelper;
    /**
     * Created once when null and then reused, so each stays bound to the first layout manager
     * passed to its getter.
     */
    private OrientationHelper mHorizontalHelper;

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void attachToRecyclerView(RecyclerView recyclerView)
            throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // out[0] is the horizontal distance and out[1] the vertical one; an axis the layout
        // manager cannot scroll gets 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }


    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // The orientation is chosen from canScrollHorizontally, so a vertical LinearLayoutManager
        // uses the vertical helper.
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally()) {
                return getStartView(layoutManager, getHorizontalHelper(layoutManager));
            } else {
                return getStartView(layoutManager, getVerticalHelper(layoutManager));
            }
        } else {
            return super.findSnapView(layoutManager);
        }
    }

    /**
     * Example: decorated start 40 px, start padding 16 px gives 24 px to scroll forward; an item
     * already partly past the start gives a negative value.
     */
    private int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private View getStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {

        if (layoutManager instanceof LinearLayoutManager) {

            LinearLayoutManager mLayoutManager = (LinearLayoutManager) layoutManager;

            int firstChild = mLayoutManager.findFirstVisibleItemPosition();
            boolean isLastItem = mLayoutManager.findLastCompletelyVisibleItemPosition()
                    == layoutManager.getItemCount() - 1;

            // Returns null when nothing is visible or when the last item is fully visible, so no
            // snap happens at the end of the list.
            if (firstChild == RecyclerView.NO_POSITION || isLastItem) {
                return null;
            }

            View child = layoutManager.findViewByPosition(firstChild);

            // Keeps the first visible item when its end is still on screen and at least half its
            // size is visible: for a 200 px item, an end at 120 (≥ 100) snaps to it, while an end
            // at 80 moves on to the next item.
            if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2
                    && helper.getDecoratedEnd(child) > 0) {
                return child;
            } else {

                if (mLayoutManager.findLastCompletelyVisibleItemPosition()
                        == layoutManager.getItemCount() - 1) {
                    return null;
                } else {
                    // findViewByPosition returns null if the next item is not laid out, and then
                    // no snap view is found.
                    return layoutManager.findViewByPosition(firstChild + 1);
                }

            }

        } else {
            return super.findSnapView(layoutManager);
        }

    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mVerticalHelper == null) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }

}
