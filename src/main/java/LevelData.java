/**
 * Per-level tables, indexed in parallel by level slot. An entry of -1 in firstItems or lastItems
 * marks the slots whose mode is 2.
 */
public final class LevelData {
    /**
     * Must equal the length of every table below.
     */
    public static int levelCount = 20;

    /**
     * Mode 2 appears only at slot 4; mode 3 appears at slots 9, 14 and 19.
     */
    public static int[] modes = {0, 1, 1, 0, 2, 1, 0, 0, 1, 3, 1, 0, 1, 1, 3, 0, 0, 1, 1, 3};

    public static int[] goalTypes = {0, 1, 0, 1, 2, 1, 0, 1, 1, 3, 0, 1, 0, 1, 3, 1, 0, 1, 1, 3};

    /**
     * Read together with goalTypes; slots whose goal type is 2 or 3 have a target of 0.
     */
    public static int[] targets = {10000, 5, 50000, 1, 0, 10, 80000, 15, 1, 0, 200000, 20, 600000, 1, 0, 25, 1130000, 30, 1, 0};

    public static int[] firstItems = {0, 0, 0, 0, -1, 0, 4, 4, 4, -1, 4, 6, 6, 8, -1, 9, 9, 9, 9, -1};

    public static int[] lastItems = {5, 7, 5, 10, -1, 7, 10, 12, 12, -1, 12, 14, 14, 16, -1, 18, 17, 17, 18, -1};

    public static int[] requiredItems = {0, 35, 0, 19, 0, 27, 0, 21, 13, 0, 0, 39, 0, 10, 0, 19, 0, 15, 29, 0};

    public static int[] nameIds = {45, 46, 47, 48, 0, 49, 50, 51, 52, 0, 53, 54, 55, 56, 0, 57, 58, 59, 60, 0};
}
