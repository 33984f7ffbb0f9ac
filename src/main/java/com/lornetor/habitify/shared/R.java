package com.lornetor.habitify.shared;

public final class R {
    private R() {}
}
