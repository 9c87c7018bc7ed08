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

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = (WebView) findViewById(R.id.webView);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        String stringExtra = getIntent().getStringExtra("url");
        this.remotePDFViewPager = new RemotePDFViewPager(this, stringExtra, this);
        PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
        pdfView.fromUri(Uri.parse(stringExtra)).load();
        if (stringExtra.endsWith(".pdf")) {
            stringExtra = "http://docs.google.com/gview?embedded=true&url=" + stringExtra;
        }
        WebSettings settings = webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(stringExtra);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                WebViewActivity.this.progressBar.setVisibility(View.VISIBLE);
            }

            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                webView.loadUrl(webView.getUrl());
                Log.i("url", webView.getUrl());
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }

            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                WebViewActivity.this.progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                WebViewActivity.this.progressBar.setProgress(progress);
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onSuccess(String url, String destinationPath) {
        this.progressBar.setVisibility(View.GONE);
        this.adapter = new PDFPagerAdapter(getApplicationContext(), Uri.parse(url).getLastPathSegment());
        this.remotePDFViewPager.setAdapter(this.adapter);
        setContentView(this.remotePDFViewPager);
    }

    public void onFailure(Exception e) {

    }

    public void onProgressUpdate(int progress, int total) {
        this.progressBar.setProgress(progress);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.adapter != null) {
            this.adapter.close();
        }
    }
}
