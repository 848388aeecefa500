/*
 * Tags how a cuid was obtained: the provider sets GAID or UUID, and NULL means there is no value
 * yet.
 */
package com.solretix.coloringbook.ids;

public enum CUIDType {
    GAID,
    UUID,
    IDFA,
    IDFV,
    NULL
}
