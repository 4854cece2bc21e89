/*
 * Stacks a menu layer and a content layer at the same origin and opens the menu by moving only the
 * content's translationX to the right. Taps, drags and toggle() all end in showMenu() or
 * showContent(), which set menuShowing and animate via slideTo(). Every animation frame and drag
 * step goes through setTranslation(), which also derives the menu's visibility and fade from how
 * far the content has moved. The two touch handlers share the down position and the dragging flag
 * within one gesture.
 */
package com.obsarix.bdcodehelper.slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A menu lying behind the content. Opening slides the content to the right so that the menu
 * shows on the left, leaving a strip of the content (the behind offset) in view; a tap on that strip, a
 * drag, or {@link #toggle()} closes it again.
 */
public class SlidingMenu extends FrameLayout {

    private static final int DURATION = 250;
    private static final int MARGIN_DP = 48;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private float fadeDegree;
    private boolean menuShowing;

    private final int touchSlop;
    private final int marginThreshold;
    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;
    private ValueAnimator animator;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        // Added before the content, so the content, drawn later, covers it.
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 48 dp in pixels, truncated; at density 2.0 a drag to open must start within 96 px of the
        // left edge.
        marginThreshold = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
    }

    /** 0: the menu on the left, the one mode there is */
    public void setMode(int mode) {
    }

    /** how much of the content stays in view while the menu is open, in pixels */
    private void setBehindOffset(int offset) {
        behindOffset = offset;
        // The menu's measured width in onMeasure depends on this offset.
        requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    /** 0 to 1: how far the menu is faded while it is covered */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    /** 0: a drag that starts at the content's left edge opens the menu, the one touch mode there is */
    public void setTouchModeAbove(int touchModeAbove) {
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, behind, false));
    }

    private void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public void setContent(int layoutResId) {
        setContent(LayoutInflater.from(getContext()).inflate(layoutResId, above, false));
    }

    private void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        menuShowing = true;
        slideTo(openTranslation());
    }

    public void showContent() {
        menuShowing = false;
        slideTo(0);
    }

    private int menuWidth() {
        // Clamped at 0; e.g. width 1080 and offset 200 give 880, which is also the distance the
        // content slides to open.
        return Math.max(0, getWidth() - behindOffset);
    }

    private float openTranslation() {
        return menuWidth();
    }

    /** the content's offset: 0 closed, openTranslation() open */
    private void setTranslation(float translation) {
        above.setTranslationX(translation);
        // The open fraction runs from 0 to 1 and is guarded against a zero width. Menu width 880,
        // translation 440 and fadeDegree 0.4 give 0.5 and an alpha of 1 - 0.4 * 0.5 = 0.8.
        float open = menuWidth() == 0 ? 0 : translation / menuWidth();
        behind.setVisibility(open > 0 ? VISIBLE : INVISIBLE);
        behind.setAlpha(1 - fadeDegree * (1 - open));
    }

    private void slideTo(final float target) {
        // Only one animator writes the translation at a time. The new one starts from the
        // content's current position, so a release mid-drag continues from there.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(above.getTranslationX(), target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTranslation((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setTranslation(target);
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int menuWidth = behind.getMeasuredWidth();
        behind.layout(0, 0, menuWidth, height);
        above.layout(0, 0, width, height);
        // After a size change, reapply the translation so an open menu follows the new width,
        // unless a slide is running.
        if (changed && (animator == null || !animator.isRunning())) {
            setTranslation(menuShowing ? openTranslation() : 0);
        }
    }

    /** whether x lies on the part of the content in view */
    private boolean onContent(float x) {
        // Layout positions ignore translation, so it is added here; with the menu open, only the
        // behindOffset strip of content lies in view.
        float left = above.getLeft() + above.getTranslationX();
        return x >= left && x < left + above.getWidth();
    }

    private boolean mayStartDrag(float x) {
        return x <= marginThreshold;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // onTouchEvent measures drags from these values.
                downTranslation = above.getTranslationX();
                dragging = false;
                // while the menu is open, the content strip only closes it
                return menuShowing && onContent(downX);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Opening by drag needs a closed menu, a down within marginThreshold of the left
                // edge, and horizontal movement past the slop that exceeds the vertical movement.
                // Returning true then takes the gesture from the child.
                if (!menuShowing && mayStartDrag(downX) && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture only for a down on the content strip while open or in the
                // left margin while closed; otherwise the rest of the gesture is not delivered
                // here.
                return menuShowing ? onContent(ev.getX()) : mayStartDrag(ev.getX());
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Offset from the translation at the down, clamped to 0..openTranslation():
                    // with 880 open, a finger 300 px left of its down gives 580.
                    float translation = downTranslation + ev.getX() - downX;
                    setTranslation(Math.max(0, Math.min(openTranslation(), translation)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half the menu width it finishes opening, else it closes; 580 > 440
                    // opens.
                    if (above.getTranslationX() > menuWidth() / 2f) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (menuShowing) {
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }
}
