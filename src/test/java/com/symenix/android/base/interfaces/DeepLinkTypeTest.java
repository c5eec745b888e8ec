package com.symenix.android.base.interfaces;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTypeTest {

    @Test
    public void pushIdsMapToTheirTypesAndOthersToUnknown() {
        for (DeepLinkType type : DeepLinkType.values()) {
            assertEquals(type, DeepLinkType.fromInt(type.getValue()));
        }
        assertEquals(DeepLinkType.Unknown, DeepLinkType.fromInt(7));
        assertEquals(DeepLinkType.Unknown, DeepLinkType.fromInt(-1));
    }
}
