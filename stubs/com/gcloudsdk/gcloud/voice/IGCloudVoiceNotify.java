/*
 * Stand-in for the voice engine's callback interface; the engine, its server, microphone and
 * speaker are not available here. GCloudVoiceEngine.Poll delivers these callbacks.
 */
package com.gcloudsdk.gcloud.voice;

/**
 * Declares the callbacks through which the engine reports results. The engine here calls only
 * OnJoinRoom, OnQuitRoom, OnRoleChanged, OnApplyMessageKey, OnUploadFile, OnDownloadFile,
 * OnPlayRecordedFile and OnSpeechToText, all from Poll, and never calls the other methods.
 */
public interface IGCloudVoiceNotify {
    void OnJoinRoom(int code, String roomName, int memberID);

    void OnStatusUpdate(int status, String roomName, int memberID);

    void OnQuitRoom(int code, String roomName);

    void OnMemberVoice(int[] members, int count);

    void OnMemberVoice(String roomName, int code, int memberID);

    void OnMemberVoice(String roomName, String openID, int member, int status);

    void OnRoleChanged(int code, String roomName, int memberID, int role);

    void OnMicState(int state);

    void OnMagicVoiceMsg(int code, String param);

    void OnApplyMessageKey(int code);

    void OnRecording(char[] data, int count);

    void OnUploadFile(int code, String filePath, String fileID);

    void OnDownloadFile(int code, String filePath, String fileID);

    void OnPlayRecordedFile(int code, String filePath);

    void OnSpeechToText(int code, String fileID, String result);

    void OnStreamSpeechToText(int code, int error, String result, String voicePath);

    void OnEnableMagicVoice(int code, String magicType, boolean enable);

    void OnEnableRecvMagicVoice(int code, boolean enable);

    void OnEnableTranslate(int code, String roomName, int transStatus);

    void OnEvent(int event, String info);

    void OnRoomMemberInfo(int code, String roomName, int memberID, String openID);

    void OnPlayBGMEnd();

    void OnRecordKaraokeDone(int code);

    void OnPlayingData(char[] data, int count);

    void OnReportPlayer(int code, String info);

    void OnSpeechFileToText(int code, String fileID, String result, int language);

    void OnTextTranslate(int code, int srcLang, String srcText, int targetLang, String targetText);

    void OnSpeechFileTranslate(int code, String fileID, String srcText, String targetText, int language);

    void OnSpeechTranslate(int code, String fileID, String srcText, String targetText, int language);

    void OnRealTimeTranslateText(String roomName, int memberID, String srcText, int language, String targetText);

    void OnTextToSpeech(int code, String text, int language, String filePath);

    void OnTextToSpeechFile(int code, String text, int language, String filePath);

    void OnRSTS(int code, int srcLang, int targetLang, String srcText, String targetText, String filePath, int fileTime, String transID);

    void OnRSTSSpeechToText(int code, int srcLang, int targetLang, String srcText, String targetText, int fileTime, String transID);

    void OnTextToStreamSpeech(int code, String text, int language);

    void OnRSTSSpeechToSpeech(int code, int srcLang, int targetLang, String srcText, String targetText, String filePath, int fileTime, String transID);

    void OnSTTReport(int code, String fileID, String result, String info);
}
