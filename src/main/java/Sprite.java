public class Sprite {
  static final int ANCHOR_LEFT = 0;

  static final int ANCHOR_CENTER = 1;

  static final byte TARGET_NONE = -1;

  static final byte TARGET_SELF = 0;

  static FightCanvas game;

  static ImageUtils gfx;

  int spriteIndex;

  int frameIndex;

  int tag;

  int actorType;

  int posX;

  int offsetY;

  int posY;

  int posZ;

  int width;

  int height;

  int velocityX;

  int velocityY;

  int velocityZ;

  /**
   * A pool slot is free while this is false; FightCanvas.findFreeSlot reads it for every pool.
   */
  boolean isActive() {
    return spriteIndex != -1;
  }

  /**
   * Call before loadActorImages, which builds recoloured images through gfx.
   */
  static void bindGame(FightCanvas canvas) {
    game = canvas;
    gfx = FightCanvas.imageUtils;

  }

}
