/*
 * Drives a falling medkit pickup. drawDrop runs per frame: it spawns a drop at a random x after a
 * full fall time, then places it by elapsed time times fall speed. Contact with the hero sets
 * Hero.charge to 100, and the drop ends once it is below ground.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Medkit {

    private static Image medkitImage;
    public static boolean active = false;
    private static int dropX;
    public static  long dropStart;

    public static void drawDrop(Graphics g){
        // Waits a full fall time from dropStart: groundY 200 at speed 100 means 2000 ms.
        if (!active && System.currentTimeMillis() - dropStart >= 1000 * LevelState.groundY / GameTuning.fallSpeed[LevelState.level]) {
            int rand = Enemies.randomInt(100);
            // Always spawns at charge 30 or less, half the time from 31 to 70, and never above 70.
            if ((Hero.charge <= 30 || Hero.charge > 70 || rand < 50) && Hero.charge <= 70) {

                // Shifts the random x right by half the hero width.
                dropX = Enemies.randomInt(LevelState.fieldWidth - Hero.walkFrames[0].getWidth()) + (Hero.walkFrames[0].getWidth() >> 1);
                dropStart = System.currentTimeMillis();
                active = true;
            }
        }
        if (!active) {
            return;
        }
        int curY = (int) ((System.currentTimeMillis() - dropStart) * GameTuning.fallSpeed[LevelState.level] / 1000L);
        // A pickup needs the drop within half a hero width of Hero.posX, and between a hero height
        // above ground and half a medkit below it.
        if (dropX >= Hero.posX - (Hero.walkFrames[0].getWidth() >> 1) && dropX <= Hero.posX + (Hero.walkFrames[0].getWidth() >> 1) && curY <= LevelState.groundY + (medkitImage.getHeight() >> 1) && curY >= LevelState.groundY - Hero.walkFrames[0].getHeight()) {

            Hero.charge = 100;
            active = false;
            return;
        }
        if (curY >= LevelState.groundY + medkitImage.getHeight()) {
            active = false;
            return;
        }

        g.setClip(dropX - (medkitImage.getWidth() >> 1), curY - medkitImage.getHeight(), medkitImage.getWidth(), medkitImage.getHeight());
        // dropX and curY mark the bottom centre, which matches the clip above.
        g.drawImage(medkitImage, dropX, curY, Graphics.HCENTER | Graphics.BOTTOM);

    }

    public static void loadImage(){
        try {
            medkitImage = Image.createImage("/-/aptechka.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
