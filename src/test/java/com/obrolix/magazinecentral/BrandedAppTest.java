/*
 * Checks the branded answers without a branded build. Each test opens an activity against the stub
 * and waits until the activity's own request has filled the list. It then sends the same request
 * through a model whose context reports R.bool.is_branded_app as true, and compares the
 * replacement rows with the four City Life issues. The home page and the category must show only
 * those issues, and a search for 2025 must return the first two.
 */
package com.obrolix.magazinecentral;

import static com.obrolix.magazinecentral.StubService.rows;
import static com.obrolix.magazinecentral.StubService.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.ListView;

import com.obrolix.magazinecentral.activities.CategoryIssuesActivity;
import com.obrolix.magazinecentral.activities.MainActivity;
import com.obrolix.magazinecentral.activities.SearchActivity;
import com.obrolix.magazinecentral.beans.SearchCriteria;
import com.obrolix.magazinecentral.models.CatalogDownloaderModel;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The branches taken with R.bool.is_branded_app true: the catalog of publisherID's product productID alone. */
@RunWith(RobolectricTestRunner.class)
public class BrandedAppTest {

    private static final List<String> BRANDED_ISSUES = Arrays.asList(
            "City Life - May 2025", "City Life - January 2025", "City Life - June 2024", "City Life - March 2024");

    @Before
    public void startStub() throws Exception {
        StubService.start();
    }

    // the activity's model as a branded build makes it
    private CatalogDownloaderModel brandedModel(Activity activity) {
        // Copies the activity's assets, metrics and configuration, so every resource except
        // is_branded_app resolves as before; that flag reads true whatever the build sets, while
        // other ids fall through to the real value.
        Resources resources = activity.getResources();
        Resources branded = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.is_branded_app || super.getBoolean(id);
            }
        };
        Context brandedContext = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return branded;
            }
        };
        // Only the context's resources differ; the activity itself is still passed as the second
        // argument.
        return new CatalogDownloaderModel(brandedContext, activity);
    }

    private List<String> rowsWhenChanged(ListView list) throws Exception {
        // Clearing the adapter first lets waitFor tell the new answer apart from rows the activity
        // already showed; it returns once showIssues has set a fresh adapter.
        list.setAdapter(null);
        waitFor(() -> list.getAdapter() != null);
        return rows(list);
    }

    @Test
    public void homePageListsTheBrandedProductsNewestIssues() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView catalog = activity.findViewById(R.id.lv_catalog);
        // Waiting for the activity's own request first keeps that answer from landing after the
        // branded one and overwriting its rows.
        waitFor(() -> catalog.getCount() > 0);
        brandedModel(activity).getHomePageCatalog();
        assertEquals(BRANDED_ISSUES, rowsWhenChanged(catalog));
    }

    @Test
    public void categoryListsOnlyTheBrandedProduct() throws Exception {
        CategoryIssuesActivity activity = Robolectric.buildActivity(CategoryIssuesActivity.class,
                new Intent().putExtra("categoryId", "lifestyle")).setup().get();
        ListView issues = activity.findViewById(R.id.lv_issues);
        waitFor(() -> issues.getCount() > 0);
        brandedModel(activity).getIssuesForCategory("lifestyle", 1, 20);
        assertEquals(BRANDED_ISSUES, rowsWhenChanged(issues));
    }

    @Test
    public void searchRunsOnTheBrandedProduct() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Year 2025 with month -1 (any) leaves the two 2025 issues, May and January, which are the
        // first two entries of BRANDED_ISSUES.
        brandedModel(activity).getIssuesListForSearchPage(new SearchCriteria("2", "", 2025, -1), 1, 20);
        assertEquals(BRANDED_ISSUES.subList(0, 2), rowsWhenChanged(activity.findViewById(R.id.lv_issues)));
    }
}
