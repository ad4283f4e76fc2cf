/*
 * Stand-in for the voice engine, its server, microphone and speaker, which no registry serves.
 * Rooms are kept in memory, the microphone records no sound, and the server keeps uploaded files
 * in memory for this process. Callbacks are queued and delivered by Poll.
 */
package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Keeps voice state in one process: each call changes fields and returns a code at once, and any
 * result meant to arrive later is queued and handed to the notifier from SetNotify only when Poll
 * runs on the caller's thread. Init succeeds only after SetAppInfo has given a non-empty id and
 * key, and joining a room or applying the message key needs that. Recording needs the message key,
 * and uploaded bytes stay in a map for later download or speech-to-text.
 */
public class GCloudVoiceEngine {

    private static final String TAG = "GCloudVoice";

    // Codes returned by the calls.
    private static final int SUCC = 0;
    private static final int PARAM_INVALID = 0x1001;
    private static final int NEED_INIT = 0x1009;
    private static final int NOT_IN_ROOM = 0x1010;
    private static final int NEED_MESSAGE_KEY = 0x1011;
    private static final int RECORDING = 0x1012;
    private static final int NOT_RECORDING = 0x1013;
    private static final int FILE_ERROR = 0x1014;

    // Codes passed to the callbacks.
    private static final int JOIN_SUCC = 8193;
    private static final int QUIT_SUCC = 8198;
    private static final int QUIT_FAILED = 8199;
    private static final int ROLE_SUCC = 8200;
    private static final int ROLE_FAILED = 8201;
    private static final int MESSAGE_KEY_SUCC = 12289;
    private static final int UPLOAD_SUCC = 12293;
    private static final int DOWNLOAD_SUCC = 12295;
    private static final int DOWNLOAD_FAILED = 12296;
    private static final int PLAY_DONE = 12297;
    private static final int STT_SUCC = 16385;
    private static final int STT_FAILED = 16386;

    private static GCloudVoiceEngine sInstance;

    /** The stand-in server's files, by file id. */
    private final Map<String, byte[]> mServerFiles = Collections.synchronizedMap(new HashMap<>());
    private final Queue<Runnable> mCallbacks = new ConcurrentLinkedQueue<>();

    private volatile IGCloudVoiceNotify mNotify;
    private volatile boolean mPaused;
    private volatile boolean mLogEnabled;
    private String mAppId;
    private String mAppKey;
    private boolean mInitialized;
    private String mRoomName;
    private int mMemberId;
    private boolean mMessageKeyApplied;
    private String mRecordingPath;

    public static synchronized GCloudVoiceEngine getInstance() {
        if (sInstance == null) {
            sInstance = new GCloudVoiceEngine();
        }
        return sInstance;
    }

    /** Starts a new session: rooms, key, recording and pending callbacks are dropped. */
    public int init(Context context, Activity activity) {
        mInitialized = false;
        mPaused = false;
        mRoomName = null;
        mMessageKeyApplied = false;
        mRecordingPath = null;
        mCallbacks.clear();
        return SUCC;
    }

    public int SetAppInfo(String appId, String appKey, String openId) {
        mAppId = appId;
        mAppKey = appKey;
        return SUCC;
    }

    public int Init() {
        mInitialized = !isEmpty(mAppId) && !isEmpty(mAppKey);
        return log("Init", mInitialized ? SUCC : PARAM_INVALID);
    }

    public int SetNotify(IGCloudVoiceNotify notify) {
        mNotify = notify;
        return SUCC;
    }

    /** Delivers the queued callbacks, unless the engine is paused. */
    public int Poll() {
        Runnable callback;
        while (!mPaused && (callback = mCallbacks.poll()) != null) {
            callback.run();
        }
        return SUCC;
    }

    public int Pause() {
        mPaused = true;
        return log("Pause", SUCC);
    }

    public int Resume() {
        mPaused = false;
        return log("Resume", SUCC);
    }

    /**
     * The mode is only logged in this stub, unlike the real engine, where it switches how the
     * engine works.
     */
    public int SetMode(int mode) {
        return log("SetMode(" + mode + ")", SUCC);
    }

    public int EnableLog(boolean enable) {
        mLogEnabled = enable;
        return log("EnableLog(" + enable + ")", SUCC);
    }

    /**
     * The url is only logged here, unlike the real engine, which sends its requests to this
     * server.
     */
    public int SetServerInfo(String url) {
        return log("SetServerInfo(" + url + ")", SUCC);
    }

    public int SetBGMVol(int vol) {
        return log("SetBGMVol(" + vol + ")", mInitialized ? SUCC : NEED_INIT);
    }

    /**
     * msTimeout is ignored in this stub, and a join with a non-empty name always queues JOIN_SUCC
     * without reaching any server.
     */
    public int JoinTeamRoom(String roomName, int msTimeout) {
        return join(roomName);
    }

    public int JoinNationalRoom(String roomName, int role, int msTimeout) {
        return join(roomName);
    }

    private int join(String roomName) {
        if (!mInitialized) {
            return NEED_INIT;
        }
        if (isEmpty(roomName)) {
            return PARAM_INVALID;
        }
        mRoomName = roomName;
        int memberId = ++mMemberId;
        mCallbacks.add(() -> mNotify.OnJoinRoom(JOIN_SUCC, roomName, memberId));
        return SUCC;
    }

    public int QuitRoom(String roomName, int msTimeout) {
        boolean joined = roomName != null && roomName.equals(mRoomName);
        if (joined) {
            mRoomName = null;
        }
        mCallbacks.add(() -> mNotify.OnQuitRoom(joined ? QUIT_SUCC : QUIT_FAILED, roomName));
        return SUCC;
    }

    public int ChangeRole(int role, String roomName) {
        boolean joined = roomName != null && roomName.equals(mRoomName);
        int memberId = mMemberId;
        mCallbacks.add(() -> mNotify.OnRoleChanged(joined ? ROLE_SUCC : ROLE_FAILED, roomName, memberId, role));
        return SUCC;
    }

    public int OpenMic() {
        return log("OpenMic", inRoom());
    }

    public int CloseMic() {
        return log("CloseMic", inRoom());
    }

    public int OpenSpeaker() {
        return log("OpenSpeaker", inRoom());
    }

    public int CloseSpeaker() {
        return log("CloseSpeaker", inRoom());
    }

    private int inRoom() {
        return mRoomName != null ? SUCC : NOT_IN_ROOM;
    }

    public int ApplyMessageKey(int msTimeout) {
        if (!mInitialized) {
            return NEED_INIT;
        }
        mMessageKeyApplied = true;
        mCallbacks.add(() -> mNotify.OnApplyMessageKey(MESSAGE_KEY_SUCC));
        return SUCC;
    }

    /** The stand-in microphone writes no sound: the file is created empty. */
    public int StartRecording(String filePath) {
        if (!mMessageKeyApplied) {
            return log("StartRecording", NEED_MESSAGE_KEY);
        }
        if (mRecordingPath != null) {
            return log("StartRecording", RECORDING);
        }
        try {
            new File(filePath).createNewFile();
        } catch (IOException e) {
            return log("StartRecording", FILE_ERROR);
        }
        mRecordingPath = filePath;
        return log("StartRecording", SUCC);
    }

    public int StopRecording() {
        if (mRecordingPath == null) {
            return log("StopRecording", NOT_RECORDING);
        }
        mRecordingPath = null;
        return log("StopRecording", SUCC);
    }

    public int UploadRecordedFile(String filePath, int msTimeout) {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(filePath).toPath());
        } catch (IOException e) {
            return log("UploadRecordedFile", FILE_ERROR);
        }
        String fileId = UUID.randomUUID().toString();
        mServerFiles.put(fileId, data);
        mCallbacks.add(() -> mNotify.OnUploadFile(UPLOAD_SUCC, filePath, fileId));
        return log("UploadRecordedFile", SUCC);
    }

    public int DownloadRecordedFile(String fileId, String downloadFilePath, int msTimeout) {
        byte[] data = mServerFiles.get(fileId);
        if (data == null) {
            mCallbacks.add(() -> mNotify.OnDownloadFile(DOWNLOAD_FAILED, downloadFilePath, fileId));
            return log("DownloadRecordedFile", SUCC);
        }
        try {
            Files.write(new File(downloadFilePath).toPath(), data);
        } catch (IOException e) {
            return log("DownloadRecordedFile", FILE_ERROR);
        }
        mCallbacks.add(() -> mNotify.OnDownloadFile(DOWNLOAD_SUCC, downloadFilePath, fileId));
        return log("DownloadRecordedFile", SUCC);
    }

    /** The stand-in speaker plays nothing: playing a file ends at once. */
    public int PlayRecordedFile(String filePath) {
        if (!new File(filePath).isFile()) {
            return log("PlayRecordedFile", FILE_ERROR);
        }
        mCallbacks.add(() -> mNotify.OnPlayRecordedFile(PLAY_DONE, filePath));
        return log("PlayRecordedFile", SUCC);
    }

    public int StopPlayFile() {
        return log("StopPlayFile", SUCC);
    }

    /** The stand-in server reads a file's bytes as UTF-8 text. */
    public int SpeechToText(String fileId, int msTimeout, int language) {
        byte[] data = mServerFiles.get(fileId);
        String text = data == null ? null : new String(data, StandardCharsets.UTF_8);
        mCallbacks.add(() -> mNotify.OnSpeechToText(text == null ? STT_FAILED : STT_SUCC, fileId, text));
        return log("SpeechToText", SUCC);
    }

    private int log(String call, int code) {
        if (mLogEnabled) {
            Log.i(TAG, call + " -> " + code);
        }
        return code;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
