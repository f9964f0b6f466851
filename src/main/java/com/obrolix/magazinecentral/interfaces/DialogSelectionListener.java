/*
 * A single callback that passes the chosen Constants.SelectionType to the implementer.
 */
package com.obrolix.magazinecentral.interfaces;

import com.obrolix.magazinecentral.constants.Constants;

public interface DialogSelectionListener {
    void dialogSelectionCallback(Constants.SelectionType selectionType);
}
