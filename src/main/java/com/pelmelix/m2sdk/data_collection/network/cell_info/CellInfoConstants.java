/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.pelmelix.m2sdk.data_collection.network.cell_info;

public final class CellInfoConstants {
}
