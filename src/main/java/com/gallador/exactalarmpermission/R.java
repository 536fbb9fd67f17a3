package com.gallador.exactalarmpermission;

public final class R {

    private R() {
    }
}
