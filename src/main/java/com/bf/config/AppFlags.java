package com.bf.config;

/**
 * pauseOnHide: hiding the game screen opens its menu.
 */
public final class AppFlags {
    public static boolean pauseOnHide = true;
}
