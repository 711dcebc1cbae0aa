// Plain stand-in for the JPush client: the push service's servers can't be had, so nothing is
// sent, and the callback is told the alias and tags were set.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        callback.gotResult(0, alias, tags);
    }
}
