/*
 * Drives a floating action button from a RecyclerView's vertical scrolling. onScrolled sums dy
 * until 200 pixels are covered, then updateFab swaps the button's icon and click listener to match
 * the direction and animates it in. A click jumps the list one item forward or back through the
 * LinearLayoutManager, so the listener accepts only lists that use that manager.
 */
package ru.rennorio.pikabuclient.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.rennorio.pikabuclient.R;

public class FabScrollListener extends RecyclerView.OnScrollListener {

    private final int scrollThreshold = 200; // (in pixels)
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private LinearLayoutManager layoutManager;

    private int scrollDirection = 0;
    private int shownDirection = 0;

    private int accumulatedScroll = 0;

    /**
     * Fails fast for other layout managers because both click listeners need
     * findFirstVisibleItemPosition; the manager is captured here, so replacing it on the list
     * later is not seen.
     */
    public FabScrollListener(FloatingActionButton fab, RecyclerView recyclerView) {
        super();
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException("RecyclerView layout manager must be instance of LinearLayoutManager");
        }
        this.recyclerView = recyclerView;
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.fab = fab;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        accumulatedScroll += dy;

        // The direction comes from the sign of this last dy. Example: dy 150 then 60 sums to 210,
        // so the sum resets to 0 and the direction becomes 1, toward the end of the list.
        if (Math.abs(accumulatedScroll) >= scrollThreshold) {
            // reset
            accumulatedScroll = 0;
            // determine new scroll direction
            scrollDirection = (dy == 0) ? 0 : (dy > 0) ? 1 : -1;
            // also update the state of the FAB
            updateFab();
        }
    }


    /**
     * Returns early when the direction is unchanged, so the button is not re-animated on every
     * crossing in the same direction; shownDirection starts at 0, so the first crossing in either
     * direction updates it.
     */
    private void updateFab() {
        // already in this state
        if (scrollDirection == shownDirection) {
            return;
        }
        // save it
        shownDirection = scrollDirection;

        switch (scrollDirection) {
            case 0:
                fab.setVisibility(View.GONE);
                fab.setOnClickListener(null);
                animateFab(false);
                break;
            case 1:
                fab.setImageResource(R.drawable.ic_expand_more_black_24dp);
                fab.setOnClickListener(scrollDownListener);
                animateFab(true);
                break;
            case -1:
                fab.setImageResource(R.drawable.ic_expand_less_black_24dp);
                fab.setOnClickListener(scrollUpListener);
                animateFab(true);
                break;
        }
    }

    private View.OnClickListener scrollDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (recyclerView.isAnimating()) recyclerView.clearAnimation();
            // scroll to next item
            int lastIndex = layoutManager.findFirstVisibleItemPosition();
            // Aligns the item after the first visible one with the top edge, jumping there without
            // smooth scrolling.
            layoutManager.scrollToPositionWithOffset(lastIndex + 1, 0);
            // Passes 0, RecyclerView.SCROLL_STATE_IDLE, to the list's scroll-state hook after the
            // jump.
            recyclerView.onScrollStateChanged(0);
        }
    };

    private View.OnClickListener scrollUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (recyclerView.isAnimating()) recyclerView.clearAnimation();
            // scroll to previous item
            int lastIndex = layoutManager.findFirstVisibleItemPosition();
            layoutManager.scrollToPositionWithOffset(lastIndex - 1, 0);
            recyclerView.onScrollStateChanged(0);
        }
    };

    private void animateFab(final boolean show) {
        // Made visible first so that a hide can play its shrink before the end listener sets GONE.
        fab.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // Showing starts from scale 0 and grows to 1 over 200 ms, and hiding runs from 1 to 0;
            // on a direction flip the button pops in again with the new icon.
            ViewCompat.setScaleX(fab, show ? 0f : 1f);
            ViewCompat.setScaleY(fab, show ? 0f : 1f);
            fab.animate()
               .scaleX(show ? 1f : 0f)
               .scaleY(show ? 1f : 0f)
               .setDuration(200)
               .setListener(new AnimatorListenerAdapter() {
                   @Override
                   public void onAnimationEnd(Animator animation) {
                       fab.setVisibility(show ? View.VISIBLE : View.GONE);
                   }
               }).start();
        } else {
            // Older platforms skip the animation and only toggle visibility.
            fab.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

}
