package com.sysafen.ezteditor.core.common;

public interface BannerAdLoad {
    // Trường và lớp cùng tên Companion nên phải gọi qua tên đầy đủ.
    Companion Companion = BannerAdLoad.Companion.INSTANCE;

    void cancel();

    final class Companion {
        static final Companion INSTANCE = new Companion();
        /**
         * Shared handle whose cancel does nothing, so callers can always call cancel.
         */
        private static final BannerAdLoad NONE = () -> {
            // NOP
        };

        private Companion() {}

        public final BannerAdLoad getNONE() {
            return NONE;
        }
    }
}
