package com.melvoto.android.core.sal.segments;

/**
 * The server's answer to the user's segments request.
 */
public class SegmentInfoResponse {
    public boolean isSuccess;
    public SegmentInfo[] data;
}
