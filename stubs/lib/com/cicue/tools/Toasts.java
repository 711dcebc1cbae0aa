// Small working replacement for the cicue tools library (not served by any registry), written from the app's calls:
// a short toast on the platform's Toast.
package com.cicue.tools;

import android.content.Context;
import android.widget.Toast;

public class Toasts {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
