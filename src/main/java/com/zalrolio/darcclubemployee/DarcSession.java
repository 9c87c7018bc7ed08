/*
 * Process-wide singleton over the "THD" preferences file offering string put and get; getInstance
 * builds it from the first Context it receives, and later calls return that instance and ignore
 * their argument.
 */
package com.zalrolio.darcclubemployee;

import android.content.Context;
import android.content.SharedPreferences;

public class DarcSession {

        private final SharedPreferences prefs;
        private final SharedPreferences.Editor editor;
        private static DarcSession mSessionInstance = null;

        public static DarcSession getInstance(Context context) {
            if (mSessionInstance == null) {
                mSessionInstance = new DarcSession(context);
            }
            return mSessionInstance;
        }

        private DarcSession(Context context) {
            prefs = context.getSharedPreferences("THD", Context.MODE_PRIVATE);
            editor = prefs.edit();
            editor.apply();
        }


        public void putString(String key, String Msg) {

            editor.putString(key, Msg);
            // commit writes synchronously, so putString blocks until the value is stored.
            editor.commit();
    }

        public String getString(String Key) {

            return prefs.getString(Key, "");
    }


    }
