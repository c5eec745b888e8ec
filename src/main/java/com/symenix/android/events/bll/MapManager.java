/*
 * Fetches map data from ModelService through the single Instance: one pin's block for an object
 * ID, or an array of business blocks for an ID. Both methods return the response data only when a
 * response exists and its error code is 0, and return null otherwise. An AppException is logged
 * under the MAP_MGR tag instead of being thrown, so callers must check for null.
 */
package com.symenix.android.events.bll;

import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.sal.Model.ModelService;
import com.melvoto.android.core.sal.feed.BusinessFeedBlock;
import com.melvoto.android.core.sal.feed.BusinessFeedBlockArrayResponse;
import com.melvoto.android.core.sal.feed.MapFeedBlock;
import com.melvoto.android.core.sal.feed.MapFeedBlockResponse;

/**
 * This class retrieves map pin data from the model service.
 */
public enum MapManager {

    Instance;

    private final String mLogTag = "MAP_MGR";

    MapManager() {

    }

    public MapFeedBlock getMapPinInfo(int objectID) {

        try {
            MapFeedBlockResponse response = ModelService.Instance.getMapPin(objectID);
            if(response != null && response.getErrorCode() == 0) {
                return response.getData();
            }

        } catch (AppException e) {
            Logger.e(mLogTag, "Exception getting Map Pin object.");
            Logger.logException(mLogTag, e);
        }

        return null;
    }

    /**
     * Same flow as getMapPinInfo, but the response holds an array of blocks.
     */
    public BusinessFeedBlock[] getMapAllPinInfo(int ID) {

        try {
            BusinessFeedBlockArrayResponse response = ModelService.Instance.getMapObject(ID);
            if(response != null && response.getErrorCode() == 0) {
                return response.getData();
            }

        } catch (AppException e) {
            Logger.e(mLogTag, "Exception getting Map Pin object.");
            Logger.logException(mLogTag, e);
        }

        return null;
    }

}
