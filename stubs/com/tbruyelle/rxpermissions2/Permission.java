/* Stand-in for RxPermissions (not served): one permission's state. */
package com.tbruyelle.rxpermissions2;

/**
 * Lacks the library's equals and hashCode overrides.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
