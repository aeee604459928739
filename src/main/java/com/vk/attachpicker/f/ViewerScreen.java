/*
 * Shows a list of media entries full screen in a swipeable pager, lets the user check entries into
 * a shared selection, and returns the result through an AttachResulter. createView builds the
 * views and wires listeners, so it must run before open or close. open either shows the pager at
 * once or, when the ThumbnailProvider gives a sized thumbnail, first fades in over a ClippingView
 * copy of that thumbnail. close either plays no transition or shrinks a ClippingView copy of the
 * current page back onto the thumbnail. handleTouch adds swipe-to-dismiss, and the shared
 * animating and opened flags gate touches, back presses, open and close.
 */
package com.vk.attachpicker.f;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.vk.attachpicker.AttachResulter;
import com.vk.attachpicker.Picker;
import com.vk.attachpicker.SelectionContext;
import com.vk.attachpicker.analytics.PhotoAttachesAnalytics;
import com.vk.attachpicker.b.NotificationCenter;
import com.vk.attachpicker.b.NotificationListener;
import com.vk.attachpicker.util.OrientationLocker;
import com.vk.attachpicker.util.Utils;
import com.vk.attachpicker.widget.AttachCounterView;
import com.vk.attachpicker.widget.ClippingView;
import com.vk.attachpicker.widget.EditButton;
import com.vk.attachpicker.widget.ImageViewerImageView;
import com.vk.attachpicker.widget.LocalImageView;
import com.vk.attachpicker.widget.ViewerToolbar;
import com.vk.attachpicker.widget.VkViewPager;
import com.vk.core.simplescreen.BaseScreen;
import com.vk.core.util.AnimationUtils;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.DrawableUtils;
import com.vk.core.util.Screen;
import com.vk.core.util.TimeoutLock;
import com.vk.extensions.ViewExt;
import com.vk.mediastore.system.MediaStoreEntry;
import com.dalsaza.lite.R;
import com.dalsaza.lite.utils.L;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Screen hosting the viewer; it also acts as its own AttachResulter so picks made inside it pass
 * through onAttachResult before reaching the stored resulter.
 */
public class ViewerScreen extends BaseScreen implements AttachResulter {

    /**
     * Shared by the open and close transitions, which both run with this curve over 250 ms.
     */
    public static final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Posts work to the UI thread, used for deferred showPage calls and the delayed zoom reset
     * after a page change.
     */
    final static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Its alpha is kept in step with backgroundDrawable, both by that drawable's setAlpha override
     * and by the drag code.
     */
    final ColorDrawable dimDrawable = new ColorDrawable(Picker.getColor(R.color.picker_black_alpha_50));
    /**
     * Background of the root view; its alpha fades from 0 to 255 on open, down with drag distance,
     * and to 0 on close.
     */
    final ColorDrawable backgroundDrawable = new ColorDrawable(Picker.getColor(R.color.picker_black_alpha_50)) {
        @Override
        public void setAlpha(int alpha) {
            super.setAlpha(alpha);
            // Mirrors the alpha at 60% with a floor of 127: alpha 255 gives 153, while alpha 100
            // gives 60, which is raised to 127.
            dimDrawable.setAlpha((int) Math.max((alpha * 0.6f), 127));
        }
    };
    /**
     * Locked at the start of every transition and drag and unlocked when it ends, cancels or
     * fails.
     */
    final OrientationLocker orientationLocker = new OrientationLocker();
    final ArrayList<MediaStoreEntry> entries;
    /**
     * Page opened first; also the index asked of the ThumbnailProvider for the opening thumbnail.
     */
    final int startIndex;
    ViewerRootView rootView;
    FrameLayout container;
    ViewerToolbar toolbar;
    ClippingView clippingView;
    VkViewPager pager;
    View bottomBar;
    EditButton editButton;
    private final ThumbnailProvider callback;
    private final SelectionContext selection;
    private final boolean hideEditing;
    private final boolean videoOnly;
    private final boolean photoOnly;
    private final boolean readOnly;
    private final boolean avatarSelection;
    /**
     * Entry count captured at construction, used only for the "n of count" toolbar title.
     */
    private final int count;
    /**
     * Set while any open, close, edit or fly-in animation runs; while true, touches, back presses,
     * open and close are ignored or consumed.
     */
    private final AtomicBoolean animating = new AtomicBoolean(false);
    /**
     * True once open has finished showing the pager, and false again after close; handleBackPress
     * closes only when this is set.
     */
    private final AtomicBoolean opened = new AtomicBoolean(false);
    private final NotificationListener<Void> notificationListener;
    /**
     * Per-screen lock taken on each check tap, alongside the global SelectionContext lock, so
     * rapid repeated taps are dropped.
     */
    private final TimeoutLock clickLock = new TimeoutLock(500);
    private AttachResulter resulter;
    /**
     * -1 means no page has been shown since open or since resetThumbnail; showPage passes it as
     * the "before" value of onPageChanged.
     */
    private int currentPosition = -1;
    /**
     * Non-null only when open used the thumbnail transition; while null, handleTouch does nothing
     * and close skips the fly-back animation.
     */
    private ThumbnailProvider sourceCallback;
    /**
     * Obtained on the first finger down and recycled on ACTION_UP or ACTION_CANCEL.
     */
    private VelocityTracker velocityTracker;
    private AttachCounterView counterView;
    private long maxDuration;
    Activity activity;
    private boolean dragging;
    private float touchStartX;
    private float touchStartY;
    /**
     * Read from ViewConfiguration in createView; the minimum is multiplied by 16 so only fast
     * flings count.
     */
    private int minFlingVelocity;
    private int maxFlingVelocity;
    int toolbarHeight;
    /**
     * Vertical offset of the pager during a drag; close uses it to place the clipping copy and to
     * pick the slide-off direction.
     */
    float dragOffset = 0.0f;

    /**
     * Only stores arguments; the notification listener built here updates the counter with the
     * selection size and is registered with id 1 in createView.
     */
    public ViewerScreen(ArrayList<MediaStoreEntry> entries, int position, final SelectionContext selection, ThumbnailProvider callback, boolean hideEditing, boolean videoOnly, boolean photoOnly, long maxDuration, boolean readOnly, boolean avatarSelection) {
        super();
        this.dragging = false;
        this.startIndex = position;
        this.entries = entries;
        this.count = entries.size();
        this.callback = callback;
        this.selection = selection;
        this.hideEditing = hideEditing;
        this.videoOnly = videoOnly;
        this.photoOnly = photoOnly;
        this.readOnly = readOnly;
        this.avatarSelection = avatarSelection;
        this.maxDuration = maxDuration;
        notificationListener = new NotificationListener<Void>() {
            @Override
            public void onNotification(int id, int account, Void args) {
                // Notifications can arrive before createView has found the counter view.
                if (counterView == null) return;
                if (selection != null) {
                    counterView.setCount(selection.getCount());
                }
            }
        };
    }

    /**
     * Updates toolbar title, check state and edit button for the given page, then records it as
     * current.
     */
    private void showPage(int position, boolean animated) {
        if (sourceCallback != null) {
            // Called before currentPosition changes, so the provider receives the old and new
            // page, e.g. (-1, 3) on the first show.
            sourceCallback.onPageChanged(currentPosition, position);
        }
        // Positions are zero-based, so page 0 of 5 shows the numbers 1 and 5.
        toolbar.setTitle(activity.getString(R.string.picker_viewer_counter, position + 1, count));
        toolbar.setChecked(selection != null && selection.isSelected(entries.get(position)));
        editButton.setTrimMode(entries.get(position).isVideo);
        // The edit button shows only when editing isn't hidden, the entry's type matches any
        // video-only or photo-only filter, a selection exists with nothing in it, and the entry
        // isn't disabled.
        if (!hideEditing && (!videoOnly || entries.get(position).isVideo) && (!photoOnly || !entries.get(position).isVideo)) {
            setEditButtonVisible(selection != null && selection.getCount() == 0 && !entries.get(position).isDisabled(), animated);
        } else {
            setEditButtonVisible(false, animated);
        }
        // Stored last so the onPageChanged call above still saw the previous value.
        currentPosition = position;
    }

    /**
     * Visits every descendant of root, not root itself, in depth-first pre-order, recursing into
     * each nested ViewGroup.
     */
    public static void forEachChildView(ViewGroup root, ViewVisitor visitor) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i);
            visitor.visit(view);
            if (view instanceof ViewGroup) {
                forEachChildView((ViewGroup) view, visitor);
            }
        }
    }

    /**
     * Makes the source thumbnail visible again, forgets the current page and schedules the
     * clipping view fade, which ends in resetState and so finishes the screen.
     */
    private void resetThumbnail(Thumbnail thumbnail) {
        if (thumbnail != null) {
            thumbnail.thumbnailView.setVisibility(View.VISIBLE);
        }
        currentPosition = -1;
        // Posted rather than run now, so the fade starts on a later pass of the UI thread.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                hideClippingView();
            }
        });
    }

    /**
     * Installs a fresh adapter over the given list; each page is a new ImageViewerImageView that
     * is itself the page key, which is why isViewFromObject compares identity.
     */
    private void setPagerEntries(final ArrayList<MediaStoreEntry> entries) {
        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return entries.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageViewerImageView view = new ImageViewerImageView(container.getContext());
                container.addView(view);
                view.setEntry(entries.get(position), false);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * Called with false when each transition starts and with true when it ends or is skipped; its
     * body does nothing.
     */
    final void onTransitionChange(boolean visible) {
    }

    /**
     * Fades toolbar and edit button from 0 to 1 and slides the bottom bar up from its own height,
     * over 175 ms, with orientation locked until the end.
     */
    private void animateIn() {
        orientationLocker.lock(getActivity());
        setAnimating(true);
        onTransitionChange(false);
        AnimatorSet animation = new AnimatorSet();
        animation.setInterpolator(AnimationUtils.showInterpolator);
        animation.playTogether(ObjectAnimator.ofFloat(toolbar, View.ALPHA, 0.0f, 1.0f), ObjectAnimator.ofFloat(editButton, View.ALPHA, 0.0f, 1.0f), ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, bottomBar.getHeight(), 0.0f));
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                orientationLocker.unlock(ViewerScreen.this.getActivity());
                setAnimating(false);
                onTransitionChange(true);
            }
        });
        animation.setDuration(175);
        animation.start();
    }

    /**
     * Reverse of animateIn over 175 ms; endAction runs in the end callback before the animating
     * flag clears, so it may start another animation right away.
     */
    private void animateOut(final Runnable endAction) {
        orientationLocker.lock(getActivity());
        setAnimating(true);
        onTransitionChange(false);
        if (getCurrentImageView() != null) {
            // Zoom is reset before the chrome fades.
            getCurrentImageView().setScale(1.0f, true);
        }
        AnimatorSet animation = new AnimatorSet();
        animation.setInterpolator(AnimationUtils.hideInterpolator);
        animation.playTogether(ObjectAnimator.ofFloat(toolbar, View.ALPHA, 1.0f, 0.0f), ObjectAnimator.ofFloat(editButton, View.ALPHA, 1.0f, 0.0f), ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, 0.0f, bottomBar.getHeight()));
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                endAction.run();
                setAnimating(false);
                onTransitionChange(true);
            }
        });
        animation.setDuration(175);
        animation.start();
    }

    /**
     * Shows or hides the edit button, with a 200 ms fade when animated; a hidden button is set to
     * GONE so it takes no space.
     */
    private void setEditButtonVisible(boolean visible, boolean animated) {
        if (animated) {
            if (visible) {
                editButton.setVisibility(View.VISIBLE);
                // ViewPropertyAnimator keeps its listener across animate() calls, so it is cleared
                // here so this show does not reuse a hide's GONE listener.
                editButton.animate().alpha(1.0f).setListener(null).setDuration(200).start();
            } else {
                editButton.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is applied only after the fade reaches 0, so the fade stays
                        // visible.
                        editButton.setVisibility(View.GONE);
                    }
                }).setDuration(200).start();
            }
        } else {
            if (visible) {
                editButton.setAlpha(1.0f);
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setAlpha(0.0f);
                editButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swipe-to-dismiss tracker; it returns true only on the move event that starts a drag, and
     * false for every other event.
     */
    boolean handleTouch(MotionEvent ev) {
        // No drag while animating or when the viewer was opened without a thumbnail to fly back
        // to.
        if (isAnimating() || sourceCallback == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN || ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // Only a single-finger down starts tracking; a second pointer going down is ignored so
            // pinch gestures don't start a drag.
            if (!dragging && ev.getPointerCount() == 1) {
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                dragging = false;
                // Locked per gesture; the drag path unlocks through resetDrag or close, the
                // non-drag path unlocks on release.
                orientationLocker.lock(activity);
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (ev.getPointerCount() == 1) {
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                float x = Math.abs(ev.getX() - touchStartX);
                float y = Math.abs(ev.getY() - touchStartY);
                // A mostly vertical move on an unzoomed image starts the swipe-to-dismiss drag
                if (!dragging && getCurrentScale() == 1.0f && y >= Screen.dp(30) && y / 2.0f > x) {
                    dragging = true;
                    // Rebases Y at the drag start so the pager does not jump by the 30dp already
                    // moved.
                    touchStartY = ev.getY();
                    return true;
                } else if (dragging) {
                    dragOffset = ev.getY() - touchStartY;
                    float maxDistance = 0.5f * rootView.getHeight();
                    float distance = Math.min(Math.abs(dragOffset), maxDistance);
                    // Alpha falls linearly to 0 at half the view height: height 2000 and offset
                    // 500 give max 1000, distance 500, alpha 0.5.
                    float alpha = (maxDistance - distance) / maxDistance;
                    // Floor of 127, so the example above yields max(127, 127.5), which truncates
                    // to 127, and no offset yields 255.
                    backgroundDrawable.setAlpha((int) Math.max(127, 255 * alpha));
                    dimDrawable.setAlpha((int) Math.max(127, 255 * alpha));
                    pager.setTranslationY(dragOffset);
                    float scale = 0.9f;
                    if (alpha >= 0.5f && alpha <= 1.0f) {
                        // Scale runs from 0.9 to 1.0 as alpha goes from 0.5 to 1: alpha 0.75 gives
                        // 0.95, and any alpha below 0.5 keeps 0.9.
                        scale += ((alpha - 0.5f) / 0.5f) * 0.1f;
                    }
                    pager.setScaleX(scale);
                    pager.setScaleY(scale);
                } else {
                    // Before a drag starts, the horizontal baseline follows the finger, so x is
                    // measured from the previous move event while y stays measured from the down
                    // event.
                    touchStartX = ev.getX();
                }
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL || ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // Units of 1000 give velocity in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                }
            }
            if (dragging) {
                // Defaults to true, so a drag without a tracker always closes.
                boolean speedClose = true;
                if (velocityTracker != null) {
                    // A close by speed needs a Y velocity above 16 times the system minimum fling
                    // and below the maximum.
                    speedClose = Math.abs(velocityTracker.getYVelocity()) > minFlingVelocity && Math.abs(velocityTracker.getYVelocity()) < maxFlingVelocity;
                }
                // Closes when the finger ended more than a sixth of the view height from the drag
                // start, e.g. more than 333 px in a 2000 px view, or on a fast fling.
                if ((Math.abs(touchStartY - ev.getY()) > rootView.getHeight() / 6.0f) || speedClose) {
                    close();
                } else {
                    resetDrag();
                }
                dragging = false;
            } else {
                // Releases the lock taken on finger down when no drag started.
                orientationLocker.unlock(activity);
            }
            // POINTER_UP keeps the tracker because another finger is still down.
            if ((ev.getActionMasked() == MotionEvent.ACTION_CANCEL || ev.getActionMasked() == MotionEvent.ACTION_UP) && velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        return false;
    }

    /**
     * Resets zoom on every live page and tells each the selected position; it does nothing before
     * the pager exists.
     */
    private void updateViewerPositions(final int position) {
        if (pager == null) return;
        forEachChildView(pager, new ViewVisitor() {
            @Override
            public void visit(View view) {
                if (view instanceof ImageViewerImageView) {
                    ImageViewerImageView imageViewerImageView = (ImageViewerImageView) view;
                    imageViewerImageView.resetScale();
                    imageViewerImageView.setCurrentPositionInImageViewer(position);
                }
            }
        });
    }

    private float getCurrentScale() {
        ImageViewerImageView imageViewerImageView = getCurrentImageView();
        return imageViewerImageView != null ? imageViewerImageView.getScale() : 1.0f;
    }

    /**
     * Picks the page whose left edge is nearest the pager's scroll offset; null if the pager is
     * missing or has no pages yet.
     */
    private ImageViewerImageView getCurrentImageView() {
        if (pager == null) return null;
        // One-slot array so the anonymous visitor can write its result.
        final ImageViewerImageView[] result = new ImageViewerImageView[1];
        forEachChildView(pager, new ViewVisitor() {
            @Override
            public void visit(View view) {
                if (view instanceof ImageViewerImageView) {
                    ImageViewerImageView imageViewerImageView = (ImageViewerImageView) view;
                    ImageViewerImageView last = result[0];
                    if (last == null) {
                        result[0] = imageViewerImageView;
                    } else if (Math.abs(imageViewerImageView.getLeft() - pager.getScrollX()) < Math.abs(last.getLeft() - pager.getScrollX())) {
                        // The current page is the one nearest to where the pager has scrolled.
                        result[0] = imageViewerImageView;
                    }
                }
            }
        });
        return result[0];
    }

    private MediaStoreEntry getCurrentEntry() {
        // Uses the pager's index, which can differ from currentPosition while the pager is
        // scrolling.
        return entries.get(pager.getCurrentItem());
    }

    /**
     * Springs the pager back to no offset and full scale and both drawables to alpha 255 over 250
     * ms; the end callback clears dragOffset and releases the lock from finger down.
     */
    private void resetDrag() {
        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(ObjectAnimator.ofFloat(pager, View.TRANSLATION_Y, 0.0f),
                ObjectAnimator.ofFloat(pager, View.SCALE_Y, 1.0f),
                ObjectAnimator.ofFloat(pager, View.SCALE_X, 1.0f),
                ObjectAnimator.ofInt(backgroundDrawable, DrawableUtils.ALPHA, backgroundDrawable.getAlpha(), 255),
                ObjectAnimator.ofInt(dimDrawable, DrawableUtils.ALPHA, dimDrawable.getAlpha(), 255));
        animation.setDuration(250);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dragOffset = 0.0f;
                orientationLocker.unlock(activity);
            }
        });
        animation.start();
    }

    /**
     * Fades the clipping view out over 83 ms; both end and cancel lead to resetState, so the
     * screen finishes either way.
     */
    private void hideClippingView() {
        try {
            AnimatorSet resetAnimation = new AnimatorSet();
            resetAnimation.playTogether(ObjectAnimator.ofFloat(clippingView, View.ALPHA, 1.0f, 0.0f));
            resetAnimation.setDuration(83);
            resetAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resetState();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    resetState();
                }
            });
            resetAnimation.start();
        } catch (Exception e) {
            L.e("ImageViewer", e);
        }
    }

    /**
     * Clears drag transforms, drops the clipping bitmap and finishes the screen; alpha is restored
     * afterwards so a reused clipping view starts opaque.
     */
    private void resetState() {
        try {
            dragOffset = 0.0f;
            pager.setTranslationY(0.0f);
            pager.setScaleX(1.0f);
            pager.setScaleY(1.0f);
            clippingView.setImageBitmap(null);
            finishScreen();
            if (clippingView != null) {
                clippingView.setAlpha(1.0f);
            }
        } catch (Exception e) {
            L.e("ImageViewer", e);
        }
    }

    /**
     * Tablets report 0; phones use the platform status_bar_height dimension, falling back to 24dp
     * when the identifier is not found.
     */
    static int getStatusBarHeight() {
        int statusBarHeight = Screen.dp(24);
        if (AppContextHolder.context.getResources().getBoolean(R.bool.is_tablet)) {
            statusBarHeight = 0;
        } else {
            int resourceId = AppContextHolder.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = AppContextHolder.context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        activity = getActivity();
        toolbarHeight = (int) activity.getResources().getDimension(R.dimen.picker_toolbar_size);
        // Registered with id 1 and removed in onDestroy.
        NotificationCenter.getInstance().addListener(1, notificationListener);
        // The hosting activity becomes the resulter when it implements the interface; otherwise
        // results are dropped unless setResulter is called.
        if (activity instanceof AttachResulter) {
            setResulter((AttachResulter) activity);
        }
        ViewConfiguration vc = ViewConfiguration.get(activity);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        rootView = new ViewerRootView(this, activity);
        rootView.setBackground(backgroundDrawable);
        rootView.setFocusable(false);
        // Inflated into rootView, which findViewInRoot searches, so every lookup below depends on
        // this call.
        activity.getLayoutInflater().inflate(R.layout.picker_viewer_activity, rootView);
        container = findViewInRoot(R.id.picker_viewer_container);
        pager = findViewInRoot(R.id.picker_viewer_pager);
        toolbar = findViewInRoot(R.id.picker_viewer_toolbar);
        clippingView = findViewInRoot(R.id.picker_viewer_clip_view);
        editButton = findViewInRoot(R.id.picker_viewer_edit_button);
        bottomBar = findViewInRoot(R.id.picker_viewer_footer);
        counterView = findViewInRoot(R.id.picker_viewer_count);
        counterView.setCount(selection != null ? selection.getCount() : 0);
        // The back arrow uses the same animated close as a drag or back press.
        toolbar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        if (selection != null) {
            if (readOnly) {
                toolbar.setOnCheckListener(null);
            } else {
                toolbar.setOnCheckListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The global lock is taken before the per-screen lock is checked, so a tap
                        // blocked here still holds the global lock.
                        if (SelectionContext.clickLock.isLocked()) return;
                        SelectionContext.clickLock.lock();
                        if (clickLock.isLocked()) return;
                        clickLock.lock();
                        MediaStoreEntry entry = getCurrentEntry();
                        if (entry == null || entry.isDisabled()) return;
                        if (selection != null && entry != null) {
                            // A checked entry is unchecked; an unchecked one is selected with its
                            // pager index, and the checkbox then shows the resulting state.
                            if (selection.isSelected(entry)) {
                                selection.toggle(entry);
                                toolbar.setChecked(selection.isSelected(entry));
                            } else {
                                selection.select(pager.getCurrentItem(), entry);
                                toolbar.setChecked(selection.isSelected(entry));
                            }
                            if (hideEditing) {
                                editButton.setVisibility(View.GONE);
                            } else {
                                // Editing is offered only while nothing is selected.
                                setEditButtonVisible(selection.getCount() == 0 && !entry.isDisabled(), true);
                            }
                        }
                    }
                });
            }
            // Initial edit button state; showPage adjusts it per entry afterwards.
            if (selection.getCount() > 0) {
                editButton.setVisibility(View.GONE);
            } else {
                editButton.setVisibility(View.VISIBLE);
            }
        } else {
            editButton.setVisibility(View.GONE);
            toolbar.setOnCheckListener(null);
        }
        pager.setPageMargin(Screen.dp(10));
        // One page is kept on each side of the current one.
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int margin) {

            }

            @Override
            public void onPageSelected(int i) {
                // The order of calls below is: track the view, post notifications 5 and 2, update
                // the toolbar, then run showPage.
                final MediaStoreEntry entry = entries.get(i);
                PhotoAttachesAnalytics.instance.trackView(entry.id);
                NotificationCenter.getInstance().post(5);
                NotificationCenter.getInstance().post(2);
                toolbar.setCurrentPagerPosition(i);
                showPage(i, true);
                final int position = i;
                // Zoom reset and position update for all pages run 350 ms after the selection.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateViewerPositions(position);
                    }
                }, 350);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        if (hideEditing) {
            editButton.setVisibility(View.GONE);
        } else {
            ViewExt.setClickListener(editButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the chrome fade-out, then the fade-in as its end action.
                    animateOut(new Runnable() {
                        @Override
                        public void run() {
                            animateIn();
                        }
                    });
                }
            });
        }
        // Returns a result from the counter, decided by avatar mode, selection state and duration
        // limit as the comment below describes.
        counterView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final MediaStoreEntry entry = getCurrentEntry();
                if (entry == null) {
                    return;
                }
                // Avatar mode always opens area selection. Otherwise, with no or an empty selection
                // the current entry alone is returned; with a selection, the current entry is added
                // first if it isn't already in it.
                if (avatarSelection) {
                    showScreen(new AvatarAreaSelectionScreen(entry));
                } else if (selection == null || selection.getCount() == 0) {
                    if (!entry.isDisabled()) {
                        // entry.duration is multiplied by 1000 before comparing with maxDuration;
                        // e.g. 20 against 15000 gives 20000 over the limit. Either branch returns
                        // the same entry, but the over-limit one plays animateOut first.
                        if (entry.isVideo && maxDuration > 0 && (((long) entry.duration) * 1000) > maxDuration) {
                            animateOut(new Runnable() {
                                @Override
                                public void run() {
                                    PhotoAttachesAnalytics.instance.trackSelect(pager.getCurrentItem(), true, entry.id);
                                    onAttachResult(SelectionContext.createResultIntent(entry));
                                }
                            });
                            return;
                        }
                        PhotoAttachesAnalytics.instance.trackSelect(pager.getCurrentItem(), true, entry.id);
                        onAttachResult(SelectionContext.createResultIntent(entry));
                    }
                } else if (selection.isSelected(entry)) {
                    onAttachResult(selection.getResultIntent());
                } else {
                    selection.toggle(entry);
                    // toggle adds the unselected entry, so the result includes it.
                    onAttachResult(selection.getResultIntent());
                }
            }
        });
        return rootView;
    }

    @Override
    public void setToolbarPaddingTop(int offset) {
        toolbar.setPadding(toolbar.getPaddingLeft(), offset, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

    /**
     * Ignored without a resulter; otherwise forwards the intent and finishes the screen directly,
     * without a close transition.
     */
    @Override
    public void onAttachResult(Intent intent) {
        if (resulter == null) return;
        resulter.onAttachResult(intent);
        super.finish();
    }

    public void setResulter(AttachResulter resulter) {
        this.resulter = resulter;
    }

    public void setAnimating(boolean animating) {
        this.animating.set(animating);
    }

    /**
     * Returns true to consume back presses during any animation; when opened, runs the animated
     * close; otherwise returns false for the caller to handle.
     */
    @Override
    public boolean handleBackPress() {
        if (isAnimating()) {
            return true;
        } else if (isOpened()) {
            close();
            return true;
        }
        return false;
    }

    /**
     * Unchecked cast: a view of another type fails with ClassCastException where the result is
     * assigned.
     */
    @SuppressWarnings("unchecked")
    public final <T extends View> T findViewInRoot(int id) {
        return (T) rootView.findViewById(id);
    }

    public void setOpened(boolean opened) {
        this.opened.set(opened);
    }

    public void setOrientationLocked(boolean locked) {
        orientationLocker.setLocked(locked);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in createView.
        NotificationCenter.getInstance().removeListener(notificationListener);
    }

    public void finishScreen() {
        super.finish();
    }

    /**
     * Opens at startIndex; needs createView to have run. With no sized thumbnail the pager shows
     * at once, otherwise a fade-in over the clipping view comes first.
     */
    public void open() {
        if (isAnimating()) return;
        // Fills the toolbar before the adapter exists, so title and checkbox are correct during
        // the transition.
        showPage(startIndex, false);
        try {
            if (callback == null || callback.getThumbnail(startIndex) == null
                    || !callback.getThumbnail(startIndex).hasSize()) {
                sourceCallback = null;
                backgroundDrawable.setAlpha(255);
                toolbar.setAlpha(1.0f);
                bottomBar.setAlpha(1.0f);
                editButton.setAlpha(1.0f);
                setPagerEntries(entries);
                pager.setCurrentItem(startIndex);
                pager.setVisibility(View.VISIBLE);
                clippingView.setVisibility(View.GONE);
                // showPage runs again after the pager has taken the new adapter and position.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPage(startIndex, false);
                    }
                });
                onTransitionChange(true);
                setOpened(true);
                return;
            }
            final Thumbnail thumbnail = callback.getThumbnail(startIndex);
            sourceCallback = callback;
            rootView.setBackground(backgroundDrawable);
            backgroundDrawable.setAlpha(0);
            bottomBar.setAlpha(0.0f);
            editButton.setAlpha(0.0f);
            toolbar.setAlpha(0.0f);
            clippingView.setAlpha(0.0f);
            // Waits for the next layout so sizes are known; the listener removes itself so it runs
            // once, and returning true lets the frame draw.
            container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    container.getViewTreeObserver().removeOnPreDrawListener(this);
                    setAnimating(true);
                    // The source thumbnail is hidden so only the clipping copy shows over it.
                    thumbnail.thumbnailView.setVisibility(View.INVISIBLE);
                    AnimatorSet animation = new AnimatorSet();
                    clippingView.setEntry(thumbnail.entry, false);
                    clippingView.setVisibility(View.VISIBLE);
                    clippingView.setAlpha(1.0f);
                    pager.setVisibility(View.GONE);
                    animation.setDuration(250);
                    animation.setInterpolator(interpolator);
                    animation.playTogether(ObjectAnimator.ofFloat(bottomBar, View.ALPHA, 1.0f),
                            ObjectAnimator.ofFloat(editButton, View.ALPHA, 1.0f),
                            ObjectAnimator.ofInt(backgroundDrawable, DrawableUtils.ALPHA, 255),
                            ObjectAnimator.ofFloat(toolbar, View.ALPHA, 1.0f));
                    animation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            clippingView.setVisibility(View.GONE);
                            pager.setVisibility(View.VISIBLE);
                            // The adapter is set only once the fade has ended, so pages don't load
                            // during it.
                            setPagerEntries(entries);
                            pager.setCurrentItem(startIndex);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showPage(startIndex, false);
                                }
                            });
                            onTransitionChange(true);
                            setOpened(true);
                            setAnimating(false);
                        }
                    });
                    animation.start();
                    return true;
                }
            });
        } catch (Exception e) {
            L.e("ImageViewer", e);
            // resetState finishes the screen, so a failed open dismisses the viewer.
            resetState();
            setOpened(false);
            setAnimating(false);
        }
    }

    /**
     * Closes the viewer; without a source thumbnail it tears down at once, otherwise it animates a
     * copy of the current page back onto the thumbnail, or off screen when the thumbnail is
     * missing.
     */
    public void close() {
        if (activity == null || isAnimating()) return;
        Thumbnail thumbnail = null;
        RectF drawRegion = null;
        try {
            if (sourceCallback == null) {
                dragOffset = 0.0f;
                pager.setTranslationY(0.0f);
                pager.setScaleX(1.0f);
                pager.setScaleY(1.0f);
                pager.setVisibility(View.INVISIBLE);
                pager.setAdapter(null);
                onTransitionChange(false);
                // thumbnail is still null here, so this only clears the position and schedules the
                // fade that finishes the screen.
                resetThumbnail(thumbnail);
                orientationLocker.unlock(activity);
                setOpened(false);
                return;
            }
            thumbnail = sourceCallback.getThumbnail(currentPosition);
            float scale = getCurrentScale();
            ImageViewerImageView imageViewerImageView = getCurrentImageView();
            // On-screen rectangle of the possibly zoomed image, used below to place the clipping
            // copy over it.
            RectF dp = imageViewerImageView != null ? imageViewerImageView.getDisplayRect() : null;
            rootView.setBackground(backgroundDrawable);
            orientationLocker.lock(activity);
            setAnimating(true);
            clippingView.setVisibility(View.VISIBLE);
            pager.setVisibility(View.INVISIBLE);
            pager.setAdapter(null);
            onTransitionChange(false);
            ViewGroup.LayoutParams layoutParams = clippingView.getLayoutParams();
            // Without a sized thumbnail, the clipping view keeps its layout size and draws the
            // loaded pager image, if any.
            if (thumbnail == null || !thumbnail.hasSize()) {
                drawRegion = null;
                if (imageViewerImageView != null && imageViewerImageView.isImageLoaded()) {
                    clippingView.setEntry(imageViewerImageView.getEntry(), true);
                    drawRegion = LocalImageView.computeDrawRect(imageViewerImageView.getWidth(), imageViewerImageView.getHeight(), imageViewerImageView.getImageWidth(), imageViewerImageView.getImageHeight(), false);
                }
            } else {
                // Sizes the clipping view to where the thumbnail's source dimensions are drawn
                // inside the thumbnail image view.
                drawRegion = LocalImageView.computeDrawRect(thumbnail.image.getWidth(), thumbnail.image.getHeight(), thumbnail.width, thumbnail.height, false);
                layoutParams.width = (int) (drawRegion.right - drawRegion.left);
                layoutParams.height = (int) (drawRegion.bottom - drawRegion.top);
                // When the loaded full image has the same aspect ratio, within 0.001, as that
                // region, the full image is reused and the region recomputed from its dimensions.
                if (imageViewerImageView.isImageLoaded() && Math.abs(imageViewerImageView.getImageAspectRatio() - (drawRegion.width() / drawRegion.height())) < 0.001f) {
                    clippingView.setEntry(imageViewerImageView.getEntry(), true);
                    drawRegion = LocalImageView.computeDrawRect(thumbnail.image.getWidth(), thumbnail.image.getHeight(), imageViewerImageView.getImageWidth(), imageViewerImageView.getImageHeight(), false);
                } else {
                    clippingView.setEntry(imageViewerImageView.getEntry(), false);
                }
            }
            clippingView.setLayoutParams(layoutParams);
            float scaleFit = ((float) Screen.width()) / layoutParams.width;
            float scaleFit2 = ((float) (Screen.height() - getStatusBarHeight() - toolbarHeight)) / layoutParams.height;
            // The smaller of the width and height fit factors: screen 1080x1920, status bar 63,
            // toolbar 168 and a 200x300 view give 5.4 against 5.63, so 5.4.
            float scale2 = scaleFit > scaleFit2 ? scaleFit2 : scaleFit;
            float actualWidth = layoutParams.width * scale * scale2 * pager.getScaleX();
            // On-screen size of the copy, including zoom and any drag shrink: 200x300 at scale 1
            // and pager scale 1 becomes 1080x1620.
            float actualHeight = layoutParams.height * scale * scale2 * pager.getScaleY();
            float dv = (Screen.width() - actualWidth) / 2.0f;
            // Centring offsets: with the numbers above, dv is 0 and tx is (1920 - 63 - 1620) / 2 =
            // 118.5.
            float tx = (Screen.height() - getStatusBarHeight() - actualHeight) / 2.0f;
            if (scale == 1.0f || dp == null) {
                clippingView.setTranslationX(dv);
                // Unzoomed: centred, moved by the drag offset and up by half the toolbar.
                clippingView.setTranslationY(tx + dragOffset - (toolbarHeight / 2));
            } else if (dp != null) {
                RectF view = new RectF(dv, tx, dv + actualWidth, tx + actualHeight);
                float dx = dp.centerX();
                float dx2 = view.centerX();
                float dy = dp.centerY();
                float dy2 = view.centerY() - getStatusBarHeight();
                clippingView.setTranslationX(dv + (dx - dx2));
                // Zoomed: shifted by the gap between the displayed image centre and the centred
                // rectangle's centre, so the copy starts where the zoomed image is.
                clippingView.setTranslationY((tx + (dy - dy2)) - (toolbarHeight / 2));
            }
            ClippingView clippingView2 = clippingView;
            // Scaled to the current on-screen size; the animation then scales back to 1, which is
            // thumbnail size.
            clippingView2.setScaleX(scale * scale2 * pager.getScaleX());
            clippingView2 = clippingView;
            clippingView2.setScaleY(scale * scale2 * pager.getScaleY());
            AnimatorSet animation = new AnimatorSet();
            if (thumbnail != null) {
                // Values for the clip animation: clipLeftEnd is the region's top inset and serves
                // as the minimum for the top and bottom clips.
                int clipLeftStart = (int) Math.abs(drawRegion.left);
                int clipLeftEnd = (int) Math.abs(drawRegion.top);
                int targetLeft = Utils.getScreenX(thumbnail.image);
                int clipTopStart = Utils.getScreenY(thumbnail.image);
                float statusBarHeight = (float) getStatusBarHeight();
                // Thumbnail's screen Y minus the status bar, the vertical target of the animation.
                int clipHeightStart = clipTopStart - ((int) statusBarHeight);
                int[] anchorLocation = new int[2];
                thumbnail.anchorView.getLocationOnScreen(anchorLocation);
                // Clip away the parts of the image that lie outside the visible anchor view
                int clipTopEnd = (int) ((((float) anchorLocation[1]) - getStatusBarHeight()) - (((float) clipHeightStart) + drawRegion.top));
                if (clipTopEnd < 0) {
                    clipTopEnd = 0;
                }
                // Part below the anchor's bottom edge: with region height 300 and anchor height
                // 200, (200 + 10 + 300) - (300 + 200 - 60) = 70 px.
                int clipHeightEnd = (int) (((((float) clipHeightStart) + drawRegion.top) + (drawRegion.bottom - drawRegion.top)) - (((float) anchorLocation[1]) + (((float) thumbnail.anchorView.getHeight())) - getStatusBarHeight()));
                if (clipHeightEnd < 0) {
                    clipHeightEnd = 0;
                }
                clipTopEnd = Math.max(clipTopEnd, clipLeftEnd);
                clipHeightEnd = Math.max(clipHeightEnd, clipLeftEnd);
                // Moves and scales the copy onto the thumbnail while clipping it, fading the
                // background to 0 and the chrome out.
                animation.playTogether(ObjectAnimator.ofFloat(clippingView, View.SCALE_X, 1.0f), ObjectAnimator.ofFloat(clippingView, View.SCALE_Y, 1.0f), ObjectAnimator.ofFloat(clippingView, View.TRANSLATION_X, ((float) targetLeft) + drawRegion.left), ObjectAnimator.ofFloat(clippingView, View.TRANSLATION_Y, ((float) clipHeightStart) + drawRegion.top), ObjectAnimator.ofInt(backgroundDrawable, DrawableUtils.ALPHA, 0), ObjectAnimator.ofInt(clippingView, ClippingView.CLIP_LEFT, clipLeftStart), ObjectAnimator.ofInt(clippingView, ClippingView.CLIP_TOP, clipTopEnd), ObjectAnimator.ofInt(clippingView, ClippingView.CLIP_BOTTOM, clipHeightEnd), ObjectAnimator.ofFloat(bottomBar, View.ALPHA, 1.0f, 0.0f), ObjectAnimator.ofFloat(editButton, View.ALPHA, 1.0f, 0.0f), ObjectAnimator.ofFloat(toolbar, View.ALPHA, 1.0f, 0.0f));
            } else {
                // No thumbnail: the copy fades while sliding a screen height away, downward when
                // dragOffset is 0 or more and upward otherwise.
                animation.playTogether(ObjectAnimator.ofInt(backgroundDrawable, DrawableUtils.ALPHA, 0), ObjectAnimator.ofFloat(clippingView, View.ALPHA, 0.0f), ObjectAnimator.ofFloat(clippingView, View.TRANSLATION_Y, dragOffset >= 0.0f ? (float) Screen.height() : (float) (-Screen.height())), ObjectAnimator.ofFloat(bottomBar, View.ALPHA, 1.0f, 0.0f), ObjectAnimator.ofFloat(editButton, View.ALPHA, 1.0f, 0.0f), ObjectAnimator.ofFloat(toolbar, View.ALPHA, 1.0f, 0.0f));
            }
            animation.setDuration(250);
            final Thumbnail thumbnail2 = thumbnail;
            // End and cancel run the same cleanup; resetState finishes the screen.
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (thumbnail2 != null) {
                        thumbnail2.thumbnailView.setVisibility(View.VISIBLE);
                    }
                    resetState();
                    orientationLocker.unlock(activity);
                    setOpened(false);
                    setAnimating(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (thumbnail2 != null) {
                        thumbnail2.thumbnailView.setVisibility(View.VISIBLE);
                    }
                    resetState();
                    orientationLocker.unlock(activity);
                    setOpened(false);
                    setAnimating(false);
                }
            });
            animation.setInterpolator(interpolator);
            // Starts after a 16 ms delay.
            animation.setStartDelay(16);
            animation.start();
        } catch (Exception e2) {
            // On any failure the state is reset and the screen finishes without a transition.
            L.e("ImageViewer", e2);
            dragOffset = 0.0f;
            pager.setTranslationY(0.0f);
            pager.setScaleX(1.0f);
            pager.setScaleY(1.0f);
            if (thumbnail != null) {
                thumbnail.thumbnailView.setVisibility(View.VISIBLE);
            }
            resetState();
            orientationLocker.unlock(activity);
            setOpened(false);
            setAnimating(false);
        }
    }

    public boolean isAnimating() {
        return this.animating.get();
    }

    public boolean isOpened() {
        return this.opened.get();
    }

    /**
     * Supplies the thumbnail for a position for open and close, and hears page changes, where
     * before is -1 on the first show.
     */
    public interface ThumbnailProvider {
        Thumbnail getThumbnail(int position);

        void onPageChanged(int before, int after);
    }

    /**
     * Source of the transitions: image gives screen position and size, anchorView bounds the clip,
     * thumbnailView is hidden during the copy, and width and height are the source dimensions.
     */
    public static class Thumbnail {
        public View anchorView;
        public View thumbnailView;
        public LocalImageView image;
        public MediaStoreEntry entry;
        public int width;
        public int height;

        public boolean hasSize() {
            // Both dimensions must be positive; open and close fall back to their simpler paths
            // otherwise.
            return width > 0 && height > 0;
        }
    }

    /**
     * Callback for forEachChildView, called once per descendant view.
     */
    public interface ViewVisitor {
        void visit(View view);
    }

}
