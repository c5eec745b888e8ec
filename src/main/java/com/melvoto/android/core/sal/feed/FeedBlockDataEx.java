package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.sal.ImageInfo;

import java.io.IOException;

/**
 * A feed block with a detail page: the detail image, a description and a ticket link.
 */
public class FeedBlockDataEx extends FeedBlockData {

    public ImageInfo detailedImage;
    public String description;
    public String buyticketurl;

    public FeedBlockDataEx() {
    }

    public ImageInfo getDetailedImage() {
        return detailedImage;
    }

    /**
     * @return the detail image as a full url (a relative path is taken from the image base url);
     *         null when there is none.
     */
    public String getDetailedImageUrl() {
        if (detailedImage == null) {
            return null;
        }
        String url = HttpHelper.getValidUrl(detailedImage.path, null);
        try {
            return url != null ? url : HttpHelper.getValidUrl(detailedImage.path, ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl));
        } catch (IOException ex) {
            return null;
        }
    }

    public String getDescription() {
        return description;
    }

    public String getBuyticketurl() {
        return buyticketurl;
    }
}
