/*
 * Runs real downloads through ThinDownloadManager against the test ContentServer, which is started
 * before each test and stopped after it. It checks which listener calls arrive and what ends up on
 * disk. The listener writes its calls into the shared events string. download blocks until that
 * string shows completion or failure, so each test sees the full sequence once download returns.
 */
package com.pelbevex.mylibs.download;

import android.net.Uri;

import com.pelbevex.birthday.videomaker.ContentServer;
import com.pelbevex.birthday.videomaker.Waits;
import com.pelbevex.mylibs.ConfigLibs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ThinDownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Compared whole, so an extra or repeated callback, such as a second 100%, fails the test.
     */
    private final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
    }

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    private void download(String url, File destination) throws Exception {
        // The destination is a plain file path parsed as a Uri.
        DownloadRequest request = new DownloadRequest(Uri.parse(url))
                .setDestinationURI(Uri.parse(destination.getPath()))
                .setPriority(DownloadRequest.Priority.HIGH)
                .setRetryPolicy(new DefaultRetryPolicy(5000, 3, 2f))
                .setStatusListener(new DownloadStatusListenerV1() {
                    @Override
                    public void onDownloadComplete(DownloadRequest downloadRequest) {
                        events.append("complete");
                    }

                    @Override
                    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                        events.append("failed:").append(errorMessage);
                    }

                    @Override
                    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                        // Only 100% is recorded, so the number of intermediate progress calls does
                        // not matter.
                        if (progress == 100) {
                            events.append("100%,");
                        }
                    }
                });
        new ThinDownloadManager(1).add(request);
        // Polls, with a limit of 15000, for either final callback.
        Waits.until("the download to end", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.indexOf("complete") >= 0 || events.indexOf("failed") >= 0;
            }
        });
    }

    @Test
    public void writesTheServedFileAtItsDestinationInANewFolder() throws Exception {
        // The new folder does not exist yet, so the download has to create it.
        File destination = new File(folder.getRoot(), "new/.ads.json");

        download(ConfigLibs.SERVER + "ads.json", destination);

        assertEquals("100%,complete", events.toString());
        // The downloaded bytes must equal the file under the folder named by the
        // videomaker.server.root property.
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("videomaker.server.root"), "ads.json").toPath()),
                Files.readAllBytes(destination.toPath()));
    }

    @Test
    public void aMissingFileReportsFailureAndWritesNothing() throws Exception {
        File destination = new File(folder.getRoot(), ".missing.png");

        download(ConfigLibs.SERVER + "no-such-file.png", destination);

        // A 404 gives one failure callback with the message HTTP 404 and no progress entry.
        assertEquals("failed:HTTP 404", events.toString());
        // Nothing is left at the destination after the failure.
        assertFalse(destination.exists());
    }
}
