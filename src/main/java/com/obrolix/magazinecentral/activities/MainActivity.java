/*
 * The home screen. onCreate wires the search button to SearchActivity and makes three requests
 * through one CatalogDownloaderModel: the magazine count, the category list and the newest issues.
 * Each answer fills its own view, the header text, the category list or the catalog list, and any
 * failed request writes the same service error line. Tapping a category opens
 * CategoryIssuesActivity, and issue rows get their tap handling from
 * IssueDetailsActivity.showIssues.
 */
package com.obrolix.magazinecentral.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obrolix.magazinecentral.R;
import com.obrolix.magazinecentral.beans.Category;
import com.obrolix.magazinecentral.beans.HomePageCatalog;
import com.obrolix.magazinecentral.models.CatalogDownloaderModel;

import java.util.ArrayList;

public class MainActivity extends Activity {

    private TextView mMagazinesCount;
    private TextView mError;
    private ListView mCategoriesList;
    private ListView mCatalogList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mMagazinesCount = (TextView) findViewById(R.id.tv_magazines_count);
        mError = (TextView) findViewById(R.id.tv_error);
        mCategoriesList = (ListView) findViewById(R.id.lv_categories);
        mCatalogList = (ListView) findViewById(R.id.lv_catalog);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });

        // One model makes all three requests; HomeScreenTest expects exactly three new queued URLs
        // after this onCreate.
        CatalogDownloaderModel catalogDownloaderModel = new CatalogDownloaderModel(this, this);
        catalogDownloaderModel.getMagazinesCountForHomePage();
        catalogDownloaderModel.getCategoriesList();
        catalogDownloaderModel.getHomePageCatalog();
    }

    public void updateMagazinesCountInHeader(String magazineCount, boolean isSuccess) {
        // Fills R.string.magazines_count with the count string; HomeScreenTest expects the result
        // "4 magazines".
        mMagazinesCount.setText(getString(R.string.magazines_count, magazineCount));
    }

    public void updateCategories(final ArrayList<Category> categories, boolean isSuccess) {
        // Names are added in the same order as categories, so a list position maps straight back
        // to its Category. Position 2 gives the third category's id, which is "tech" in
        // HomeScreenTest.
        ArrayList<String> categoryNames = new ArrayList<>();
        for (Category category : categories) {
            categoryNames.add(category.getCategoryName());
        }
        mCategoriesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, categoryNames));
        mCategoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, CategoryIssuesActivity.class);
                intent.putExtra("categoryId", categories.get(position).getCategoryId());
                startActivity(intent);
            }
        });
    }

    public void updateHomePageCatalog(HomePageCatalog homePageCatalog, boolean isSuccess) {
        IssueDetailsActivity.showIssues(this, mCatalogList, homePageCatalog.getLatestIssues());
    }

    public void onVolleyErrorResponse(VolleyError error) {
        mError.setText(R.string.service_error);
    }
}
