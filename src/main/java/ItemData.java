/**
 * Three parallel 19-entry tables read at the same index, with points rising from 100 to 10000.
 */
public final class ItemData {
    public static int[] ids = new int[]{46, 52, 51, 36, 38, 34, 40, 35, 45, 21, 19, 28, 50, 39, 53, 32, 42, 37, 33};
    public static int[] altIds = new int[]{26, 18, 22, 28, 11, 25, 27, 12, 31, 21, 19, 30, 16, 13, 17, 15, 20, 10, 29};
    public static int[] points = new int[]{100, 200, 500, 800, 1000, 1500, 2000, 2500, 2750, 3000, 3350, 4000, 4750, 5250, 6500, 7000, 8000, 9000, 10000};
}
