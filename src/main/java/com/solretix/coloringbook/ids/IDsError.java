/*
 * The status paired with each id result: success, called before init, not fetched yet, or an empty
 * cuid.
 */
package com.solretix.coloringbook.ids;

public enum IDsError {
    NOT_ERR,
    NOT_INIT,
    NOT_GOT,
    INIT_ERR
}
