// Small working replacement for the xiaosu permission library (not served by any registry),
// written from the app's calls: asks the platform for the permissions through a headless fragment
// of the FragmentActivity and calls onGrant or onDenied with the answer.
package com.xiaosu.lib.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

public class PermissionCompat {

    private final FragmentActivity activity;
    private final Builder builder;

    private PermissionCompat(Builder builder) {
        this.activity = (FragmentActivity) builder.context;
        this.builder = builder;
    }

    public static Builder create(Context context) {
        return new Builder(context);
    }

    public void request() {
        boolean granted = true;
        for (String permission : builder.permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            builder.callBack.onGrant();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permission_compat").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        ask(fragment);
    }

    private void ask(Fragment fragment) {
        if (builder.explain.length > 0) {
            Toast.makeText(activity, TextUtils.join("，", builder.explain), Toast.LENGTH_SHORT).show();
        }
        fragment.requestPermissions(builder.permissions, 1);
    }

    void onResult(RequestFragment fragment, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                boolean alwaysDenied = !fragment.shouldShowRequestPermissionRationale(permissions[i]);
                if (builder.retry && !alwaysDenied) {
                    builder.retry = false;
                    ask(fragment);
                } else {
                    builder.callBack.onDenied(permissions[i], alwaysDenied);
                }
                return;
            }
        }
        builder.callBack.onGrant();
    }

    public static class RequestFragment extends Fragment {

        PermissionCompat owner;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            owner.onResult(this, permissions, grantResults);
        }
    }

    public static class Builder {

        private final Context context;
        private String[] permissions = new String[0];
        private String[] explain = new String[0];
        private boolean retry;
        private OnRequestPermissionsCallBack callBack;

        Builder(Context context) {
            this.context = context;
        }

        public Builder permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Shown to the user when the permissions are asked for. */
        public Builder explain(String... explain) {
            this.explain = explain;
            return this;
        }

        /** Ask once more after a denial that did not say "don't ask again". */
        public Builder retry(boolean retry) {
            this.retry = retry;
            return this;
        }

        public Builder callBack(OnRequestPermissionsCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public PermissionCompat build() {
            return new PermissionCompat(this);
        }
    }
}
