package com.galvitro.exiflibrary;

public final class R {
    private R() {}
}
