/*
 * Stand-in for Fabric (service can't be reached here): keeps what the app hands it in memory so a run
 * or test can read it back. A Fabric kit.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
