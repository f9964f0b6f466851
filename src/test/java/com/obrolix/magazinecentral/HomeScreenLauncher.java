/*
 * Prints the home screen instead of asserting: the title, the header, any error line, then each
 * category row and each newest-issue row, indented by two spaces.
 */
package com.obrolix.magazinecentral;

import static com.obrolix.magazinecentral.StubService.rows;
import static com.obrolix.magazinecentral.StubService.waitFor;

import android.widget.ListView;
import android.widget.TextView;

import com.obrolix.magazinecentral.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of the README's start command, not a test: starts the stub, launches MainActivity under
 * Robolectric against it, lets the answers arrive and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenLauncher {

    @Test
    public void launch() throws Exception {
        StubService.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView header = activity.findViewById(R.id.tv_magazines_count);
        TextView error = activity.findViewById(R.id.tv_error);
        ListView categories = activity.findViewById(R.id.lv_categories);
        ListView catalog = activity.findViewById(R.id.lv_catalog);
        // && binds before ||, so the wait ends on any error text, or once the header, categories
        // and catalog all hold data. An error can therefore end the wait with other views still
        // empty.
        waitFor(() -> error.length() > 0 || header.length() > 0 && categories.getCount() > 0 && catalog.getCount() > 0);

        System.out.println("==== " + activity.getTitle() + " ====");
        System.out.println(header.getText());
        // The error line is printed only when it has text, so a normal run shows just the header
        // and the two lists.
        if (error.length() > 0) {
            System.out.println(error.getText());
        }
        System.out.println("Categories:");
        rows(categories).forEach(row -> System.out.println("  " + row));
        System.out.println("Newest issues:");
        rows(catalog).forEach(row -> System.out.println("  " + row));
    }
}
