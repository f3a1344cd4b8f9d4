package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Enemy extends Sprite {
    // Position on the track (x in world pixels, y on screen)
    public int x;
    public int y;
    // 0 off the track, 1 waiting at the start, 2 racing, 3 arrived
    public int state;
    // Start x when the race begins and while waiting: where the rider was last placed
    public int homeX;
    public int awayX;

    // Frames 0-2 walk, 3-6 ride
    public Enemy(Image sheet, int frameWidth, int frameHeight) {
        super(sheet, frameWidth, frameHeight);
    }

    public void reset() {
        state = 0;
        setFrame(0);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        homeX = x;
        awayX = x;
    }

    public void setX(int x) {
        this.x = x;
    }

    // Pedals while racing or arrived, stands on the bike otherwise
    public void step() {
        setFrame(state >= 2 ? 3 + (getFrame() - 2) % 4 : 3);
    }

    // Next walk-in frame
    public void advance() {
        setFrame((getFrame() + 1) % 3);
    }

    // Rides at a random pace and arrives at stage * 240 - 165, then rides on
    public void move(int stage) {
        if (state < 2) {
            return;
        }
        x += Gfx.randomInt(6, 9);
        if (x >= stage * 240 - 165) {
            state = 3;
        }
    }

    // Drawn only when it is inside the view (vx, vy, vw, vh) of the track
    public void draw(Graphics g, int vx, int vy, int vw, int vh) {
        if (x + getWidth() > vx && x < vx + vw && y + getHeight() > vy && y < vy + vh) {
            super.setPosition(x - vx, y - vy);
            paint(g);
        }
    }
}
