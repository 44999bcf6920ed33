package com.evdador.mraid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

/**
 * Asks for the runtime permissions Validation found missing. AdActivity finishes once the result
 * arrives; when nothing is asked, the activity is finished here.
 */
final class PermissionRequester {

    static final int REQUEST_CODE = 7301;

    private final Activity activity;

    @TargetApi(Build.VERSION_CODES.M)
    PermissionRequester(Activity activity) {
        this.activity = activity;
        List<String> missing = Validation.getMissingPermissions();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && missing != null && !missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        } else {
            Logger.info("No permissions to request");
            activity.finish();
        }
    }

    /**
     * Reports each denied permission to the listener as PERMISSION_DENIED.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                    HandlerAdListener listener) {
        if (requestCode != REQUEST_CODE || permissions == null || grantResults == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && listener != null) {
                listener.onError(AdListener.ErrorType.PERMISSION_DENIED, "Permission denied: " + permissions[i]);
            }
        }
    }
}
