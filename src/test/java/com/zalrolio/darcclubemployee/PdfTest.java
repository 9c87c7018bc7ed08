/*
 * Robolectric tests of how the app fetches and shows PDFs. The handbook behind HomeActivity's
 * attendance button needs the storage permission. It is downloaded from the pdf_link in prefs into
 * a .download folder of the external files and passed to PDFActivity. WebViewActivity pages a
 * remote PDF once its download succeeds; after a failed download its WebView keeps a Google Docs
 * viewer URL. Private fields of the PDF library's views are read by reflection to learn which file
 * PDFView was given.
 */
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
import android.webkit.WebView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewpager.RemotePDFViewPager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import staffportal.StaffPortal;

@RunWith(RobolectricTestRunner.class)
public class PdfTest extends WithPortal {

    /**
     * The portal serves the handbook by GET when the last path segment equals seed's handbook
     * name. Any other name goes to the scripts instead.
     */
    private HomeActivity home() {
        Host.logIn(portal, Host.EMAIL, Host.PASSWORD);
        Host.prefs().edit().putString("pdf_link", portal.url("my") + "StaffAndroidissueV2.pdf").apply();
        return Host.start(HomeActivity.class, new Intent(Host.app(), HomeActivity.class));
    }

    /**
     * getDeclaredField searches only the runtime class of owner, not its superclasses. A field
     * declared higher up gives NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Checks that PDFActivity was started with a download of the handbook and handed it to its PDFView. */
    private static void opensDownloadedHandbook(Intent intent) throws Exception {
        assertEquals(PDFActivity.class.getName(), intent.getComponent().getClassName());
        File file = new File(intent.getStringExtra("file"));
        // The download must sit directly in the ".download" folder under
        // getExternalFilesDir(null), not deeper and not in the cache.
        assertEquals(new File(Host.app().getExternalFilesDir(null), ".download"), file.getParentFile());
        // The resource is the same one the portal's handle serves, so the download must match it
        // byte for byte.
        try (InputStream handbook = StaffPortal.class.getResourceAsStream("StaffAndroidissueV2.pdf")) {
            assertArrayEquals(handbook.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        PDFActivity pdf = Host.start(PDFActivity.class, intent);
        PDFView view = (PDFView) ((ViewGroup) pdf.findViewById(android.R.id.content)).getChildAt(0);
        // When PDFView has no decodingAsyncTask yet, the source is read from
        // waitingDocumentConfigurator instead. In both cases its file field must be the downloaded
        // file.
        Object task = field(view, "decodingAsyncTask");
        Object source = task != null ? field(task, "docSource") : field(field(view, "waitingDocumentConfigurator"), "documentSource");
        assertEquals(file, field(source, "file"));
    }

    @Test
    public void handbookIsDownloadedAndOpened() throws Exception {
        // With the permission granted up front, the click goes on to the download without asking
        // for it.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home().findViewById(R.id.buttonAttendance).performClick();
        opensDownloadedHandbook(Host.nextStarted());
    }

    @Test
    public void handbookWaitsForThePermission() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.buttonAttendance).performClick();
        // Without the grant, the click asks for WRITE_EXTERNAL_STORAGE. The answer is then passed
        // in by hand with request code 99, first denied, then granted.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        home.onRequestPermissionsResult(99, asked, new int[] {PackageManager.PERMISSION_DENIED});
        Host.await(() -> true);
        // A denial must start nothing. Only the granted result may lead to the download and
        // PDFActivity.
        assertNull(Host.started());
        home.onRequestPermissionsResult(99, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        opensDownloadedHandbook(Host.nextStarted());
    }

    @Test
    public void droppedHandbookDownloadOpensNothing() throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = home();
        // A loopback server on a free port (port 0), with a backlog of 5, answers the handbook
        // request so that the download can be cut off part way.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                // Each request gets the start of a long PDF, then the connection is reset.
                while (true) {
                    try (Socket client = server.accept()) {
                        client.getInputStream().read(new byte[4096]);
                        client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n%PDF-1.4\n".getBytes());
                        Thread.sleep(300);
                        // A linger time of 0 makes the close below reset the connection instead of
                        // ending it normally. The client, which was promised 100000 bytes, then
                        // gets an error after the first few.
                        client.setSoLinger(true, 0);
                    } catch (Exception e) {
                        // Once the try-with-resources closes the server socket, accept throws and
                        // the thread ends here.
                        return;
                    }
                }
            }).start();
            // This replaces the pdf_link that home() stored, so the click downloads from the local
            // server instead.
            Host.prefs().edit().putString("pdf_link", "http://localhost:" + server.getLocalPort() + "/handbook.pdf").apply();
            home.findViewById(R.id.buttonAttendance).performClick();
            // The progress layout going back to GONE marks the end of the failed download. Only
            // then is the server closed and the check made that nothing was started.
            Host.await(() -> home.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
        }
        assertNull(Host.started());
    }

    /**
     * Starts WebViewActivity with the PDF address in the "url" extra.
     */
    private WebViewActivity remote(String url) {
        return Host.start(WebViewActivity.class, new Intent(Host.app(), WebViewActivity.class).putExtra("url", url));
    }

    @Test
    public void remotePdfIsDownloadedAndPaged() {
        WebViewActivity web = remote(portal.url("my") + "StaffAndroidissueV2.pdf");
        // The adapter is set once the download succeeds. The pager must then be the content view
        // and hold that adapter, and the progress bar must be hidden.
        Host.await(() -> web.adapter != null);
        ViewGroup content = web.findViewById(android.R.id.content);
        assertSame(web.remotePDFViewPager, content.getChildAt(0));
        assertSame(web.adapter, ((RemotePDFViewPager) content.getChildAt(0)).getAdapter());
        assertEquals(View.GONE, web.progressBar.getVisibility());
        // The file lands in the cache dir under the URL's last path segment, which is how
        // RemotePDFViewPager names it.
        assertTrue(new File(Host.app().getCacheDir(), "StaffAndroidissueV2.pdf").isFile());

        // The home (up) menu item finishes the activity.
        shadowOf(web).clickMenuItem(android.R.id.home);
        assertTrue(web.isFinishing());
    }

    @Test
    public void failedRemoteDownloadLeavesTheWebViewerAndProgressBar() {
        // "missing.pdf" is not the handbook, so the portal answers 404. The URLConnection then
        // throws on getInputStream and the pager reports onFailure.
        String url = portal.url("my") + "missing.pdf";
        WebViewActivity web = remote(url);
        Host.settle();
        // The PDF address is appended to the Google Docs viewer URL as it stands, without
        // encoding.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + url,
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // After a failure the adapter stays null. The progress bar stays visible and is still the
        // one in the layout, not replaced by the pager.
        assertNull(web.adapter);
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        assertSame(web.progressBar, web.findViewById(R.id.progressBar));
    }
}
