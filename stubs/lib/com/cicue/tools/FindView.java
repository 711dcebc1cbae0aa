// Small working replacement for the cicue tools library (not served by any registry), written from the app's calls:
// findViewById with the cast done for the caller.
package com.cicue.tools;

import android.view.View;
import android.view.Window;

public class FindView {

    @SuppressWarnings("unchecked")
    public static <T extends View> T byId(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T byId(Window window, int id) {
        return (T) window.findViewById(id);
    }
}
