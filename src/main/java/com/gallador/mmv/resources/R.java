package com.gallador.mmv.resources;

public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_shortcut_contact_mail = 0x7f070123;
        public static final int ic_shortcut_favorite = 0x7f070124;
        public static final int ic_stat_contact_mail = 0x7f070125;
        public static final int ic_stat_favorite_border = 0x7f070126;
    }
}
