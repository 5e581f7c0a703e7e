package com.sysafen.ezteditor.core.common;

public final class R {
    private R() {}
}
