/*
 * Holds shared bullet data: two bullet images loaded from resources, a count, a 30-slot timestamp
 * array, and an integer square root found by Newton's iteration.
 */
import javax.microedition.lcdui.Image;

public final class BulletAssets {

    public  static int count;
    public  static long[] timestamps = new long[30];
    public static Image[] bullets;

    public static final int isqrt(int value) {
        int root = 1;
        while (root > 0) {
            // Averages the guess with value / root until a step moves it by under 2; 100 runs 1,
            // 50, 26, 14, 10, 10.
            int next = (root + value / root) / 2;
            int diff = Math.abs(next - root);
            root = next;
            if (diff < 2)
                break;
        }
        return root;
    }

    public static void loadBullets(){
        bullets = new Image[2];
        try {
            bullets[0] = Image.createImage("/-/bullet1.png");
            bullets[1] = Image.createImage("/-/bullet2.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
