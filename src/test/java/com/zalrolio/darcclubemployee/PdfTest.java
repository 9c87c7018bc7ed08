package com.zalrolio.darcclubemployee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewpager.RemotePDFViewPager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import staffportal.StaffPortal;

@RunWith(RobolectricTestRunner.class)
public class PdfTest extends WithPortal {

    private HomeActivity home() {
        Host.logIn(portal, Host.EMAIL, Host.PASSWORD);
        Host.prefs().edit().putString("pdf_link", portal.url("my") + "StaffAndroidissueV2.pdf").apply();
        return Host.start(HomeActivity.class, new Intent(Host.app(), HomeActivity.class));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Checks that PDFActivity was started with a download of the handbook and handed it to its PDFView. */
    private static void opensDownloadedHandbook(Intent intent) throws Exception {
        assertEquals(PDFActivity.class.getName(), intent.getComponent().getClassName());
        File file = new File(intent.getStringExtra("file"));
        assertEquals(new File(Host.app().getExternalFilesDir(null), ".download"), file.getParentFile());
        try (InputStream handbook = StaffPortal.class.getResourceAsStream("StaffAndroidissueV2.pdf")) {
            assertArrayEquals(handbook.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        PDFActivity pdf = Host.start(PDFActivity.class, intent);
        PDFView view = (PDFView) ((ViewGroup) pdf.findViewById(android.R.id.content)).getChildAt(0);
        Object task = field(view, "decodingAsyncTask");
        Object source = task != null ? field(task, "docSource") : field(field(view, "waitingDocumentConfigurator"), "documentSource");
        assertEquals(file, field(source, "file"));
    }

    @Test
    public void handbookIsDownloadedAndOpened() throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home().findViewById(R.id.buttonAttendance).performClick();
        opensDownloadedHandbook(Host.nextStarted());
    }

    @Test
    public void handbookWaitsForThePermission() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.buttonAttendance).performClick();
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        home.onRequestPermissionsResult(99, asked, new int[] {PackageManager.PERMISSION_DENIED});
        Host.await(() -> true);
        assertNull(Host.started());
        home.onRequestPermissionsResult(99, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        opensDownloadedHandbook(Host.nextStarted());
    }

    private WebViewActivity remote(String url) {
        return Host.start(WebViewActivity.class, new Intent(Host.app(), WebViewActivity.class).putExtra("url", url));
    }

    @Test
    public void remotePdfIsDownloadedAndPaged() {
        WebViewActivity web = remote(portal.url("my") + "StaffAndroidissueV2.pdf");
        Host.await(() -> web.adapter != null);
        ViewGroup content = web.findViewById(android.R.id.content);
        assertSame(web.remotePDFViewPager, content.getChildAt(0));
        assertSame(web.adapter, ((RemotePDFViewPager) content.getChildAt(0)).getAdapter());
        assertEquals(View.GONE, web.progressBar.getVisibility());
        assertTrue(new File(Host.app().getCacheDir(), "StaffAndroidissueV2.pdf").isFile());

        shadowOf(web).clickMenuItem(android.R.id.home);
        assertTrue(web.isFinishing());
    }

    @Test
    public void failedRemoteDownloadLeavesTheProgressBar() {
        WebViewActivity web = remote(portal.url("my") + "missing.pdf");
        long settled = System.currentTimeMillis() + 1000;
        Host.await(() -> System.currentTimeMillis() > settled);
        assertNull(web.adapter);
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        assertSame(web.progressBar, web.findViewById(R.id.progressBar));
    }
}
