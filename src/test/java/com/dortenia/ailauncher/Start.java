package com.dortenia.ailauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: boots the app as Android does on the box, with persist.sys.rkai.launcher set to "1"
 * (or to -Dlauncher=VALUE), lets Robolectric create and start the service that App asked for, and
 * prints what stands on screen. Not a test; run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        String launcher = System.getProperty("launcher", "1");
        SystemPropUtils.setProp("persist.sys.rkai.launcher", launcher);
        app.onCreate();
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            System.out.println("persist.sys.rkai.launcher=\"" + launcher + "\": App started no service.");
            return;
        }
        System.out.println("App started " + intent.getComponent().getClassName());
        Robolectric.buildService(FloatballService.class, intent).create().startCommand(0, 1);

        View ball = Ball.windows().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        System.out.println("On screen: the float ball " + app.getResources().getResourceEntryName(Ball.icon(ball))
                + ", " + params.width + "x" + params.height + " px, gravity 0x" + Integer.toHexString(params.gravity)
                + " (right edge, centred), overlay window type " + params.type);
        List<String> entries = new ArrayList<>();
        for (int icon : Ball.openMenu()) {
            entries.add(app.getResources().getResourceEntryName(icon));
        }
        System.out.println("Tapping it opens the menu: " + entries);
        System.out.println("MEMC " + SystemPropUtils.getProp("persist.sys.memc.mode")
                + ", super resolution " + SystemPropUtils.getProp("persist.sys.svep.mode")
                + ", captions " + SystemPropUtils.getProp("sys.rkai.subtitle.enable"));
    }
}
