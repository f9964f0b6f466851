/*
 * Tests the search screen against the stub service. Before each test the activity is built and the
 * looper runs until the publisher chooser has rows. search fills product name, year and month,
 * drops the list's adapter, clicks search and waits for a new adapter as the sign that results
 * arrived. The tests check the chooser's rows, that results meet every criterion given, that
 * clicking a result starts an activity with its issue name, and the error text when requests
 * cannot reach the service.
 */
package com.obrolix.magazinecentral;

import static com.obrolix.magazinecentral.StubService.rows;
import static com.obrolix.magazinecentral.StubService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrolix.magazinecentral.activities.SearchActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SearchActivity activity;
    private Spinner publishers;
    private ListView issues;

    @Before
    public void openSearch() throws Exception {
        StubService.start();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        publishers = activity.findViewById(R.id.sp_publishers);
        issues = activity.findViewById(R.id.lv_issues);
        waitFor(() -> publishers.getCount() > 0);
    }

    private void search(String productName, String year, String month) throws Exception {
        ((EditText) activity.findViewById(R.id.et_product_name)).setText(productName);
        ((EditText) activity.findViewById(R.id.et_year)).setText(year);
        ((EditText) activity.findViewById(R.id.et_month)).setText(month);
        // Without this the adapter from an earlier search would satisfy the wait at once, before
        // the new results arrive.
        issues.setAdapter(null);
        activity.findViewById(R.id.btn_search).performClick();
        waitFor(() -> issues.getAdapter() != null);
    }

    @Test
    public void publisherChooserListsSelectPublisherThenEveryPublisher() {
        assertEquals(Arrays.asList("Select Publisher", "Obrolix Press", "Harbor Media"), rows(publishers));
    }

    @Test
    public void searchListsOnlyIssuesMatchingEveryCriterion() throws Exception {
        // Position 2 is Harbor Media in the row order the chooser test checks: 0 Select Publisher,
        // 1 Obrolix Press, 2 Harbor Media.
        publishers.setSelection(2);
        search("sail", "2025", "6");
        assertEquals(Arrays.asList("Sail Away - Summer 2025"), rows(issues));
        // Clicks row 0 with no view; the intent it starts is then read from Robolectric's record
        // of started activities.
        issues.performItemClick(null, 0, 0);
        assertEquals("Summer 2025", shadowOf(activity).getNextStartedActivity().getStringExtra("issueName"));

        // empty fields and "Select Publisher" match any
        publishers.setSelection(0);
        search("", "", "6");
        assertEquals(Arrays.asList("Sail Away - Summer 2025", "City Life - June 2024", "Tech Today - June 2024"), rows(issues));
    }

    @Test
    public void searchShowsAnErrorWhenTheServiceIsDown() throws Exception {
        // The proxy now points at a port where nothing listens, so the search request cannot
        // connect; the publishers were already loaded in setup.
        StubService.stop();
        activity.findViewById(R.id.btn_search).performClick();
        TextView error = activity.findViewById(R.id.tv_error);
        // Waits for any error text; the assertion then checks that it is the service error string.
        waitFor(() -> error.length() > 0);

        assertEquals(activity.getString(R.string.service_error), error.getText().toString());
    }
}
