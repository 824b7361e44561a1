package com.dortenia.ailauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts FloatballService as Android does and drives the ball's and the menu's views as a user.
 */
final class Ball {
    static final Uri IMAGES = Uri.parse("content://com.dortenia.ailauncher/images");

    static ServiceController<FloatballService> start() {
        return Robolectric.buildService(FloatballService.class).create().startCommand(0, 1);
    }

    /** Companion apps that are installed before the service is created. */
    static void install(String... packageNames) {
        for (String packageName : packageNames) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(packageName);
        }
    }

    /** A companion app stores an image URI in the provider. */
    static void storeImageUri(String uri) {
        ContentValues values = new ContentValues();
        values.put("imageUri", uri);
        RuntimeEnvironment.getApplication().getContentResolver().insert(IMAGES, values);
    }

    /** The overlay windows on screen: the ball, then the menu while it is open. */
    static List<View> windows() {
        Object windowManager = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Taps the ball and returns the icons of the open menu's entries, in order. */
    static List<Integer> openMenu() {
        windows().get(0).performClick();
        ViewGroup menu = (ViewGroup) windows().get(1);
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            icons.add(icon(menu.getChildAt(i)));
        }
        return icons;
    }

    /** Opens the menu and taps the entry that shows this icon. */
    static void tap(int icon) {
        int index = openMenu().indexOf(icon);
        ((ViewGroup) windows().get(1)).getChildAt(index).performClick();
    }
}
