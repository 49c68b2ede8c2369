package com.base.adsdk;

public final class R {
    private R() {
    }
}
