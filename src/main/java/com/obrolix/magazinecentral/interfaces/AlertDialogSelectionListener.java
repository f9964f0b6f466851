/*
 * A single no-argument callback, so the implementer learns only that it fired.
 */
package com.obrolix.magazinecentral.interfaces;

public interface AlertDialogSelectionListener {
    void alertDialogCallback();
}
