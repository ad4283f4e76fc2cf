/*
 * Receives the voice engine's asynchronous callbacks and turns them into results for the caller,
 * through sendResult on the owning YmnGVoiceInterface, or into follow-up engine calls. It finishes
 * flows that the interface starts: an approved message key starts recording when the recording
 * flag is set, and a finished upload stores the file ID for speech-to-text. A finished download
 * starts playback, and a finished playback stops the player. Most handled callbacks branch on one
 * fixed completion code, and many others are empty or only log. Its only state of its own is the
 * upload retry counter.
 */
package com.renvanex.ymnsdk.gvoice;

import com.renvanex.ymnsdk.util.Logger;
import com.gcloudsdk.gcloud.voice.IGCloudVoiceNotify;

public class YmnIGCloudVoiceNotify implements IGCloudVoiceNotify {

    /**
     * The back-reference used for every result, shared field and engine access.
     */
    private YmnGVoiceInterface ymnGVoiceInterface;
    //上传失败后已重试的次数
    private int mUploadRetries;

    public YmnIGCloudVoiceNotify(YmnGVoiceInterface ymnGVoiceInterface) {
        this.ymnGVoiceInterface = ymnGVoiceInterface;
    }

    @Override
    public void OnMicState(int i) {

    }

    /**
     * 加入房间回调
     *
     * @param completeCode
     * @param roomName
     * @param memberID
     */
    @Override
    public void OnJoinRoom(int completeCode, String roomName, int memberID) {
        // 8193 is treated as success, and the room name the engine reports replaces the one the
        // join call stored. Any other code sends 0x9004.
        Logger.i("OnJoinRoom completeCode" + completeCode + "roomName:" + roomName + "+memberID：" + memberID);
        if (completeCode == 8193) {
            //以下为加入房间成功
            //房间号获取
            ymnGVoiceInterface.setmRoomName(roomName);
            //返回上层加入房间信息
            ymnGVoiceInterface.sendResult(0x9003, "加入房间成功");
        } else {
            //以下为更新失败信息
            ymnGVoiceInterface.sendResult(0x9004, "加入房间失败");
        }
    }

    /**
     * 监听当前房间成员语音状态
     *
     * @param memberVoice
     * @param count
     */
    @Override
    public void OnMemberVoice(int[] memberVoice, int count) {
        // Only logs; nothing is sent up.
        Logger.i("OnMemberVoice + i--" + count + " int[]" + memberVoice);
    }

    @Override
    public void OnMemberVoice(String s, String s1, int i, int i1) {

    }

    /**
     * 角色改变(成功或失败)
     *
     * @param completeCode
     * @param s
     * @param i1
     * @param i2
     */
    @Override
    public void OnRoleChanged(int completeCode, String s, int i1, int i2) {
        // 8200 is treated as success and sends 0x901C; every other code sends 0x901D.
        if (completeCode == 8200) {
            //以下是修改角色成功的信息
            ymnGVoiceInterface.sendResult(0x901C, "角色改变成功");
        } else {
            //以下为修改角色失败的信息
            ymnGVoiceInterface.sendResult(0x901D, "角色改变失败");
        }
    }

    /**
     * 多人语音时状态更新
     *
     * @param completeCode
     * @param s
     * @param i1
     */
    @Override
    public void OnStatusUpdate(int completeCode, String s, int i1) {
        Logger.i("OnStatusUpdate 状态改变" + completeCode + "s" + s + "---" + i1);
    }

    /**
     * 退出房间回调
     *
     * @param completeCode
     * @param s
     */
    @Override
    public void OnQuitRoom(int completeCode, String s) {
        // Only 8198 clears the stored room name, so after a failed quit the interface keeps the
        // old name.
        if (completeCode == 8198) {
            ymnGVoiceInterface.setmRoomName("");
            ymnGVoiceInterface.sendResult(0x9009, "退出房间成功");
        } else {
            ymnGVoiceInterface.sendResult(0x9037, "退出房间失败");
        }
    }

    @Override
    public void OnMagicVoiceMsg(int i, String s) {
    }

    /**
     * 申请 messagekey
     *
     * @param completeCode
     */
    @Override
    public void OnApplyMessageKey(int completeCode) {
        // Both startRecording and playRecordedFile request a key, so the recording flag decides
        // whether this success also starts recording.
        if (completeCode == 12289) {
            //以下为成功的信息
            ymnGVoiceInterface.sendResult(0x900A, "离线语音申请成功");
            //当处于录音状态时，开始录音操作
            if (ymnGVoiceInterface.getMIsRecording()) {

                // Unlike the other call sites, this one passes StartRecording's return code to the
                // status callback even when it is 0.
                int result = ymnGVoiceInterface.getmVoiceEngine().StartRecording(ymnGVoiceInterface.getmFilePath());
                CallbackGCLoudVoiceWithStatus.getInstance(ymnGVoiceInterface).setCallbackGCLoudVoiceWithStatus(result);
            }
        } else {
            //以下为失败的信息
            ymnGVoiceInterface.sendResult(0x900B, "离线语音申请失败");
        }
    }

    /**
     * 录音数据回调
     *
     * @param pAudioData
     * @param count
     */
    @Override
    public void OnRecording(char[] pAudioData, int count) {
        // Only logs the audio data.
        Logger.i("OnRecording--" + new String(pAudioData) + "i" + count);
    }

    /**
     * 上传录音文件
     *
     * @param completeCode
     * @param filePath
     * @param fileId
     */
    @Override
    public void OnUploadFile(int completeCode, String filePath, String fileId) {
        // The first 12294 reply sends the same file again with the same timeout; a second one
        // reports 0x9010.
        if (completeCode == 12294 && mUploadRetries < 1) {
            // Counts the one allowed re-upload.
            mUploadRetries++;
            //重新上传录音文件
            ymnGVoiceInterface.getmVoiceEngine().UploadRecordedFile(ymnGVoiceInterface.getmFilePath(), ymnGVoiceInterface.getMsTimeOut());
        } else if (completeCode == 12294) {
            // Resetting to 0 here, and on any other code below, gives the next recording its own
            // single retry.
            mUploadRetries = 0;
            ymnGVoiceInterface.sendResult(0x9010, "上传失败，请重新上传");
        } else {
            // The retry counter is cleared before the file ID is stored and sent up.
            mUploadRetries = 0;
            //保存文件 ID 并返回上层
            ymnGVoiceInterface.setmFileId(fileId);
            // Every other code is handled alike: the fileId is stored for speechToText and sent
            // up with 0x900F.
            ymnGVoiceInterface.sendResult(0x900F, fileId);
        }
    }

    /**
     * 下载录音文件
     *
     * @param completeCode
     * @param filePath
     * @param fileId
     */
    @Override
    public void OnDownloadFile(int completeCode, String filePath, String fileId) {
        // 12295 is treated as success: the engine's path is saved and played at once, and
        // PlayRecordedFile's result is not checked. Other codes send 0x9012.
        if (completeCode == 12295) {
            ymnGVoiceInterface.setmDownloadFilePath(filePath);
            //成功下载文件进行本地文件播放
            ymnGVoiceInterface.getmVoiceEngine().PlayRecordedFile(filePath);
        } else {
            //下载失败
            ymnGVoiceInterface.sendResult(0x9012, "下载失败，请重新下载");
        }
    }

    /**
     * 播放录音文件回调
     *
     * @param completeCode
     * @param filePath
     */
    @Override
    public void OnPlayRecordedFile(int completeCode, String filePath) {
        //播放完成
        ymnGVoiceInterface.sendResult(0x9019, "播放完成");
        //播放完成可以调用停止播放接口
        ymnGVoiceInterface.getmVoiceEngine().StopPlayFile();
    }

    /**
     * 语音转文字回调
     *
     * @param completeCode
     * @param filePath
     * @param text
     */
    @Override
    public void OnSpeechToText(int completeCode, String filePath, String text) {
        // A null text sends 0x9014 whatever the code is. Text is sent up with 0x9013 only when the
        // code is also 16385; otherwise 0x9014 is sent with a retry message.
        if (text == null) {
            ymnGVoiceInterface.sendResult(0x9014, "语音转文字失败，为null");
        } else {
            if (completeCode == 16385) {
                ymnGVoiceInterface.sendResult(0x9013, text);
            } else {
                ymnGVoiceInterface.sendResult(0x9014, "语音转文字失败，请重试");
            }
        }

    }

    /**
     * 实时转文字回调
     */
    @Override
    public void OnStreamSpeechToText(int i, int i1, String s, String s1) {
        // Only logs the streamed result.
        Logger.i("OnStreamSpeechToText--" + i + "--" + i1 + "---" + s + "---" + s1);
    }

    /**
     * This and the following callbacks have empty bodies and ignore those engine events, except
     * OnMemberVoice(String, int, int), which only logs.
     */
    @Override
    public void OnEnableMagicVoice(int i, String s, boolean b) {

    }

    @Override
    public void OnEnableRecvMagicVoice(int i, boolean b) {

    }

    @Override
    public void OnEnableTranslate(int i, String s, int i1) {

    }

    @Override
    public void OnEvent(int i, String s) {

    }

    @Override
    public void OnRoomMemberInfo(int i, String s, int i1, String s1) {

    }

    @Override
    public void OnPlayBGMEnd() {

    }

    @Override
    public void OnRecordKaraokeDone(int i) {

    }

    @Override
    public void OnPlayingData(char[] chars, int i) {

    }

    @Override
    public void OnReportPlayer(int i, String s) {

    }

    @Override
    public void OnSpeechFileToText(int i, String s, String s1, int i1) {

    }

    @Override
    public void OnTextTranslate(int i, int i1, String s, int i2, String s1) {

    }

    @Override
    public void OnSpeechFileTranslate(int i, String s, String s1, String s2, int i1) {

    }

    @Override
    public void OnSpeechTranslate(int i, String s, String s1, String s2, int i1) {

    }

    @Override
    public void OnRealTimeTranslateText(String s, int i, String s1, int i1, String s2) {

    }

    @Override
    public void OnTextToSpeech(int i, String s, int i1, String s1) {

    }

    @Override
    public void OnTextToSpeechFile(int i, String s, int i1, String s1) {

    }

    @Override
    public void OnMemberVoice(String roomName, int completeCode, int memberID) {
        Logger.i("OnMemberVoice + completeCode " + completeCode + "-roomName--" + roomName + "-memberID-" + memberID);
    }

    @Override
    public void OnRSTS(int i, int i1, int i2, String s, String s1, String s2, int i3, String s3) {

    }

    @Override
    public void OnRSTSSpeechToText(int i, int i1, int i2, String s, String s1, int i3, String s2) {

    }

    @Override
    public void OnTextToStreamSpeech(int i, String s, int i1) {

    }

    @Override
    public void OnRSTSSpeechToSpeech(int i, int i1, int i2, String s, String s1, String s2, int i3, String s3) {

    }

    @Override
    public void OnSTTReport(int i, String s, String s1, String s2) {

    }
}
