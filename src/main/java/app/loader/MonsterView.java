/*
 * Manages a draggable floating button, made of an icon and a small badge, that rests at one of six
 * anchor points on the left and right edges of a host container. attachToContainer binds it to a
 * container and waits for the container's first layout to derive sizes and anchors. buildViews
 * then creates the button, the badge, a bottom gradient and a trash icon parked below the visible
 * area. onTouch tells a quick tap, which calls tapListener, from a drag, which raises the trash;
 * dropping on the trash turns the feature off in AppPreferences, otherwise the button snaps to the
 * nearest anchor and its index is saved.
 */
package app.loader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageButton;

import app.animation.AnimationGroup;
import app.animation.AnimationHelper;
import app.callbacks.AnimationCallback;
import app.callbacks.ChooserCallbacks;
import app.callbacks.MonsterDialogAction;
import app.common.AppUtils;
import preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class MonsterView implements View.OnTouchListener {

    /**
     * Host of the monster, gradient and trash views; replaced by attachToContainer, which first
     * removes the views it added to the previous container.
     */
    public ViewGroup container;
    public ViewGroup monsterLayout;
    public View gradientView;
    public ImageView trashIcon;
    public TextView badgeView;
    public AppCompatImageButton monsterButton;
    public Vibrator vibrator;

    public MonsterDialogAction showListener;
    public ChooserCallbacks tapListener;

    /**
     * Measured once on the first layout pass. They stay nonzero after that, so later attach calls
     * build the views at once with these sizes.
     */
    public int containerHeight = 0;
    public int containerWidth = 0;
    /**
     * A fifth of the container width, capped at 80dp; the trash, badge and badge text sizes are
     * all derived from it.
     */
    public int monsterSize = 0;
    public int badgeSize = 0;
    public int badgeTextSize = 0;
    public int trashSize = 0;

    /**
     * Per-gesture flags, reset on ACTION_DOWN. inTrashZone is true while the finger is over the
     * trash. notInTrash turns false once the trash is entered. dragEnabled is false while the
     * trash shrinks back after being left.
     */
    public boolean inTrashZone = false;
    public boolean dragEnabled = true;
    public boolean notInTrash = true;

    /**
     * Index into anchorPoints, saved under "pref_monster_position". Indices 0 to 2 lie on the left
     * edge and 3 to 5 on the right.
     */
    public int monsterPosition = 0;
    public PointF[] anchorPoints;
    /**
     * Tension 2 makes the snap back to an anchor overshoot slightly before settling.
     */
    public Interpolator overshoot = new OvershootInterpolator(2);
    public AnimationGroup animators;
    public AnimationHelper moveAnimator;
    /**
     * While true, onTouch ignores every event and showBadge does nothing.
     */
    public boolean dragging = false;
    public float downX = 0;
    public float downY = 0;
    public float currentX = 0;
    public float currentY = 0;
    public long downTime = 0;
    public long touchDuration = 0;
    /**
     * Set on the first move that passes the 1 second or 100px threshold; on ACTION_UP it separates
     * a drag from a tap.
     */
    public boolean dragStarted = false;
    public boolean initialized = false;

    /**
     * Order matters: positionMonsterView creates monsterLayout, which the button and badge are
     * added to. The gradient is added to the container before monsterLayout and the trash after
     * it, so the monster draws above the gradient and below the trash. The show action runs last,
     * once everything exists.
     */
    public final void buildViews(Context context) {
        positionMonsterView(context);
        createMonsterButton(context);
        createBadge(context);
        createGradient(context);
        container.addView(monsterLayout);
        createTrash(context);
        setTouchEnabled(true);
        checkMonsterVisibility();
        initialized = true;
        if (showListener != null) {
            showListener.perform();
        }
    }

    /**
     * Re-attaching to the current container only cancels a drag in progress and resets the icon. A
     * different container gets its old views removed and new ones built, either after the first
     * layout or at once if sizes are already known.
     */
    public void attachToContainer(ViewGroup v) {
        if (v == null) {
            return;
        }
        if (Application.getInstance() == null) {
            return;
        }
        // Themed wrapper used both to build the views and to reach the vibrator service.
        ContextThemeWrapper ctw = new ContextThemeWrapper(Application.getInstance(), R.style.AppTheme);
        if (container == v) {
            if (!shouldShowMonster()) {
                return;
            }
            // A drag left open, for example when the host goes away mid-gesture, is cancelled.
            // releaseDrag sends the monster home; here the gradient is also parked and the trash
            // is shrunk to trashSize before it slides below the bottom edge.
            if (dragStarted) {
                releaseDrag();
                if (moveAnimator != null && trashIcon != null && gradientView != null) {
                    moveAnimator.moveTo(gradientView, 0, containerHeight, 0, 130);
                    animators.resizeWithCallback(trashIcon, trashSize, 130, new AnimationCallback() {
                        @Override
                        public void onAnimationEnd() {
                            moveAnimator.moveTo(trashIcon, trashIcon.getX(), containerHeight, 0, 130);
                        }
                    });
                }
            }
            if (monsterButton != null) {
                monsterButton.setImageResource(R.drawable.ic_monster_small);
            }
            return;
        }
        dragging = false;
        dragStarted = false;
        // Views are removed only if monsterLayout is still attached to a parent.
        if (container != null && monsterLayout != null && monsterLayout.getParent() != null) {
            container.removeView(monsterLayout);
            container.removeView(trashIcon);
            container.removeView(gradientView);
        }
        // Clearing showListener means buildViews for the new container runs no show action unless
        // one is set again before it runs.
        container = null;
        monsterLayout = null;
        showListener = null;
        initialized = false;
        container = v;
        vibrator = (Vibrator) ctw.getSystemService(Context.VIBRATOR_SERVICE);
        animators = new AnimationGroup(ctw);
        moveAnimator = new AnimationHelper(ctw);
        // Both are zero only before the first measurement.
        if (containerHeight == 0 && containerWidth == 0) {
            // Sizes depend on the container, so wait for its first layout pass.
            container.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed at once so the sizes and anchors are computed a single time,
                            // not on every later layout.
                            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            containerWidth = container.getMeasuredWidth();
                            containerHeight = container.getMeasuredHeight();
                            // Example: width 1080, height 1920 and a density of 3 give maxSize 240
                            // and monsterSize 216. Then trashSize is (int)(216/1.75) = 123,
                            // badgeSize is 54 and badgeTextSize is 10.
                            monsterSize = containerWidth / 5;
                            int maxSize = AppUtils.dpToPx(container.getContext(), 80);
                            if (monsterSize > maxSize) {
                                monsterSize = maxSize;
                            }
                            trashSize = (int) (monsterSize / 1.75);
                            badgeSize = monsterSize / 4;
                            badgeTextSize = badgeSize / 5;
                            // Left anchors sit at x = -0.25 * monsterSize and right anchors at
                            // width - 0.75 * monsterSize, so a quarter of the button hangs off
                            // either edge. Heights are 1/4, 2/4 and 3/4 of the container, after
                            // integer division. Example: with 216 and 1080x1920 this gives x = -54
                            // or 918 and y = 480, 960 or 1440.
                            anchorPoints = new PointF[6];
                            anchorPoints[0] = new PointF(-monsterSize * 0.25f, containerHeight / 4);
                            anchorPoints[1] = new PointF(-monsterSize * 0.25f, (containerHeight / 4) * 2);
                            anchorPoints[2] = new PointF(-monsterSize * 0.25f, (containerHeight / 4) * 3);
                            anchorPoints[3] = new PointF(containerWidth - monsterSize * 0.75f, containerHeight / 4);
                            anchorPoints[4] = new PointF(containerWidth - monsterSize * 0.75f, (containerHeight / 4) * 2);
                            anchorPoints[5] = new PointF(containerWidth - monsterSize * 0.75f, (containerHeight / 4) * 3);
                            buildViews(ctw);
                        }
                    });
        } else {
            buildViews(ctw);
        }
    }

    /**
     * Becomes false once the monster is dropped on the trash.
     */
    public final boolean shouldShowMonster() {
        return AppPreferences.getInstance().isMonsterEnabled();
    }

    /**
     * Needs anchorPoints to exist. A saved index outside 0 to 5 is reset to 0 and written back.
     */
    private void positionMonsterView(Context context) {
        monsterPosition = AppPreferences.getInstance().getPreferences().getInt("pref_monster_position", 0);
        if (monsterPosition < 0 || monsterPosition > anchorPoints.length - 1) {
            monsterPosition = 0;
            AppPreferences.getInstance().setMonsterPosition(monsterPosition);
        }
        PointF p = anchorPoints[monsterPosition];
        monsterLayout = new RelativeLayout(context);
        monsterLayout.setX(p.x);
        monsterLayout.setY(p.y);
    }

    /**
     * Layout params exist only after addView, so the button is added first and sized afterwards.
     */
    private void createMonsterButton(Context context) {
        monsterButton = new AppCompatImageButton(context, null);
        monsterButton.setBackgroundColor(Color.TRANSPARENT);
        monsterButton.setImageResource(R.drawable.ic_monster_small);
        monsterButton.setScaleType(ImageView.ScaleType.FIT_XY);
        monsterLayout.addView(monsterButton);
        ViewGroup.LayoutParams params = monsterButton.getLayoutParams();
        params.width = monsterSize;
        params.height = monsterSize;
        monsterButton.setLayoutParams(params);
        monsterButton.setPaddingRelative(0, 0, 0, 0);
        monsterButton.setX(0);
        monsterButton.setY(0);
    }

    /**
     * Starts invisible. The badge sits on the bottom corner nearer the screen centre: for
     * right-edge positions (index above 2) at x = 0, for left-edge ones at monsterSize -
     * badgeSize.
     */
    private void createBadge(Context context) {
        badgeView = new TextView(context);
        badgeView.setVisibility(View.INVISIBLE);
        badgeView.setText("1");
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setBackgroundResource(R.drawable.circle_badge_monster);
        monsterLayout.addView(badgeView);
        ViewGroup.LayoutParams params = badgeView.getLayoutParams();
        params.width = badgeSize;
        params.height = badgeSize;
        badgeView.setLayoutParams(params);
        badgeView.setTextSize(badgeTextSize);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setPaddingRelative(0, 0, 0, 0);
        if (monsterPosition > (anchorPoints.length / 2) - 1) {
            badgeView.setX(0);
        } else {
            badgeView.setX(monsterSize - badgeSize);
        }
        badgeView.setY(monsterSize - badgeSize);
    }

    /**
     * Covers the whole container but starts at y = containerHeight, just below the visible area. A
     * drag slides it up.
     */
    private void createGradient(Context context) {
        gradientView = new View(context);
        gradientView.setBackgroundResource(R.drawable.beautiful_bottom_transparent_gradient_background);
        container.addView(gradientView);
        ViewGroup.LayoutParams gradientParams = gradientView.getLayoutParams();
        gradientParams.width = containerWidth;
        gradientParams.height = containerHeight;
        gradientView.setLayoutParams(gradientParams);
        gradientView.setX(0);
        gradientView.setY(containerHeight);
    }

    /**
     * Centred horizontally and parked just below the bottom edge. Example: width 1080 and
     * trashSize 123 give x = 540 - 61 = 479.
     */
    private void createTrash(Context context) {
        trashIcon = new ImageView(context);
        trashIcon.setImageResource(R.drawable.delete);
        container.addView(trashIcon);
        ViewGroup.LayoutParams trashParams = trashIcon.getLayoutParams();
        trashParams.width = trashSize;
        trashParams.height = trashSize;
        trashIcon.setLayoutParams(trashParams);
        trashIcon.setX(containerWidth / 2 - trashSize / 2);
        trashIcon.setY(containerHeight);
    }

    /**
     * Does nothing until the views are built.
     */
    public void hideBadge() {
        if (monsterButton == null) {
            return;
        }
        if (badgeView == null) {
            return;
        }
        if (badgeView.getVisibility() == View.VISIBLE) {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Skipped before the views are built and during a drag. Touch stays off for the whole hop and
     * is turned back on in the last callback.
     */
    public void showBadge() {
        if (monsterLayout == null) {
            return;
        }
        if (monsterButton == null) {
            return;
        }
        if (badgeView == null) {
            return;
        }
        if (dragging) {
            return;
        }
        if (dragStarted) {
            return;
        }
        animators.resizeView(badgeView, badgeSize, 100);
        if (badgeView.getVisibility() != View.VISIBLE) {
            badgeView.setVisibility(View.VISIBLE);
        }
        setTouchEnabled(false);
        badgeView.setText("1");
        // A hop still running is cancelled and the monster is put back on its anchor first, so the
        // new hop does not start from mid-air.
        if (resetAnimator != null) {
            if (resetAnimator.animatorSet != null && resetAnimator.animatorSet.isRunning()) {
                resetAnimator.animatorSet.cancel();
                resetAnimator.animatorSet.removeAllListeners();
            }
            if (monsterLayout != null) {
                monsterLayout.setX(anchorPoints[monsterPosition].x);
                monsterLayout.setY(anchorPoints[monsterPosition].y);
            }
        }
        // A fresh helper per hop; its animatorSet is what the next call cancels.
        resetAnimator = new AnimationHelper(container.getContext());
        // Small hop: up by a quarter of the height, then back down.
        resetAnimator.animateMove(monsterLayout,
                monsterLayout.getX(), monsterLayout.getY() - monsterLayout.getHeight() / 4, 0, 150, new AnimationCallback() {
                    @Override
                    public void onAnimationEnd() {
                        // The views may have been torn down by a re-attach while the first half of
                        // the hop ran.
                        if (monsterLayout == null) {
                            return;
                        }
                        resetAnimator.animateMove(monsterLayout,
                                monsterLayout.getX(), monsterLayout.getY() + monsterLayout.getHeight() / 4,
                                0, 150, new AnimationCallback() {
                                    @Override
                                    public void onAnimationEnd() {
                                        setTouchEnabled(true);
                                    }
                                }, null);
                    }
                }, null);
    }

    /**
     * Helper of the most recent badge hop, used by showBadge to cancel that hop.
     */
    public AnimationHelper resetAnimator;

    /**
     * The hint bubble shown last; MonsterDialog sets it when it shows.
     */
    public MonsterDialog dialog;

    /**
     * A new page closes the previous page's hint.
     */
    public void onPageChanged() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * The drawer moving over the screen takes the attention badge away.
     */
    public void onDrawerStateChanged() {
        hideBadge();
    }

    /**
     * Slides the monster out past the nearer side while keeping its anchor height, then sets it
     * GONE. Example: width 1080 and x 918 > 540 give a target x of 2160.
     */
    public void hideMonster() {
        if (monsterLayout == null) {
            return;
        }
        moveAnimator.animateMove(monsterLayout,
                monsterLayout.getX() > containerWidth / 2 ? containerWidth * 2 : -containerWidth * 2,
                anchorPoints[monsterPosition].y, 0, 0, new AnimationCallback() {
            @Override
            public void onAnimationEnd() {
                if (monsterLayout == null) {
                    return;
                }
                monsterLayout.setVisibility(View.GONE);
            }
        }, null);
    }

    /**
     * Clears the listener whatever argument is passed.
     */
    public void clearShowListener(MonsterDialogAction v) {
        showListener = null;
    }

    /**
     * Re-reads and validates the saved position. It grows the monster back to monsterSize and then
     * moves it onto that anchor, and restores the trash to trashSize.
     */
    public void showMonster() {
        if (monsterLayout == null) {
            return;
        }
        monsterLayout.setVisibility(View.VISIBLE);
        monsterPosition = AppPreferences.getInstance().getPreferences().getInt("pref_monster_position", 0);
        if (monsterPosition < 0 || monsterPosition > anchorPoints.length - 1) {
            monsterPosition = 0;
            AppPreferences.getInstance().setMonsterPosition(monsterPosition);
        }
        animators.resizeWithCallback(monsterLayout, monsterSize, 100, new AnimationCallback() {
            @Override
            public void onAnimationEnd() {
                moveAnimator.animateMove(monsterLayout,
                        anchorPoints[monsterPosition].x, anchorPoints[monsterPosition].y, 0, 0, null, null);
            }
        });
        animators.resizeView(trashIcon, trashSize, 100);
    }

    private void checkMonsterVisibility() {
        boolean isEnabled = AppPreferences.getInstance().isMonsterEnabled();
        if (!isEnabled) {
            monsterLayout.setVisibility(View.GONE);
        } else {
            monsterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches this object as touch listener to the layout, the button and the badge, or detaches
     * it. It assumes the button and badge exist whenever monsterLayout does, since buildViews
     * creates them together.
     */
    public final void setTouchEnabled(boolean enabled) {
        if (monsterLayout == null) {
            return;
        }
        monsterLayout.setClickable(enabled);
        monsterLayout.setOnTouchListener(enabled ? this : null);
        monsterButton.setOnTouchListener(enabled ? this : null);
        badgeView.setOnTouchListener(enabled ? this : null);
    }

    /**
     * Does nothing unless a drag is active. It parks the trash and gradient below the bottom edge,
     * restores the monster's size and returns it to the saved anchor; the position is not changed.
     */
    public void releaseDrag() {
        if (dragging || dragStarted) {
            dragging = false;
            moveAnimator.moveTo(trashIcon, trashIcon.getX(), containerHeight, 0, 100);
            moveAnimator.moveTo(gradientView, 0, containerHeight, 0, 100);
            dragStarted = false;
            animators.resizeDelayed(monsterLayout, monsterSize, 0, 100, new AnimationCallback() {
                @Override
                public void onAnimationEnd() {
                    moveAnimator.animateMove(monsterLayout,
                            anchorPoints[monsterPosition].x, anchorPoints[monsterPosition].y, 0, 300, null, overshoot);
                }
            });
        }
    }

    /**
     * Only active drag moves are consumed (return true). Down, up and non-drag moves return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (dragging) {
            return false;
        }
        switch (event.getAction()) {

            // Records raw coordinates and the time, then clears the flags of the previous gesture.
            case MotionEvent.ACTION_DOWN: {
                inTrashZone = false;
                dragEnabled = true;
                notInTrash = true;
                dragStarted = false;
                downTime = System.currentTimeMillis();
                touchDuration = 0;
                downX = event.getRawX();
                downY = event.getRawY();
                return false;
            }

            case MotionEvent.ACTION_MOVE: {

                currentX = event.getRawX();
                currentY = event.getRawY();

                // A drag starts when the finger is held for more than 1000 ms or moves 100px or
                // more on either axis. Example: a down at (500, 800) and a move to (560, 905) give
                // dy = 105, so the drag starts.
                boolean timeout = System.currentTimeMillis() - downTime > 1000;
                boolean nearDownPoint = Math.abs(currentX - downX) < 100 && Math.abs(currentY - downY) < 100;

                if (dragStarted || timeout || !nearDownPoint) {
                    // First drag frame only: shrinks the monster to monsterSize/1.2 and the badge
                    // to a fifth, vibrates, and raises the trash to two trash heights above the
                    // bottom. Example: 1920 - 246 = 1674.
                    if (!dragStarted) {
                        animators.resizeDelayed(monsterLayout, monsterSize / 1.2f, 0, 100, null);
                        animators.resizeDelayed(badgeView, badgeSize / 5f, 0, 100, null);
                        vibrator.vibrate(100);
                        dragStarted = true;
                        trashIcon.setY(containerHeight);
                        moveAnimator.moveTo(trashIcon, containerWidth / 2
                                - trashSize / 2, containerHeight - (trashSize * 2), 0, 130);
                        gradientView.setY(containerHeight);
                    }
                    // Finger over the trash icon: snap the monster onto it.
                    if (currentX > trashIcon.getX() - monsterSize / 2 && currentX < trashIcon.getX()
                            + trashIcon.getWidth() + monsterSize / 2 && currentY > trashIcon.getY() && dragEnabled) {
                        notInTrash = false;
                        // Runs on the first entry only. The trash grows to monsterSize, then the
                        // shrunken monster is centred on it. Example: (216 - 180)/2 = 18px inset.
                        if (!inTrashZone) {
                            vibrator.vibrate(50);
                            inTrashZone = true;
                            animators.resizeWithCallback(trashIcon, monsterSize, 130, new AnimationCallback() {
                                @Override
                                public void onAnimationEnd() {
                                    monsterLayout.setX(trashIcon.getX() + ((monsterSize - (monsterSize / 1.2f)) / 2));
                                    monsterLayout.setY(trashIcon.getY() + ((monsterSize - (monsterSize / 1.2f)) / 2));
                                    animators.resizeView(badgeView, badgeSize, 100);
                                }
                            });
                        }
                    } else {
                        // The monster follows the finger, centred. The trash drifts half as far
                        // horizontally, from (width/2 - trashSize)/2 plus currentX/2, and sinks by
                        // currentY/25. The gradient rises as the finger goes down and sits at 0
                        // once the finger is past the bottom.
                        monsterLayout.setX(currentX - monsterSize / 2);
                        monsterLayout.setY(currentY - monsterSize / 2);
                        trashIcon.setX(((containerWidth / 2 - trashSize) / 2) + currentX / 2);
                        trashIcon.setY((containerHeight - (trashSize * 2)) + currentY / 25);
                        gradientView.setY(currentY > containerHeight ? 0 : containerHeight - currentY);
                        inTrashZone = false;
                        // Leaving the trash shrinks it back, and re-entry is blocked until that
                        // shrink ends.
                        if (!notInTrash) {
                            notInTrash = true;
                            dragEnabled = false;
                            animators.resizeWithCallback(trashIcon, trashSize, 130, new AnimationCallback() {
                                @Override
                                public void onAnimationEnd() {
                                    dragEnabled = true;
                                }
                            });
                        }
                    }
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_UP: {

                currentX = event.getRawX();
                currentY = event.getRawY();

                touchDuration = System.currentTimeMillis() - downTime;
                // A tap is a release within 100px of the down point and under 1 second, with no drag started.
                boolean quickTap = !dragStarted && Math.abs(currentX - downX) < 100 && Math.abs(currentY - downY) < 100
                        && touchDuration < 1000;

                // A tap hides the badge before notifying tapListener.
                if (quickTap) {
                    hideBadge();
                    if (tapListener != null) {
                        tapListener.onMonsterClick();
                    }
                } else {
                    moveAnimator.moveTo(trashIcon, trashIcon.getX(), containerHeight, 0, 130);
                    moveAnimator.moveTo(gradientView, 0, containerHeight, 0, 130);
                    // A drop on the trash is recognised by the trash width equalling monsterSize,
                    // the size it is grown to on entry. The feature is turned off, the monster
                    // slides under the trash, and the host activity is told if it implements
                    // ChooserCallbacks.
                    if (trashIcon.getWidth() == monsterSize) {
                        AppPreferences.getInstance().setMonsterEnabled(false);
                        moveAnimator.animateMove(monsterLayout, trashIcon.getX(),
                                containerHeight, 0, 130, new AnimationCallback() {
                            @Override
                            public void onAnimationEnd() {
                                if (container.getContext() instanceof ChooserCallbacks) {
                                    ((ChooserCallbacks) container.getContext()).onMonsterTurnedOff();
                                }
                            }
                        }, null);
                    } else {
                        // Any other release restores the sizes and then snaps to the nearest
                        // anchor.
                        animators.resizeView(badgeView, badgeSize, 100);
                        animators.resizeDelayed(monsterLayout, monsterSize, 0, 100, new AnimationCallback() {
                            @Override
                            public void onAnimationEnd() {
                                // Snap to the nearest anchor point.
                                int pos = 0;
                                // Starts at width times height, which is far larger than any
                                // distance inside the container. Index 0 is kept if no anchor is
                                // closer than that.
                                float distMin = containerHeight * containerWidth;
                                for (int i = 0; i < anchorPoints.length; i++) {
                                    float xd = anchorPoints[i].x - monsterLayout.getX();
                                    float yd = anchorPoints[i].y - monsterLayout.getY();
                                    float dist = (float) Math.sqrt(xd * xd + yd * yd);
                                    if (dist < distMin) {
                                        distMin = dist;
                                        pos = i;
                                    }
                                }
                                // Right-edge anchors (index 3 or more) move the badge to x = 0 and
                                // left-edge ones move it to the far corner, matching createBadge.
                                if (pos >= anchorPoints.length / 2) {
                                    if (badgeView.getX() != 0) {
                                        moveAnimator.moveTo(badgeView, 0, badgeView.getY(), 0, 300);
                                    }
                                } else {
                                    if (badgeView.getX() == 0) {
                                        moveAnimator.moveTo(badgeView,
                                                monsterSize - badgeSize, badgeView.getY(), 0, 300);
                                    }
                                }
                                // The new position is saved before the overshoot move so the next
                                // build uses it.
                                monsterPosition = pos;
                                AppPreferences.getInstance().setMonsterPosition(monsterPosition);
                                moveAnimator.animateMove(monsterLayout,
                                        anchorPoints[pos].x, anchorPoints[pos].y, 0, 300, null, overshoot);
                                dragStarted = false;
                            }
                        });
                    }
                }
                // Reset so the next gesture's timing starts clean.
                downTime = 0;
                touchDuration = 0;
            }
        }
        return false;
    }
}
