package com.melvoto.android.core.interfaces;

/**
 * State of a paged feed load. Idle and Error end a load; Loading means pages are still wanted.
 */
public enum LoadStatus {
    Idle,
    Loading,
    Error
}
