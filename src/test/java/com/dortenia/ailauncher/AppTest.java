/*
 * Checks that the application starts FloatballService from onCreate only when
 * persist.sys.rkai.launcher reads exactly "1". The property is written through SystemPropUtils,
 * onCreate is then called again by hand, and the application's shadow is asked for the next
 * started service each time.
 */
package com.dortenia.ailauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsTheFloatballServiceOnlyWhenTheLauncherPropertyIsOne() {
        // Robolectric created App with the property unset.
        Application app = RuntimeEnvironment.getApplication();
        assertNull(shadowOf(app).getNextStartedService());

        // "true" must not count as enabled; the value has to be the string "1".
        SystemPropUtils.setProp("persist.sys.rkai.launcher", "true");
        app.onCreate();
        assertNull(shadowOf(app).getNextStartedService());

        SystemPropUtils.setProp("persist.sys.rkai.launcher", "1");
        app.onCreate();
        assertEquals(new ComponentName(app, FloatballService.class),
                shadowOf(app).getNextStartedService().getComponent());
    }
}
