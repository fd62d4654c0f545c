// Stand-in for the grant library's PermissionsManager (no registry here serves it): asks the activity
// for the permissions it lacks and keeps the action until the answer is forwarded to it.
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionsManager {
    private static final PermissionsManager INSTANCE = new PermissionsManager();
    private static final int REQUEST_CODE = 1;

    private final Map<PermissionsResultAction, List<String>> pending = new HashMap<>();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                       PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
        } else {
            pending.put(action, missing);
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /** Calls onDenied with the first refused permission of each waiting action, else onGranted once all it waits for are granted. */
    public void notifyPermissionsChange(String[] permissions, int[] results) {
        for (PermissionsResultAction action : new ArrayList<>(pending.keySet())) {
            List<String> waiting = pending.get(action);
            for (int i = 0; i < permissions.length; i++) {
                if (!waiting.contains(permissions[i])) continue;
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    pending.remove(action);
                    action.onDenied(permissions[i]);
                    break;
                }
                waiting.remove(permissions[i]);
            }
            if (waiting.isEmpty() && pending.remove(action) != null) {
                action.onGranted();
            }
        }
    }
}
