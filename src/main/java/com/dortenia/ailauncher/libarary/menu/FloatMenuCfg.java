package com.dortenia.ailauncher.libarary.menu;

/**
 * The menu's side and each entry's side, in pixels.
 */
public class FloatMenuCfg {
    public final int mSize;
    public final int mItemSize;

    public FloatMenuCfg(int size, int itemSize) {
        mSize = size;
        mItemSize = itemSize;
    }
}
