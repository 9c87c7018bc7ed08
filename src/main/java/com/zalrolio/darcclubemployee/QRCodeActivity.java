/*
 * Runs a full-screen ZXing scanner; the first decoded code ends the screen with RESULT_OK.
 */
package com.zalrolio.darcclubemployee;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a QR code with the camera and returns its text to the caller as extra "code".
 */
public class QRCodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
        // The caller's status extra, such as CheckIn or Checkout, becomes the title.
        setTitle(getIntent().getStringExtra("status"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is registered and the camera started on each resume, and the camera is
        // stopped on each pause. The camera is therefore held only while the screen is in front.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        setResult(RESULT_OK, new Intent().putExtra("code", result.getText()));
        finish();
    }
}
