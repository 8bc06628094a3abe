/*
 * Opens the info page from the main screen's drawer link and checks that it downloads index.md
 * from a folder on a local HTTP server. On success the page must show the file as rendered
 * Markdown; on failure it must show an error toast and an empty view. Each test gets its own
 * server from startServer and has it stopped in stopServer. openInfo points the activity at that
 * server before setup, then waits for the loading dialog to close before the test reads the view.
 */
package com.renravel.juicecounter.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.widget.TextView;

import com.renravel.juicecounter.R;
import com.renravel.juicecounter.TestSupport;
import com.renravel.juicecounter.main.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityInfoTest {
    /**
     * JDK HTTP server bound to loopback with port 0, so the system picks a free port; openInfo
     * reads the port back from getAddress.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only this path is served. Any other path, such as the one under /missing, gets the
        // server's default 404 reply, which the failure test relies on.
        server.createContext("/page/index.md", exchange -> {
            byte[] body = "# Help\n\nReadings are **kept** on the device.".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange completes the response; without it the client would keep
            // waiting for the body to end.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Opens the info page from the drawer link, loading from the given folder of the local server. */
    private ActivityInfo openInfo(String folder) throws InterruptedException {
        MainActivity main = TestSupport.startMain();
        main.findViewById(R.id.main_info_ll).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityInfo.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivityInfo> controller = Robolectric.buildActivity(ActivityInfo.class, intent);
        // Set before setup() so that creating the activity already uses the local server. folder
        // is appended directly, so it must begin with a slash.
        controller.get().url = "http://127.0.0.1:" + server.getAddress().getPort() + folder;
        ActivityInfo info = controller.setup().get();
        // Polls up to 500 times at 10 ms, about five seconds, because the download completes on
        // its own timing. Idling between sleeps lets its result be posted back and the dialog
        // dismissed.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        // A dialog still showing after the wait means the download never reported back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return info;
    }

    @Test
    public void infoPageShowsTheDownloadedMarkdownRendered() throws Exception {
        ActivityInfo info = openInfo("/page");
        TextView page = info.findViewById(R.id.a_i_md_view);
        String text = page.getText().toString();
        assertTrue(text, text.startsWith("Help\n"));
        assertTrue(text, text.contains("Readings are kept on the device."));
        // "**kept**" is styled, the plain words around it are not
        Spanned spanned = (Spanned) page.getText();
        // "kept" is four characters long. The range from kept-4 to kept-1 covers "are", which must
        // carry no style span.
        int kept = text.indexOf("kept");
        assertEquals(1, spanned.getSpans(kept, kept + 4, CharacterStyle.class).length);
        assertEquals(0, spanned.getSpans(kept - 4, kept - 1, CharacterStyle.class).length);
    }

    @Test
    public void failedDownloadShowsTheRedToast() throws Exception {
        ActivityInfo info = openInfo("/missing");
        assertEquals(info.getString(R.string.error_loading_content), TestSupport.lastToast());
        // On failure the view is left with no text at all.
        assertEquals("", ((TextView) info.findViewById(R.id.a_i_md_view)).getText().toString());
    }
}
