/*
 * A single callback that gives the selected drawer item's view and its position.
 */
package com.obrolix.magazinecentral.interfaces;

import android.view.View;

public interface FragmentDrawerListener {

    void onDrawerItemSelected(View view, int position);

}
