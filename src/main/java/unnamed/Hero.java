package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public final class Hero extends Enemy {
    // Pixels per frame; right answers raise it, wrong ones lower it (Selector)
    public static int pace;
    public static final int MIN_PACE = 2;
    public static final int MAX_PACE = 14;
    // Set by fire; until then the hero stands still
    public boolean ready;
    public boolean won;

    public Hero(Image sheet, int frameWidth, int frameHeight) {
        super(sheet, frameWidth, frameHeight);
    }

    // Off-screen left on the hero's row
    public void reset() {
        super.reset();
        setPosition(-70, 178);
        ready = false;
        won = false;
        pace = 6;
    }

    public void step() {
        if (ready || state != 2) {
            super.step();
        }
    }

    // The finish line is stage * 240 - 185; the hero rides on until the view reaches its cap
    public void move(int stage, boolean lost) {
        if (!ready || state != 2) {
            return;
        }
        int finish = stage * 240 - 185;
        int end = (stage - 1) * 240 + 120;
        if (x < finish && x + pace >= finish) {
            won = !lost;
        }
        x += pace;
        if (x >= end) {
            x = end;
            state = 3;
        }
    }

    public void draw(Graphics g, int scrollX) {
        draw(g, scrollX, 0, 240, 320);
    }

    public static void playRightSound() {
        tone(84, 100);
    }

    public static void playWrongSound() {
        tone(48, 200);
    }

    private static void tone(int note, int duration) {
        try {
            Manager.playTone(note, duration, 80);
        } catch (Exception e) {
        }
    }
}
