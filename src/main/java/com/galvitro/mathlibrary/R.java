package com.galvitro.mathlibrary;

public final class R {
    private R() {}
}
