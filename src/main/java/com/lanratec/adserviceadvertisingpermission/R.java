package com.lanratec.adserviceadvertisingpermission;

public final class R {
    private R() {
    }
}
