package com.bf.config;

/**
 * Static settings read once by the MIDlet constructor; several are overwritten there before the
 * platform is initialised.
 */
public final class GameConfig {
    /**
     * Indices into ImageStore.images handed over as preload indices; drawButtons draws exactly
     * these four slots.
     */
    public static final int[] spriteIds = { 5, 8, 11, 12 };

    // Alternating image file names and their numeric values
    public static final String[] imageTable = {
        "10.png", "1084",
        "11.png", "1440",
        "12.png", "1478",
        "13.png", "23620",
        "16.png", "10832",
        "17.png", "7947",
        "18.png", "7537",
        "19.png", "9446",
        "2.png", "2079",
        "20.png", "293",
        "21.png", "487",
        "22.png", "4855",
        "23.png", "1232",
        "24.png", "1246",
        "26.png", "8163",
        "27.png", "479",
        "28.png", "7560",
        "29.png", "9213",
        "3.png", "27246",
        "30.png", "2026",
        "31.png", "4620",
        "32.png", "2609",
        "33.png", "7048",
        "34.png", "8371",
        "35.png", "2858",
        "36.png", "1626",
        "37.png", "666",
        "38.png", "310",
        "39.png", "780",
        "40.png", "130",
        "41.png", "743",
        "42.png", "185",
        "43.png", "400",
        "44.png", "590",
        "45.png", "431",
        "46.png", "1053",
        "47.png", "1046",
        "48.png", "1007",
        "49.png", "925",
        "5.png", "12355",
        "50.png", "935",
        "51.png", "919",
        "52.png", "1338",
        "53.png", "2164",
        "54.png", "243",
        "55.png", "8481",
        "56.png", "1747",
        "57.png", "3477",
        "58.png", "185",
        "59.png", "519",
        "6.png", "6469",
        "60.png", "329",
        "61.png", "889",
        "62.png", "307",
        "63.png", "270",
        "64.png", "286",
        "65.png", "19937",
        "7.png", "6689",
        "8.png", "11530",
        "9.png", "6408"
    };

    /**
     * keyProfile -1 means the constructor leaves the engine's key profile unchanged; a
     * DeviceSettings.keyProfileOverride other than 1 replaces it.
     */
    public static boolean soundEnabled = false;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int keyProfile = 1;
    /**
     * Always reset to false by the constructor before setScreenMode, so this initial value never
     * reaches the platform.
     */
    public static boolean fullScreen = true;

    public static int[] backgroundColor = { 255, 255, 255 };
    public static int[] textColor = { 88, 56, 0 };
}
