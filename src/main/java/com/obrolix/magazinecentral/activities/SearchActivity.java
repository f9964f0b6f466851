/*
 * Searches the catalog. onCreate loads the publishers into a spinner through one
 * CatalogDownloaderModel kept in a field. Each search click turns the spinner choice and the
 * product, year and month fields into a SearchCriteria for the first page of 20 results. Results
 * are listed through IssueDetailsActivity.showIssues, and a failed request shows the service error
 * text.
 */
package com.obrolix.magazinecentral.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obrolix.magazinecentral.R;
import com.obrolix.magazinecentral.beans.CatalogIssues;
import com.obrolix.magazinecentral.beans.Publisher;
import com.obrolix.magazinecentral.beans.SearchCriteria;
import com.obrolix.magazinecentral.constants.Constants;
import com.obrolix.magazinecentral.models.CatalogDownloaderModel;

import java.util.ArrayList;

public class SearchActivity extends Activity {

    private Spinner mPublishers;
    private EditText mProductName;
    private EditText mYear;
    private EditText mMonth;
    private TextView mError;
    private ListView mIssuesList;
    private CatalogDownloaderModel mCatalogDownloaderModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mPublishers = (Spinner) findViewById(R.id.sp_publishers);
        mProductName = (EditText) findViewById(R.id.et_product_name);
        mYear = (EditText) findViewById(R.id.et_year);
        mMonth = (EditText) findViewById(R.id.et_month);
        mError = (TextView) findViewById(R.id.tv_error);
        mIssuesList = (ListView) findViewById(R.id.lv_issues);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        mCatalogDownloaderModel = new CatalogDownloaderModel(this, this);
        mCatalogDownloaderModel.getPublishersList();
    }

    public void updatePublishersList(ArrayList<Publisher> publishers, boolean isSuccess) {
        // The spinner labels each item with Publisher.toString, which gives the publisher name,
        // while getSelectedItem later returns the Publisher object itself.
        mPublishers.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, publishers));
    }

    private void search() {
        // The selection is null before the publishers arrive or when the list is empty; the search
        // then sends publisher id "0".
        Publisher publisher = (Publisher) mPublishers.getSelectedItem();
        SearchCriteria searchCriteria = new SearchCriteria(publisher == null ? "0" : publisher.getPublisherId(),
                mProductName.getText().toString().trim(), numberOrAny(mYear), numberOrAny(mMonth));
        mCatalogDownloaderModel.getIssuesListForSearchPage(searchCriteria, Constants.FIRST_PAGE_INDEX, Constants.PAGE_SIZE);
    }

    // an empty field means any, which the service takes as -1
    private int numberOrAny(EditText editText) {
        // Spaces are trimmed, so " 2025 " gives 2025 and "   " counts as empty. Text that is not a
        // whole number, such as "May", makes Integer.parseInt throw NumberFormatException.
        String text = editText.getText().toString().trim();
        return text.isEmpty() ? -1 : Integer.parseInt(text);
    }

    public void updateIssuesListForSearchPage(CatalogIssues catalogIssues) {
        IssueDetailsActivity.showIssues(this, mIssuesList, catalogIssues.getIssues());
    }

    public void onVolleyErrorResponse(VolleyError error) {
        mError.setText(R.string.service_error);
    }
}
