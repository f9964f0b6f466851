/*
 * Tests the issue details screen against the service process that StubService starts before each
 * test. open launches the activity with a product and issue name and waits until the details text
 * or the status text is filled. download clicks the download button and collects each status text
 * seen until one of the two final texts appears. The tests check the shown details, the error for
 * an unknown issue, and that stored files match the stub's content and thumbnail folders byte for
 * byte, issue.xml after decryption. They also check that a second download rewrites nothing, that
 * an unreachable content host leaves the download unfinished, and that no background task starts
 * without a network.
 */
package com.obrolix.magazinecentral;

import static com.obrolix.magazinecentral.StubService.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.TextView;

import com.obrolix.magazinecentral.activities.IssueDetailsActivity;
import com.obrolix.magazinecentral.beans.GlobalContent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IssueDetailsTest {

    private static final String[] ISSUE_FILES = {"p1.jpg", "p1_t.jpg", "p2.jpg", "p2_t.jpg", "p3.jpg", "p3_t.jpg", "p1_toc.jpg", "p3_toc.jpg", "map.png"};

    private IssueDetailsActivity activity;
    private TextView status;

    @Before
    public void startStub() throws Exception {
        StubService.start();
        // the folder of this run's application, as the app reads it at its start
        GlobalContent.issueFolderPath = "";
    }

    private void open(String productName, String issueName) throws Exception {
        activity = Robolectric.buildActivity(IssueDetailsActivity.class,
                new Intent().putExtra("productName", productName).putExtra("issueName", issueName)).setup().get();
        status = activity.findViewById(R.id.tv_status);
        TextView details = activity.findViewById(R.id.tv_issue_details);
        // waitFor returns without failing after 20 seconds, so if neither text appears the test
        // goes on and its assertions fail instead.
        waitFor(() -> details.length() > 0 || status.length() > 0);
    }

    private List<String> download() throws Exception {
        List<String> shown = new ArrayList<>();
        activity.findViewById(R.id.btn_download).performClick();
        // List.add always returns true, so the condition rests only on the match. Each poll
        // between main-looper tasks appends the current status, repeats included, which lets a
        // test check progress texts that are soon replaced.
        waitFor(() -> shown.add(status.getText().toString()) && status.getText().toString().matches("Downloaded|Download not finished"));
        return shown;
    }

    @Test
    public void showsTheChosenIssuesDetails() throws Exception {
        open("Tech Today", "July 2025");
        assertEquals("Tech Today\nJuly 2025\nHarbor Media, 7/2025\nBatteries that last a week.",
                ((TextView) activity.findViewById(R.id.tv_issue_details)).getText().toString());
    }

    @Test
    public void anIssueTheServiceDoesNotKnowShowsAnError() throws Exception {
        open("Tech Today", "No Such Issue");
        assertEquals(activity.getString(R.string.service_error), status.getText().toString());
    }

    @Test
    public void downloadStoresTheIssueAndSkipsFilesAlreadyThere() throws Exception {
        open("City Life", "January 2025");
        List<String> shown = download();

        // Holds only if the progress text for map.png was showing at one of the polls in download.
        assertTrue(shown.toString(), shown.contains("0.01 of 0.01 MB: map.png"));
        assertEquals("Downloaded", status.getText().toString());
        File issueFolder = new File(activity.getFilesDir(), "Issues/103");
        File stubFolder = new File("stubs/content/1/103");
        Cipher aes = Cipher.getInstance("AES");
        // issue.xml is stored encrypted: decrypting the stored copy with this key must give the
        // stub's file exactly, while the files below are compared as plain copies.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"));
        assertArrayEquals(Files.readAllBytes(new File(stubFolder, "issue.xml").toPath()),
                aes.doFinal(Files.readAllBytes(new File(issueFolder, "issue.xml").toPath())));
        List<File> stored = new ArrayList<>();
        for (String name : ISSUE_FILES) {
            stored.add(new File(issueFolder, name));
            assertArrayEquals(name, Files.readAllBytes(new File(stubFolder, name).toPath()), Files.readAllBytes(new File(issueFolder, name).toPath()));
        }
        // p2 is not in <contents>
        assertFalse(new File(issueFolder, "p2_toc.jpg").exists());
        for (String size : new String[]{"200", "370"}) {
            File thumb = new File(activity.getFilesDir(), "Catalog/103_" + size + ".jpeg");
            byte[] stubThumb = Files.readAllBytes(new File("stubs/thumbs/103_" + size + ".jpeg").toPath());
            // the thumbnails come in a task of their own
            waitFor(() -> thumb.length() == stubThumb.length);
            stored.add(thumb);
            assertArrayEquals(stubThumb, Files.readAllBytes(thumb.toPath()));
        }
        stored.add(new File(issueFolder, "issue.xml"));

        for (File file : stored) {
            // Every stored file gets the same old modification time. A second download that
            // rewrote any of them, thumbnails and issue.xml included, would change it and fail the
            // check below.
            file.setLastModified(1000000L);
        }
        download();
        assertEquals("Downloaded", status.getText().toString());
        for (File file : stored) {
            assertEquals(file.getName(), 1000000L, file.lastModified());
        }

        // the content host out of reach: a missing page, then a missing resource, leaves the download unfinished
        System.setProperty("http.nonProxyHosts", "content.magazine-service.example");
        try {
            for (String name : new String[]{"p2.jpg", "map.png"}) {
                // Each round deletes one file so it is the only one the download still has to
                // fetch, then copies it back so the next round again misses only one: first the
                // page p2.jpg, then map.png.
                new File(issueFolder, name).delete();
                download();
                assertEquals(name, "Download not finished", status.getText().toString());
                Files.copy(new File(stubFolder, name).toPath(), new File(issueFolder, name).toPath());
            }
        } finally {
            // Cleared in finally so later tests in the same JVM send content-host requests through
            // the stub again, even when an assertion above fails.
            System.clearProperty("http.nonProxyHosts");
        }
    }

    @Test
    public void anIssueTheContentHostCannotWhollyServeLeavesTheDownloadUnfinished() throws Exception {
        // 104's issue.xml is cut off; 213's names a page that the host doesn't have
        for (String[] issue : new String[][]{{"City Life", "May 2025"}, {"Tech Today", "July 2025"}}) {
            open(issue[0], issue[1]);
            download();
            // The issue name is the assertion message, so a failure shows which of the two issues
            // finished.
            assertEquals(issue[1], "Download not finished", status.getText().toString());
        }
    }

    @Test
    public void downloadWaitsForTheNetwork() throws Exception {
        open("City Life", "January 2025");
        // With no active network the app is expected to refuse before starting any work.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The executor's task count before the click; an equal count afterwards shows the click
        // submitted no AsyncTask.
        long tasksBefore = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getTaskCount();
        activity.findViewById(R.id.btn_download).performClick();

        // Read right after the click without waitFor, so the message must be set during the click
        // itself.
        assertEquals(activity.getString(R.string.no_network), status.getText().toString());
        assertEquals(tasksBefore, ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getTaskCount());
    }
}
