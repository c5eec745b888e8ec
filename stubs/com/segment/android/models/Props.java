/*
 * Stand-in for the Segment (legacy com.segment.android) client (service can't be reached here): keeps
 * what the app hands it in memory so a run or test can read it back. Event properties.
 */
package com.segment.android.models;

import java.util.LinkedHashMap;

public class Props extends LinkedHashMap<String, Object> {
}
