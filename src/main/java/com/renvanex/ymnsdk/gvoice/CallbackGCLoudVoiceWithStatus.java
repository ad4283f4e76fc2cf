/*
 * Turns a voice-engine return code into a plug-in result: the code and a matching Chinese message
 * go out through the plug-in's sendResult to its ResultListener. One instance is kept and shared,
 * and it is rebuilt whenever getInstance is called with a different plug-in.
 */
package com.renvanex.ymnsdk.gvoice;

/**
 * Reports a code returned by the voice engine to the plug-in's caller, with a short message.
 */
public class CallbackGCLoudVoiceWithStatus {

    private static CallbackGCLoudVoiceWithStatus sInstance;

    private final YmnGVoiceInterface mPlugin;

    private CallbackGCLoudVoiceWithStatus(YmnGVoiceInterface plugin) {
        mPlugin = plugin;
    }

    public static synchronized CallbackGCLoudVoiceWithStatus getInstance(YmnGVoiceInterface plugin) {
        // Plug-ins are compared by identity. Calling with plug-in B after A replaces the shared
        // instance, but a reference kept from A still reports to A, because mPlugin is final.
        if (sInstance == null || sInstance.mPlugin != plugin) {
            sInstance = new CallbackGCLoudVoiceWithStatus(plugin);
        }
        return sInstance;
    }

    public void setCallbackGCLoudVoiceWithStatus(int code) {
        mPlugin.sendResult(code, message(code));
    }

    private static String message(int code) {
        switch (code) {
            case 0:
                return "成功";
            case 0x1001:
                return "参数错误";
            case 0x1009:
                return "需要先初始化引擎";
            case 0x1010:
                return "不在房间中";
            case 0x1011:
                return "需要先申请离线语音key";
            case 0x1012:
                return "正在录音";
            case 0x1013:
                return "未在录音";
            case 0x1014:
                return "文件读写失败";
            // Any other code, such as 5, gets the fixed prefix followed by the number, "未知错误码 5";
            // the voice test checks that prefix to tell listed codes from the rest.
            default:
                return "未知错误码 " + code;
        }
    }
}
