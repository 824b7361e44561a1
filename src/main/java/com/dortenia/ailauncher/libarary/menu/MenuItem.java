package com.dortenia.ailauncher.libarary.menu;

import android.graphics.drawable.Drawable;

/**
 * A menu entry: its icon, and what a tap on it runs.
 */
public abstract class MenuItem {
    public final Drawable mDrawable;

    public MenuItem(Drawable drawable) {
        mDrawable = drawable;
    }

    public abstract void action();
}
