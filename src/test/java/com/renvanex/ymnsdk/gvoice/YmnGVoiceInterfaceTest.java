/*
 * Robolectric tests of the voice plug-in, whose results arrive asynchronously. The listener puts
 * each code and message on a blocking queue, and next waits up to 5 s for the following result and
 * checks its code in hex. init runs the usual start: initGVoice, a granted RECORD_AUDIO answer
 * passed to the permission helper's static callback, then result 0. Engine calls are checked
 * through log lines under the GCloudVoice tag, and tearDown destroys the plug-in after each test.
 */
package com.renvanex.ymnsdk.gvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.renvanex.ymnsdk.utilslib.permission.BfDataPermissionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.AbstractMap.SimpleEntry;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class YmnGVoiceInterfaceTest {

    private Activity activity;
    private YmnGVoiceInterface plugin;
    private final BlockingQueue<Map.Entry<Integer, String>> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new YmnGVoiceInterface();
        plugin.setResultListener((p, code, msg) -> results.add(new SimpleEntry<>(code, msg)));
        plugin.onInit(activity);
    }

    @After
    public void tearDown() {
        // Destroying stops the plug-in's polling, so callbacks from one test do not land in the
        // next.
        plugin.onDestroy();
    }

    private Map.Entry<Integer, String> next(int code) throws InterruptedException {
        Map.Entry<Integer, String> result = results.poll(5, TimeUnit.SECONDS);
        assertNotNull("no result, expected 0x" + Integer.toHexString(code), result);
        // Compared as hex strings so a failure reads like the constants, for example 0x9003 rather
        // than 36867.
        assertEquals("0x" + Integer.toHexString(code), "0x" + Integer.toHexString(result.getKey()));
        return result;
    }

    private void assertNoResult() throws InterruptedException {
        // Silence for 800 ms counts as no result.
        assertNull(results.poll(800, TimeUnit.MILLISECONDS));
    }

    private void answer(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Each request is expected to ask for RECORD_AUDIO alone.
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), List.of(request.requestedPermissions));
        if (grant) {
            // Granted in the shadow application first, so checkSelfPermission agrees with the
            // answer passed below.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        BfDataPermissionUtils.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private void init() throws InterruptedException {
        plugin.initGVoice("u1");
        answer(true);
        next(0);
    }

    private List<String> engineLog() {
        return ShadowLog.getLogsForTag("GCloudVoice").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void initGVoiceDeniedReports3003AndIsNotAskedAgainWithin48Hours() throws Exception {
        plugin.initGVoice("u1");
        answer(false);
        next(0x3003);
        // Kept so the second attempt can be shown to raise no new request.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        plugin.initGVoice("u1");
        // Within 48 hours of the denial, 0x3003 comes again with a message mentioning 48, and
        // nothing is asked.
        assertTrue(next(0x3003).getValue().contains("48"));
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        // A denied start leaves no engine behind.
        assertNull(plugin.getmVoiceEngine());
    }

    @Test
    public void teamRoomJoinChangeRoleAndQuit() throws Exception {
        init();
        // Joining gives 0x9003. In the room, changing role gives 0x901C and quitting gives 0x9009;
        // quitting again gives 0x9037, and changing role outside a room gives 0x901D.
        plugin.joinTeamRoom("team");
        next(0x9003);
        plugin.ymngcvoice_function_changerole("2");
        next(0x901C);
        plugin.ymngcvoice_function_quitroom();
        next(0x9009);
        plugin.ymngcvoice_function_quitroom();
        next(0x9037);
        plugin.ymngcvoice_function_changerole("1");
        next(0x901D);
    }

    @Test
    public void nationalRoomJoinsAndNullMapReports8194() throws Exception {
        init();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("roomName", "nation");
        map.put("role", "1");
        plugin.joinNationalRoom(map);
        next(0x9003);
        // A null map is expected to give 8194, written in decimal here (0x2002).
        plugin.joinNationalRoom(null);
        next(8194);
    }

    @Test
    public void micAndSpeakerWorkInRoom() throws Exception {
        init();
        // With log info on, the engine is expected to log lines such as OpenMic -> 0, which
        // engineLog reads back.
        plugin.ymngcvoice_function_enableloginfo("true");
        plugin.joinTeamRoom("team");
        next(0x9003);
        plugin.ymngcvoice_function_openmic();
        plugin.ymngcvoice_function_closemic();
        plugin.ymngcvoice_function_openspeaker();
        plugin.ymngcvoice_function_closespeaker();
        List<String> log = engineLog();
        // containsAll ignores order and other lines; the whole log is printed on failure.
        assertTrue(log.toString(), log.containsAll(List.of("OpenMic -> 0", "CloseMic -> 0", "OpenSpeaker -> 0", "CloseSpeaker -> 0")));
    }

    @Test
    public void recordUploadPlayAndSpeechToTextCarryOneFileId() throws Exception {
        init();
        plugin.ymngcvoice_function_startrecording();
        // Starting to record gives 0x900A and then 0, in that order.
        next(0x900A);
        next(0);
        // The test expects the text written into the recording file here to come back later as the
        // 0x9013 message.
        Files.write(Paths.get(plugin.getmFilePath()), "ni hao".getBytes(StandardCharsets.UTF_8));
        plugin.ymngcvoice_function_stoprecording();
        // The stop result's message is the uploaded file id, which is then reused for playback.
        String fileId = next(0x900F).getValue();
        plugin.ymngcvoice_function_playrecordedfile(fileId);
        next(0x900A);
        next(0x9019);
        plugin.ymngcvoice_function_speechtotext("1");
        assertEquals("ni hao", next(0x9013).getValue());
        // Stopping playback with a null argument is expected to report nothing.
        plugin.ymngcvoice_function_stopplayfile(null);
        assertNoResult();
    }

    @Test
    public void failedUploadIsRetriedOnceThenReports9010() throws Exception {
        init();
        plugin.ymngcvoice_function_startrecording();
        next(0x900A);
        next(0);
        // A second notifier bound to the same plug-in feeds upload results straight in. The same
        // code 12294 is expected to give 0x900F the first time and 0x9010 the second.
        YmnIGCloudVoiceNotify notify = new YmnIGCloudVoiceNotify(plugin);
        notify.OnUploadFile(12294, plugin.getmFilePath(), null);
        next(0x900F);
        notify.OnUploadFile(12294, plugin.getmFilePath(), null);
        next(0x9010);
    }

    @Test
    public void speechToTextWithoutFileReports9014() throws Exception {
        init();
        // With no recorded file, 0x9014 is expected.
        plugin.ymngcvoice_function_speechtotext("1");
        next(0x9014);
    }

    @Test
    public void settingsReachEngineAndVolumeIsCappedAt800() throws Exception {
        init();
        plugin.ymngcvoice_function_enableloginfo("true");
        plugin.ymngcvoice_function_setserverinfourl("http://localhost:8080/");
        // 1000 is above the cap, so the engine is expected to receive 800.
        plugin.ymngcvoice_function_setbgvol("1000");
        assertTrue(engineLog().containsAll(List.of("SetServerInfo(http://localhost:8080/) -> 0", "SetBGMVol(800) -> 0")));
    }

    @Test
    public void pauseHoldsCallbacksUntilResumeAndDestroyStopsPolling() throws Exception {
        init();
        // A second initGVoice gives 0 with no further permission answer, since RECORD_AUDIO is
        // granted and the helper fires onAllowAll at once.
        plugin.initGVoice("u1");
        next(0);
        // While paused, the join result is held back: nothing comes within 800 ms, then 0x9003
        // arrives after onResume.
        plugin.onPause();
        plugin.joinTeamRoom("team");
        assertNoResult();
        plugin.onResume();
        next(0x9003);
        // After onDestroy, not even quitroom reports anything.
        plugin.onDestroy();
        plugin.ymngcvoice_function_quitroom();
        assertNoResult();
    }

    @Test
    public void engineErrorCodeIsReportedWithItsMessage() throws Exception {
        init();
        // Stopping a recording that was never started gives a nonzero code whose message must not
        // start with the 未知 prefix, so it is one of the codes CallbackGCLoudVoiceWithStatus lists.
        plugin.ymngcvoice_function_stoprecording();
        Map.Entry<Integer, String> result = results.poll(5, TimeUnit.SECONDS);
        assertTrue(result.getKey() != 0);
        assertFalse(result.getValue(), result.getValue().startsWith("未知"));
    }
}
