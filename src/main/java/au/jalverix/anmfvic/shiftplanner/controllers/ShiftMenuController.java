/*
 * Drives a collapsible horizontal menu of shift types inside a given view. setup must run first:
 * it binds the child views, wires the open button and snaps the menu shut. runAnimations widens or
 * narrows the menu while rotating the open button, and on opening adds a short scroll nudge.
 * updateTypes inflates one item per ShiftType ahead of the add-shift button. Tapping an item shows
 * its detail, dims the rest and reports the type through Listener; deselecting or closing reports
 * null.
 */
package au.jalverix.anmfvic.shiftplanner.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;

import java.util.List;
import java.util.Objects;

public class ShiftMenuController {

    public static final long DEFAULT_DURATION = 300;

    private final View view;
    private Listener listener;
    private View shiftMenu;
    private View openButton;
    private HorizontalScrollView scrollView;
    /**
     * Holds the inflated shift items followed by addShift, which must stay the last child;
     * clearShifts re-adds it after emptying the container for that reason.
     */
    private LinearLayout items;
    private View spacer;
    private View addShift;
    /**
     * Length in milliseconds of the width and rotation animations; the scroll nudge takes two
     * thirds of it.
     */
    private long duration = DEFAULT_DURATION;

    public ShiftMenuController(View view, Listener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void setup() {
        shiftMenu = view.findViewById(R.id.shift_menu);
        openButton = view.findViewById(R.id.shift_menu_open);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.shift_menu_scroll);
        items = (LinearLayout) view.findViewById(R.id.shift_menu_items);
        addShift = view.findViewById(R.id.add_shift);
        spacer = view.findViewById(R.id.spacer);

        setupAnimations();

        addShift.setOnClickListener(v -> listener.onAddShiftClicked());

        close();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void animateOpen(ShiftType selectedShift) {
        runAnimations(true, selectedShift);
    }

    /**
     * Snaps to the collapsed state at once. Unlike an animated close, it neither dims items nor
     * tells the listener.
     */
    public void close() {
        ViewGroup.LayoutParams layoutParams = shiftMenu.getLayoutParams();
        // px(55) scales by screen density, for example 110 pixels at density 2.0.
        layoutParams.width = px(55);
        openButton.setRotation(0);
        shiftMenu.requestLayout();
    }

    private void setupItems(List<ShiftType> shiftTypes) {
        for (ShiftType shiftType : shiftTypes) {
            addType(shiftType);
        }
    }

    private void addType(ShiftType shiftType) {
        LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.shift_menu_item, null);
        setupItem(item, shiftType);
        // Inserting at childCount - 1 keeps addShift last. Starting from [add], A goes to index 0
        // giving [A, add], then B goes to index 1 giving [A, B, add].
        items.addView(item, items.getChildCount() - 1);
    }

    private void setupItem(View item, ShiftType shiftType) {
        ImageView shiftIcon = (ImageView) item.findViewById(R.id.shift_icon);
        View detail = item.findViewById(R.id.shift_detail);
        TextView label = (TextView) item.findViewById(R.id.shift_label);
        TextView timeLabel = (TextView) item.findViewById(R.id.shift_time_label);

        item.setTag(shiftType);
        label.setText(shiftType.getName());
        timeLabel.setText(shiftType.getTimes());
        shiftIcon.setImageDrawable(shiftType.getIconDrawable());

        item.setOnClickListener(v -> toggleItem(detail, shiftIcon, shiftType));
    }

    /**
     * Opening an item first dims every icon and addShift to half alpha and hides all details, then
     * restores this icon and shows its detail. Closing it restores full alpha everywhere. The
     * AutoTransition animates these changes within items over 100 ms.
     */
    private void toggleItem(View detail, ImageView shiftIcon, ShiftType shiftType) {
        AutoTransition transition = new AutoTransition();
        transition.setDuration(100);
        TransitionManager.beginDelayedTransition(items, transition);
        if (detail.getVisibility() == View.GONE) {
            // Must come before showing this detail, or closeAllItems would hide it again.
            closeAllItems();
            shiftIcon.animate().alpha(1.0f);
            detail.setVisibility(View.VISIBLE);
            listener.onShiftTypeSelected(shiftType);
        } else {
            detail.setVisibility(View.GONE);
            resetItems();
            listener.onShiftTypeSelected(null);
        }
    }

    private void openShiftType(ShiftType shiftType) {
        for (int i = 0; i < items.getChildCount(); i++) {
            View child = items.getChildAt(i);
            if (child.getTag() instanceof ShiftType) {
                ShiftType itemShiftType = (ShiftType) child.getTag();
                if (Objects.equals(itemShiftType.getId(), shiftType.getId())) {
                    View detail = child.findViewById(R.id.shift_detail);
                    ImageView shiftIcon = (ImageView) child.findViewById(R.id.shift_icon);

                    // Only a closed item is toggled, so this can select but never deselect; the
                    // item is found by the ShiftType tag set in setupItem, and Objects.equals also
                    // treats two null ids as a match.
                    if (detail.getVisibility() == View.GONE) {
                        toggleItem(detail, shiftIcon, itemShiftType);
                    }
                }
            }
        }
    }

    /**
     * Both this loop and closeAllItems treat every child other than addShift as an inflated item
     * with shift_detail and shift_icon.
     */
    private void resetItems() {
        for (int i = 0; i < items.getChildCount(); i++) {
            View child = items.getChildAt(i);

            if (child == addShift) {
                child.animate().alpha(1.0f);
            } else {
                View detail = child.findViewById(R.id.shift_detail);
                ImageView shiftIcon = (ImageView) child.findViewById(R.id.shift_icon);

                shiftIcon.animate().alpha(1.0f);
                detail.setVisibility(View.GONE);
            }
        }
    }

    private void closeAllItems() {
        for (int i = 0; i < items.getChildCount(); i++) {
            View child = items.getChildAt(i);

            if (child == addShift) {
                child.animate().alpha(0.5f);
            } else {
                View detail = child.findViewById(R.id.shift_detail);
                ImageView shiftIcon = (ImageView) child.findViewById(R.id.shift_icon);

                shiftIcon.animate().alpha(0.5f);
                detail.setVisibility(View.GONE);
            }
        }
    }

    private void setupAnimations() {
        openButton.setOnClickListener(v -> {
            // The menu is collapsed when it is only as wide as the open button
            boolean isClosed = shiftMenu.getWidth() == openButton.getWidth();

            runAnimations(isClosed, null);
        });
    }

    /**
     * Animates from the current width and rotation, so a run started mid-way continues from where
     * the menu is. For example, a parent measured at 800 px at density 2.0 gives an open width of
     * 800 - 100 = 700 px.
     */
    private void runAnimations(boolean open, ShiftType selectShift) {
        int width = shiftMenu.getWidth();
        float rotation = openButton.getRotation();
        int finalWidth;
        float finalRotation;
        if (open) {
            finalWidth = ((View) shiftMenu.getParent()).getMeasuredWidth() - px(50);
            finalRotation = -45f;
        } else {
            finalWidth = openButton.getWidth();
            finalRotation = 0f;
        }

        ValueAnimator animation = ValueAnimator.ofInt(width, finalWidth);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.addUpdateListener(animator -> {
            ViewGroup.LayoutParams layoutParams = shiftMenu.getLayoutParams();
            layoutParams.width = (Integer) animator.getAnimatedValue();
            shiftMenu.requestLayout();
        });

        ValueAnimator rotateAnimation = ValueAnimator.ofFloat(rotation, finalRotation);
        rotateAnimation.setDuration(duration);
        rotateAnimation.addUpdateListener(animator -> openButton.setRotation((Float) animator.getAnimatedValue()));

        Animator openAnimation = animation;
        if (open) {
            // Opening wraps the width animation in a sequence followed by the scroll nudge, sized
            // from the distance the menu widens.
            openAnimation = openAnimation(Math.abs(width - finalWidth), animation, selectShift);
        } else {
            // Closing dims the items and reports no selection at once, before the width shrinks.
            closeAllItems();
            listener.onShiftTypeSelected(null);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Both animations last duration, so on opening the button finishes turning as the widening
        // ends, before the scroll nudge starts.
        animatorSet.playTogether(openAnimation, rotateAnimation);
        animatorSet.start();
    }

    /**
     * Resets the items and widens the spacer to 200dp so there is room to scroll, then scrolls by
     * a third of the widening distance. With no type to select it scrolls out and back; with one
     * it stays scrolled. For example, widening by 300 px with a duration of 300 ms gives a 100 px
     * scroll over 200 ms.
     */
    private Animator openAnimation(int distance, ValueAnimator animation, final ShiftType selectShift) {
        resetItems();

        spacer.getLayoutParams().width = px(200);
        spacer.requestLayout();

        final int startDepth = scrollView.getScrollX();
        int scrollBy = distance / 3;
        ValueAnimator scrollAnimator = selectShift == null ? ValueAnimator.ofInt(startDepth, startDepth + scrollBy, startDepth)
                                                           : ValueAnimator.ofInt(startDepth, startDepth + scrollBy);
        scrollAnimator.setDuration(duration * 2 / 3);
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.addUpdateListener(animator -> {
            scrollView.scrollTo((int) animator.getAnimatedValue(), 0);
        });
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This runs after the scroll ends, so the wide spacer exists only while the nudge
                // plays.
                spacer.getLayoutParams().width = px(40);
                spacer.requestLayout();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animation, scrollAnimator);
        if (selectShift != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The type is opened only after both the widening and the scroll end;
                    // toggleItem then notifies the listener.
                    openShiftType(selectShift);
                }
            });
        }
        return animatorSet;
    }

    public void updateTypes(List<ShiftType> shiftTypes) {
        clearShifts();
        setupItems(shiftTypes);
    }

    private void clearShifts() {
        items.removeAllViews();
        items.addView(addShift);
    }

    public int px(float dp) {
        // The cast truncates toward zero: 55dp at density 1.5 is 82.5, giving 82 px.
        return (int) (dp * getDensity());
    }

    private float getDensity() {
        return view.getResources().getDisplayMetrics().density;
    }

    /**
     * Receives add-shift taps and selection changes; onShiftTypeSelected gets null when nothing is
     * selected.
     */
    public interface Listener {
        void onAddShiftClicked();

        void onShiftTypeSelected(ShiftType shiftType);
    }
}
