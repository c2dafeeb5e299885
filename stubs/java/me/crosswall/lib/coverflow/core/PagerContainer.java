// Stand-in for the CoverFlow library's container (me.crosswall.lib.coverflow.core.PagerContainer,
// not served by any registry): a FrameLayout, inflated from a layout, around the
// androidx.viewpager ViewPager it holds as a child; getViewPager and setPageItemClickListener as
// ChooseServicesActivity calls them.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Holds one ViewPager child (found when inflation finishes) and lets the pages beside the centre
 * one show and be used: children are not clipped, touches that land outside the pager are handed
 * to it (so a side page drawn outside the pager's bounds can be swiped), and a tap on any page is
 * reported to the PageItemClickListener with that page's view and adapter position.
 */
public class PagerContainer extends FrameLayout {

    private ViewPager viewPager;
    private PageItemClickListener pageItemClickListener;
    private final GestureDetector tapDetector;
    private final Rect hitRect = new Rect();

    public PagerContainer(Context context) {
        this(context, null);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return reportPageTap(e.getX(), e.getY());
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewPager) {
                viewPager = (ViewPager) child;
                break;
            }
        }
        if (viewPager == null) {
            throw new IllegalStateException("PagerContainer needs a ViewPager child in its layout");
        }
        viewPager.setClipChildren(false);
    }

    /** The ViewPager this container holds (its child in the layout). */
    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setPageItemClickListener(PageItemClickListener listener) {
        pageItemClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watched before the children see it, so a tap is noticed even when the page consumes it.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached only for touches no child took, such as those beside the pager's bounds.
        if (viewPager == null) {
            return super.onTouchEvent(ev);
        }
        MotionEvent shifted = MotionEvent.obtain(ev);
        shifted.offsetLocation(-viewPager.getLeft(), -viewPager.getTop());
        boolean handled = viewPager.dispatchTouchEvent(shifted);
        shifted.recycle();
        return handled;
    }

    private boolean reportPageTap(float x, float y) {
        if (viewPager == null || pageItemClickListener == null) {
            return false;
        }
        // The pager's children are laid out in its scrolled content coordinates.
        int px = Math.round(x) - viewPager.getLeft() + viewPager.getScrollX();
        int py = Math.round(y) - viewPager.getTop() + viewPager.getScrollY();
        for (int i = viewPager.getChildCount() - 1; i >= 0; i--) {
            View page = viewPager.getChildAt(i);
            if (page.getVisibility() != VISIBLE) {
                continue;
            }
            if (page.getLayoutParams() instanceof ViewPager.LayoutParams
                    && ((ViewPager.LayoutParams) page.getLayoutParams()).isDecor) {
                continue;
            }
            // getHitRect accounts for the scale and rotation the cover flow gives the page.
            page.getHitRect(hitRect);
            if (hitRect.contains(px, py)) {
                pageItemClickListener.onItemClick(page, positionOf(page));
                return true;
            }
        }
        return false;
    }

    /**
     * A page's adapter position from where the pager laid it out: ViewPager places page n at
     * paddingLeft + n * (page width + page margin), every page being as wide as the pager's
     * client area.
     */
    private int positionOf(View page) {
        int step = viewPager.getWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight()
                + viewPager.getPageMargin();
        if (step <= 0) {
            return viewPager.getCurrentItem();
        }
        return Math.round((float) (page.getLeft() - viewPager.getPaddingLeft()) / step);
    }
}
