/*
 * Stand-in for the Segment (legacy com.segment.android) client (service can't be reached here): keeps
 * what the app hands it in memory so a run or test can read it back. User traits.
 */
package com.segment.android.models;

import java.util.LinkedHashMap;

public class Traits extends LinkedHashMap<String, Object> {
}
