/*
 * Stand-in for the android-pdfviewpager library's DownloadFile, which no registry serves: only the
 * Listener that WebViewActivity implements.
 */
package com.github.barteksc.pdfviewpager.remote;

public interface DownloadFile {

    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
