// Small working replacement for the xiaosu permission library (not served by any registry):
// the answer to a permission request.
package com.xiaosu.lib.permission;

public interface OnRequestPermissionsCallBack {

    void onGrant();

    /** alwaysDenied: the user asked not to be asked again. */
    void onDenied(String permission, boolean alwaysDenied);
}
