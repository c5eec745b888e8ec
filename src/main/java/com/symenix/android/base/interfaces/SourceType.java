package com.symenix.android.base.interfaces;

/**
 * Where a feed block comes from. The names are spelled as the feed's "source" values, because
 * callers compare toString() with them ignoring case.
 */
public enum SourceType {
    Unknown(0),
    Facebook(1),
    Instagram(2),
    Twitter(3);

    private final int mValue;

    SourceType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static SourceType fromString(String source) {
        for (SourceType type : values()) {
            if (type.name().equalsIgnoreCase(source)) {
                return type;
            }
        }
        return Unknown;
    }
}
