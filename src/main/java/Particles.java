/*
 * Plays a short lightning effect over the whole screen for a fixed number of paint calls. show
 * captures the screen size, makes the effect visible and sets a countdown of 50. Each paint call
 * may flash the screen and may rebuild and draw the bolt, and it hides the effect once the
 * countdown runs out. generate fills three per-row arrays of x positions, where -1 or a column
 * near an edge means nothing is drawn on that row.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// flashes the screen and draws three random jagged lines from top to bottom
public class Particles {
    int width, height;
    static Random random = new Random();
    /**
     * Indexed by screen row; each value is the bolt's column on that row, or -1 where a branch is
     * absent.
     */
    int[] ridge1, ridge2, ridge3;
    boolean visible;
    /**
     * Paint calls left before the effect hides itself.
     */
    int timer;

    void show() {
        width = FightCanvas.screenWidth;
        height = FightCanvas.screenHeight;
        visible = true;
        this.timer = 50;
    }


    // ridge1 runs the full height; ridge2 and ridge3 branch off it at random rows and end early
    void generate() {
        width = FightCanvas.screenWidth;
        height = FightCanvas.screenHeight;
        allocate();
        // Start column lies from 0 to width - 1. width must not be zero, or the modulo throws.
        ridge1[0] = Math.abs(random.nextInt() % width);
        ridge2[0] = ridge1[0];
        ridge3[0] = ridge1[0];
        // Branch start rows lie from 2 to height - 1, so the branch loops can always read two rows
        // back. height must exceed 2, or the modulo by height - 2 throws.
        int branch2Start = Math.abs(random.nextInt() % (height - 2)) + 2;
        int branch3Start = Math.abs(random.nextInt() % (height - 2)) + 2;
        // Example: with height 100, start 40 and a remainder of 37, the end is 40 + 18 + 1 = 59.
        // An end at or past height leaves the whole tail in place.
        int branch2End = branch2Start + (Math.abs(random.nextInt() % height) >> 1) + 1;
        int branch3End = branch3Start + (Math.abs(random.nextInt() % height) >> 1) + 1;
        int i = 1;
        while (i < height) {
            // The bolt steps right only for remainders 6 to 9, about four times in ten, so it
            // tends to drift left.
            ridge1[i] = ridge1[i - 1] + ((Math.abs(random.nextInt() % 10) > 5) ? 1 : -1); //+=1 vs -=1
            ridge2[i] = -1;
            ridge3[i] = -1;
            i++;
        }
        ridge2[branch2Start] = ridge1[branch2Start];
        int j = branch2Start + 1;
        // A branch that just moved left keeps moving left or straight; otherwise it moves right or
        // straight. Its first step compares against the -1 above the start, so it moves right six
        // times in ten and straight otherwise.
        while (j < height) {
            if (ridge2[j - 2] > ridge2[j - 1])
                ridge2[j] = ridge2[j - 1] + ((Math.abs(random.nextInt() % 10) > 5) ? -1 : 0);//+= -1 vs ZERO
            else
                ridge2[j] = ridge2[j - 1] + ((Math.abs(random.nextInt() % 10) > 5) ? 0 : 1); //+= ZERO vs +=1
            j++;
        }
        ridge3[branch3Start] = ridge1[branch3Start];
        int k = branch3Start + 1;
        while (k < height) {
            if (ridge3[k - 2] > ridge3[k - 1])
                ridge3[k] = ridge3[k - 1] + ((Math.abs(random.nextInt() % 10) > 5) ? -1 : 0);
            else
                ridge3[k] = ridge3[k - 1] + ((Math.abs(random.nextInt() % 10) > 5) ? 0 : 1);
            k++;
        }
        // Rows from the end onward are set back to -1, which cuts the branch short.
        int l = branch2End;
        while (l < height) {
            ridge2[l] = -1;
            l++;
        }
        int m = branch3End;
        while (m < height) {
            ridge3[m] = -1;
            m++;
        }
    }


    /**
     * For each row from 1 down, draws the bolt pixel with a side pixel in another colour on each
     * side. Rows whose column is below 2 or at width - 2 or beyond are skipped, including the -1
     * markers, so the three-pixel run always stays on screen.
     */
    void drawRidges(Graphics g) {
        int i = 1;
        while (i < height) {
            if (ridge1[i] >= 2 && ridge1[i] < width - 2) {
                g.setColor(9498872);
                g.drawLine(ridge1[i] - 1, i, ridge1[i] - 1, i);
                g.drawLine(ridge1[i] + 1, i, ridge1[i] + 1, i);
                g.setColor(-1);
                g.drawLine(ridge1[i], i, ridge1[i], i);
            }
            if (ridge2[i] >= 2 && ridge2[i] < width - 2) {
                g.setColor(9498872);
                g.drawLine(ridge2[i] - 1, i, ridge2[i] - 1, i);
                g.drawLine(ridge2[i] + 1, i, ridge2[i] + 1, i);
                g.setColor(-1);
                g.drawLine(ridge2[i], i, ridge2[i], i);
            }
            if (ridge3[i] >= 2 && ridge3[i] < width - 2) {
                g.setColor(9498872);
                g.drawLine(ridge3[i] - 1, i, ridge3[i] - 1, i);
                g.drawLine(ridge3[i] + 1, i, ridge3[i] + 1, i);
                g.setColor(-1);
                g.drawLine(ridge3[i], i, ridge3[i], i);
            }
            i++;
        }
    }

    /**
     * Fresh arrays on each generate call, sized to the current height.
     */
    void allocate() {
        ridge1 = new int[ height ];
        ridge2 = new int[ height ];
        ridge3 = new int[ height ];
    }

    void paint(Graphics g) {
        if(visible) {
            g.setClip(0, 0, width, height);

            //random flash
            if (Math.abs(random.nextInt() % 100) < 12) {
                int shade = 192 + Math.abs(random.nextInt() % 64);
                g.setColor(shade, shade, shade);
                g.fillRect(0, 0, width, height);
            }
            // The bolt is not kept between calls; it appears only on calls that rebuild it, about
            // half of them, which makes it flicker.
            if (Math.abs(random.nextInt() % 100) < 50) {
                generate();
                drawRidges(g);
            }
            //countdown
            this.timer--;
            if (this.timer <= 0) {
                this.timer = 0;
                hide();
            }

        }

    }

    void hide() {
        this.visible = false;
    }
}
