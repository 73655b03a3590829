package com.galvitro.spherelibrary;

public final class R {
    private R() {}
}
