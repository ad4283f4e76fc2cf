package com.renvanex.ymnsdk.feature;

import android.app.Activity;
import android.content.Context;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.ymnsdk.util.Logger;

/**
 * Base of every plug-in: the host creates it, calls onInit with its Activity, calls its
 * {@code @YFunction} methods by name and receives each result through its ResultListener.
 */
public abstract class YmnPluginWrapper {

    /** Receives every result a plug-in sends. */
    public interface ResultListener {
        void onResult(YmnPluginWrapper plugin, int code, String msg);
    }

    private Context mContext;
    private volatile ResultListener mResultListener;

    public void onInit(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Activity getActivity() {
        return (Activity) mContext;
    }

    public String getPropertie(String key) {
        return PlatformSdk.getPropertie(key);
    }

    public void setResultListener(ResultListener listener) {
        mResultListener = listener;
    }

    public void sendResult(int code, String msg) {
        Logger.i(getPluginName() + " result " + code + ": " + msg);
        ResultListener listener = mResultListener;
        if (listener != null) {
            listener.onResult(this, code, msg);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public abstract String getPluginId();

    public abstract String getPluginName();

    public abstract int getPluginVersion();

    public abstract String getSdkVersion();
}
