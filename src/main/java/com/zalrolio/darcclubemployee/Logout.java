/*
 * Shows a Yes/No confirmation and, on Yes, marks the session as logged out in AppPrefs and
 * restarts at LoginActivity with a cleared task. The No button only closes the dialog.
 */
package com.zalrolio.darcclubemployee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

public class Logout implements APPConstants {

    public static void logout(final Activity activity) {

        final AlertDialog.Builder alertDlg = new AlertDialog.Builder(activity);
        alertDlg.setMessage("Are you sure?");
        alertDlg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(DialogInterface dialog, int which) {

                SharedPreferences sharedPreferences = activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Only these four keys change. dataurl and country become the text "null", and the
                // saved profile values stay in the preferences.
                editor.putBoolean("loggedIn", false);
                editor.putBoolean("deviceReg", false);
                editor.putString("dataurl", "null");
                editor.putString("country", "null");
                editor.apply();

                Intent intent = new Intent(activity, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK discards every activity in the task, so back
                // from the login screen can't reach screens of the old session.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        }).setNegativeButton("No", new Logout.NoClickListener());

        final AlertDialog alertDialog = alertDlg.create();
        alertDialog.show();

    }

    /**
     * An empty handler is enough, because AlertDialog dismisses itself after a button click.
     */
    static class NoClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

}
