/*
 * Checks each listed permission in turn. One already granted counts toward the total and fires
 * onAllow. One denied within the last 48 hours fires onDenyIn48Hours without asking. The rest go
 * into one system request. The helper waiting on that request is kept in a static slot until the
 * host passes the answer to the static onRequestPermissionsResult, which records each denial time
 * in SharedPreferences. onAllowAll fires only when the granted count reaches the number of listed
 * permissions, either at once or after the answer.
 */
package com.renvanex.ymnsdk.utilslib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions. A permission the user denied less than 48 hours ago is not asked
 * for again. The host activity passes the user's answer to {@link #onRequestPermissionsResult}.
 */
public class BfDataPermissionUtils {

    public interface PermissCallback {
        void onAllowAll(int code);

        void onAllow(int code, String name);

        void onDeny(int code, String name);

        void onDenyIn48Hours(int code, String name);
    }

    private static final String PREFS_NAME = "bf_permission_denials";
    /**
     * 48 hours in milliseconds: 48 × 60 × 60 × 1000 = 172800000.
     */
    private static final long DENIAL_KEPT_MS = 48L * 60 * 60 * 1000;

    /** The helper whose request waits for the user's answer. */
    private static BfDataPermissionUtils sPending;

    private final Activity mActivity;
    private PermissCallback mCallback;
    private String[] mPermissions = new String[0];
    private int mRequestCode;
    /**
     * Counts grants for the current request and is compared with mPermissions.length, so a
     * permission listed twice must count twice.
     */
    private int mGranted;

    private BfDataPermissionUtils(Activity activity) {
        mActivity = activity;
    }

    public static BfDataPermissionUtils newInstance(Activity activity) {
        return new BfDataPermissionUtils(activity);
    }

    public BfDataPermissionUtils setCallback(PermissCallback callback) {
        mCallback = callback;
        return this;
    }

    public BfDataPermissionUtils setPermissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public void requestPermissions(int requestCode) {
        mRequestCode = requestCode;
        // Reset so a reused helper does not carry grants over from an earlier request.
        mGranted = 0;
        long now = System.currentTimeMillis();
        List<String> toAsk = new ArrayList<>();
        for (String permission : mPermissions) {
            if (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                allow(permission);
            } else if (now - denials().getLong(permission, 0) < DENIAL_KEPT_MS) {
                mCallback.onDenyIn48Hours(requestCode, permission);
            } else {
                toAsk.add(permission);
            }
        }
        // Nothing to ask: onAllowAll fires now if everything was already granted; if any
        // permission was denied within 48 hours, it does not fire.
        if (toAsk.isEmpty()) {
            allowAllIfGranted();
            return;
        }
        // Set before asking so the static callback can find this helper; a later request from any
        // helper replaces it.
        sPending = this;
        mActivity.requestPermissions(toAsk.toArray(new String[0]), requestCode);
    }

    /**
     * Called by the host activity from its onRequestPermissionsResult.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BfDataPermissionUtils helper = sPending;
        // An answer with another request code, or one that arrives when nothing is waiting, is
        // ignored.
        if (helper == null || helper.mRequestCode != requestCode) {
            return;
        }
        // Cleared before handling, so a repeated call with the same code is ignored.
        sPending = null;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                helper.allow(permissions[i]);
            } else {
                // This time is what requestPermissions later compares against the 48-hour window.
                helper.denials().edit().putLong(permissions[i], System.currentTimeMillis()).apply();
                helper.mCallback.onDeny(requestCode, permissions[i]);
            }
        }
        helper.allowAllIfGranted();
    }

    private void allow(String permission) {
        mGranted++;
        mCallback.onAllow(mRequestCode, permission);
    }

    private void allowAllIfGranted() {
        if (mGranted == mPermissions.length) {
            mCallback.onAllowAll(mRequestCode);
        }
    }

    private SharedPreferences denials() {
        return mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
