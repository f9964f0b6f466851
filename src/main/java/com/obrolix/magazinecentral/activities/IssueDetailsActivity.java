/*
 * Shows one issue's details and downloads it. onCreate reads the "productName" and "issueName"
 * extras, asks CatalogDownloaderModel for that issue and registers a local receiver for download
 * progress. updateIssueDetails keeps the answer and enables the download button, whose click
 * builds a Content and a DownloadTask and reports the network state to it. The receiver,
 * downloadFinished and request errors all write the same status line. The static showIssues builds
 * the clickable issue lists that the other screens share.
 */
package com.obrolix.magazinecentral.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obrolix.magazinecentral.R;
import com.obrolix.magazinecentral.asynctasks.DownloadTask;
import com.obrolix.magazinecentral.beans.Content;
import com.obrolix.magazinecentral.beans.GlobalContent;
import com.obrolix.magazinecentral.beans.IssueDetails;
import com.obrolix.magazinecentral.constants.Constants;
import com.obrolix.magazinecentral.interfaces.DownloadServiceInterface;
import com.obrolix.magazinecentral.models.CatalogDownloaderModel;
import com.obrolix.magazinecentral.util.MCSharedPreferences;
import com.obrolix.magazinecentral.util.NetworkConnectionDetector;

import java.util.ArrayList;
import java.util.List;

public class IssueDetailsActivity extends Activity implements DownloadServiceInterface {

    private TextView mIssueDetailsText;
    private TextView mStatus;
    private Button mDownload;
    /**
     * Set only by updateIssueDetails and read by downloadIssue, so it stays null until the details
     * answer has arrived.
     */
    private IssueDetails mIssueDetails;

    /**
     * Formats each progress broadcast with R.string.download_progress; missing "downloaded" or
     * "total" extras read as 0, and a missing file name reads as an empty string.
     */
    private BroadcastReceiver mDownloadProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fileName = intent.getStringExtra("fileName");
            mStatus.setText(getString(R.string.download_progress, intent.getFloatExtra("downloaded", 0),
                    intent.getFloatExtra("total", 0), fileName == null ? "" : fileName));
        }
    };

    // lists the issues in listView; a tap on one opens its details
    public static void showIssues(final Activity activity, ListView listView, final List<IssueDetails> issues) {
        // One row per issue comes from R.string.issue_row with the product name then the issue
        // name, giving rows such as "City Life - May 2025" in the tests; an empty list gives an
        // empty list view, and a null list throws in the loop.
        ArrayList<String> rows = new ArrayList<>();
        for (IssueDetails issue : issues) {
            rows.add(activity.getString(R.string.issue_row, issue.getProductName(), issue.getIssueName()));
        }
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // Adapter rows and issues share indexes, so the tapped position picks the issue its row
        // came from; the two extras use the keys onCreate reads back.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, IssueDetailsActivity.class);
                intent.putExtra("productName", issues.get(position).getProductName());
                intent.putExtra("issueName", issues.get(position).getIssueName());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_details);
        mIssueDetailsText = (TextView) findViewById(R.id.tv_issue_details);
        mStatus = (TextView) findViewById(R.id.tv_status);
        mDownload = (Button) findViewById(R.id.btn_download);
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadIssue();
            }
        });
        // Registered here and unregistered in onDestroy, so progress reaches mStatus only while
        // this activity exists; only intents sent through LocalBroadcastManager with this exact
        // action arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadProgressReceiver,
                new IntentFilter("com.obrolix.DownloadProgressReceive"));

        new CatalogDownloaderModel(this, this).getIssueDetailsForProductNameAndIssueName(
                getIntent().getStringExtra("productName"), getIntent().getStringExtra("issueName"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadProgressReceiver);
        super.onDestroy();
    }

    public void updateIssueDetails(IssueDetails issueDetails) {
        mIssueDetails = issueDetails;
        mIssueDetailsText.setText(getString(R.string.issue_details, issueDetails.getProductName(), issueDetails.getIssueName(),
                issueDetails.getPublisherName(), issueDetails.getIssueMonth(), issueDetails.getIssueYear(), issueDetails.getDescription()));
        // The button is enabled once details exist, because downloadIssue dereferences
        // mIssueDetails.
        mDownload.setEnabled(true);
    }

    public void onVolleyErrorResponse(VolleyError error) {
        mStatus.setText(R.string.service_error);
    }

    /**
     * Builds a Content from the stored issue's id, publisher id and web URL, and gives it to a new
     * DownloadTask with the preferences and this activity as its DownloadServiceInterface.
     * Connectivity is checked once: the result picks the "downloading" or "no network" text, is
     * stored in GlobalContent.isDownloadRunning and is passed to networkStateChanged, so with no
     * network the flag is false.
     */
    private void downloadIssue() {
        Content content = new Content(mIssueDetails.getIssueId(), mIssueDetails.getPublisherId(), mIssueDetails.getWebUrl());
        DownloadTask downloadTask = new DownloadTask(new MCSharedPreferences(this), this, content);
        boolean isNetworkAvailable = new NetworkConnectionDetector(this).isConnectingToInternet();
        mStatus.setText(isNetworkAvailable ? R.string.downloading : R.string.no_network);
        GlobalContent.isDownloadRunning = isNetworkAvailable;
        downloadTask.networkStateChanged(isNetworkAvailable);
    }

    @Override
    public void downloadFinished(Content mContent) {
        // Clears the shared flag that downloadIssue set. The status reads R.string.downloaded only
        // for ContentStateDownloaded; ContentStateDownloading or a still-null state both show
        // download_not_finished.
        GlobalContent.isDownloadRunning = false;
        mStatus.setText(mContent.getContentState() == Constants.ContentState.ContentStateDownloaded
                ? R.string.downloaded : R.string.download_not_finished);
    }
}
