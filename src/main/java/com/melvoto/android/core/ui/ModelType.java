package com.melvoto.android.core.ui;

import com.symenix.android.base.config.Config;

/**
 * The template of a feed block, from its server model definition id. The ids are app config
 * values (ConfigValue ModelDef_*). Unknown stays first: every other type's view type is its
 * index after Unknown, so view types run from 0 to values().length - 2.
 */
public enum ModelType {
    Unknown(-1),
    ContentBlock(6),
    Gallery(7),
    Segment(8),
    Ad(11),
    NativeAd(38),
    Attraction(13),
    Chef(44);

    /** The config key holding this type's model definition id. */
    private final int mConfigKey;

    ModelType(int configKey) {
        mConfigKey = configKey;
    }

    public int getViewType() {
        return ordinal() - 1;
    }

    public static ModelType fromViewType(int viewType) {
        int index = viewType + 1;
        return index > 0 && index < values().length ? values()[index] : Unknown;
    }

    public static ModelType fromInt(int modelDefId) {
        for (ModelType type : values()) {
            int configured = type == Unknown ? 0 : Config.Instance.getConfigIntVal(type.mConfigKey);
            // A type with no configured id (0) matches nothing.
            if (configured != 0 && configured == modelDefId) {
                return type;
            }
        }
        return Unknown;
    }
}
