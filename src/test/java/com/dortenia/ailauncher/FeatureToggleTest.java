/*
 * Drives each toggle entry of a running FloatballService through Ball.tap, which opens the menu
 * and taps the entry that shows a given icon. After each tap the test checks the system properties
 * the toggle wrote, the latest toast, the target duration last given to a performance hint
 * session, and that the menu closed. Each test sets the properties it needs after Ball.start,
 * through SystemPropUtils. Started services are read from the application's shadow, newest last.
 */
package com.dortenia.ailauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RkDisplayOutputManager;

import com.dortenia.ailauncher.shadows.ShadowPerformanceHintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeatureToggleTest {
    /**
     * The components the caption and recorder toggles are expected to start, compared by package
     * and class name.
     */
    private static final ComponentName CAPTIONS = new ComponentName("com.dortenia.aiservice",
            "com.dortenia.aiservice.service.RkAiASRCaptionService");
    private static final ComponentName RECORDER = new ComponentName("com.dortenia.rkaismartrecorder",
            "com.dortenia.rkaismartrecorder.service.RkSmartRecorderService");
    private final Application app = RuntimeEnvironment.getApplication();

    private static String prop(String key) {
        return SystemPropUtils.getProp(key);
    }

    /** The feature's toast, the hint session's target and the menu closed after a toggle. */
    private static void assertToggled(String toast, long targetNanos) {
        // Only the latest toast is read, so an earlier toast from the same test cannot make this
        // pass.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The tests expect 999999 ns after a feature is switched on and 1000000 ns after it is
        // switched off; 10000 ns appears after start and while ASR is still initialising.
        assertEquals(targetNanos, ShadowPerformanceHintManager.getLastTargetNanos());
        // One window means only the ball is left, so the tap also closed the menu.
        assertEquals(1, Ball.windows().size());
    }

    @Test
    public void superResolutionSwitchesPropertyAndPictureQuality() {
        Ball.start();
        // MEMC is set on first so the test can see super resolution switch it back to "0".
        SystemPropUtils.setProp("persist.sys.memc.mode", "1");
        Ball.tap(R.drawable.ic_sr);
        assertEquals("1", prop("persist.sys.svep.mode"));
        assertEquals("3", prop("persist.vendor.tvinput.rkpq.mode"));
        // Reads the static switch in RkDisplayOutputManager, which every instance shares, so any
        // instance the service reaches sets it.
        assertTrue(RkDisplayOutputManager.isPqEnabled());
        assertEquals("0", prop("persist.sys.memc.mode"));
        assertToggled("超分已开启", 999999L);

        // A second tap on the same entry switches the feature back off.
        Ball.tap(R.drawable.ic_sr);
        assertEquals("0", prop("persist.sys.svep.mode"));
        assertEquals("0", prop("persist.vendor.tvinput.rkpq.mode"));
        assertFalse(RkDisplayOutputManager.isPqEnabled());
        assertToggled("超分已关闭", 1000000L);
    }

    @Test
    public void superResolutionWaitsWhileAsrIsInitialising() {
        Ball.start();
        // While this property reads "1", the tap must leave super resolution off and only show the
        // loading string.
        SystemPropUtils.setProp("sys.rkai.asr.initing", "1");
        Ball.tap(R.drawable.ic_sr);
        assertEquals("0", prop("persist.sys.svep.mode"));
        assertToggled(app.getString(R.string.sr_loading), 10000L);
    }

    @Test
    public void memcSwitchesOthersOffFirst() {
        Ball.start();
        // Super resolution and both caption properties are switched on so the MEMC tap can be seen
        // clearing all three.
        SystemPropUtils.setProp("persist.sys.svep.mode", "1");
        SystemPropUtils.setProp("sys.rkai.asr.enable", "1");
        SystemPropUtils.setProp("sys.rkai.subtitle.enable", "1");
        Ball.tap(R.drawable.ic_memc);
        assertEquals("1", prop("persist.sys.memc.mode"));
        assertEquals("0", prop("persist.sys.svep.mode"));
        assertEquals("0", prop("sys.rkai.asr.enable"));
        assertEquals("0", prop("sys.rkai.subtitle.enable"));
        assertToggled("memc已开启", 999999L);

        Ball.tap(R.drawable.ic_memc);
        assertEquals("0", prop("persist.sys.memc.mode"));
        assertToggled("memc已关闭", 1000000L);
    }

    @Test
    public void captionsStartAndStopTheCaptionService() {
        Ball.start();
        // Drops the services recorded during start, so last() returns the service the tap started.
        shadowOf(app).clearStartedServices();
        Ball.tap(R.drawable.ic_livecaption);
        assertEquals("1", prop("sys.rkai.asr.enable"));
        assertEquals("1", prop("sys.rkai.subtitle.enable"));
        Intent started = last();
        assertEquals(CAPTIONS, started.getComponent());
        // Switching captions on sends no STATE extra; switching them off sends STATE 0.
        assertFalse(started.hasExtra("STATE"));
        assertToggled("字幕开启", 999999L);

        Ball.tap(R.drawable.ic_livecaption);
        assertEquals("0", prop("sys.rkai.asr.enable"));
        assertEquals("0", prop("sys.rkai.subtitle.enable"));
        assertEquals(CAPTIONS, last().getComponent());
        assertEquals(0, last().getIntExtra("STATE", -1));
        assertToggled("字幕关闭", 1000000L);
    }

    @Test
    public void smartRecorderStartsAndStopsAndKeepsAsrWhileRecording() {
        // Installed before Ball.start, as FloatballServiceTest does before it expects the recorder
        // entry in the menu.
        Ball.install("com.dortenia.rkaismartrecorder");
        ServiceController<FloatballService> service = Ball.start();
        Ball.tap(R.drawable.ic_edit);
        Intent started = last();
        assertEquals(RECORDER, started.getComponent());
        assertEquals("smart_record_service", started.getAction());
        assertEquals(1, started.getIntExtra("STATE", -1));
        assertEquals("1", prop("sys.rkai.asr.enable"));
        assertEquals("智记开启", ShadowToast.getTextOfLatestToast());
        // The recorder is not checked with assertToggled, so no hint session target is asserted
        // for it.
        assertEquals(1, Ball.windows().size());

        // A restart switches captions off but leaves the recorder its ASR.
        service.startCommand(0, 2);
        // After the second start command, ASR must still read "1" because the recorder is running.
        assertEquals("1", prop("sys.rkai.asr.enable"));

        Ball.tap(R.drawable.ic_edit);
        assertEquals(RECORDER, last().getComponent());
        assertEquals(0, last().getIntExtra("STATE", -1));
        assertEquals("0", prop("sys.rkai.asr.enable"));
        assertEquals("智记关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void intPropertyFallsBackToDefault() {
        // A value that parses as an int is returned as is; an unset key and the non-numeric "on"
        // both fall back to the default, 7.
        SystemPropUtils.setProp("persist.sys.memc.mode", "42");
        assertEquals(42, FloatballService.getIntSystemProperty("persist.sys.memc.mode", 7));
        assertEquals(7, FloatballService.getIntSystemProperty("persist.sys.unset.mode", 7));
        SystemPropUtils.setProp("persist.sys.memc.mode", "on");
        assertEquals(7, FloatballService.getIntSystemProperty("persist.sys.memc.mode", 7));
    }

    /**
     * The most recently started service intent; with none started, get(-1) throws.
     */
    private Intent last() {
        List<Intent> services = shadowOf(app).getAllStartedServices();
        return services.get(services.size() - 1);
    }
}
