/*
 * Exposes voice-chat features to the plugin framework as named YFunction entry points that forward
 * to one GCloudVoiceEngine, and reports results through sendResult or
 * CallbackGCLoudVoiceWithStatus. initGVoice must succeed first. Once RECORD_AUDIO is granted, it
 * creates and initializes the engine, registers a YmnIGCloudVoiceNotify as its listener and starts
 * a timer that calls Poll. Recording, upload, download and speech-to-text are each split: a call
 * here starts the step, and a notifier callback finishes it. The notifier reads and writes the
 * shared fields mIsRecording, mFilePath, mFileId, mDownloadFilePath and mRoomName through the
 * getters and setters. Activity pause, resume and destroy are passed on to the engine and the
 * timer.
 */
package com.renvanex.ymnsdk.gvoice;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.renvanex.ymnsdk.util.Logger;
import com.renvanex.ymnsdk.utilslib.permission.BfDataPermissionUtils;
import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.gcloudsdk.gcloud.voice.IGCloudVoiceNotify;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

@YPlugin(entrance = YPlugin.Entrance.ACTIVITY,
        strategy = YPlugin.Policy.FORCE)
public class YmnGVoiceInterface extends YmnPluginWrapper {

    /**
     * Volatile because it is set here and read by the notifier's OnApplyMessageKey. When a message
     * key is approved, true means start recording into mFilePath and false means do nothing, which
     * is the playback path.
     */
    private volatile boolean mIsRecording = false;
    public boolean getMIsRecording() {
        return mIsRecording;
    }
    //上传录音文件路径
    private String mFilePath;
    //服务器返回音频文件 ID
    private String mFileId;
    //下载录音文件路径
    private String mDownloadFilePath;

    /**
     * Called by the notifier after a successful download, with the path the engine reports.
     */
    public void setmDownloadFilePath(String mDownloadFilePath) {
        this.mDownloadFilePath = mDownloadFilePath;
    }

    //设置目标语言
    private int mLanguageId;
    //服务器超时时间参数
    private int msTimeOut = 10 * 1000;
    /**
     * Set in onInit and used only to place the recording and download files under the app's files
     * directory.
     */
    private Context mContext;

    /**
     * Lets the notifier's re-upload use the same timeout as the first upload.
     */
    public int getMsTimeOut() {
        return msTimeOut;
    }

    //openID
    private String mOpenId;
    //房间号
    private String mRoomName = "";

    /**
     * The notifier stores the engine's room name on join success and clears it to "" on quit
     * success.
     */
    public void setmRoomName(String mRoomName) {
        this.mRoomName = mRoomName;
    }
    /**
     * The upload callback stores the returned file ID here, and speechToText reads it later.
     */
    public void setmFileId(String mFileId) {
        this.mFileId = mFileId;
    }
    /**
     * Null until initGVoice's permission callback has run, so callers must not use it before that.
     */
    public GCloudVoiceEngine getmVoiceEngine() {
        return mVoiceEngine;
    }

    /**
     * Read by the notifier both to start recording and to upload the file again.
     */
    public String getmFilePath() {
        return mFilePath;
    }

    //对外提供的接口名称
    public static final String YMNGCVOICE_FUNCTION_CHANGEROLE = "changeRole"; //修改角色
    public static final String YMNGCVOICE_FUNCTION_JOINTEAMROOM = "joinTeamRoom";
    public static final String YMNGCVOICE_FUNCTION_JOINNATIONALROOM = "joinNationalRoom";
    public static final String YMNGCVOICE_FUNCTION_QUITROOM = "quitRoom";
    public static final String YMNGCVOICE_FUNCTION_OPENMIC = "openMic";
    public static final String YMNGCVOICE_FUNCTION_CLOSEMIC = "closeMic";
    public static final String YMNGCVOICE_FUNCTION_OPENSPEAKER = "openSpeaker";
    public static final String YMNGCVOICE_FUNCTION_CLOSESPEAKER = "closeSpeaker";
    public static final String YMNGCVOICE_FUNCTION_STARTRECORDING = "startRecording";
    public static final String YMNGCVOICE_FUNCTION_STOPRECORDING = "stopRecording";
    public static final String YMNGCVOICE_FUNCTION_PLAYRECORDEDFILE = "playRecordedFile";
    public static final String YMNGCVOICE_FUNCTION_STOPPLAYFILE = "stopPlayFile";
    public static final String YMNGCVOICE_FUNCTION_SPEECHTOTEXT = "speechToText";
    public static final String YMNGCVOICE_FUNCTION_ENABLELOGINFO = "enableLogInfo";
    public static final String YMNGCVOICE_FUNCTION_SETSERVERINFOURL = "setServerInfoURL";
    public static final String YMNGCVOICE_FUNCTION_SETBGVOL = "setBGVol";
    /**
     * Every handler except initGVoice dereferences mVoiceEngine directly, so initGVoice must
     * complete before any other name here is invoked.
     */
    public static final String YMNGCVOICE_FUNCTION_INIT_GVOICE = "initGVoice";

    /**
     * Obtained from GCloudVoiceEngine.getInstance() and assigned only in onAllowAll; onResume and
     * onPause check it for null.
     */
    private GCloudVoiceEngine mVoiceEngine;
    private IGCloudVoiceNotify mNotify;

    /**
     * Keeps the context because the recording and playback handlers need getFilesDir().
     */
    @Override
    public void onInit(Context context) {
        super.onInit(context);
        mContext = context;
    }

    /**
     * Switches the engine to mode 0 before joining; the recording and playback handlers use mode 1
     * instead. A nonzero return code is reported at once, and the final outcome arrives later in
     * OnJoinRoom.
     */
    @YFunction(name = YMNGCVOICE_FUNCTION_JOINTEAMROOM)
    public void joinTeamRoom(String roomName) {
        mVoiceEngine.SetMode(0);
        mRoomName = roomName;
        int code = mVoiceEngine.JoinTeamRoom(roomName, msTimeOut);
        Logger.i("joinTeamRoom is " + code);
        if (code != 0) {
            CallbackGCLoudVoiceWithStatus.getInstance(this).setCallbackGCLoudVoiceWithStatus(code);
        }
    }

    /**
     * The string is parsed as an int, so non-numeric input throws NumberFormatException. Values
     * above 800 are capped, so "1000" becomes 800; there is no lower bound. The engine's return
     * code is only logged: 0 as success, 0x1009 as "initialize first", and anything else as
     * another error.
     */
    @YFunction(name = YMNGCVOICE_FUNCTION_SETBGVOL)
    public void ymngcvoice_function_setbgvol(String gc_setBgvol) {
        int vol = Integer.parseInt(gc_setBgvol);
        if (vol > 800)
            vol = 800;
        int res = mVoiceEngine.SetBGMVol(vol);
        if (res == 0)
            Log.e("YmnGVoice", "音量设置成功");
        else if (res == 0x1009)
            Log.e("YmnGVoice", "设置音量前需要初始化");
        else
            Log.e("YmnGVoice", "设置音量时发生其他错误");
    }

    /**
     * Expects the keys "roomName" and "role". Both values are read through toString, so role may
     * be the number 1 or the string "1". A null map skips the engine and sends 8194 straight back.
     */
    @YFunction(name = YMNGCVOICE_FUNCTION_JOINNATIONALROOM)
    public void joinNationalRoom(LinkedHashMap map) {
        if (map != null) {
            mVoiceEngine.SetMode(0);
            mRoomName = map.get("roomName").toString();
            int role = Integer.parseInt(map.get("role").toString());
            int code = mVoiceEngine.JoinNationalRoom(mRoomName, role, msTimeOut);
            if (code != 0) {
                CallbackGCLoudVoiceWithStatus.getInstance(this).setCallbackGCLoudVoiceWithStatus(code);
            }
        } else {
            Logger.i("joinNationalRoom 失败 map is null");
            sendResult(8194, "进房失败，传参为空");
        }
    }

    /**
     * mRoomName is cleared before the engine confirms. OnQuitRoom clears it again on success and
     * leaves it alone on failure.
     */
    @YFunction(name = YMNGCVOICE_FUNCTION_QUITROOM)
    public void ymngcvoice_function_quitroom() {
        mVoiceEngine.QuitRoom(mRoomName, msTimeOut);
        mRoomName = "";
    }

    /*连麦调用方法*/
    @YFunction(name = YMNGCVOICE_FUNCTION_OPENMIC)
    public void ymngcvoice_function_openmic() {
        mVoiceEngine.OpenMic();
    }

    @YFunction(name = YMNGCVOICE_FUNCTION_CLOSEMIC)
    public void ymngcvoice_function_closemic() {
        mVoiceEngine.CloseMic();
    }

    @YFunction(name = YMNGCVOICE_FUNCTION_OPENSPEAKER)
    public void ymngcvoice_function_openspeaker() {
        mVoiceEngine.OpenSpeaker();
    }

    @YFunction(name = YMNGCVOICE_FUNCTION_CLOSESPEAKER)
    public void ymngcvoice_function_closespeaker() {
        mVoiceEngine.CloseSpeaker();
    }

    /**
     * Uses the current mRoomName, so it only targets a room after a join has set it. The outcome
     * is reported in OnRoleChanged.
     */
    @YFunction(name = YMNGCVOICE_FUNCTION_CHANGEROLE)
    public void ymngcvoice_function_changerole(String gc_changeRole) {
        mVoiceEngine.ChangeRole(Integer.parseInt(gc_changeRole), mRoomName);
    }

    /*对外提供录音调用方法*/
    @YFunction(name = YMNGCVOICE_FUNCTION_STARTRECORDING)
    public void ymngcvoice_function_startrecording() {
        // Recording does not begin here. The flag is set before ApplyMessageKey so that
        // OnApplyMessageKey sees it and calls StartRecording with mFilePath. For openId "u1" at
        // 1234 seconds, the file is "u1_1234_recording.dat" in the files directory.
        mIsRecording = true;
        String fileName = mOpenId + "_" + getTime() + "_recording.dat";
        mFilePath = new File(mContext.getFilesDir(), fileName).getAbsolutePath();
        mVoiceEngine.ApplyMessageKey(msTimeOut);
        mVoiceEngine.SetMode(1);
    }

    @YFunction(name = YMNGCVOICE_FUNCTION_STOPRECORDING)
    public void ymngcvoice_function_stoprecording() {
        mIsRecording = false;
        // Uploads only when StopRecording returns 0, and any other code goes to the status
        // callback. The upload's result arrives in OnUploadFile, which stores the file ID.
        int code = mVoiceEngine.StopRecording();
        if (code == 0) {
            int iResult = mVoiceEngine.UploadRecordedFile(mFilePath, msTimeOut);
            // 上传超时则重试一次
            if (iResult == 12293 || iResult == 12294) {
                mVoiceEngine.UploadRecordedFile(mFilePath, msTimeOut);
            }
        } else {
            CallbackGCLoudVoiceWithStatus.getInstance(this).setCallbackGCLoudVoiceWithStatus(code);
        }
    }

    @YFunction(name = YMNGCVOICE_FUNCTION_PLAYRECORDEDFILE)
    public void ymngcvoice_function_playrecordedfile(String fileId) {
        // Clears the flag first so that the message-key callback this method triggers does not
        // start a recording. The download goes to "<openId>_<seconds>_download.dat", and
        // OnDownloadFile plays it on success.
        mIsRecording = false;
        mVoiceEngine.SetMode(1);
        mVoiceEngine.ApplyMessageKey(msTimeOut);
        String fileName = mOpenId + "_" + getTime() + "_download.dat";
        mDownloadFilePath = new File(mContext.getFilesDir(), fileName).getAbsolutePath();
        mFileId = fileId;
        mVoiceEngine.DownloadRecordedFile(mFileId, mDownloadFilePath, msTimeOut);
    }

    @YFunction(name = YMNGCVOICE_FUNCTION_STOPPLAYFILE)
    public void ymngcvoice_function_stopplayfile(String params) {
        mVoiceEngine.StopPlayFile();
    }

    /**
     * 指定语言识别
     * @param sttInfo  目标语言
     */
    @YFunction(name = YMNGCVOICE_FUNCTION_SPEECHTOTEXT)
    public void ymngcvoice_function_speechtotext(String sttInfo) {
        // Works on mFileId, which is the ID from the last upload or the last file requested for
        // playback, whichever came later. The language ID is parsed from the string.
        mLanguageId = Integer.parseInt(sttInfo);
        mVoiceEngine.SpeechToText(mFileId, msTimeOut, mLanguageId);
    }

    @YFunction(name = YMNGCVOICE_FUNCTION_ENABLELOGINFO)
    public void ymngcvoice_function_enableloginfo(String params) {
        // Boolean.parseBoolean yields true only for "true" in any letter case; every other string,
        // and null, disables logging.
        mVoiceEngine.EnableLog(Boolean.parseBoolean(params));
    }

    @YFunction(name = YMNGCVOICE_FUNCTION_SETSERVERINFOURL)
    public void ymngcvoice_function_setserverinfourl(String params) {
        mVoiceEngine.SetServerInfo(params);
    }

    @YFunction(name = YMNGCVOICE_FUNCTION_INIT_GVOICE)
    public void initGVoice(String openID) {
        // Nothing happens until the RECORD_AUDIO request (code 1024) calls back. Only onAllowAll
        // initializes the engine, and the two deny paths send 0x3003.
        BfDataPermissionUtils.newInstance(getActivity()).setCallback(new BfDataPermissionUtils.PermissCallback() {
            @Override
            public void onAllowAll(int code) {
                mOpenId = openID;
                mVoiceEngine = GCloudVoiceEngine.getInstance();
                mVoiceEngine.init(getActivity().getApplicationContext(), getActivity());
                // The app ID and key come from the plugin properties, and the openID identifies
                // the player.
                mVoiceEngine.SetAppInfo(getPropertie("ymngvoice_appId"),
                        getPropertie("ymngvoice_appKey"), openID);
                int result = mVoiceEngine.Init();
                if (result == 0) {
                    Logger.i("语音初始化成功 ");
                    sendResult(0, "引擎初始化成功");
                    // The listener is registered only after Init returns 0, so a failed init
                    // leaves no notifier and no polling timer.
                    mVoiceEngine.SetNotify(new YmnIGCloudVoiceNotify(YmnGVoiceInterface.this));
                    // 定时Poll消息
                    final TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            mVoiceEngine.Poll();
                        }
                    };
                    // A daemon timer does not keep the process alive. The first Poll runs after
                    // 500 ms, then every 100 ms. A timer from an earlier init is cancelled first.
                    if (timer != null)
                        timer.cancel();
                    timer = new Timer(true);
                    timer.schedule(task, 500, 100);
                } else {
                    Logger.i("语音初始化失败 ");
                    // The nonzero Init result is handed to the status callback.
                    CallbackGCLoudVoiceWithStatus.getInstance(YmnGVoiceInterface.this).setCallbackGCLoudVoiceWithStatus(result);
                }
            }

            @Override
            public void onDeny(int code, String name) {
                sendResult(0x3003, "用户授权失败");
            }

            @Override
            public void onDenyIn48Hours(int code, String name) {
                sendResult(0x3003, "授权拒绝在48小时内" + name);
            }

            // Only the all-granted callback matters here, so this one does nothing.
            @Override
            public void onAllow(int code, String name) {
            }
        }).setPermissions(Manifest.permission.RECORD_AUDIO).requestPermissions(1024);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The engine exists only after initGVoice has succeeded, so lifecycle events before that
        // are skipped.
        if (mVoiceEngine != null) {
            mVoiceEngine.Resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mVoiceEngine != null) {
            mVoiceEngine.Pause();
        }
    }

    /**
     * 获取秒级别的时间
     * @return 字符串形式
     */
    private String getTime() {
        // Whole seconds since the epoch, truncated by integer division: 1234999 ms becomes "1234".
        return String.valueOf(System.currentTimeMillis()/1000);
    }

    /**
     * Created in onAllowAll, cancelled and replaced on re-init, and cancelled in onDestroy.
     */
    private Timer timer;
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    /**
     * These fixed values identify the plugin to the framework.
     */
    @Override
    public String getPluginId() {
        return "58";
    }

    @Override
    public String getPluginName() {
        return "gvoice";
    }

    @Override
    public int getPluginVersion() {
        return 9;
    }

    @Override
    public String getSdkVersion() {
        return "3.7.1";
    }
}
