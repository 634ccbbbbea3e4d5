/*
 * Drives itself with one self-reposting Runnable. Attaching starts the chain, each run advances
 * and reschedules, and detaching cancels it, so no callback outlives the window.
 */
package selletor.mydeviceinfo.utility;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that moves on to the next page, wrapping to the first, at an interval while it is
 * attached to a window.
 */
public class MyPagerAutoScroll extends ViewPager {
    private static final long INTERVAL = 4000;

    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            // Skipped while there is no adapter or it is empty, but the Runnable still reposts, so
            // paging starts once pages appear. For example, with a count of 3 at item 2, (2 + 1) %
            // 3 = 0 goes back to the first page.
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public MyPagerAutoScroll(Context context) {
        super(context);
    }

    public MyPagerAutoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(scroller, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending run ends the chain; onAttachedToWindow restarts it on the next
        // attach.
        removeCallbacks(scroller);
        super.onDetachedFromWindow();
    }
}
