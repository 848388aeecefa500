package com.solretix.coloringbook.ids;

public final class R {
    private R() {
    }
}
