/*
 * Checks what FloatballService puts on screen and what its menu entries launch, driving it through
 * Ball. It covers the ball's window parameters and icon, the features switched off at start, and
 * which entries the menu holds given the installed packages and a stored image URI. It also checks
 * the activity or toast each launcher entry produces. Packages and the URI are set up before
 * Ball.start wherever the test expects them to shape the menu.
 */
package com.dortenia.ailauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Gravity;
import android.view.WindowManager;

import com.dortenia.ailauncher.shadows.ShadowPerformanceHintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FloatballServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsTheBallWithItsMenuAndSwitchesFeaturesOff() {
        // Three features are switched on and a URI is stored before start, so the start can be
        // seen clearing the features and the menu can show the eraser.
        SystemPropUtils.setProp("persist.sys.memc.mode", "1");
        SystemPropUtils.setProp("persist.sys.svep.mode", "1");
        SystemPropUtils.setProp("sys.rkai.subtitle.enable", "1");
        Ball.storeImageUri("content://media/external/images/media/7");
        ServiceController<FloatballService> service = Ball.start();

        assertEquals(1, Ball.windows().size());
        WindowManager.LayoutParams ball = (WindowManager.LayoutParams) Ball.windows().get(0).getLayoutParams();
        // The expected side is 45 dp at the test density, rounded. At density 1.5 that is 67.5,
        // which rounds to 68, the same as DensityUtil's add-0.5-and-truncate for positive values.
        int size = Math.round(45 * app.getResources().getDisplayMetrics().density);
        assertEquals(size, ball.width);
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, ball.gravity);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ball.type);
        assertEquals(R.drawable.ic_floatball, Ball.icon(Ball.windows().get(0)));
        assertEquals("0", SystemPropUtils.getProp("persist.sys.memc.mode"));
        assertEquals("0", SystemPropUtils.getProp("persist.sys.svep.mode"));
        assertEquals("0", SystemPropUtils.getProp("sys.rkai.subtitle.enable"));
        // 10000 ns is the hint target the tests expect right after start.
        assertEquals(10000L, ShadowPerformanceHintManager.getLastTargetNanos());
        // The three base entries in this order, then the eraser because a URI is stored.
        assertEquals(Arrays.asList(R.drawable.ic_sr, R.drawable.ic_memc, R.drawable.ic_livecaption,
                R.drawable.ic_eraser), Ball.openMenu());
        // Destroying removes the windows, so after the second start windows().get(0) is the new
        // ball.
        service.destroy();

        // With all three companion packages installed, their entries follow the eraser in this
        // order.
        Ball.install("com.dortenia.rkaidoccamera", "com.dortenia.rkaismartrecorder", "com.dortenia.aigallery");
        Ball.start();
        assertEquals(Arrays.asList(R.drawable.ic_sr, R.drawable.ic_memc, R.drawable.ic_livecaption,
                R.drawable.ic_eraser, R.drawable.ic_cuotiben, R.drawable.ic_edit, R.drawable.ic_search),
                Ball.openMenu());
    }

    @Test
    public void tapShowsTheEraserOnlyWhileAnImageUriIsStored() {
        Ball.start();
        // With no URI stored, only the three base entries appear.
        assertEquals(Arrays.asList(R.drawable.ic_sr, R.drawable.ic_memc, R.drawable.ic_livecaption),
                Ball.openMenu());
        assertEquals(2, Ball.windows().size());

        // A tap on the ball while the menu is open closes the menu.
        Ball.windows().get(0).performClick();
        assertEquals(1, Ball.windows().size());

        // A URI stored after start still adds the eraser on the next opening, so the entries are
        // settled at the tap rather than at start.
        Ball.storeImageUri("content://media/external/images/media/7");
        assertEquals(Arrays.asList(R.drawable.ic_sr, R.drawable.ic_memc, R.drawable.ic_livecaption,
                R.drawable.ic_eraser), Ball.openMenu());
    }

    @Test
    public void eraserOpensWithTheStoredUri() {
        Ball.storeImageUri("content://media/external/images/media/7");
        Ball.start();
        Ball.tap(R.drawable.ic_eraser);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.dortenia.rkaierase", "com.dortenia.rkaierase.activity.RkAiEraseActivity"),
                intent.getComponent());
        // The eraser intent adds FLAG_ACTIVITY_NO_ANIMATION to the two flags the other launcher
        // entries use.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION,
                intent.getFlags());
        assertEquals("content://media/external/images/media/7", intent.getStringExtra("URI_PATH"));
        assertEquals(1, Ball.windows().size());

        // With checkActivities(true), the shadow application throws when starting an activity it
        // cannot resolve; the test expects the not-installed toast and a closed menu instead of a
        // crash.
        shadowOf(app).checkActivities(true);
        Ball.tap(R.drawable.ic_eraser);
        assertEquals("橡皮擦，目标应用未安装", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Ball.windows().size());
    }

    @Test
    public void docCameraOpensItsApp() {
        Ball.install("com.dortenia.rkaidoccamera");
        Ball.start();
        assertOpens(R.drawable.ic_cuotiben, "com.dortenia.rkaidoccamera", "com.dortenia.rkaidoccamera.MainActivity",
                "拍题，目标应用未安装");
    }

    @Test
    public void gallerySearchOpensItsApp() {
        Ball.install("com.dortenia.aigallery");
        Ball.start();
        assertOpens(R.drawable.ic_search, "com.dortenia.aigallery", "com.dortenia.aigallery.activity.MainActivity",
                "搜图，目标应用未安装");
    }

    @Test
    public void stopHidesTheBallAndItsMenu() {
        ServiceController<FloatballService> service = Ball.start();
        Ball.openMenu();
        service.destroy();
        // The menu is open at destroy, and no window may remain afterwards, neither the ball nor
        // the menu.
        assertTrue(Ball.windows().isEmpty());
    }

    /** The entry opens the activity; once its app can't be resolved, a toast says so. */
    private void assertOpens(int icon, String packageName, String activity, String missing) {
        // Shared by the doc camera and gallery tests; the tap goes through Ball.tap, which opens
        // the menu first.
        Ball.tap(icon);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(packageName, activity), intent.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());

        shadowOf(app).checkActivities(true);
        Ball.tap(icon);
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
        assertEquals(1, Ball.windows().size());
    }
}
