package com.dortenia.ailauncher.shadows;

import android.os.PerformanceHintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the device's performance hint service, which Robolectric does not publish: its
 * native calls accept a manager and a session, and keep the last target work duration set.
 * Registered for every run under shadows= in robolectric.properties.
 */
@Implements(PerformanceHintManager.class)
public class ShadowPerformanceHintManager {
    private static long sLastSession = 0;
    private static long sLastTargetNanos = -1;

    @Implementation
    protected static long nativeAcquireManager() {
        return 1;
    }

    @Implementation
    protected static long nativeCreateSession(long nativeManagerPtr, int[] tids, long initialTargetWorkDurationNanos) {
        sLastTargetNanos = initialTargetWorkDurationNanos;
        return ++sLastSession;
    }

    @Implementation
    protected static void nativeUpdateTargetWorkDuration(long nativeSessionPtr, long targetDurationNanos) {
        sLastTargetNanos = targetDurationNanos;
    }

    /**
     * The last target work duration given to a session, in nanoseconds; -1 before any.
     */
    public static long getLastTargetNanos() {
        return sLastTargetNanos;
    }

    @Resetter
    public static void reset() {
        sLastSession = 0;
        sLastTargetNanos = -1;
    }
}
