/*
 * A single callback that passes a boolean network state to the implementer.
 */
package com.obrolix.magazinecentral.interfaces;

public interface ConnectivityListener {
    void networkStateChanged(boolean state);
}
