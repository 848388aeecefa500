/*
 * Static prepare method with an empty body; calling it has no effect.
 */
package com.solretix.coloringbook;

public abstract class NotificationSupport {

    public static void prepare() {
    }
}
