/*
 * Static drawing helpers for a MIDP lcdui game: images drawn with flip codes, clipped sub-regions
 * of images, digit strips cut from the number images in World.numImg, outlined text, a packed
 * bitmap font and health bars. Most methods narrow the clip, draw, then reset it either to the
 * screen size or to a 30000×30000 rectangle that in practice lifts clipping. The clipX..clipH
 * rectangle is stored by setClipRect and applied by both region methods only while isClipRect is
 * true. The font bytes are loaded once by init from the static block, so drawFont works only after
 * that read has succeeded.
 */
package cn.teldafen.nt;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Util;

public final class Draw {

    /**
     * Anchor 20 is Graphics.TOP|LEFT and 24 is TOP|RIGHT, so the first word sits at the left
     * screen edge and the second ends at the right edge.
     */
    public static void drawYorN(Graphics gra) {
        //是
        drawString(gra, "\u662f", 0, 354 - Data.FONT_SIZE_H, 20, Data.COLOR_GREEN);

        //否
        drawString(gra, "\u5426", Screen.SCREEN_WIDTH, 354 - Data.FONT_SIZE_H, 24, Data.COLOR_GREEN);
    }

    public static void drawImage(Graphics g, Image img, int flip, int x, int y, int anchor) {
        if (flip == Data.FLIP_NONE) {
            g.drawImage(img, x, y, anchor);
        } else {
            // A flipped image is drawn as a region covering the whole image, because only
            // drawRegion takes a transform.
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), getFlip(flip), x, y, anchor);
        }
    }

    public static void drawImage_screen(Graphics g, Image img, int flip, int x, int y, int anchor) {
        g.setClip(0, 0, Screen.SCREEN_WIDTH, Screen.SCREEN_HEIGHT);
        drawImage(g, img, flip, x, y, anchor);
        g.setClip(0, 0, 30000, 30000);
    }

    /**
     * Maps the game's flip codes to the transform values passed to Graphics.drawRegion; any
     * unknown code falls back to Data.R_FLIP_NONE.
     */
    private static final int getFlip(int flip) {
        int i;
        switch (flip) {
            case Data.FLIP_X:
                i = Data.R_FLIP_X;
                break;
            case Data.FLIP_Y:
                i = Data.R_FLIP_Y;
                break;
            case Data.FLIP_XY:
                i = Data.R_FLIP_XY;
                break;
            case Data.FLIP_90:
                i = Data.R_FLIP_90;
                break;
            case Data.FLIP_90_X:
                i = Data.R_FLIP_90_X;
                break;
            case Data.FLIP_90_Y:
                i = Data.R_FLIP_90_Y;
                break;
            case Data.FLIP_270:
                i = Data.R_FLIP_270;
                break;
            default:
                i = Data.R_FLIP_NONE;
                break;
        }
        return i;
    }
    /**
     * Extra clipping rectangle, used only while isClipRect is true.
     */
    private static int clipX, clipY, clipW, clipH;
    private static boolean isClipRect = false;

    /**
     * With no flip, the whole image is drawn shifted by (regionX, regionY) and clipped to the
     * destination box. For example, region (40,0,20,10) drawn at (100,50) places the image at
     * (60,50), and only source columns 40–59 show through. When isClipRect is set, setClip
     * replaces any clip the caller had.
     */
    public static void drawRegion(Graphics g, Image img, int regionX, int regionY, int regionW, int regionH, int flip, int x, int y) {
        if (regionW <= 0 || regionH <= 0) {
            return;
        }
        if (isClipRect) {
            g.setClip(clipX, clipY, clipW, clipH);
        }
        if (flip == Data.FLIP_NONE) {
            g.clipRect(x, y, regionW, regionH);
            g.drawImage(img, x - regionX, y - regionY, 0);
        } else {
            g.drawRegion(img, regionX, regionY, regionW, regionH, getFlip(flip), x, y, 0);
        }
        g.setClip(0, 0, 30000, 30000);
    }

    public static void setClipRect(boolean b) {
        isClipRect = b;
    }

    public static void setClipRect(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
    }

    /**
     * Unlike drawRegion, this starts from the screen bounds and intersects the stored rectangle
     * with clipRect instead of replacing it.
     */
    public static void drawRegion_screen(Graphics g, Image img, int regionX, int regionY, int regionW, int regionH, int flip, int x, int y) {
        if (regionW <= 0 || regionH <= 0) {
            return;
        }
        g.setClip(0, 0, Screen.SCREEN_WIDTH, Screen.SCREEN_HEIGHT);
        if (isClipRect) {
            g.clipRect(clipX, clipY, clipW, clipH);
        }
        if (flip == Data.FLIP_NONE) {
            g.clipRect(x, y, regionW, regionH);
            g.drawImage(img, x - regionX, y - regionY, 0);
        } else {
            // Codes at or above Data.FLIP_90 rotate the region, so its on-screen box is regionH
            // wide and regionW tall. This relies on the rotating codes being numbered from FLIP_90
            // upward.
            if (flip < Data.FLIP_90) {
                g.clipRect(x, y, regionW, regionH);
            } else {
                g.clipRect(x, y, regionH, regionW);
            }
            g.drawRegion(img, regionX, regionY, regionW, regionH, getFlip(flip), x, y, 0);
        }
        g.setClip(0, 0, 30000, 30000);
    }

    /**
     * Draws one cell from numImg[index], with cells laid out as a horizontal strip; symbol cells
     * start after the ten digit cells, at column type+10. LR is a Graphics anchor sum, for example
     * 33 = BOTTOM|HCENTER. Horizontal centring halves the advance ([2]) rather than the cell
     * width. Example: index 2, type 0, LR 33 at (100,80) gives posX 98 and posY 73, and the image
     * is drawn at x 98−10·6 = 38, so cell 10 fills the 6×7 clip.
     */
    public static void drawMathSymbol(Graphics g, int type, int posX, int posY, int index, int LR) {
		//NUM_INDEX{{0 width,1 height,2 space},{3,4,5},{6,7,8}...}
        switch (LR) {
            case 6://左
                posY -= NUM_INDEX[index][1] >> 1;
                break;
            case 17://上
                posX -= NUM_INDEX[index][2] >> 1;
                break;
            case 33://下
                posX -= NUM_INDEX[index][2] >> 1;
                posY -= NUM_INDEX[index][1];
                break;
            case 3://中心
                posX -= NUM_INDEX[index][2] >> 1;
                posY -= NUM_INDEX[index][1] >> 1;
                break;

            case 10://右
                posX -= NUM_INDEX[index][2];
                posY -= NUM_INDEX[index][1] >> 1;
                break;
            case 40://右下
                posX -= NUM_INDEX[index][2];
                posY -= NUM_INDEX[index][1];
                break;

            case 24://右上
                posX -= NUM_INDEX[index][2];
                break;
            case 36://左下
                posY -= NUM_INDEX[index][1];
                break;
            default:
                break;
        }
        g.setClip(posX, posY, NUM_INDEX[index][0], NUM_INDEX[index][1]);
        g.drawImage(World.numImg[index], posX - (type + 10) * NUM_INDEX[index][0], posY, 20);
        g.setClip(0, 0, Screen.SCREEN_WIDTH, Screen.SCREEN_HEIGHT);
    }

    /**
     * Cuts a 40×21 block starting at column 190 of number image 0 and draws it with its top-left
     * corner 20 px left of and 20 px above (x, y).
     */
    public static void drawMiss(Graphics g, int x, int y){
        drawRegion_screen(g, World.numImg[0], 190, 0, 40, 21, 0, x - 20, y - 20);
    }

    private static int numInfo;
    private static final byte[][] NUM_INDEX = {{19, 21, 20}, {6, 8, 7}, {6, 7, 5}, {17, 16, 16}, {8, 12, 9}, {5, 7, 4}, {24, 31, 20}};

    /**
     * Digits are drawn from right to left, so the switch first moves posX to the number's right
     * edge. Left anchors add one advance per digit and centred anchors add half an advance per
     * digit. Right anchors, and any unlisted LR such as 24, keep posX as the right edge. Example:
     * 305 with index 2 (advance 5, width 6) and LR 40 at (97,80) draws 5 at 92, 0 at 87 and 3 at
     * 82, all at y 73.
     */
    public static void drawNum(Graphics g, int num, int posX, int posY, int index, int LR) {
		//NUM_INDEX{{0 width,1 height,2 space},{3,4,5},{6,7,8}...}
        numInfo = num;
        switch (LR) {
            case 0://左上
            case 20://左上
                do {
                    posX += NUM_INDEX[index][2];
                    numInfo /= 10;
                } while (numInfo != 0);
                break;
            case 3://中心
                do {
                    posX += NUM_INDEX[index][2] >> 1;
                    numInfo /= 10;
                } while (numInfo != 0);
                posY -= NUM_INDEX[index][1] >> 1;
                break;
            case 6://左
                do {
                    posX += NUM_INDEX[index][2];
                    numInfo /= 10;
                } while (numInfo != 0);
                posY -= NUM_INDEX[index][1] >> 1;
                break;
            case 33://下
                do {
                    posX += NUM_INDEX[index][2] >> 1;
                    numInfo /= 10;
                } while (numInfo != 0);
                posY -= NUM_INDEX[index][1];
                break;

            case 10://右
                posY -= NUM_INDEX[index][1] >> 1;
                break;
            case 40://右下
                posY -= NUM_INDEX[index][1];
                break;

            case 17://上
                do {
                    posX += NUM_INDEX[index][2] >> 1;
                    numInfo /= 10;
                } while (numInfo != 0);
                break;
            case 36://左下
                do {
                    posX += NUM_INDEX[index][2];
                    numInfo /= 10;
                } while (numInfo != 0);
                posY -= NUM_INDEX[index][1];
                break;
            default:
                break;
        }
        // The do-while draws at least one digit, so 0 still shows as "0". Each digit d is selected
        // by shifting the strip left by d cell widths under a one-cell clip.
        do {
            posX -= NUM_INDEX[index][2];
            g.setClip(posX, posY, NUM_INDEX[index][0], NUM_INDEX[index][1]);
            g.drawImage(World.numImg[index], posX - num % 10 * NUM_INDEX[index][0], posY, 20);
            num /= 10;
        } while (num != 0);
        g.setClip(0, 0, Screen.SCREEN_WIDTH, Screen.SCREEN_HEIGHT);
    }

    /**
     * Lays out a bottom-aligned row: num1 ends 3 px left of x, symbol cell 10 of image 2 is
     * centred on x, and num2 starts 3 px right of x. Type 2 adds symbol cell 14 at x+20.
     */
    public static void drawCompareNum(Graphics gra, int num1, int num2, int x, int y, int type) {
        drawMathSymbol(gra, 0, x, y, 2, 33);
        drawNum(gra, num1, x - 3, y, 2, 40);
        drawNum(gra, num2, x + 3, y, 2, 36);
        if (type == 2) {
            drawMathSymbol(gra, 4, x + 20, y, 2, 33);
        }
    }

    //////////加强函数/////////
    //绘制矩形
    public static void fillRect(Graphics gra, int color, int x, int y, int width, int height) {
        gra.setColor(color);
        gra.fillRect(x, y, width, height);
    }

    //画字体
    public static void drawString(Graphics gra, String str, int x, int y, int flip, int color) {
        gra.setColor(color);
        gra.drawString(str, x, y, flip);
    }

    /**
     * Types 0, 1 and 2 pick number images 3, 0 and 4, each bottom-centred on (x, y). Type 3 treats
     * num as a state code rather than a value. Any other type draws nothing.
     */
    public static void drawHurtNum(Graphics gra, int type, int num, int x, int y) {
        switch (type) {
            case 1:
                drawNum(gra, num, x, y, 0, 33);
                break;
            case 0:
                drawNum(gra, num, x, y, 3, 33);
                break;
            case 2:
                drawNum(gra, num, x, y, 4, 33);
                break;
            case 3://其他状态
                switch (num) {
                    case 0://miss
                        drawMiss(gra, x, y);
                        break;
                    default:
                        gra.setColor(0xff);
                        gra.drawString("其他状态", x, y, Graphics.HCENTER | Graphics.BASELINE);
                        break;
                }
                break;
        }
    }

    /**
     * Paints color2 at the eight 1-pixel neighbours and then color1 in the centre, which gives a 1
     * px outline. FONT_SMALL stays set on g afterwards.
     */
    public static void drawThickString(Graphics g, String s, int x, int y, int LR, int color1, int color2) {
        g.setFont(Data.FONT_SMALL);
        g.setColor(color2);
        g.drawString(s, x, y - 1, LR);
        g.drawString(s, x - 1, y, LR);

        g.drawString(s, x - 1, y - 1, LR);
        g.drawString(s, x - 1, y + 1, LR);
        g.drawString(s, x + 1, y - 1, LR);

        g.drawString(s, x, y + 1, LR);
        g.drawString(s, x + 1, y, LR);
        g.drawString(s, x + 1, y + 1, LR);

        g.setColor(color1);
        g.drawString(s, x, y, LR);
    }

    //以下为游戏内字体
    //字模数组
    private static byte[] font;
    /**
     * Scratch state shared by every drawFont call.
     */
    private static int glyphByte, dotX, dotY;

    /**
     * Reads a 4-byte big-endian length followed by that many glyph bytes. If the read fails, font
     * is already assigned, so it may hold a partly filled array and later calls will not retry.
     */
    public static void init() {
        if (font == null) {
            DataInputStream dis = new DataInputStream(Util.getInputStream("u/font.hy"));
            try {
                font = new byte[dis.readInt()];
                dis.readFully(font);
                dis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One 11-shade palette per colorIndex; entry i colours glyph row i, giving a vertical
     * gradient.
     */
    private static final int fontColor[][] = {
        {0xfefbe0, 0xfefbe0, 0xfbefca, 0xf5dba6, 0xf5dba6,
            0xedb069, 0xedb069, 0xedb069, 0xe37e53, 0xd95051, 0xd95051},
        {0xa7fdfa, 0xa7fdfa, 0xa7fdfa, 0x5af8fa, 0x2ff3fa,
            0x03dff7, 0x03dff7, 0x03dff7, 0x00b4f0, 0x048dea, 0x048dea},
        {0xff3d9e, 0xff3d9e, 0xff3d9e, 0xfd1e79, 0xfd1e79,
            0xff3700, 0xff3700, 0xff3700, 0xff3700, 0xff3700, 0xff3700}
    };

    /**
     * Each glyph occupies 18 bytes and encodes 11 rows of 11 pixels. Rows are packed in pairs into
     * 3 bytes: an even row uses all 8 bits of one byte plus the top 3 bits of the next. The
     * following odd row uses the low 4 bits of that second byte plus the top 7 bits of a third. A
     * colorIndex of -1 keeps the caller's current colour. Each lit pixel is drawn as a one-point
     * line.
     */
    public static void drawFont(Graphics gra, int fontIndex, int colorIndex, int x, int y) {
        glyphByte = fontIndex * 18;
        for (int i = 0; i < 11; i++) {
            if (colorIndex != -1) {
                gra.setColor(fontColor[colorIndex][i]);
            }
            if ((i & 1) == 0) {
                for (int j = 0; j < 8; j++) {
                    if ((font[glyphByte] & (1 << (7 - j))) != 0) {
                        dotX = x + j;
                        dotY = y + i;
                        gra.drawLine(dotX, dotY, dotX, dotY);
                    }
                }
                glyphByte++;
                for (int j = 0; j < 3; j++) {
                    if ((font[glyphByte] & (1 << (7 - j))) != 0) {
                        dotX = x + j + 8;
                        dotY = y + i;
                        gra.drawLine(dotX, dotY, dotX, dotY);
                    }
                }
            } else {
                for (int j = 0; j < 4; j++) {
                    if ((font[glyphByte] & (1 << (3 - j))) != 0) {
                        dotX = x + j;
                        dotY = y + i;
                        gra.drawLine(dotX, dotY, dotX, dotY);
                    }
                }
                glyphByte++;
                for (int j = 0; j < 7; j++) {
                    if ((font[glyphByte] & (1 << (7 - j))) != 0) {
                        dotX = x + j + 4;
                        dotY = y + i;
                        gra.drawLine(dotX, dotY, dotX, dotY);
                    }
                }
                glyphByte++;
            }
        }
    }

    /**
     * Glyphs advance 12 px each. Anchor 2 falls through into 1: it shifts x back by half the total
     * width and y up by half a glyph height, which centres the text. Example: 3 glyphs with anchor
     * 2 at (120,50) start at (102,44). Anchor 3 centres horizontally and puts the text above y.
     */
    public static void drawFonts(Graphics gra, short []str, int colorIndex,int x,int y,int anchor){
        switch (anchor) {
            case 2:
                x -= str.length * 6;
            case 1:
                y -= 6;
                break;
            case 3:
                x -= str.length * 6;
                y -= 12;
                break;
            default:
                break;
        }
        for (int i = 0; i < str.length; i++) {
            drawFont(gra, str[i], colorIndex, x, y);
            x += 12;
        }
    }

    //血条
    public static void drawHpBar(Graphics gra, int hp, int hp_mx, int px, int py) {
        gra.setClip(0, 0, Screen.SCREEN_WIDTH, Screen.SCREEN_HEIGHT);
        gra.setColor(0x0);
        gra.drawRect(px - Play.viewX - 13, py - Play.viewY - 2, 25, 3);
        gra.setColor(0x444444);
        gra.fillRect(px - Play.viewX - 12, py - Play.viewY - 1, 24, 2);
        gra.setColor(0xf23a1f);
        gra.fillRect(px - Play.viewX - 12, py - Play.viewY - 1, (hp * 24) / hp_mx, 1);
        gra.setColor(0x9d2719);
        gra.fillRect(px - Play.viewX - 12, py - Play.viewY, (hp * 24) / hp_mx, 1);
        gra.setClip(0, 0, 30000, 30000);
    }

    static {
        // Loads the glyph table as soon as the class is initialised.
        init();
    }
}
