/*
 * Implements a hidden key-sequence menu over the fight canvas. Keys are collected into a buffer,
 * and a sequence that starts with '*', ends with '#' and matches an entry of codes selects that
 * entry. Selections 3 to 7 then capture a number, also ended by '#', which applyValue writes into
 * player, mission or life state. Selections 0 and 1 instead change what paint draws. The canvas is
 * held statically and is only read for its size.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class KeyCodeMenu {
  /**
   * The position of each entry is the selectedIndex that applyValue and paint switch on.
   */
  private final String[] codes = new String[] {
      "4357", "636", "377", "53835", "25663", "66639", "288225", "5433"};


  private String input = "";
  private boolean capturing;
  /**
   * Stays -1 until a code matches, and keeps its value after capture ends, so paint keeps showing
   * that screen.
   */
  private int selectedIndex = -1;
  private final int maxDigits = 15;
  private StringBuffer buffer;
  private static FightCanvas canvas;

  public KeyCodeMenu(FightCanvas parent) {
    canvas = parent;
    buffer = new StringBuffer();
  }

  /**
   * '*' always cancels, then falls through to handleCommand, so it also starts a fresh command.
   */
  public void keyPressed(int key) {
    if (key == Canvas.KEY_STAR) {
      input = "";
      clearBuffer();
      capturing = false;
    }
    if (capturing) {
      if (key == Canvas.KEY_POUND) {
        // The digits are read as a decimal number, so "250" gives 2*100 + 5*10 + 0*1 = 250. Up to
        // 15 characters are kept; larger values wrap under int arithmetic, and applyValue turns a
        // negative result into 0.
        char[] chars = input.toCharArray();
        int val = 0;
        for (int i = 0; i < chars.length; i++) {
          val += (chars[i] - '0') * power(10, chars.length - i - 1);
        }
        applyValue(val);
        input = "";
        clearBuffer();
        capturing = false;
      }

      else {
        // Casting the key to a char works because MIDP numeric key codes equal the character codes
        // of '0' to '9'.
        buffer.append((char) key);
        if (buffer.length() > maxDigits) {
          clearBuffer();
        }
        input = buffer.toString();
      }

    }
    else {
      handleCommand(key);
    }
  }

  private void handleCommand(int key) {
    buffer.append((char) key);
    if (buffer.length() > maxDigits) {
      clearBuffer();
    }
    if (key == Canvas.KEY_POUND) {
      // Example: the keys *, 4, 3, 5, 7, # build "*4357#", and trimming the first and last
      // characters leaves "4357" to compare with codes.
      if (buffer.length() > 0 && buffer.charAt(0) == '*') {
        input = buffer.toString().substring(1, buffer.length() -
                                            1);
        for (int i = 0; i < codes.length; i++) {
          String code = codes[i];
          if (input.equals(code)) {
            capturing = true;
            selectedIndex = i;
            // The input text is replaced with a prompt, which paint shows in the title bar until
            // digits are typed.
            input = "输入数字或按#键";
            clearBuffer();
            return;
          }
        }
      }
      input = "";
      clearBuffer();
    }
  }

  private void clearBuffer() {
    buffer.delete(0, buffer.length());
    buffer.ensureCapacity(0);
  }

  /**
   * Example: power(10, 2) starts at 10 and multiplies once, giving 100; an exponent of 0 returns
   * 1.
   */
  private static int power(int base, int exp) {
    int result = base;
    if (exp == 0) {
      return 1;
    }
    for (int i = 1; i < exp; i++) {
      result *= base;
    }
    return result;
  }

  private void applyValue(int value) {
    int v = value < 0 ? 0 : value;
    System.out.println("value=" + v);
    switch (selectedIndex) {
      case 3:
        FightCanvas.missions.setRewardMission(v);
        // Example: v = 3 sets missions 0 to 2 to state 2 and every later mission to 0.
        for (int i = 0; i < MissionManager.missionState.length; i++) {
          if (i < v) {
            MissionManager.missionState[i] = 2;
          }
          else {
            MissionManager.missionState[i] = 0;
          }
        }
        break;
      case 4:
        FightCanvas.player.setMaxHp(v);
        FightCanvas.player.setHp(v);
        break;
      case 5:
        FightCanvas.player.setGold(v);
        break;
      case 6:
        // The stored bonus is always 300 more than the entered value.
        FightCanvas.player.setBonus((v + 300));
        break;
      case 7:
        FightCanvas.lives = v;
        break;
      case 0:
        break;
    }
  }

  public void paint(Graphics g) {
    switch (selectedIndex) {
      case 0: // 功能键列表
        g.setColor(0);
        g.fillRect(3, 3, canvas.getWidth() -
                   6, canvas.getHeight() - 6);
        g.setColor(0xfff000);
        g.drawString("功能键列表", canvas.getWidth() >> 1, 20, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < codes.length; i++) {
          g.drawString(codes[i], 6, 30 + i * 20, Graphics.TOP | Graphics.LEFT);
        }
        break;

      case 1: // 内存查看
        g.setColor(0xfff000);
        g.drawString("totalMemory:" +
                     Runtime.getRuntime().totalMemory(),
                     5, canvas.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);

        g.drawString("freeMemory" +
                     Runtime.getRuntime().freeMemory(),
                     5,
                     (canvas.getHeight() >> 1) + 20, Graphics.TOP | Graphics.LEFT);

        // Collecting garbage on each paint means the next frame's freeMemory reading includes
        // memory reclaimed since the last one.
        System.gc();
        break;

      default:
    }

    if (capturing) {

      StringBuffer title = new StringBuffer();
      title.append("[").append(codes[selectedIndex]).
          append("] ").append(input);
      g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
      g.setColor(0xffffff);
      g.fillRect(0, 0, canvas.getWidth(), 20);
      g.setColor(0);
      g.fillRect(1, 1, canvas.getWidth() - 2, 18);
      g.setColor(0xfff000);
      g.drawString(title.toString(), 5, 5, Graphics.TOP | Graphics.LEFT);
    }

  }
}
