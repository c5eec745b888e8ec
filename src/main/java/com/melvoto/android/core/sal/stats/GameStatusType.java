package com.melvoto.android.core.sal.stats;

/**
 * State of a schedule row: NoGame marks a header row.
 */
public enum GameStatusType {
    NoGame, Final, Future, HasStarted
}
