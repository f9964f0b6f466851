/*
 * Declares an empty type with no fields or methods.
 */
package com.obrolix.magazinecentral.beans.viewissue;

public class Hotspot {
}
