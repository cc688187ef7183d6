package com.lordarex.sdk.module.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * The floating ball laid over the game: one view added to the activity's decor view. It is built
 * once through {@link #with(Activity)} and then shown or hidden through {@link #getInstance()}.
 * Only a draggable ball follows the finger; a tap that does not drag stays a click on the view.
 */
public class FloatingBall {

    /** setEdgeAnchor axis whose ratio places the ball across the screen width (else height). */
    private static final int AXIS_WIDTH = 0;

    /** setPosition move type: after a drag the ball slides back to the nearer side edge. */
    public static final int MOVE_SLIDE = 3;

    /**
     * Static, so the last built ball, and through its builder its activity and view, stays
     * reachable until the next build.
     */
    private static FloatingBall instance;

    private final Builder builder;

    /**
     * The single LayoutParams used for adding, dragging and sliding; its left and top margins are
     * the ball's position.
     */
    private final FrameLayout.LayoutParams params;

    private float downX, downY;

    /**
     * Margins at touch down. Each move sets them to these plus the finger's total offset rather
     * than adding increments.
     */
    private int startX, startY;

    /**
     * Set once the finger passes the touch slop, and it stays set until the next down, so the ball
     * keeps following and the up is no click.
     */
    private boolean dragging;

    private FloatingBall(Builder builder) {
        this.builder = builder;
        DisplayMetrics metrics = builder.activity.getResources().getDisplayMetrics();
        params = new FrameLayout.LayoutParams(builder.width, builder.height, builder.gravity);
        // The slide's left margin is the starting left position; a width-axis anchor just below
        // overrides it.
        if (builder.moveType == MOVE_SLIDE) {
            params.leftMargin = builder.slideLeftMargin;
        }
        // anchorAxis defaults to -1, so without setEdgeAnchor this takes the height branch with
        // ratio 0 and topMargin becomes 0.
        if (builder.anchorAxis == AXIS_WIDTH) {
            // The cast truncates, e.g. 1080 pixels wide with ratio 0.5 gives a left margin of 540.
            params.leftMargin = (int) (metrics.widthPixels * builder.anchorRatio);
        } else {
            params.topMargin = (int) (metrics.heightPixels * builder.anchorRatio);
        }
        // When not draggable, no touch listener is set and taps reach the view's own click
        // handling directly.
        if (builder.draggable) {
            builder.view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return drag(v, event);
                }
            });
        }
    }

    /**
     * Nothing is stored or shown until build() and then show().
     */
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /**
     * The ball built last, or null before the first build.
     */
    public static FloatingBall getInstance() {
        return instance;
    }

    public void show() {
        // Adding a view that already has a parent throws, and onShow should fire only on a real
        // add.
        if (builder.view.getParent() != null) {
            return;
        }
        ((ViewGroup) builder.activity.getWindow().getDecorView()).addView(builder.view, params);
        if (builder.listener != null) {
            builder.listener.onShow();
        }
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) builder.view.getParent();
        // A ball that is not attached has nothing to remove, so calling hide twice fires onHide
        // once.
        if (parent == null) {
            return;
        }
        parent.removeView(builder.view);
        if (builder.listener != null) {
            builder.listener.onHide();
        }
    }

    private boolean drag(View v, MotionEvent event) {
        // Masked so that the pointer-index bits of multi-touch events do not hide the action.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, because the view moves during the drag and coordinates
                // relative to it would shift with it.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.leftMargin;
                startY = params.topMargin;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Below the slop, jitter is ignored so a shaky tap stays a click. E.g. slop 24: an
                // offset of (15, 20) has length 25 and starts the drag.
                if (dragging || Math.hypot(dx, dy) >= ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    // Always measured from the start margins, so truncating the float offset never
                    // adds up across moves.
                    moveTo(startX + (int) dx, startY + (int) dy);
                }
                break;
            // ACTION_CANCEL goes to default: no click and no slide, and the ball stays where the
            // drag left it.
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // The listener consumes every event, so the click is performed here; otherwise
                    // the view's OnClickListener would never run.
                    v.performClick();
                } else if (builder.moveType == MOVE_SLIDE) {
                    slideToEdge();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void moveTo(int x, int y) {
        params.leftMargin = x;
        params.topMargin = y;
        // Setting the params again is what requests the new layout; changing the margins alone
        // does not move the view.
        builder.view.setLayoutParams(params);
        if (builder.listener != null) {
            builder.listener.onPositionChanged(x, y);
        }
    }

    /**
     * Slides the ball to the side edge nearer its centre, kept at that side's margin (a negative
     * margin leaves part of the ball off screen).
     */
    private void slideToEdge() {
        View view = builder.view;
        // The ball is attached while it receives touches, so the parent here is the decor view.
        int parentWidth = ((View) view.getParent()).getWidth();
        // Compares centres. E.g. parent 1080, ball 100 at margin 400: 450 < 540, so it goes left;
        // at margin 500 it goes to 980 minus the right margin.
        int target = params.leftMargin + view.getWidth() / 2 < parentWidth / 2
                ? builder.slideLeftMargin
                : parentWidth - view.getWidth() - builder.slideRightMargin;
        // Only the left margin animates; the top stays where the drag left it.
        ValueAnimator animator = ValueAnimator.ofInt(params.leftMargin, target);
        // moveDuration is 0 unless setMoveAnimation was called, and then the ball jumps straight
        // to the edge.
        animator.setDuration(builder.moveDuration);
        if (builder.moveInterpolator != null) {
            animator.setInterpolator(builder.moveInterpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through moveTo, so the listener hears every position in between.
                moveTo((Integer) animation.getAnimatedValue(), params.topMargin);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (builder.listener != null) {
                    builder.listener.onMoveAnimStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (builder.listener != null) {
                    builder.listener.onMoveAnimEnd();
                }
            }
        });
        animator.start();
    }

    public static class Builder {

        private final Activity activity;

        /**
         * Must be set before build(); the constructor and show use it directly.
         */
        private View view;

        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;

        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        /**
         * 0 is Gravity.NO_GRAVITY, so by default the margins count from the top left.
         */
        private int gravity;

        private int anchorAxis = -1;

        private float anchorRatio;

        /**
         * 0 unless setPosition is called, so there is no slide after a drag.
         */
        private int moveType;

        private int slideLeftMargin;

        private int slideRightMargin;

        private long moveDuration;

        private Interpolator moveInterpolator;

        private ViewStateListener listener;

        private boolean draggable;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Gravity of the ball inside the window; Gravity.NO_GRAVITY places it from the top left.
         */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Places the ball at ratio of the screen width (axis 0) or height (axis 1).
         */
        public Builder setEdgeAnchor(int axis, float ratio) {
            // Any axis other than 0 is taken as the height axis.
            this.anchorAxis = axis;
            this.anchorRatio = ratio;
            return this;
        }

        /**
         * moveType 3 keeps the ball at a side edge: at leftMargin from the left edge at first, and
         * after a drag at the nearer edge's margin (negative margins tuck it partly off screen).
         */
        public Builder setPosition(int moveType, int leftMargin, int rightMargin) {
            // The margins are stored whatever the moveType is, but the ball uses them only for
            // MOVE_SLIDE.
            this.moveType = moveType;
            this.slideLeftMargin = leftMargin;
            this.slideRightMargin = rightMargin;
            return this;
        }

        /**
         * Duration and interpolator of the slide back to an edge.
         */
        public Builder setMoveAnimation(long duration, Interpolator interpolator) {
            this.moveDuration = duration;
            this.moveInterpolator = interpolator;
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDraggable(boolean draggable) {
            this.draggable = draggable;
            return this;
        }

        /**
         * Makes this the one ball; a ball built before is taken off the screen.
         */
        public FloatingBall build() {
            // Hidden before being replaced, so the old ball's listener hears onHide and no
            // unreferenced ball stays on screen.
            if (instance != null) {
                instance.hide();
            }
            instance = new FloatingBall(this);
            return instance;
        }
    }
}
