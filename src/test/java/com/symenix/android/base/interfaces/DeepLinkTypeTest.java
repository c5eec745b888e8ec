package com.symenix.android.base.interfaces;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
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
