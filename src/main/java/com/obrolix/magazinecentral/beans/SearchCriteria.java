/*
 * Immutable set of filters built by SearchActivity.search. The publisher id is "0" when none is
 * selected, the product name is trimmed, and -1 in year or month stands for any. For example,
 * BrandedAppTest's new SearchCriteria("2", "", 2025, -1) names publisher 2, an empty product name,
 * year 2025 and any month.
 */
package com.obrolix.magazinecentral.beans;

public class SearchCriteria {

    private String selectedPublisherId;
    private String selectedProductName;
    private int selectedYear;
    private int selectedMonth;

    public SearchCriteria(String selectedPublisherId, String selectedProductName, int selectedYear, int selectedMonth) {
        this.selectedPublisherId = selectedPublisherId;
        this.selectedProductName = selectedProductName;
        this.selectedYear = selectedYear;
        this.selectedMonth = selectedMonth;
    }

    public String getSelectedPublisherId() {
        return selectedPublisherId;
    }

    public String getSelectedProductName() {
        return selectedProductName;
    }

    public int getSelectedYear() {
        return selectedYear;
    }

    public int getSelectedMonth() {
        return selectedMonth;
    }
}
