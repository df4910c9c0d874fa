/*
 * Runs Rebound spring animations for the picker's views: list items slide up from below and fade
 * in, a touched item shrinks while pressed, and the time header slides out to the right and
 * springs back in from the left. mFirstViewInit switches entrance animation from creation time,
 * with a growing stagger delay, to bind time for each new position once an entrance spring reports
 * an end-state change. onFocused drives one shared spring, which setViewPosition replaces whenever
 * the adapter position changes. getHeaderTranslateXAnimation returns an unstarted animator; its
 * end callback notifies the listener and then posts the spring-in to the main-looper handler.
 */
package com.github.quatavex.timeslotpicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.github.quatavex.timeslotpicker.model.SlotItem;

public class ReboundAnimHelper {

    private static final int INIT_DELAY = 200;
    private static final int INIT_TENSION = 250;
    private static final int INIT_FRICTION = 18;

    private static final int SCROLL_TENSION = 300;
    private static final int SCROLL_FRICTION = 30;

    /**
     * Distance in pixels an item slides up on entrance; the one-argument constructor sets it to
     * one fifth of the screen height.
     */
    private int mHeight;
    private SpringSystem mSpringSystem;
    private RecyclerView mRecyclerView;
    /**
     * True until an entrance spring reports an end-state change; after that only onBindViewHolder
     * animates items.
     */
    private boolean mFirstViewInit = true;
    /**
     * Highest position animated on bind; starting at -1 lets position 0 qualify.
     */
    private int mLastPosition = -1;
    private int mStartDelay;
    private int lastSize;
    /**
     * Spring system and spring shared by onFocused, set to tension 800 and friction 20 and rebuilt
     * by setViewPosition.
     */
    private SpringSystem springSystem;
    private Spring spring;
    private Handler handler;

    public ReboundAnimHelper(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mSpringSystem = SpringSystem.create();
        // Integer division, so a 1920-pixel-tall display gives 384 pixels.
        mHeight = mRecyclerView.getResources().getDisplayMetrics().heightPixels / 5;
        mStartDelay = INIT_DELAY;
        springSystem = SpringSystem.create();
        spring = springSystem.createSpring();

        spring.setSpringConfig(new SpringConfig(800, 20));
    }


    public ReboundAnimHelper() {
        mSpringSystem = SpringSystem.create();
        mStartDelay = INIT_DELAY;
        springSystem = SpringSystem.create();
        spring = springSystem.createSpring();
        handler = new Handler(Looper.getMainLooper());

    }

    public void onCreateViewHolder(final View item) {
        if (mFirstViewInit) {
            slideInBottom(item, mStartDelay, INIT_TENSION, INIT_FRICTION);
            // Staggers the first views: the first waits 200 ms, the second 230 ms, the third 260
            // ms.
            mStartDelay += 30;
        }
    }

    public void onBindViewHolder(final View item, int position) {
        // Only positions past the last animated one slide in, so scrolling back shows earlier
        // items without animation.
        if (!mFirstViewInit && position > mLastPosition) {
            slideInBottom(item, 0, SCROLL_TENSION, SCROLL_FRICTION);
            mLastPosition = position;
        }
    }

    private void slideInBottom(final View item, int delay, final int tension, final int friction) {
        // The view is hidden and pushed down right away so it does not show at its final place
        // during the delay.
        item.setAlpha(0);
        item.setTranslationY(mHeight);

        Runnable startAnimation = new Runnable() {
            @Override
            public void run() {
                Spring spring = mSpringSystem.createSpring();
                spring.setSpringConfig(new SpringConfig(tension, friction));
                spring.addListener(new SimpleSpringListener() {

                    @Override
                    public void onSpringUpdate(Spring spring) {
                        // The spring runs from 0 to mHeight, so the offset mHeight minus value
                        // falls to 0; with mHeight 384 and value 100 the view sits 284 pixels low.
                        item.setTranslationY((float) (mHeight - spring.getCurrentValue()));
                        item.setAlpha(1f);
                    }

                    @Override
                    public void onSpringEndStateChange(Spring spring) {
                        mFirstViewInit = false;
                    }
                });

                spring.setEndValue(mHeight);
            }
        };
        // Posting through the RecyclerView runs the spring start on its UI thread after the delay.
        mRecyclerView.postDelayed(startAnimation, delay);
    }


    /**
     * Each call replaces the shared spring's listener with one that scales this view, until the
     * spring is replaced by setViewPosition.
     */
    public void onFocused(final View v, MotionEvent event) {

        spring.removeAllListeners();

        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // Value 1 gives scale 0.5 and value 0 gives scale 1, so pressing shrinks the view
                // to half size.
                float scale = 1f - (value * 0.5f);
                v.setScaleX(scale);
                v.setScaleY(scale);
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
                super.onSpringEndStateChange(spring);
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                super.onSpringAtRest(spring);
            }

            @Override
            public void onSpringActivate(Spring spring) {
                super.onSpringActivate(spring);
            }
        });

        // Down drives the spring toward 1, up or cancel back toward 0; other actions, such as a
        // move, only swap the listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                spring.setEndValue(1);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                spring.setEndValue(0);

                break;
        }
    }

    /**
     * Starts at 0, so a first call with position 0 keeps the spring built by the constructor.
     */
    private int viewPosition;

    public void setViewPosition(int adapterPosition) {

        // The same position keeps the current spring, so press and release on one item animate the
        // same spring.
        if (viewPosition != adapterPosition) {

            if (!spring.isAtRest()) {
                // A spring still moving is put back at 0, the value for full size, before it is
                // dropped.
                spring.setCurrentValue(0);
            }
            // A new system and spring mean the old spring stops receiving the end values set by
            // onFocused.
            springSystem = SpringSystem.create();
            spring = springSystem.createSpring();
            spring.setSpringConfig(new SpringConfig(800, 20));

            viewPosition = adapterPosition;
        }
    }

    public ObjectAnimator getHeaderTranslateXAnimation(final View v, final SlotItem slotItem, final TimeSlotPickerListener listener) {

        // Slides the view right by its own width over 200 ms, speeding up as it goes.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX", 0, v.getWidth());
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateInterpolator());

        // A fresh spring starts at 0 for each slide-in. It is kept apart from the spring that
        // onFocused uses.
        springSystem = SpringSystem.create();
        final Spring spring = springSystem.createSpring();
        spring.setSpringConfig(new SpringConfig(INIT_TENSION, INIT_FRICTION));

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener updates the header while it is off-screen; the view then jumps to
                // the left, one width out.
                listener.onPostExecute(slotItem);
                v.setTranslationX(-1 * v.getWidth());

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        spring.addListener(new SimpleSpringListener() {
                            @Override
                            public void onSpringUpdate(Spring spring) {

                                // The spring goes from 0 to the width, so translation runs from
                                // -width to 0; with width 300 and value 100 the view sits at -200.
                                v.setTranslationX(-1 * (float) (v.getWidth() - spring.getCurrentValue()));
                            }
                        });
                        spring.setEndValue(v.getWidth());
                    }
                };
                // The handler is bound to the main looper and is created by the no-argument
                // constructor.
                handler.post(runnable);
            }
        });
        return animator;
    }
}
