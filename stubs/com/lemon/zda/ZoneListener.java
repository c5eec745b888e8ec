/*
 * Stand-in for the Lemon (ZDA zone detection) SDK (service can't be reached here): keeps what the app
 * hands it in memory so a run or test can read it back. Receiver of zone enter / exit.
 */
package com.lemon.zda;

public interface ZoneListener {
    void onZoneEnter(long zoneId);

    void onZoneExit(long zoneId);
}
