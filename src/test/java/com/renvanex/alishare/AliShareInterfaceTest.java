/*
 * Robolectric tests of the Alipay share plug-in. Each test builds a host Activity, registers a
 * listener that collects every result code in order, and inspects the plug-in's effects through
 * Robolectric's shadows: the packages it sees installed and the intents it starts toward Alipay.
 * Helpers fake an installed Alipay of a given version code and write random-pixel PNGs into a
 * temporary folder. The tests pin down the codes reported for checks, failures and Alipay's
 * replies, and the extras each share request carries.
 */
package com.renvanex.alishare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.renvanex.platform.PlatformSdk;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class AliShareInterfaceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private AliShareInterface plugin;
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new AliShareInterface();
        // Codes are collected in arrival order, and the assertions compare them as whole lists.
        plugin.setResultListener((p, code, msg) -> codes.add(code));
        plugin.onInit(activity);
    }

    /**
     * Robolectric's package manager then reports Alipay with this version code; installing again
     * with another code is expected to replace the version the plug-in sees.
     */
    private void installAlipay(long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = APAPIFactory.ALIPAY_PACKAGE;
        info.setLongVersionCode(versionCode);
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private Intent sentToAlipay() {
        // getNextStartedActivity removes the oldest unread started intent, so each call consumes
        // one request.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull("no request reached Alipay", intent);
        assertEquals(APAPIFactory.ALIPAY_PACKAGE, intent.getPackage());
        return intent;
    }

    private File savePng(String path, int size) throws Exception {
        int[] pixels = new int[size * size];
        // Random pixels from a fixed seed compress poorly and repeat across runs, so a 300×300 PNG
        // is reliably large; the high alpha bits keep every pixel opaque.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        File file = new File(folder.getRoot(), path);
        // Creates nested folders such as data/data/app for the local-path image case.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void isInstallAnswersWhetherAlipayIsInstalled() {
        plugin.alishare_isInstall_ali();
        installAlipay(84);
        plugin.alishare_isInstall_ali();
        // Expected codes are 138002 before Alipay is installed and 138001 after.
        assertEquals(List.of(138002, 138001), codes);
    }

    @Test
    public void isSupportFriendNeedsAlipay() {
        plugin.alishare_isSupportFriend();
        installAlipay(84);
        plugin.alishare_isSupportFriend();
        assertEquals(List.of(138004, 138003), codes);
    }

    @Test
    public void isSupportCircleNeedsVersionCode84() {
        plugin.alishare_isSupportCircle();
        installAlipay(83);
        plugin.alishare_isSupportCircle();
        installAlipay(84);
        plugin.alishare_isSupportCircle();
        // No Alipay and version 83 both give 138006; only version 84 gives 138005.
        assertEquals(List.of(138006, 138006, 138005), codes);
    }

    @Test
    public void textReachesAlipay() {
        installAlipay(84);
        plugin.alishare_text("hello");
        Intent intent = sentToAlipay();
        assertEquals("hello", intent.getStringExtra(APAPIFactory.EXTRA_TEXT));
        // The app id sent is whatever ymnsdk.properties holds under alishare_appid.
        assertEquals(PlatformSdk.getPropertie("alishare_appid"), intent.getStringExtra(APAPIFactory.EXTRA_APP_ID));
        assertEquals(activity.getPackageName(), intent.getStringExtra(APAPIFactory.EXTRA_CALLER_PACKAGE));
    }

    @Test
    public void cardPassesHttpThumbnailByUrlAndShrinksLocalOne() throws Exception {
        installAlipay(84);
        LinkedHashMap<String, String> card = new LinkedHashMap<>();
        card.put("webpageUrl", "https://example.com/page");
        card.put("title", "title");
        card.put("description", "description");
        card.put("thumbUrl", "https://example.com/thumb.png");
        plugin.alishare_card(card);
        Intent intent = sentToAlipay();
        assertEquals("https://example.com/page", intent.getStringExtra(APAPIFactory.EXTRA_WEBPAGE_URL));
        assertEquals("title", intent.getStringExtra(APAPIFactory.EXTRA_TITLE));
        assertEquals("description", intent.getStringExtra(APAPIFactory.EXTRA_DESCRIPTION));
        // A thumbnail given as an https URL is expected to be passed on as the URL, not
        // downloaded.
        assertEquals("https://example.com/thumb.png", intent.getStringExtra(APAPIFactory.EXTRA_THUMB_URL));

        File big = savePng("thumb.png", 300);
        // The local file must start above 100 KB, so that the size check below shows the plug-in
        // shrank it.
        assertTrue(big.length() > 100 * 1024);
        card.put("thumbUrl", big.getPath());
        plugin.alishare_card(card);
        byte[] thumb = sentToAlipay().getByteArrayExtra(APAPIFactory.EXTRA_THUMB_DATA);
        // Integer division lets anything up to 33791 bytes pass, since 33791 / 1024 is 32.
        assertTrue("thumbnail of " + thumb.length + " bytes", thumb.length / 1024 <= 32);
        assertNotNull(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
        // A successful share reports nothing itself; codes come only with Alipay's reply.
        assertTrue(codes.isEmpty());
    }

    @Test
    public void cardWithMissingThumbnailReports802() {
        installAlipay(84);
        LinkedHashMap<String, String> card = new LinkedHashMap<>();
        // A thumbnail path that does not exist, and a card with no entries at all, are each
        // expected to report 802 and start nothing.
        card.put("thumbUrl", new File(folder.getRoot(), "none.png").getPath());
        plugin.alishare_card(card);
        plugin.alishare_card(new LinkedHashMap<>());
        assertEquals(List.of(802, 802), codes);
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void imageByUrlLocalPathOrAssets() throws Exception {
        installAlipay(84);
        plugin.alishare_image("https://example.com/a.png");
        assertEquals("https://example.com/a.png", sentToAlipay().getStringExtra(APAPIFactory.EXTRA_IMAGE_URL));
        // A file path and a bare name, which the plug-in is expected to find among its assets,
        // should both arrive as image bytes rather than a URL.
        for (String image : new String[] {savePng("data/data/app/a.png", 8).getPath(), "share.png"}) {
            plugin.alishare_image(image);
            byte[] data = sentToAlipay().getByteArrayExtra(APAPIFactory.EXTRA_IMAGE_DATA);
            assertNotNull(image, BitmapFactory.decodeByteArray(data, 0, data.length));
            // 0x89 is the first byte of the PNG signature, so the bytes were not re-encoded into
            // another format.
            assertEquals("a small image stays PNG: " + image, (byte) 0x89, data[0]);
        }
        assertTrue(codes.isEmpty());
    }

    @Test
    public void imageAtAnyOtherAddressReports802Once() {
        installAlipay(84);
        // Exactly one 802 is expected for an address the plug-in cannot load, and nothing is
        // started.
        plugin.alishare_image("picture.gif");
        assertEquals(List.of(802), codes);
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void replyReachesCallerFromBothEntryActivities() {
        // Each pair holds Alipay's error code and the plug-in code expected for it: 0 gives 801,
        // -2 gives 803, and every other value tried, including 7, gives 802.
        int[][] replies = {{0, 801}, {-2, 803}, {-1, 802}, {-3, 802}, {-4, 802}, {7, 802}};
        for (Class<? extends Activity> entry : List.of(com.tencent.tmgp.mjgamehainan.apshare.ShareEntryActivity.class,
                com.renvanex.temp.apshare.ShareEntryActivity.class)) {
            for (int[] reply : replies) {
                codes.clear();
                Intent intent = new Intent(activity, entry).putExtra(APAPIFactory.EXTRA_ERR_CODE, reply[0]);
                // setup drives the entry activity through creation with the reply intent, so its
                // code must already be reported when this returns.
                Activity shown = Robolectric.buildActivity(entry, intent).setup().get();
                assertEquals(entry.getName() + " " + reply[0], List.of(reply[1]), codes);
                assertTrue(shown.isFinishing());
            }
        }
    }

    @Test
    public void notifyResultReachesNewestPlugin() {
        List<Integer> newest = new ArrayList<>();
        // This instance is created after the one from setUp, so the static notifyResult is
        // expected to reach it alone, even without onInit.
        new AliShareInterface().setResultListener((p, code, msg) -> newest.add(code));
        AliShareInterface.notifyResult(801, "ok");
        assertEquals(List.of(801), newest);
        assertTrue(codes.isEmpty());
    }
}
