/*
 * Shows the issues of one category. onCreate asks CatalogDownloaderModel for the first page of the
 * category named by the "categoryId" extra. The answer is listed through
 * IssueDetailsActivity.showIssues; a failed request shows the service error text instead.
 */
package com.obrolix.magazinecentral.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obrolix.magazinecentral.R;
import com.obrolix.magazinecentral.beans.CatalogIssues;
import com.obrolix.magazinecentral.constants.Constants;
import com.obrolix.magazinecentral.models.CatalogDownloaderModel;

public class CategoryIssuesActivity extends Activity {

    private TextView mError;
    private ListView mIssuesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_issues);
        mError = (TextView) findViewById(R.id.tv_error);
        mIssuesList = (ListView) findViewById(R.id.lv_issues);
        // Asks for page FIRST_PAGE_INDEX (1) with PAGE_SIZE (20) rows; a missing "categoryId"
        // extra is passed on as null.
        new CatalogDownloaderModel(this, this).getIssuesForCategory(getIntent().getStringExtra("categoryId"), Constants.FIRST_PAGE_INDEX, Constants.PAGE_SIZE);
    }

    public void updateCatalogIssues(CatalogIssues catalogIssues) {
        IssueDetailsActivity.showIssues(this, mIssuesList, catalogIssues.getIssues());
    }

    public void onVolleyErrorResponse(VolleyError error) {
        mError.setText(R.string.service_error);
    }
}
