package com.galvitro.ptpiplibrary;

public final class R {
    private R() {}
}
