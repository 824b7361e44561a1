/*
 * Shows a floating ball whose menu turns AI display and audio features on and off and opens
 * related apps. onCreate builds the ball and menu. Each menu action changes system properties,
 * starts or stops other apps' services or activities, and then closes the menu. Turning on any one
 * of MEMC, super-resolution, subtitles or the smart recorder first turns the other three off.
 * Subtitles and the recorder share the ASR enable property, so editFlag and the subtitle property
 * decide when it may be cleared. The toggles retune the performance hint session that
 * onStartCommand creates, so they depend on that call having run. Each tap on the ball reads an
 * image URI from this app's own content provider to decide whether the eraser item is shown.
 */
package com.dortenia.ailauncher;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.PerformanceHintManager;
import android.util.Log;
import android.widget.Toast;

import com.dortenia.ailauncher.libarary.FloatBallManager;
import com.dortenia.ailauncher.libarary.floatball.FloatBallCfg;
import com.dortenia.ailauncher.libarary.menu.FloatMenuCfg;
import com.dortenia.ailauncher.libarary.menu.MenuItem;
import com.dortenia.ailauncher.libarary.utils.BackGroudSeletor;
import com.dortenia.ailauncher.libarary.utils.DensityUtil;

import java.lang.reflect.Method;
import java.util.List;

public class FloatballService extends Service {
    private final String TAG = FloatballService.class.getSimpleName();
    /**
     * System property names and the "1"/"0" values written to them. The ASR property is shared by
     * captions and the smart recorder.
     */
    private final String PROP_ASR_ENABLE_STATE = "sys.rkai.asr.enable";
    private final String PROP_SUBTITLE_ENABLE_STATE = "sys.rkai.subtitle.enable";
    private final String PROP_ASR_INITING_STATE = "sys.rkai.asr.initing";
    private final String PROP_STATE_ENABLE = "1";
    private final String PROP_STATE_DISABLE = "0";

    /**
     * Set to true only when this service starts the smart recorder, and cleared by
     * closeAiSmartRecorder. It lives only in memory, so a new service instance starts with it
     * false.
     */
    private boolean editFlag = false;
    private boolean filterFlag = false;
    private boolean showEN = false;

    /**
     * Created in onStartCommand. The feature toggles set its target to 999999 ns when a feature
     * turns on and to 1000000 ns when one turns off.
     */
    private PerformanceHintManager.Session hintSession;
    private FloatBallManager mFloatballManager;
    private PackageManager mPM;
    private MenuItem searchItem;
    private MenuItem memcItem;
    private MenuItem eraserItem;
    private MenuItem editItem;
    private MenuItem srItem;
    private MenuItem captionItem;
    private MenuItem filterItemEn;
    private MenuItem filterItem;
    private MenuItem cuotibenItem;
    /**
     * Last value read by getImageUri and sent to the eraser activity. It stays null until a read
     * succeeds, and a failed read leaves the previous value in place.
     */
    private String imageUri;

    public FloatballService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before init, because addFloatMenuItem calls isAppInstalled, which reads mPM.
        mPM = getPackageManager();

        final boolean showMenu = true;
        init(showMenu);

        // On every tap, re-reads the provider. The eraser item is added when an image URI exists
        // and removed when none does, and the menu is rebuilt either way.
        mFloatballManager.setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {
            @Override
            public void onFloatBallClick() {
                // When the menu holds no items, the tap changes nothing.
                if (mFloatballManager.getMenuItemSize() != 0) {
                    if (getImageUri()) {
                        // Adds the item and rebuilds the menu only when showMenuFlag(eraserItem)
                        // returns false.
                        if (!mFloatballManager.showMenuFlag(eraserItem)) {
                            mFloatballManager.addMenuItem(eraserItem);
                            mFloatballManager.buildMenu();
                        }
                    } else {
                        // Runs on every tap without an image, even when the eraser is already
                        // absent.
                        mFloatballManager.removeMenu(eraserItem);
                        mFloatballManager.buildMenu();
                    }
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service started");
        // Runs on every start command, including the restart that START_STICKY brings after the
        // system kills the process.
        mFloatballManager.show();

        // Each start turns off MEMC, super-resolution and subtitles. The smart recorder is left as
        // it is.
        closeAiMemc();
        closeAiSR();
        closeAiSubtitle();

        PerformanceHintManager hintManager;
        hintManager = (PerformanceHintManager) getApplicationContext().getSystemService(
            Context.PERFORMANCE_HINT_SERVICE);
        // Hint session for the current thread; the one from an earlier start is closed first.
        if (hintSession != null) {
            hintSession.close();
        }
        // The session tracks only the calling thread, which for a Service callback is the main
        // thread.
        int[] pids = new int[]{android.os.Process.myTid()};
        // The initial target is 10000 ns. The toggles later move it to 999999 or 1000000 ns.
        hintSession = hintManager.createHintSession(pids, 10000L);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the ball and closes the hint session. Feature properties keep whatever values they
        // had.
        mFloatballManager.hide();
        if (hintSession != null) {
            hintSession.close();
        }
        Log.d(TAG, "Service destroyed and hide float ball");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void init(boolean showMenu) {
        // A 45 dp ball, converted to pixels for this screen's density, anchored at the
        // right-centre edge.
        int mFloatBallSize = DensityUtil.dip2px(this, 45);
        Drawable mFloatBall = BackGroudSeletor.getdrawble("ic_floatball", this);
        FloatBallCfg ballCfg = new FloatBallCfg(mFloatBallSize, mFloatBall,
                FloatBallCfg.Gravity.RIGHT_CENTER);
        ballCfg.setHideHalfLater(false);
        if (showMenu) {
            // The menu spans 200 dp with 35 dp items. Menu items exist only on this branch;
            // without a menu they stay null.
            int mMenuViewSize = DensityUtil.dip2px(this, 200);
            int mMenuItemSize = DensityUtil.dip2px(this, 35);
            FloatMenuCfg menuCfg = new FloatMenuCfg(mMenuViewSize, mMenuItemSize);
            mFloatballManager = new FloatBallManager(getApplicationContext(), ballCfg, menuCfg);
            addFloatMenuItem();
        } else {
            mFloatballManager = new FloatBallManager(getApplicationContext(), ballCfg);
        }
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Defines every item's action first, then registers items in one order: super-resolution,
     * MEMC, captions and eraser always, then photo-question, smart recorder and image search only
     * when their packages are installed. buildMenu runs once at the end.
     */
    private void addFloatMenuItem() {
        Log.d(TAG, "===== addFloatMenuItem=====");
        memcItem = new MenuItem(BackGroudSeletor.getdrawble("ic_memc", this)) {
            @Override
            public void action() {
                // Any non-zero value counts as on. For example, a mode of "2" goes to the else
                // branch and is written back as "0". A value that doesn't parse falls back to 0
                // and is turned on.
                int memc_mode = getIntSystemProperty("persist.sys.memc.mode", 0);
                if (memc_mode == 0) {
                    closeAiSR();
                    closeAiSubtitle();
                    closeAiSmartRecorder();
                    SystemPropUtils.setProp("persist.sys.memc.mode", PROP_STATE_ENABLE);
                    hintSession.updateTargetWorkDuration(999999L);
                    toast("memc已开启");
                } else {
                    SystemPropUtils.setProp("persist.sys.memc.mode", PROP_STATE_DISABLE);
                    hintSession.updateTargetWorkDuration(1000000L);
                    toast("memc已关闭");
                }
                mFloatballManager.closeMenu();
            }
        };

        captionItem = new MenuItem(BackGroudSeletor.getdrawble("ic_livecaption", this)) {
            @Override
            public void action() {
                // Captions count as on only when both properties read "1".
                boolean isAsrEnable = PROP_STATE_ENABLE.equals(SystemPropUtils.getProp(PROP_ASR_ENABLE_STATE));
                boolean isSubtitleEnable = PROP_STATE_ENABLE.equals(SystemPropUtils.getProp(PROP_SUBTITLE_ENABLE_STATE));
                Log.i(TAG, "isAsrEnable=" + isAsrEnable + ", isSubtitleEnable=" + isSubtitleEnable);

                // For example, ASR "1" (held by the recorder) with subtitle "0" takes this branch
                // and turns captions on. It closes the recorder, which clears the ASR property,
                // and then sets ASR back to "1".
                if (!isAsrEnable || !isSubtitleEnable) {
                    closeAiMemc();
                    closeAiSR();
                    closeAiSmartRecorder();
                    SystemPropUtils.setProp(PROP_ASR_ENABLE_STATE, PROP_STATE_ENABLE);
                    SystemPropUtils.setProp(PROP_SUBTITLE_ENABLE_STATE, PROP_STATE_ENABLE);
                    // Properties are set before the caption service starts. This intent carries no
                    // STATE extra, while the close path sends STATE 0.
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.dortenia.aiservice", "com.dortenia.aiservice.service.RkAiASRCaptionService"));
                    startService(intent);
                    hintSession.updateTargetWorkDuration(999999L);
                    toast("字幕开启");
                } else {
                    closeAiSubtitle();
                    hintSession.updateTargetWorkDuration(1000000L);
                    toast("字幕关闭");
                }
                mFloatballManager.closeMenu();
            }
        };

        srItem = new MenuItem(BackGroudSeletor.getdrawble("ic_sr", this)) {
            @Override
            public void action() {
                // While ASR is still initialising, the item only shows a loading message and
                // closes the menu. No state changes.
                boolean isAsrIniting = PROP_STATE_ENABLE.equals(SystemPropUtils.getProp(PROP_ASR_INITING_STATE));
                if (isAsrIniting) {
                    mFloatballManager.closeMenu();
                    toast(getString(R.string.sr_loading));
                    return;
                }
                int svep_mode = getIntSystemProperty("persist.sys.svep.mode", 0);
                if (svep_mode == 0) {
                    closeAiMemc();
                    closeAiSubtitle();
                    closeAiSmartRecorder();
                    SystemPropUtils.setProp("persist.sys.svep.mode", PROP_STATE_ENABLE);
                    // Super-resolution needs both the svep property and the picture-quality
                    // switch, so both are flipped together in each branch.
                    setPqEnable(true);
                    hintSession.updateTargetWorkDuration(999999L);
                    toast("超分已开启");
                } else {
                    SystemPropUtils.setProp("persist.sys.svep.mode", PROP_STATE_DISABLE);
                    setPqEnable(false);
                    hintSession.updateTargetWorkDuration(1000000L);
                    toast("超分已关闭");
                }
                mFloatballManager.closeMenu();
            }
        };

        eraserItem = new MenuItem(BackGroudSeletor.getdrawble("ic_eraser", this)) {
            @Override
            public void action() {
                // The eraser item is in the menu whether or not its app is installed, so a failed
                // launch is caught below and reported by a toast.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.dortenia.rkaierase", "com.dortenia.rkaierase.activity.RkAiEraseActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Passes the URI from the last successful getImageUri, or null if none has been
                // read yet.
                intent.putExtra("URI_PATH", imageUri);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "An error occurred ", e);
                    toast("橡皮擦，目标应用未安装");
                }
                mFloatballManager.closeMenu();
            }
        };

        cuotibenItem = new MenuItem(BackGroudSeletor.getdrawble("ic_cuotiben", this)) {
            @Override
            public void action() {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.dortenia.rkaidoccamera", "com.dortenia.rkaidoccamera.MainActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "An error occurred ", e);
                    toast("拍题，目标应用未安装");
                }
                mFloatballManager.closeMenu();
            }
        };

        editItem = new MenuItem(BackGroudSeletor.getdrawble("ic_edit", this)) {
            @Override
            public void action() {
                // closeAiSubtitle runs while editFlag still holds its old value. When turning the
                // recorder off (editFlag true), ASR stays "1" there; closeAiSmartRecorder then
                // clears it because the subtitle property was just set to "0".
                closeAiMemc();
                closeAiSR();
                closeAiSubtitle();
                try {
                    if (!editFlag) {
                        // ASR is enabled before the recorder service is asked to start with STATE
                        // 1.
                        SystemPropUtils.setProp(PROP_ASR_ENABLE_STATE, PROP_STATE_ENABLE);
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.dortenia.rkaismartrecorder", "com.dortenia.rkaismartrecorder.service.RkSmartRecorderService"));
                        intent.putExtra("STATE", 1);
                        intent.setAction("smart_record_service");
                        startService(intent);
                        editFlag = true;
                        toast("智记开启");
                    } else {
                        closeAiSmartRecorder();
                        toast("智记关闭");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "An error occurred ", e);
                }
                mFloatballManager.closeMenu();
            }
        };

        searchItem = new MenuItem(BackGroudSeletor.getdrawble("ic_search", this)) {
            @Override
            public void action() {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.dortenia.aigallery", "com.dortenia.aigallery.activity.MainActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "An error occurred ", e);
                    toast("搜图，目标应用未安装");
                }
                mFloatballManager.closeMenu();
            }
        };

        // addMenuItem returns the manager, which allows the chained calls.
        mFloatballManager.addMenuItem(srItem)
                .addMenuItem(memcItem)
                .addMenuItem(captionItem)
                .addMenuItem(eraserItem);
        if (isAppInstalled("com.dortenia.rkaidoccamera")) {
            mFloatballManager.addMenuItem(cuotibenItem);
        }
        if (isAppInstalled("com.dortenia.rkaismartrecorder")) {
            mFloatballManager.addMenuItem(editItem);
        }
        if (isAppInstalled("com.dortenia.aigallery")) {
            mFloatballManager.addMenuItem(searchItem);
        }

        mFloatballManager.buildMenu();
    }

    /**
     * Scans the full installed-package list for an exact name match. Returns false when the list
     * is null or has no match. init calls this three times, fetching the list each time.
     */
    private boolean isAppInstalled(String str) {
        boolean flag = false;
        List<PackageInfo> pkgInfo = mPM.getInstalledPackages(0);
        if (pkgInfo != null) {
            for (int i = 0; i < pkgInfo.size(); i++) {
                String packageStr = pkgInfo.get(i).packageName;
                if (str.equals(packageStr)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    private void closeAiMemc() {
        SystemPropUtils.setProp("persist.sys.memc.mode", PROP_STATE_DISABLE);
    }

    /**
     * Picture quality is disabled before the svep mode property is cleared, the reverse of the
     * order used when turning it on.
     */
    private void closeAiSR() {
        setPqEnable(false);
        SystemPropUtils.setProp("persist.sys.svep.mode", PROP_STATE_DISABLE);
    }

    private void closeAiSubtitle() {
        // Leaves ASR enabled while the smart recorder is on, because it depends on the same
        // property.
        if (!editFlag) {
            SystemPropUtils.setProp(PROP_ASR_ENABLE_STATE, PROP_STATE_DISABLE);
        }
        SystemPropUtils.setProp(PROP_SUBTITLE_ENABLE_STATE, PROP_STATE_DISABLE);

        // Sends STATE 0 to the caption service on every call, whether or not captions were on.
        // onStartCommand therefore sends it at every start.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dortenia.aiservice", "com.dortenia.aiservice.service.RkAiASRCaptionService"));
        intent.putExtra("STATE", 0);
        startService(intent);
    }

    private void closeAiSmartRecorder() {
        // Clears ASR only when subtitles are not enabled, so an active caption session keeps its
        // speech input.
        if (!PROP_STATE_ENABLE.equals(SystemPropUtils.getProp(PROP_SUBTITLE_ENABLE_STATE))) {
            SystemPropUtils.setProp(PROP_ASR_ENABLE_STATE, PROP_STATE_DISABLE);
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dortenia.rkaismartrecorder", "com.dortenia.rkaismartrecorder.service.RkSmartRecorderService"));
        intent.putExtra("STATE", 0);
        intent.setAction("smart_record_service");
        startService(intent);
        // Cleared after the stop request is sent, on every call, even if the recorder was not
        // running.
        editFlag = false;
    }

    /**
     * Calls setPqEnable on a new RkDisplayOutputManager through reflection and returns its int
     * result, or -1 if any reflective step throws. The rkpq mode property is written ("3" on, "0"
     * off) even when reflection fails. An exception while writing it also makes the result -1.
     */
    private int setPqEnable(boolean enable) {
        int ret = -1;
        Object rkDisplayOutputManager = null;
        try {
            rkDisplayOutputManager = Class.forName("android.os.RkDisplayOutputManager").newInstance();
            Method method = rkDisplayOutputManager.getClass().getDeclaredMethod("setPqEnable", boolean.class);
            ret = (int) method.invoke(rkDisplayOutputManager, enable);
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }

        try {
            if (enable) {
                SystemPropUtils.setProp("persist.vendor.tvinput.rkpq.mode", "3");
            } else {
                SystemPropUtils.setProp("persist.vendor.tvinput.rkpq.mode", "0");
            }
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        }

        Log.i(TAG, "setPqEnable " + enable + ", ret=" + ret);
        return ret;
    }

    /**
     * Reads the imageUri column from this app's provider and keeps the first row's value. Returns
     * false for a null cursor, no rows, or any exception. No sort order is given, so which row
     * comes first is up to SQLite.
     */
    private boolean getImageUri() {
        Uri uri = Uri.parse("content://com.dortenia.ailauncher/images");
        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(uri, new String[]{"imageUri"},
                null, null, null);

            if (cursor == null) {
                Log.e(TAG, "cursor is null");
                return false;
            }

            if (cursor.getCount() < 1) {
                return false;
            }

            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                return false;
            }
            imageUri = cursor.getString(0);
            Log.i("lv00", "------------------------imageUri=" + imageUri);
            cursor.moveToNext();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Returns def when the value doesn't parse as an int. For example, null or "abc" makes
     * parseInt throw NumberFormatException, so 0 comes back for def = 0.
     */
    public static int getIntSystemProperty(String key, int def) {
        String value = SystemPropUtils.getProp(key);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String getStrSystemProperty(String key, String def) {
        String value = SystemPropUtils.getProp(key);
        // Null or empty property values fall back to def.
        return value == null || value.isEmpty() ? def : value;
    }
}
