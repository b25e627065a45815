/*
 * Loads a binary sprite table and 52 PNG sheets, then draws on three levels. A sub-sprite is a
 * region of a sheet with a transform. A frame is a run of parts placed at offsets, each a
 * sub-sprite, a nested frame or an animation. An animation is a run of entries chosen by the
 * shared tick. Packed shorts hold a 13-bit index plus a 3-bit kind or transform, and loadData must
 * run before any draw call.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer {

    /**
     * Per sub-sprite: the low 13 bits pick the sheet, the top 3 bits the transform.
     */
    private static short[] frameFlags;
    private static byte[] offsetX;
    private static byte[] offsetY;
    private static short[] spriteWidth;
    private static short[] spriteHeight;
    /**
     * The parts of frame i run from frameStart[i] up to frameStart[i + 1].
     */
    private static short[] frameStart;
    /**
     * The low 13 bits index the target; the upper bits give 0 for a sub-sprite, 1 for a frame, 2
     * for an animation.
     */
    private static short[] partInfo;
    private static short[] frameOffsetX;
    private static short[] frameOffsetY;
    /**
     * The entries of animation i run from animStart[i] up to animStart[i + 1].
     */
    private static short[] animStart;
    private static short[] animFrames;

    private static Image[] images;

    public static void loadData(String filename){
        try {

            DataInputStream stream;

            short subCount;

            // Read in file order: one count for the five sub-sprite arrays, one for the frame
            // starts, one for the three part arrays, one for the animation starts, then the entry
            // count.
            stream = Utils.openResource(filename);

            subCount = stream.readShort();

            System.out.println("Sub cnt "+subCount);


            frameFlags = Utils.readShorts(stream,subCount);
            offsetX = Utils.readBytes(stream,subCount); //byte
            offsetY = Utils.readBytes(stream,subCount); //byte
            spriteWidth = Utils.readShorts(stream,subCount); //short
            spriteHeight = Utils.readShorts(stream,subCount); //short

            short frameCount = stream.readShort();

            System.out.println("Frame cnt "+frameCount);

            frameStart = Utils.readShorts(stream,frameCount); //short

            short partCount = stream.readShort();

            partInfo = Utils.readShorts(stream,partCount); //short
            frameOffsetX = Utils.readShorts(stream,partCount); //short
            frameOffsetY = Utils.readShorts(stream,partCount); //short

            short animCount = stream.readShort();

            System.out.println("Anim cnt "+animCount);

            animStart = Utils.readShorts(stream,animCount); //short
            animFrames = Utils.readShorts(stream,stream.readShort()); //short


            stream.close();


            images = new Image[52];

            // Sheets are /0.png to /51.png; a failed one stays null and the rest still load.
            for(int imageIndex = 0; imageIndex < 52; imageIndex++) {
                try {
                    Image image = Image.createImage("/" + imageIndex + ".png");
                    images[imageIndex] = image;
                } catch (Exception e) {
                    System.out.println("Img f "+imageIndex);
                    e.printStackTrace();
                }
            }
        } catch (Throwable t) {
            // Any failure leaves as unchecked, so callers need no throws clause.
            throw rethrow(t);
        }

    }


    /**
     * Draws a whole sheet, clipped to clipRect and its own bounds; nothing is drawn when they do
     * not meet.
     */
    public static void drawSprite(Graphics graphics, int spriteId, int x, int y, int unusedFlags, int[] clipRect) {

        Image image = images[spriteId];

        Utils.setClip(graphics, clipRect);

        x += Utils.alignX(image.getWidth(),0);
        y += Utils.alignY(image.getHeight(),0);

        graphics.clipRect(x, y, image.getWidth(), image.getHeight());

        if(graphics.getClipWidth() > 0 && graphics.getClipHeight() > 0){
            graphics.drawImage(image, x, y, 0);
        }

    }


    private static short getSpriteWidth(int spriteId){
        return spriteWidth[spriteId];
    }

    /**
     * drawAnim holds each animation entry for 10 ticks.
     */
    public static int tick = 0;

    public static void drawSubSprite(Graphics graphics, int spriteId, int x, int y, int unusedFlags, int[] clipRect, boolean direction) {
        // -1 means no sprite, so callers can pass an empty slot.
        if (spriteId == -1)
            return;


        // Source offsets are unsigned bytes, 0 to 255.
        short offsetXValue = Utils.unsignedByte(offsetX[spriteId]);
        short offsetYValue = Utils.unsignedByte(offsetY[spriteId]);


        short width = getSpriteWidth(spriteId);
        short height = spriteHeight[spriteId];
        x += Utils.alignX(width,20);
        y += Utils.alignY(height,20);


        // A null clipRect limits drawing to the sprite box alone.
        if(clipRect == null){
            graphics.setClip(x, y, width, height);
        }else{
            Utils.setClip(graphics, clipRect);
            graphics.clipRect(x, y, width, height);
        }



        int imageIndex = frameFlags[spriteId] & 0x1FFF;
        // The mask keeps the 3 top bits of the short, the sign extension left out.
        int transform = frameFlags[spriteId] >> 13 & 7;


        if(graphics.getClipWidth() > 0 && graphics.getClipHeight() > 0){

            // XOR 2 toggles the Sprite mirror bit, so TRANS_NONE becomes TRANS_MIRROR and
            // TRANS_ROT180 becomes TRANS_MIRROR_ROT180; anchor 20 is TOP | LEFT.
            graphics.drawRegion(images[imageIndex], offsetXValue, offsetYValue,
                    width, height, direction?transform^0x2:transform, x, y, 20);

        }


    }

    public static void drawFrame(Graphics graphics, int frameIndex, int x, int y, boolean direction, int[] clipRect) {
        if (frameIndex == -1)
            return;

        // Needs a frameStart entry past the last frame to end the run.
        int partStart = frameStart[frameIndex + 1];
        for (int partIndex = frameStart[frameIndex]; partIndex < partStart; partIndex++) {
            // Reset per part because drawSubSprite narrows the clip; clipRect is read here as
            // corners, which matches the full-screen rects from 0 that callers pass.
            graphics.setClip(clipRect[0], clipRect[1], clipRect[2] - clipRect[0], clipRect[3] - clipRect[1]);

            int partX = x + frameOffsetX[partIndex];
            int partY = y + frameOffsetY[partIndex];

            int partType = partInfo[partIndex] & 0x1FFF;
            int partData = partInfo[partIndex] >> 13;

            if (partData == 0) {
                int width = getSpriteWidth(partType);
                if (direction) {
                    // Mirrors the part about x: with x 100, offset 10 and width 20 it draws at 110
                    // unflipped and 70 flipped.
                    partX = x - frameOffsetX[partIndex] - width;
                }
                drawSubSprite(graphics, partType, partX, partY, 20, clipRect, direction);
            } else if (partData == 1) {
                drawFrame(graphics, partType, partX, partY, direction, clipRect);
            } else if (partData == 2) {
                drawAnim(graphics, partType, partX, partY, 0, direction, clipRect);
            }
        }
    }

    public static void drawAnim(Graphics graphics, int animIndex, int x, int y, int frameOffset, boolean direction, int[] clipRect) {
        int animStartIndex = animStart[animIndex];
        int nextAnimStart = animStart[animIndex + 1];
        int animLength = nextAnimStart - animStartIndex;
        // An animation of length 4 at tick 35 shows entry 35 / 10 % 4 = 3.
        int frameIndexInAnim = tick / 10 % animLength;
        int currentFrameIndex = animFrames[animStartIndex + frameIndexInAnim] & 0x1FFF;
        int frameType = animFrames[animStartIndex + frameIndexInAnim] >> 13;
        // Kind 1 draws a frame; kind 2 recurses into another animation.
        if (frameType == 1) {
            drawFrame(graphics, currentFrameIndex, x, y, direction, clipRect);
        } else if (frameType == 2) {
            drawAnim(graphics, currentFrameIndex, x, y, 0, direction, clipRect);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
