// Small working replacement for xUtils 2's PreferencesCookieStore: the app names the type for a
// field it never sets, so it holds nothing.
package com.lidroid.xutils.util;

public class PreferencesCookieStore {
}
