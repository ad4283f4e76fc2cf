/*
 * Drives both plug-ins from the space-separated steps in the calls system property, printing each
 * step and every result. After each step it answers any new permission request, granting or
 * denying according to the deny flag. It also lists the extras of an intent started toward Alipay,
 * then sleeps 800 ms so the voice plug-in's polled callbacks can print before the next step.
 */
package com.renvanex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.renvanex.alishare.AliShareInterface;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.gvoice.YmnGVoiceInterface;
import com.renvanex.ymnsdk.utilslib.permission.BfDataPermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The README's example: plays the host app for both plug-ins, with Robolectric as the Android
 * host. The words of -Dcalls are its steps, in order:
 * <ul>
 * <li>{@code name} or {@code name:arg}: the {@code @YFunction} of that name, with a String argument,
 * {@code k=v,k=v} for a LinkedHashMap parameter, or none (null);</li>
 * <li>{@code onResume}, {@code onPause}, {@code onDestroy}: passed on to both plug-ins;</li>
 * <li>{@code deny}: the RECORD_AUDIO request is denied (it is granted otherwise);</li>
 * <li>{@code alipay:84}: Alipay is installed with that version code;</li>
 * <li>{@code reply:0}: Alipay answers {@code <app package>.apshare.ShareEntryActivity} with that code.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<YmnPluginWrapper> plugins = List.of(new AliShareInterface(), new YmnGVoiceInterface());
        for (YmnPluginWrapper plugin : plugins) {
            // Each code is printed in decimal and hex, for example 36867 (0x9003).
            plugin.setResultListener((p, code, msg) ->
                    System.out.println("  " + p.getPluginName() + " result " + code + " (0x" + Integer.toHexString(code) + "): " + msg));
            plugin.onInit(activity);
        }
        boolean deny = false;
        ShadowActivity.PermissionsRequest answered = null;
        // With calls unset, trim and split give one empty step, which matches no YFunction but
        // still prints and waits.
        for (String step : System.getProperty("calls", "").trim().split("\\s+")) {
            String[] parts = step.split(":", 2);
            String name = parts[0];
            String arg = parts.length > 1 ? parts[1] : null;
            System.out.println("> " + step);
            if (name.equals("deny")) {
                // deny stays set for the rest of the run; no step clears it.
                deny = true;
            } else if (name.equals("alipay")) {
                PackageInfo alipay = new PackageInfo();
                alipay.packageName = APAPIFactory.ALIPAY_PACKAGE;
                alipay.setLongVersionCode(Long.parseLong(arg));
                shadowOf(activity.getPackageManager()).installPackage(alipay);
            } else if (name.equals("reply")) {
                // The reply goes to the ShareEntryActivity class in the Robolectric app's own
                // package, which must exist on the class path.
                Class<? extends Activity> entry = Class.forName(activity.getPackageName() + ".apshare.ShareEntryActivity")
                        .asSubclass(Activity.class);
                Intent reply = new Intent(activity, entry).putExtra(APAPIFactory.EXTRA_ERR_CODE, Integer.parseInt(arg));
                // setup runs the activity through create, start and resume, so the reply is
                // handled within this step.
                Robolectric.buildActivity(entry, reply).setup();
            } else {
                for (YmnPluginWrapper plugin : plugins) {
                    // Every name goes to both plug-ins; a plug-in with no YFunction of that name
                    // does nothing.
                    call(plugin, name, arg);
                }
            }
            // Only the latest request is answered, and only once: answered remembers it, so a
            // later step does not answer it again.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                if (!deny) {
                    // Granting in the shadow application makes later checkSelfPermission calls see
                    // the permission, matching the grant sent below.
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                }
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
                // A host activity would forward this from its own onRequestPermissionsResult; here
                // the step calls the helper directly.
                BfDataPermissionUtils.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            // One started intent is read per step; if it is not addressed to Alipay, it is dropped
            // unprinted.
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (started != null && APAPIFactory.ALIPAY_PACKAGE.equals(started.getPackage())) {
                System.out.println("  request to Alipay:");
                for (String key : started.getExtras().keySet()) {
                    Object value = started.getExtras().get(key);
                    if (value != null) {
                        // Byte arrays such as image data are shown by length only.
                        System.out.println("    " + key + " = " + (value instanceof byte[] ? ((byte[]) value).length + " bytes" : value));
                    }
                }
            }
            // the voice engine's callbacks arrive through the plug-in's polling
            Thread.sleep(800);
        }
    }

    /**
     * Lifecycle names go straight to the plug-in. Any other name runs every public method whose
     * YFunction name matches, with the argument chosen by the first parameter type: none, a
     * LinkedHashMap parsed from k=v,k=v, or the raw String.
     */
    private static void call(YmnPluginWrapper plugin, String name, String arg) throws Exception {
        switch (name) {
            case "onResume":
                plugin.onResume();
                return;
            case "onPause":
                plugin.onPause();
                return;
            case "onDestroy":
                plugin.onDestroy();
                return;
        }
        for (Method method : plugin.getClass().getMethods()) {
            YFunction function = method.getAnnotation(YFunction.class);
            if (function == null || !function.name().equals(name)) {
                continue;
            }
            if (method.getParameterCount() == 0) {
                // An exception thrown by the plug-in arrives wrapped in InvocationTargetException
                // and ends the run.
                method.invoke(plugin);
            } else if (method.getParameterTypes()[0] == LinkedHashMap.class) {
                // Without an argument the method gets null, not an empty map.
                LinkedHashMap<String, String> map = null;
                if (arg != null) {
                    map = new LinkedHashMap<>();
                    for (String pair : arg.split(",")) {
                        String[] kv = pair.split("=", 2);
                        // Each pair needs an '=' and is split at the first one, so a=b=c maps a to
                        // b=c.
                        map.put(kv[0], kv[1]);
                    }
                }
                method.invoke(plugin, map);
            } else {
                method.invoke(plugin, arg);
            }
        }
    }
}
