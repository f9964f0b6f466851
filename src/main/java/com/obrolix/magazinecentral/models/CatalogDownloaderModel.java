/*
 * Builds GET requests to a catalog web service, queues them on the app's shared Volley queue, and
 * hands the parsed results back to the activity that created the model. Every URL carries a fresh
 * dtticks value from getDTTicks, and branded builds (the is_branded_app resource) put the
 * configured publisher and product IDs in place of the open catalog's wildcards. Gson maps each
 * response into a bean, which goes to the stored activity, cast to the one screen that method
 * serves. Network failures reach that screen's onVolleyErrorResponse with the VolleyError.
 */
package com.obrolix.magazinecentral.models;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrolix.magazinecentral.R;
import com.obrolix.magazinecentral.activities.CategoryIssuesActivity;
import com.obrolix.magazinecentral.activities.IssueDetailsActivity;
import com.obrolix.magazinecentral.activities.MainActivity;
import com.obrolix.magazinecentral.activities.SearchActivity;
import com.obrolix.magazinecentral.beans.CatalogIssues;
import com.obrolix.magazinecentral.beans.Category;
import com.obrolix.magazinecentral.beans.HomePageCatalog;
import com.obrolix.magazinecentral.beans.IssueDetails;
import com.obrolix.magazinecentral.beans.Publisher;
import com.obrolix.magazinecentral.beans.SearchCriteria;
import com.obrolix.magazinecentral.constants.Constants;
import com.obrolix.magazinecentral.controller.AppController;
import com.obrolix.magazinecentral.util.EncryptDecryptStringWithDES;
import com.obrolix.magazinecentral.util.NetworkConnectionDetector;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the context and activity that every request method uses. The methods don't depend on one
 * another, so they can be called in any order, and each result arrives later through a Volley
 * listener.
 */
public class CatalogDownloaderModel {

    /**
     * Used to read the branded-app resources and to get the AppController instance that owns the
     * queue.
     */
    private Context context;
    /**
     * Receives every result, so its runtime type must match the cast in the method being called:
     * MainActivity, CategoryIssuesActivity, IssueDetailsActivity or SearchActivity.
     */
    private Activity activity;
    /**
     * Set only by the three-argument constructor and left null by the other.
     */
    private Constants.RequestFrom requestFrom;

    /**
     * The activity's simple class name, used as the Volley tag, so all requests from one screen
     * share one tag.
     */
    private String TAG;
    private NetworkConnectionDetector networkConnectionDetector;
    /**
     * Produces the dtticks query value in getDTTicks.
     */
    private EncryptDecryptStringWithDES des;


    /**
     * The activity must be non-null, because the tag is read from its class here.
     */
    public CatalogDownloaderModel(Context context, Activity activity){
        this.context = context;
        this.activity = activity;
        TAG = activity.getClass().getSimpleName();
        networkConnectionDetector = new NetworkConnectionDetector(context);
        des = new EncryptDecryptStringWithDES();
    }

    /**
     * Same setup as the two-argument constructor, plus the requestFrom value.
     */
    public CatalogDownloaderModel(Context context, Activity activity, Constants.RequestFrom requestFrom){
        this.context = context;
        this.activity = activity;
        this.requestFrom = requestFrom;
        TAG = activity.getClass().getSimpleName();
        networkConnectionDetector = new NetworkConnectionDetector(context);
        des = new EncryptDecryptStringWithDES();
    }

    /**
     * Reads the clock on every call and passes the millisecond count as a decimal string through
     * des.getEncryptedString, so each request URL gets its own dtticks value.
     */
    public String getDTTicks() {
        String DTTicks = System.currentTimeMillis() + "";
        return des.getEncryptedString(DTTicks);
    }

    /**
     * On success, passes the MagazineCount string to MainActivity's header with the flag true.
     */
    public void getMagazinesCountForHomePage(){
        try {
            String getMagazinesCountForHomePageReqURL = String.format("%s/MagazineCount?dtticks=%s", "https://www.magazine-service.example/BrandedApp/DigitalService.svc", getDTTicks());

            System.out.println("======getMagazinesCountForHomePageReqURL = " + getMagazinesCountForHomePageReqURL);

            JsonObjectRequest getMagazinesCountForHomePageReq = new JsonObjectRequest(Request.Method.GET, getMagazinesCountForHomePageReqURL, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // getString throws when MagazineCount is absent, and the catch below then
                        // reports a null error to the activity.
                        String magazineCount = response.getString("MagazineCount");
                        ((MainActivity)activity).updateMagazinesCountInHeader(magazineCount, true);
                    } catch (Exception e){
                        e.printStackTrace();
                        ((MainActivity)activity).onVolleyErrorResponse(null);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ((MainActivity)activity).onVolleyErrorResponse(error);
                }
            });

            // Only queues the request; the listeners above run later, after this method has
            // returned.
            AppController.getInstance(context).addToRequestQueue(getMagazinesCountForHomePageReq, TAG);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks for categories with publisherid fixed at -1 in both build types, then hands
     * MainActivity the list with the flag true.
     */
    public void getCategoriesList(){
        try {
            String getCategoriesReqURL = String.format("%s/Category?dtticks=%s&publisherid=-1", "https://www.magazine-service.example/BrandedApp/DigitalService.svc", getDTTicks());

            JsonObjectRequest getCategoriesReq = new JsonObjectRequest(Request.Method.GET, getCategoriesReqURL, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing Categories key throws here and becomes a null error for the
                        // activity.
                        JSONArray categoriesJsonArray = response.getJSONArray("Categories");
                        // The anonymous TypeToken subclass keeps the generic ArrayList<Category>
                        // type at runtime, so Gson builds Category objects rather than untyped
                        // maps.
                        java.lang.reflect.Type categoryListType = new TypeToken<ArrayList<Category>>(){}.getType();
                        // An empty JSON array gives an empty list, which is still passed on as a
                        // success.
                        ArrayList<Category> categories = new Gson().fromJson(categoriesJsonArray.toString(), categoryListType);
                        ((MainActivity)activity).updateCategories(categories, true);
                    } catch (Exception e){
                        e.printStackTrace();
                        ((MainActivity)activity).onVolleyErrorResponse(null);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ((MainActivity)activity).onVolleyErrorResponse(error);
                }
            });

            AppController.getInstance(context).addToRequestQueue(getCategoriesReq, TAG);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the home page catalog, always 10 per page, from the branded endpoint or the open one,
     * and passes it to MainActivity.
     */
    public void getHomePageCatalog(){
        try {
            String getHomepageReqURL;
            // The boolean resource picks the endpoint: BrandedAppHomePage with an appId, or Home
            // with no publisher filter.
            if (context.getResources().getBoolean(R.bool.is_branded_app)) {
                // Joins the publisher ID and product ID with a bar; for example, publisherID "12"
                // and productID 5 give "12|5".
                String appId = context.getResources().getString(R.string.publisherID) + "|" + context.getResources().getInteger(R.integer.productID);
                getHomepageReqURL = String.format("%s/BrandedAppHomePage?appId=%s&dtticks=%s&PageSize=%d", "https://www.magazine-service.example/BrandedApp/DigitalService.svc", appId, getDTTicks(), 10);
            } else {
                getHomepageReqURL = String.format("%s/Home?dtticks=%s&PageSize=%d", "https://www.magazine-service.example/BrandedApp/DigitalService.svc", getDTTicks(), 10);
            }

            Log.e("debug",getHomepageReqURL);

            JsonObjectRequest getHomepageReq = new JsonObjectRequest(Request.Method.GET, getHomepageReqURL, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The whole response object, not one key, is mapped onto HomePageCatalog.
                        java.lang.reflect.Type homePageCatalogType = new TypeToken<HomePageCatalog>(){}.getType();
                        HomePageCatalog homePageCatalog = new Gson().fromJson(response.toString(), homePageCatalogType);
                        ((MainActivity)activity).updateHomePageCatalog(homePageCatalog, true);
                    } catch (Exception e){
                        e.printStackTrace();
                        ((MainActivity)activity).onVolleyErrorResponse(null);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ((MainActivity)activity).onVolleyErrorResponse(error);
                }
            });

            AppController.getInstance(context).addToRequestQueue(getHomepageReq, TAG);

        } catch (Exception e){
            e.printStackTrace();
            ((MainActivity)activity).onVolleyErrorResponse(null);
        }
    }

    /**
     * Pages through one category's issues. pageIndex and pageSize go into the URL unchecked, and
     * the result goes to CategoryIssuesActivity.
     */
    public void getIssuesForCategory(String categoryId, int pageIndex, int pageSize){
        try {
            String getIssuesForCategoryReqURL;
            // Branded builds filter by the configured publisher and product IDs; open builds send
            // PublisherId -1 and ProductId 0.
            if (context.getResources().getBoolean(R.bool.is_branded_app)) {
                String publisherId = context.getResources().getString(R.string.publisherID);
                // categoryId is URL-encoded, so "Arts & Crafts" is sent as "Arts+%26+Crafts" and
                // its ampersand cannot split the query.
                getIssuesForCategoryReqURL = String.format("%s/Catalog?dtticks=%s&PublisherId=%s&CategoryId=%s&ProductName=&ProductId=%d&IssueYear=-1&IssueMonth=-1&PageIndex=%d&pageSize=%d", "https://www.magazine-service.example/BrandedApp/DigitalService.svc", getDTTicks(), publisherId, URLEncoder.encode(categoryId, "UTF-8"), context.getResources().getInteger(R.integer.productID), pageIndex, pageSize);
            } else {
                // -1 asks for issues from any publisher.
                String mPublisherId = "-1";
                getIssuesForCategoryReqURL = String.format("%s/Catalog?dtticks=%s&PublisherId=%s&CategoryId=%s&ProductName=&ProductId=0&IssueYear=-1&IssueMonth=-1&PageIndex=%d&pageSize=%d", "https://www.magazine-service.example/BrandedApp/DigitalService.svc", getDTTicks(), mPublisherId, URLEncoder.encode(categoryId, "UTF-8"), pageIndex, pageSize);
            }

            JsonObjectRequest getIssuesForCategoryReq = new JsonObjectRequest(Request.Method.GET, getIssuesForCategoryReqURL, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The response maps onto CatalogIssues as a whole, the same bean the search
                    // method uses.
                    java.lang.reflect.Type catalogIssuesType = new TypeToken<CatalogIssues>(){}.getType();
                    CatalogIssues catalogIssues = new Gson().fromJson(response.toString(), catalogIssuesType);
                    ((CategoryIssuesActivity)activity).updateCatalogIssues(catalogIssues);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ((CategoryIssuesActivity)activity).onVolleyErrorResponse(error);
                }
            });

            AppController.getInstance(context).addToRequestQueue(getIssuesForCategoryReq, TAG);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up one issue by product name and issue name, both URL-encoded, and passes the
     * IssueDetails to IssueDetailsActivity.
     */
    public void getIssueDetailsForProductNameAndIssueName(String selectedProductName, String selectedIssueName){
        try {
            // If either name is null, encoding throws. The outer catch then only prints it, and no
            // request is sent.
            String getIssueDetailsReqURL = String.format("%s/IssueDetails?dtticks=%s&productName=%s&issueName=%s", "https://www.magazine-service.example/BrandedApp/DigitalService.svc", getDTTicks(), URLEncoder.encode(selectedProductName, "UTF-8"), URLEncoder.encode(selectedIssueName, "UTF-8"));

            System.out.println("=====getIssueDetailsReqURL = " + getIssueDetailsReqURL);

            JsonObjectRequest getIssueDetailsReq = new JsonObjectRequest(Request.Method.GET, getIssueDetailsReqURL, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("====response = " + response);
                    java.lang.reflect.Type issueDetailsType = new TypeToken<IssueDetails>(){}.getType();
                    IssueDetails issueDetails = new Gson().fromJson(response.toString(), issueDetailsType);
                    ((IssueDetailsActivity)activity).updateIssueDetails(issueDetails);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ((IssueDetailsActivity)activity).onVolleyErrorResponse(error);
                }
            });

            AppController.getInstance(context).addToRequestQueue(getIssueDetailsReq, TAG);

        } catch (Exception e){
            e.printStackTrace();

        }
    }

    /**
     * Loads all publishers for the search screen and puts a placeholder entry in front before
     * handing the list to SearchActivity.
     */
    public void getPublishersList(){
        try {
            String getPublishersReqURL = String.format("%s/Publishers?dtticks=%s", "https://www.magazine-service.example/BrandedApp/DigitalService.svc", getDTTicks());

            JsonObjectRequest getPublishersReq = new JsonObjectRequest(Request.Method.GET, getPublishersReqURL, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing Publishers key throws here and becomes a null error for
                        // SearchActivity.
                        JSONArray publishersJsonArray = response.getJSONArray("Publishers");
                        java.lang.reflect.Type publisherListType = new TypeToken<ArrayList<Publisher>>(){}.getType();
                        ArrayList<Publisher> publishers = new Gson().fromJson(publishersJsonArray.toString(), publisherListType);
                        ArrayList<Publisher> mPublisherList = new ArrayList<>();
                        // The placeholder takes index 0 with ID "0", so three publishers from the
                        // server become a list of four, and real entries start at index 1.
                        Publisher publisher = new Publisher("0", "Select Publisher");
                        mPublisherList.add(publisher);
                        mPublisherList.addAll(publishers);
                        ((SearchActivity)activity).updatePublishersList(mPublisherList, true);
                    } catch (Exception e){
                        e.printStackTrace();
                        ((SearchActivity)activity).onVolleyErrorResponse(null);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ((SearchActivity)activity).onVolleyErrorResponse(error);
                }
            });

            AppController.getInstance(context).addToRequestQueue(getPublishersReq, TAG);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs a catalog search with CategoryId fixed to All. The product name, year and month come
     * from mSearchCriteria, and the results go to SearchActivity.
     */
    public void getIssuesListForSearchPage(SearchCriteria mSearchCriteria, int pageIndex, int pageSize){
        try {
            String getSearchViewIssuesReqURL;
            // Branded builds take the publisher and product IDs from resources and ignore the
            // criteria's publisher. Open builds send the criteria's publisher ID and ProductId 0.
            if(context.getResources().getBoolean(R.bool.is_branded_app)){
                String publisherId = context.getResources().getString(R.string.publisherID);
                // Only the product name is URL-encoded. The year, month, page index and page size
                // are formatted as integers.
                getSearchViewIssuesReqURL = String.format("%s/Catalog?dtticks=%s&PublisherId=%s&CategoryId=All&ProductName=%s&ProductId=%d&IssueYear=%d&IssueMonth=%d&PageIndex=%d&pageSize=%d", "https://www.magazine-service.example/BrandedApp/DigitalService.svc", getDTTicks(), publisherId, URLEncoder.encode(mSearchCriteria.getSelectedProductName(), "UTF-8"), context.getResources().getInteger(R.integer.productID), mSearchCriteria.getSelectedYear(), mSearchCriteria.getSelectedMonth(), pageIndex, pageSize);
            } else {
                // The selected publisher ID is inserted as-is, without encoding.
                getSearchViewIssuesReqURL = String.format("%s/Catalog?dtticks=%s&PublisherId=%s&CategoryId=All&ProductName=%s&ProductId=0&IssueYear=%d&IssueMonth=%d&PageIndex=%d&pageSize=%d", "https://www.magazine-service.example/BrandedApp/DigitalService.svc", getDTTicks(), mSearchCriteria.getSelectedPublisherId(), URLEncoder.encode(mSearchCriteria.getSelectedProductName(), "UTF-8"), mSearchCriteria.getSelectedYear(), mSearchCriteria.getSelectedMonth(), pageIndex, pageSize);
            }

            JsonObjectRequest getSearchViewIssuesReq = new JsonObjectRequest(Request.Method.GET, getSearchViewIssuesReqURL, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Parsed the same way as the category listing, so both screens receive a
                    // CatalogIssues.
                    java.lang.reflect.Type catalogIssuesType = new TypeToken<CatalogIssues>(){}.getType();
                    CatalogIssues catalogIssues = new Gson().fromJson(response.toString(), catalogIssuesType);
                    ((SearchActivity)activity).updateIssuesListForSearchPage(catalogIssues);
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ((SearchActivity)activity).onVolleyErrorResponse(error);
                }
            });

            AppController.getInstance(context).addToRequestQueue(getSearchViewIssuesReq, TAG);

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
