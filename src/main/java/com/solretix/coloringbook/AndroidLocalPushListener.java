/*
 * Callback for the notification prompt dialog: true after opening settings, false on cancel.
 */
package com.solretix.coloringbook;

public interface AndroidLocalPushListener {
     void OnPushAlertClicked(boolean isChanged);
}
