/*
 * Exercises the home screen against the stub service. It checks the launcher intent and
 * application class, the header and rows the three answers produce, and the intents started by
 * tapping a category, an issue and the search button. It also checks the encrypted time each
 * request carries and the error line when the service is down.
 */
package com.obrolix.magazinecentral;

import static com.obrolix.magazinecentral.StubService.rows;
import static com.obrolix.magazinecentral.StubService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.obrolix.magazinecentral.activities.CategoryIssuesActivity;
import com.obrolix.magazinecentral.activities.IssueDetailsActivity;
import com.obrolix.magazinecentral.activities.MainActivity;
import com.obrolix.magazinecentral.activities.MyApplication;
import com.obrolix.magazinecentral.activities.SearchActivity;
import com.obrolix.magazinecentral.controller.AppController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void startStub() throws Exception {
        StubService.start();
    }

    @Test
    public void homeScreenShowsCountCategoriesAndNewestIssues() throws Exception {
        // Resolving the package's launch intent checks that the manifest makes MainActivity the
        // entry point; the activity is then built from that same intent.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obrolix.magazinecentral");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        TextView header = activity.findViewById(R.id.tv_magazines_count);
        ListView categories = activity.findViewById(R.id.lv_categories);
        ListView catalog = activity.findViewById(R.id.lv_catalog);
        waitFor(() -> header.length() > 0 && categories.getCount() > 0 && catalog.getCount() > 0);

        // The header is R.string.magazines_count filled with the count answer.
        assertEquals("4 magazines", header.getText().toString());
        assertEquals(Arrays.asList("Lifestyle", "Home & Garden", "Technology", "Sports & Sailing"), rows(categories));
        // the newest 10 of the 12 issues
        assertEquals(10, catalog.getCount());
        assertEquals("Garden Days - Autumn 2025", rows(catalog).get(0));
        assertEquals("City Life - March 2024", rows(catalog).get(9));

        // Category position 2 is "Technology", whose id must arrive as "tech"; catalog position 0
        // is the newest issue.
        categories.performItemClick(null, 2, 2);
        Intent category = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryIssuesActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("tech", category.getStringExtra("categoryId"));
        catalog.performItemClick(null, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssueDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Garden Days", details.getStringExtra("productName"));
        assertEquals("Autumn 2025", details.getStringExtra("issueName"));
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // the requests in the queue: they stay there until their answers are delivered on the main looper
    private static Set<String> queuedUrls() {
        Set<String> urls = new HashSet<>();
        // The filter records each URL and returns false, since add(...) && false is always false,
        // so cancelAll cancels nothing and the queue is only read.
        AppController.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> urls.add(request.getUrl()) && false);
        return urls;
    }

    @Test
    public void everyRequestCarriesTheDesEncryptedTime() throws Exception {
        // URLs already in the queue are recorded first and removed from the later set, so only the
        // requests made by this onCreate remain.
        Set<String> earlier = queuedUrls();
        long before = System.currentTimeMillis();
        // create alone runs onCreate, which queues the count, categories and catalog requests,
        // hence three new URLs.
        Robolectric.buildActivity(MainActivity.class).create();
        Set<String> urls = queuedUrls();
        urls.removeAll(earlier);

        assertEquals(3, urls.size());
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // Decrypts with the same algorithm, mode, padding and key bytes as
        // EncryptDecryptStringWithDES, through a SecretKeySpec instead of a key factory.
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec("DES_KEY8".getBytes("UTF-8"), "DES"));
        for (String url : urls) {
            assertTrue(url, url.startsWith("https://"));
            // A raw "|" is escaped to %7C before parsing so Uri can read the query; the "dtticks"
            // parameter holds the URL-safe Base64 DES text.
            String dtticks = Uri.parse(url.replace("|", "%7C")).getQueryParameter("dtticks");
            long ticks = Long.parseLong(new String(des.doFinal(Base64.decode(dtticks, Base64.URL_SAFE)), "UTF-8"));
            // The decrypted text must be a millisecond time between just before onCreate and now,
            // so each request encrypts the current time when it is built.
            assertTrue(url, ticks >= before && ticks <= System.currentTimeMillis());
        }
    }

    @Test
    public void homeScreenShowsAnErrorWhenTheServiceIsDown() throws Exception {
        // With the stub stopped the requests fail, and a failure writes the shared error line that
        // waitFor watches.
        StubService.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView error = activity.findViewById(R.id.tv_error);
        waitFor(() -> error.length() > 0);

        assertEquals(activity.getString(R.string.service_error), error.getText().toString());
    }
}
