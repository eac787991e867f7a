/*
 * Snaps a list after a fling to the last visible item, the centered item or the first visible
 * item, chosen by horizontal fling speed.
 */
package com.android.audiobook.customclasses;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SnapHelperOneByOne extends LinearSnapHelper {

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) return RecyclerView.NO_POSITION;
        View centerView = findSnapView(layoutManager);
        if (centerView == null) return RecyclerView.NO_POSITION;
        // Assumes a LinearLayoutManager; any other ScrollVectorProvider manager throws
        // ClassCastException on this cast.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int position;
        int firstPosition;
        int lastPosition;
        firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
        lastPosition = linearLayoutManager.findLastVisibleItemPosition();
        int currentPosition = layoutManager.getPosition(centerView);

        // Example: velocityX 1200 targets the last visible item, exactly 400 the centered item,
        // and 100 or any negative value the first visible item.
        if (velocityX > 400) { //right
            position = lastPosition;
        } else if (velocityX >= 400) {
            position = currentPosition;
        } else { //left
            position = firstPosition;
        }

        return position;
    }

}
