package com.lanratec.buildmanagersecurity;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int network_security_config = 2131886081;
        public static final int network_security_config_debug = 2131886082;

        private xml() {
        }
    }
}
