package unnamed;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Gfx {
    // Loaded images by name; the canvas clears it between screens
    public static Hashtable cache = new Hashtable();
    private static Random random = new Random();

    // Returns /name.png, loading it once into the cache
    public static Image loadImage(String name) {
        Image img = (Image) cache.get(name);
        if (img == null) {
            try {
                img = Image.createImage("/" + name + ".png");
                cache.put(name, img);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return img;
    }

    // Draws the w x h part of img at (sx, sy) to (x, y); an empty or negative size draws nothing
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    // Keypad 2, 8, 4, 6 and 5 act as up, down, left, right and fire
    public static int translateKey(int code) {
        switch (code) {
            case Canvas.KEY_NUM2:
                return -1;
            case Canvas.KEY_NUM8:
                return -2;
            case Canvas.KEY_NUM4:
                return -3;
            case Canvas.KEY_NUM6:
                return -4;
            case Canvas.KEY_NUM5:
                return -5;
            default:
                return code;
        }
    }

    // Uniform over a..b inclusive
    public static int randomInt(int a, int b) {
        return a + random.nextInt(b - a + 1);
    }
}
