/*
 * Holds one process-wide mutable flag, v2ManagerEnabled, starting false.
 */
package com.cyvalio.sdk.core.switches;

public class SwitchConfig {
    public static boolean v2ManagerEnabled = false;
}
