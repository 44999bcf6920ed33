/*
 * Runs Validation directly. validate() executes it with a callback that stores the error flag and
 * the status, and with a HandlerAdListener that posts events to the main looper, then pumps the
 * looper until a status arrives. Each test wires a valid host with wireHost(null) and then breaks
 * one requirement: the API key, the AdActivity declaration or the device id.
 */
package com.evdador.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.evdador.stubs.ShadowAdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
public class ValidationTest {

    private final SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
    /**
     * One-element arrays let the anonymous callback write results that the test reads later; a
     * null status means validation has not finished.
     */
    private final Boolean[] result = new Boolean[1];
    private final Boolean[] error = new Boolean[1];

    private void validate(Activity activity) {
        new Validation(activity, new AdCallback<Boolean>() {
            @Override
            public void onResult(boolean hasError, Boolean status) {
                error[0] = hasError;
                result[0] = status;
            }

            @Override
            public void start() {
            }
        }, new HandlerAdListener(new Handler(Looper.getMainLooper()), listener)).execute();
        // Validation may report on another thread, so the looper is pumped until the callback has
        // set a status.
        SdkTestSupport.runUntil(() -> result[0] != null);
    }

    @Test
    public void wiredHostPasses() {
        // A null server URL is enough here, because these tests make no ad requests.
        SdkTestSupport.wireHost(null);
        validate(Robolectric.buildActivity(Activity.class).setup().get());

        assertEquals(Boolean.FALSE, error[0]);
        assertEquals(Boolean.TRUE, result[0]);
        // A host that passes raises no listener events.
        assertTrue(listener.events.isEmpty());
        assertNotNull("a session starts", DeviceInfo.getSessionId());
    }

    @Test
    public void hostWithoutApiKeyFails() {
        SdkTestSupport.wireHost(null);
        // An empty API key is the one requirement broken here.
        AdConfig.setApiKey("");
        validate(Robolectric.buildActivity(Activity.class).setup().get());

        assertEquals(Boolean.FALSE, result[0]);
        assertTrue(listener.events.toString(), listener.has("onError INTEGRATION"));
    }

    @Test
    public void errorDialogShowsIntegrationErrors() {
        SdkTestSupport.wireHost(null);
        AdConfig.setApiKey("");
        AdConfig.setShowErrorDialog(true);
        validate(Robolectric.buildActivity(Activity.class).setup().get());

        // With the error dialog enabled, the integration error must also appear as a dialog that
        // is showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void failureMidCheckFailsValidation() throws Exception {
        // With consent given and the runtime permissions missing, validation starts AdActivity
        // to ask for them, which a host that does not declare AdActivity makes throw.
        Application app = SdkTestSupport.wireHost(null);
        AdCacheStore.setOptinDialogPref(app);
        // The flag is reset so validation asks for the permissions again in this process.
        SdkTestSupport.setPermissionPromptShown(false);
        Shadows.shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, AdActivity.class));
        Shadows.shadowOf(app).checkActivities(true);
        validate(Robolectric.buildActivity(Activity.class).setup().get());

        assertEquals(Boolean.FALSE, result[0]);
    }

    /** Play services with no ad id: with no serial and no ANDROID_ID either, no device id is left. */
    @Implements(AdvertisingIdClient.class)
    public static class ShadowNoAdId {
        @Implementation
        public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            return new AdvertisingIdClient.Info("", false);
        }
    }

    @Test
    @Config(shadows = ShadowNoAdId.class)
    public void deviceWithoutIdReportsIntegrationError() {
        SdkTestSupport.wireHost(null);
        validate(Robolectric.buildActivity(Activity.class).setup().get());

        // With no usable device id, validation must fail.
        assertEquals(Boolean.FALSE, result[0]);
        // One for the missing ad id, one for the device id that cannot be hashed.
        assertEquals(2, listener.events.stream().filter(e -> e.startsWith("onError INTEGRATION")).count());
    }
}
