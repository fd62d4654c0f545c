// Stand-in for the grant library's PermissionsResultAction (no registry here serves it).
package com.anthonycr.grant;

public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
