package com.bf.config;

/**
 * Settings of the target device; a keyProfileOverride other than 1 replaces
 * GameConfig.keyProfile.
 */
public final class DeviceSettings {
    public static int keyProfileOverride = 1;
}
