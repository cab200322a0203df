package com.bf.config;

/**
 * Settings of the target device; a scaleOverride other than 1 replaces GameConfig.screenScale.
 */
public final class DeviceSettings {
    public static int scaleOverride = 1;
}
