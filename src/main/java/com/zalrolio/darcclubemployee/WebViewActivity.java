/*
 * Displays the document named by the "url" intent extra, driving three viewers from that one
 * address: a PDFView, a RemotePDFViewPager that reports back through the DownloadFile.Listener
 * callbacks, and a WebView. Addresses ending in ".pdf" are wrapped in an embedded online viewer
 * address before the WebView loads them. A single progress bar is shared by the WebView clients
 * and the download callbacks. When onSuccess runs, the whole content view is replaced by the
 * pager, and the adapter built there is closed in onDestroy.
 */
package com.zalrolio.darcclubemployee;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewpager.RemotePDFViewPager;
import com.github.barteksc.pdfviewpager.adapter.PDFPagerAdapter;
import com.github.barteksc.pdfviewpager.remote.DownloadFile;

public class WebViewActivity extends AppCompatActivity implements DownloadFile.Listener {
    PDFPagerAdapter adapter;
    ProgressBar progressBar;
    RemotePDFViewPager remotePDFViewPager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        String url = getIntent().getStringExtra("url");
        // Passing this as the listener routes results to onSuccess, onFailure and
        // onProgressUpdate. The pager and the PDFView get the raw url, before the rewrite below.
        remotePDFViewPager = new RemotePDFViewPager(this, url, this);
        PDFView pdfView = findViewById(R.id.pdfView);
        pdfView.fromUri(Uri.parse(url)).load();
        // Only the WebView sees the rewritten address. For example, ".../guide.pdf" is appended
        // unencoded after the viewer's "url=" parameter.
        if (url.endsWith(".pdf")) {
            url = "http://docs.google.com/gview?embedded=true&url=" + url;
        }
        WebSettings settings = webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // On each navigation request this reloads the WebView's current address rather
                // than the requested one, then returns the default decision.
                webView.loadUrl(webView.getUrl());
                Log.i("url", webView.getUrl());
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                // The WebView reports progress from 0 to 100 and it is passed straight to the bar.
                progressBar.setProgress(progress);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        progressBar.setVisibility(View.GONE);
        // The adapter opens the file by the url's last path segment, so ".../docs/guide.pdf" gives
        // "guide.pdf".
        adapter = new PDFPagerAdapter(getApplicationContext(), Uri.parse(url).getLastPathSegment());
        remotePDFViewPager.setAdapter(adapter);
        setContentView(remotePDFViewPager);
    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onProgressUpdate(int progress, int total) {
        // Only the progress value is used; the total is ignored.
        progressBar.setProgress(progress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter exists only after onSuccess has run, so it is still null if the download
        // never completed.
        if (adapter != null) {
            adapter.close();
        }
    }
}
