package com.dortenia.ailauncher.libarary;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dortenia.ailauncher.libarary.floatball.FloatBallCfg;
import com.dortenia.ailauncher.libarary.menu.FloatMenuCfg;
import com.dortenia.ailauncher.libarary.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the floating ball on screen as an overlay window and, when given a menu config, opens its
 * menu as a second overlay beside the ball, on the ball's open side.
 */
public class FloatBallManager {
    private static final long HIDE_HALF_DELAY_MS = 3000;

    private final WindowManager mWindowManager;
    private final FloatBallCfg mBallCfg;
    private final FloatMenuCfg mMenuCfg;
    private final ImageView mBallView;
    private final WindowManager.LayoutParams mBallParams;
    private final FrameLayout mMenuView;
    private final List<MenuItem> mMenuItems = new ArrayList<>();
    private OnFloatBallClickListener mListener;
    private boolean mBallShown = false;
    private boolean mMenuShown = false;
    private final Runnable mHideHalf;

    public interface OnFloatBallClickListener {
        void onFloatBallClick();
    }

    public FloatBallManager(Context context, FloatBallCfg ballCfg) {
        this(context, ballCfg, null);
    }

    public FloatBallManager(Context context, FloatBallCfg ballCfg, FloatMenuCfg menuCfg) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mBallCfg = ballCfg;
        mMenuCfg = menuCfg;
        mBallView = new ImageView(context);
        mBallView.setImageDrawable(ballCfg.mIcon);
        mBallView.setOnClickListener(v -> onBallClick());
        mBallParams = overlayParams(ballCfg.mSize, ballCfg.mSize, 0);
        mMenuView = new FrameLayout(context);
        mHideHalf = () -> moveBall(-ballCfg.mSize / 2);
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        mListener = listener;
    }

    /**
     * Puts the ball on screen; it stays so when it is already shown.
     */
    public void show() {
        if (!mBallShown) {
            mWindowManager.addView(mBallView, mBallParams);
            mBallShown = true;
            hideHalfLater();
        }
    }

    /**
     * Takes the ball and an open menu off screen.
     */
    public void hide() {
        closeMenu();
        if (mBallShown) {
            mBallView.removeCallbacks(mHideHalf);
            mWindowManager.removeView(mBallView);
            mBallShown = false;
        }
    }

    public FloatBallManager addMenuItem(MenuItem item) {
        mMenuItems.add(item);
        return this;
    }

    public void removeMenu(MenuItem item) {
        mMenuItems.remove(item);
    }

    public boolean showMenuFlag(MenuItem item) {
        return mMenuItems.contains(item);
    }

    public int getMenuItemSize() {
        return mMenuCfg == null ? 0 : mMenuItems.size();
    }

    /**
     * Makes the menu's views anew from the entries, in the order added. They stand on a half
     * circle whose centre is the menu's edge next to the ball.
     */
    public void buildMenu() {
        if (mMenuCfg == null) {
            return;
        }
        mMenuView.removeAllViews();
        int count = mMenuItems.size();
        int radius = (mMenuCfg.mSize - mMenuCfg.mItemSize) / 2;
        for (int i = 0; i < count; i++) {
            final MenuItem item = mMenuItems.get(i);
            ImageView itemView = new ImageView(mMenuView.getContext());
            itemView.setImageDrawable(item.mDrawable);
            itemView.setOnClickListener(v -> item.action());
            double angle = Math.PI * (i + 0.5) / count;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mMenuCfg.mItemSize, mMenuCfg.mItemSize);
            params.leftMargin = radius - (int) Math.round(radius * Math.sin(angle));
            params.topMargin = radius - (int) Math.round(radius * Math.cos(angle));
            mMenuView.addView(itemView, params);
        }
    }

    public void closeMenu() {
        if (mMenuShown) {
            mWindowManager.removeView(mMenuView);
            mMenuShown = false;
        }
    }

    /**
     * The listener runs first, since it may rebuild the menu; then the menu opens. A tap while it
     * is open closes it.
     */
    private void onBallClick() {
        hideHalfLater();
        if (mMenuShown) {
            closeMenu();
            return;
        }
        if (mListener != null) {
            mListener.onFloatBallClick();
        }
        if (getMenuItemSize() > 0) {
            mWindowManager.addView(mMenuView, overlayParams(mMenuCfg.mSize / 2, mMenuCfg.mSize, mBallCfg.mSize));
            mMenuShown = true;
        }
    }

    /**
     * Brings a tucked ball back whole and tucks it half behind its edge once left alone, when the
     * config asks for that.
     */
    private void hideHalfLater() {
        if (mBallCfg.mHideHalfLater) {
            mBallView.removeCallbacks(mHideHalf);
            moveBall(0);
            mBallView.postDelayed(mHideHalf, HIDE_HALF_DELAY_MS);
        }
    }

    private void moveBall(int x) {
        mBallParams.x = x;
        mWindowManager.updateViewLayout(mBallView, mBallParams);
    }

    private WindowManager.LayoutParams overlayParams(int width, int height, int x) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = mBallCfg.mGravity.mValue;
        params.x = x;
        return params;
    }
}
