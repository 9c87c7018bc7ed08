/*
 * Static helpers for a short toast and a debug log line.
 */
package com.zalrolio.darcclubemployee;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ShowInfo {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(String tag, String message) {
        // String.valueOf turns a null message into the text null before Log.d sees it.
        Log.d(tag, String.valueOf(message));
    }
}
