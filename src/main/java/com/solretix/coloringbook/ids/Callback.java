/*
 * A single-method listener that receives one non-null result, used for each asynchronous id reply.
 */
package com.solretix.coloringbook.ids;

import androidx.annotation.NonNull;

public interface Callback<T> {
    void onComplete(@NonNull T data);
}
