/*
 * Holds two enums that give each ad kind and advertiser id kind a fixed integer code, so it can be
 * stored or sent as a number; only AdType maps a code back.
 */
package com.dralatec.traceback;

public final class Advertising {
    public enum AdType {
        BANNER(0), INTERSTITIAL(1), REWARDED_VIDEO(2), VIDEO(3), NATIVE(4), NATIVE_HTML(5), APP_WALL(6), EXTERNAL(7);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over the constants; an unknown code such as 8 returns null rather than
         * throwing.
         */
        public static AdType fromInt(int value) {
            for (AdType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum AdvertiserIdType {
        PACKAGE_NAME(0), AMAZON_ID(1), DOMAIN(2);

        private final int value;

        AdvertiserIdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
