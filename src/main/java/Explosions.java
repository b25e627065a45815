/*
 * Keeps up to 50 explosion sprites in parallel position and frame arrays and draws them each
 * frame. loadImages must run first to fill the five frame images. add appends a blast with a frame
 * picked by Enemies.randomInt(5). render draws slots 0 to count-1 centered on their points,
 * clipped to the area above groundY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Explosions {
    private static Image[] images;

    public static int count = 0;
    private static int[] xPositions = new int[50];
    private static int[] yPositions = new int[50];
    private static int[] frameIndexes = new int[50];

    public static void loadImages() {
        images = new Image[5];

        try {
            for (int i = 0; i < 5; i++) {
                images[i] = Image.createImage("/-/shmyak" + (i + 1) + ".png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void render(Graphics g) {
        for (int i = 0; i < count; i++) {
            int x = xPositions[i];
            int y = yPositions[i];
            int frameIndex = frameIndexes[i];

            g.setClip(0, 0, LevelState.screenWidth, LevelState.groundY);
            g.drawImage(images[frameIndex], x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public static void add(int x, int y) {
        if (count < 50) {
            count++;
        } else {
            // full: drop the oldest entry
            for (int i = 0; i < count - 1; i++) {
                xPositions[i] = xPositions[i + 1];
                yPositions[i] = yPositions[i + 1];
                frameIndexes[i] = frameIndexes[i + 1];
            }
        }

        xPositions[count - 1] = x;
        yPositions[count - 1] = y;
        frameIndexes[count - 1] = Enemies.randomInt(5);
    }
}
