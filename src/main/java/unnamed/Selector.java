package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Selector {
    // Marker pixels per frame: 10, or 20 with the fast option
    public static int speed = 10;
    // The prompt row and the marker x at the middle of the target zone
    private static final int ROW = 273;
    private static final int TARGET = 170;
    private static final int ZONE = 20;

    // The arrow to press: 0 left, 1 right, 2 down, 3 up
    public int index;
    public boolean started;
    public boolean answered;
    public boolean timedOut;
    // The hint after an answer or timeout is done; highlighted when the answer was right
    public boolean animDone = true;
    public boolean highlighted;
    // One cell of "select"
    public int width = 31;
    public int height = 31;
    private int x;

    public void reset() {
        started = false;
        answered = false;
        timedOut = false;
        animDone = true;
    }

    // Starts a prompt with the marker at the left edge
    public void setIndex(int i) {
        reset();
        index = i;
        x = 0;
        started = true;
    }

    // Moves the marker until the prompt is answered or timed out, then ends it once the hint is done
    public void step() {
        if (answered || timedOut) {
            if (animDone) {
                started = false;
            }
            return;
        }
        x += speed;
    }

    public boolean isCorrect() {
        return x >= TARGET - ZONE && x <= TARGET + ZONE;
    }

    public boolean isTimeUp() {
        return x > TARGET + ZONE;
    }

    public void showCorrect() {
        highlighted = true;
        animDone = false;
        Hero.pace = Math.min(Hero.pace + 2, Hero.MAX_PACE);
    }

    public void showWrong() {
        highlighted = false;
        animDone = false;
        Hero.pace = Math.max(Hero.pace - 2, Hero.MIN_PACE);
    }

    public int getX() {
        return x;
    }

    public static int getY() {
        return ROW;
    }

    // The target frame, and the arrow while it waits for an answer
    public void draw(Graphics g) {
        g.setColor(255, 255, 0);
        g.drawRect(TARGET - 1, ROW - 1, width + 1, height + 1);
        if (started && !answered && !timedOut) {
            Gfx.drawRegion(g, Gfx.loadImage("select"), 31 * index, 0, width, height, x, ROW);
        }
    }
}
