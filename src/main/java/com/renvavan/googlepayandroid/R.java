package com.renvavan.googlepayandroid;

public final class R {
    private R() {
    }
}
