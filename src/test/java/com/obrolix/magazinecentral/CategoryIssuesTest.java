/*
 * Checks CategoryIssuesActivity against the stub service. The "lifestyle" category lists its five
 * issues in the asserted order, and a tap opens details for the tapped row. With the stub stopped,
 * the "tech" category shows the service error text instead.
 */
package com.obrolix.magazinecentral;

import static com.obrolix.magazinecentral.StubService.rows;
import static com.obrolix.magazinecentral.StubService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obrolix.magazinecentral.activities.CategoryIssuesActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryIssuesTest {

    @Before
    public void startStub() throws Exception {
        StubService.start();
    }

    private CategoryIssuesActivity open(String categoryId) {
        return Robolectric.buildActivity(CategoryIssuesActivity.class, new Intent().putExtra("categoryId", categoryId)).setup().get();
    }

    @Test
    public void categoryListsOnlyItsIssues() throws Exception {
        CategoryIssuesActivity activity = open("lifestyle");
        ListView issues = activity.findViewById(R.id.lv_issues);
        waitFor(() -> issues.getCount() > 0);

        assertEquals(Arrays.asList("City Life - May 2025", "City Life - January 2025", "City Life - June 2024",
                "Garden Days - Spring 2024", "City Life - March 2024"), rows(issues));
        // Position 3 is the fourth row, "Garden Days - Spring 2024", so the started intent must
        // carry that issue's product and issue names as separate extras.
        issues.performItemClick(null, 3, 3);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("Garden Days", details.getStringExtra("productName"));
        assertEquals("Spring 2024", details.getStringExtra("issueName"));
    }

    @Test
    public void categoryShowsAnErrorWhenTheServiceIsDown() throws Exception {
        // Stopping the stub before the activity opens makes its request fail, and waitFor returns
        // as soon as the error line has any text.
        StubService.stop();
        CategoryIssuesActivity activity = open("tech");
        TextView error = activity.findViewById(R.id.tv_error);
        waitFor(() -> error.length() > 0);

        assertEquals(activity.getString(R.string.service_error), error.getText().toString());
    }
}
