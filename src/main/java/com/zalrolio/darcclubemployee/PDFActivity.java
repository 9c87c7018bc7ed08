/*
 * Opens a full-screen PDFView built in code and loads the file named by the intent.
 */
package com.zalrolio.darcclubemployee;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

/**
 * Shows the downloaded PDF whose path comes as extra "file".
 */
public class PDFActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PDFView pdfView = new PDFView(this, null);
        setContentView(pdfView);
        // The file extra must be present, because new File(null) throws NullPointerException.
        pdfView.fromFile(new File(getIntent().getStringExtra("file"))).load();
    }
}
