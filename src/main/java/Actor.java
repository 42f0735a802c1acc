/*
 * Holds one fighter's combat state and draws it from shared sprite tables, on top of the position
 * and velocity fields it inherits. loadActorData fills the static tables from /res/data/actor, and
 * loadActorImages then sizes and loads the images those tables refer to, so the two must run in
 * that order before any actor is painted. Each frame the actor's frameSequence entry selects a
 * part list in spriteParts, each part points into spriteFrames, and paintFrames composes the
 * parts, mirroring them when facing is 0. Hit and body boxes come from actionIndex, frameAttacks,
 * hitBoxData and attackBoxData, keyed by actorType, actionState and frameIndex. initViewBounds
 * copies the scroll window into statics that isOnScreen reads.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor extends Sprite {
  /**
   * Action ids run consecutively from 0 to 5.
   */
  static final int ACTION_IDLE = 0;

  
  static final int ACTION_WALK = 1;

  
  static final int ACTION_ATTACK = 2;

  
  static final int ACTION_HURT = 3;

  
  static final int ACTION_DIE = 4;

  
  static final int ACTION_JUMP = 5;

  
  static final int ANIM_DOWN = 0;



  static final int ANIM_UP = 1;


  static final int ANIM_LEFT = 2;


  static final int ANIM_RIGHT = 3;


  static final int ANIM_HIT = 4;


  static final int ANIM_DEATH = 5;


  static final int ANIM_SKILL_1 = 6;


  static final int ANIM_SKILL_2 = 7;


  static final int ANIM_SKILL_3 = 8;


  static final int ANIM_SKILL_4 = 9;


  static final int ANIM_CAST = 10;


  static final int ANIM_CHARGE = 11;


  static final int ANIM_RECOVER = 12;


  static final int ANIM_VICTORY = 13;


  static final int ANIM_TALK = 14;


  static final int ANIM_SLEEP = 15;


  static final int ANIM_BLOCK = 16;


  static final int ANIM_DODGE = 17;


  static final int ANIM_STUN = 18;


  /**
   * From here each id is one more than the previous one, so ANIM_FALL is 19 and ANIM_EXTRA ends
   * the run at 30.
   */
  static final int ANIM_FALL = ANIM_STUN + 1;


  static final int ANIM_RISE = ANIM_FALL + 1;


  static final int ANIM_SPECIAL = ANIM_RISE + 1;


  static final int ANIM_TAUNT = ANIM_SPECIAL + 1;


  static final int ANIM_RUN = ANIM_TAUNT + 1;


  static final int ANIM_GUARD = ANIM_RUN + 1;


  static final int ANIM_AIM = ANIM_GUARD + 1;


  static final int ANIM_FIRE = ANIM_AIM + 1;


  static final int ANIM_RELOAD = ANIM_FIRE + 1;


  static final int ANIM_IDLE_ALT = ANIM_RELOAD + 1;


  static final int ANIM_EXTRA = ANIM_IDLE_ALT + 1;


  /**
   * These four bounds are a cached copy of the scroll window written by initViewBounds; isOnScreen
   * uses them and sees stale values until that method runs again.
   */
  protected static int viewLeft;

  protected static int viewRight;

  protected static int viewTop;

  protected static int viewBottom;

  static int loadedCount;

  static Image[] actorImages;

  /**
   * Slot l holds the recoloured image for image id -(l+1), built in loadActorImages.
   */
  static Image[] convertedImages;

  /**
   * Holds two ints per convertedImages slot, the actor index and then the source image id;
   * getImage scans these pairs to substitute a recoloured image.
   */
  static int[] convertedIds;

  EffectSprite animator = new EffectSprite();

  short[] frameSequence;

  /**
   * baseFacing is the direction passed to setFacing and sets the sign of velocityX; facing is the
   * direction actually drawn and may be its inverse.
   */
  int baseFacing;

  int facing;

  int actionState;

  int queuedState;

  int maxHp;

  int hp;

  int maxMp;

  int mp;

  int bonus;

  int cooldown;

  int gold;

  int shadowWidth;

  int blinkFrames;

  int recoverFrames;

  int recoverTimer;

  private boolean finished;

  private boolean landedHit;

  private boolean struck;

  int[] attackBox;

  int hitFreeze;

  int staggerShake;

  boolean active = true;

  int auxValue;

  boolean visible;

  int gravity;

  /**
   * Worked example: with scrollX 40 and screenWidth 240 the horizontal bounds become 40 to 280;
   * the vertical bounds are derived the same way from scrollY and screenHeight.
   */
  public static void initViewBounds() {
    viewLeft = FightCanvas.scrollX;
    viewRight = FightCanvas.scrollX + FightCanvas.screenWidth;
    viewTop = FightCanvas.scrollY;
    viewBottom = FightCanvas.scrollY + FightCanvas.screenHeight;
  }

  /**
   * A negative index leaves the current sequence in place, and frameIndex is not reset here.
   */
  public void setFrameSequence(short[][] frameTable, int index) {
    if (index >= 0) {
      frameSequence = frameTable[index];
    }
  }

  /**
   * With keepDir false the drawn facing is inverted: setFacing(1, false) gives baseFacing 1 and
   * facing 0, and any baseFacing other than 1 gives facing 1.
   */
  public void setFacing(int faceDir, boolean keepDir) {
    baseFacing = faceDir;
    facing = baseFacing;
    if (!keepDir) {
      if (facing == 1) {
        facing = 0;
      }
      else {
        facing = 1;
      }
    }
  }

  /**
   * The sign of speedX is ignored. Only its magnitude is used, and the sign comes from
   * baseFacing, not from the current drawn facing.
   */
  public void setVelocity(int speedX, int speedY, int speedZ) {
    // While FightCanvas.isBlocked reports true the call changes nothing, so the previous
    // velocities stay in effect; otherwise baseFacing 0 with speedX 5 gives velocityX -5.
    if (FightCanvas.isBlocked()) {
      return;
    }
    if (baseFacing == 1) {
      velocityX = Math.abs(speedX);
    }
    else {
      velocityX = -Math.abs(speedX);
    }
    velocityY = speedY;
    velocityZ = speedZ;
  }

  public void queueState(int value) {
    queuedState = value;
  }

  public void setVisible(boolean flag) {
    // While FightCanvas.isLocked reports true, visibility requests are dropped.
    if (FightCanvas.isLocked()) {
      return;
    }
    visible = flag;
  }

  public void setGold(int value) {
    gold = value;
  }

  public int getGold() {
    return gold;
  }

  public void setMaxHp(int value) {
    maxHp = value;
  }

  public int getMaxHp() {
    return maxHp;
  }

  /**
   * Only the upper bound is enforced here, so a negative value is stored as given; takeDamage adds
   * the floor at 0.
   */
  public void setHp(int value) {
    hp = value;
    if (hp >= maxHp) {
      hp = maxHp;
    }
  }

  public int getHp() {
    return hp;
  }

  public void setMaxMp(int value) {
    maxMp = value;
  }

  public int getMaxMp() {
    return maxMp;
  }

  public void setMp(int value) {
    mp = value;
    if (mp >= maxMp) {
      mp = maxMp;
    }
  }

  public int getMp() {
    return mp;
  }

  public int getBonus() {
    return bonus;
  }

  public void setBonus(int value) {
    bonus = value;
  }

  public int getCooldown() {
    // Reports no cooldown while the canvas is locked, and setCooldown ignores writes in that
    // state.
    if (FightCanvas.isLocked()) {
      return 0;
    }
    return cooldown;
  }

  public void setCooldown(int value) {
    if (FightCanvas.isLocked()) {
      return;
    }
    cooldown = value;
  }

  public void finish(boolean value) {
    finished = value;
  }

  public void setLandedHit(boolean flag) {
    landedHit = flag;
  }

  public void setStruck(boolean flag) {
    struck = flag;
  }

  public void setGravity(int value) {
    gravity = value;
  }

  public int getGravity() {
    return gravity;
  }

  /**
   * Clamps to the range 0 to maxHp in both directions. Example: maxHp 100, hp 30, damage 50 gives
   * -20 and then 0; damage -200 gives 230, which setHp cuts to 100.
   */
  public void takeDamage(int damage) {
    setHp(getHp() - damage);
    if (getHp() >= getMaxHp()) {
      setHp(getMaxHp());
    }
    else if (getHp() <= 0) {
      setHp(0);
    }
  }

  protected void toggleFacing() {
    if (facing == 0) {
      facing = 1;
    }
    else {
      facing = 0;
    }
  }

  /**
   * There is no bound check; isAnimationDone is what pulls frameIndex back to the last frame.
   */
  protected void advanceFrame() {
    frameIndex += 1;
  }

  /**
   * Each part in the part list is four shorts: an image id, a signed 1-based body frame index, an
   * x offset and a y offset. The sign of the body index selects the layer type through
   * getDirection, and its magnitude minus one selects the rectangle in spriteFrames.
   */
  protected void paintFrames(Graphics g) {
    if (frameIndex >= 0) {
      short[] partFrame = getPartFrame(getCurrentFrame());
      for (int i = 0; i < (partFrame).length >> 2; i++) {
        short[] body = getBodyFrame(partFrame[(i << 2) + 1]);
        int layerType = getDirection(partFrame[(i << 2) + 1]);
        Image img = getImage(partFrame[i << 2]);
        if (img != null) {
          switch (facing) {
            case 0:
              {
                // The mirrored draw subtracts the x offset and the body width body[2], reflecting
                // the part around posX. With posX 100, scroll 0, offset 10 and width 20, facing 1
                // draws from 110 to 130, while facing 0 draws from 70 to 90.
                ImageUtils.drawRegionFlipped(g, body, (posX - FightCanvas.scrollX - partFrame[ (i * 4 + 2)] - body[2]), (posY + offsetY - FightCanvas.scrollY + partFrame[ (i * 4 + 3)]), layerType, img);
                break;
              }
            case 1:
              {
                ImageUtils.drawRegion(g, body, (posX - FightCanvas.scrollX + partFrame[i * 4 + 2]), (posY + offsetY - FightCanvas.scrollY + partFrame[ (i * 4 + 3)]), layerType, img);
              }
          }
        }
        else {
          // A missing image only logs its id, and that part is skipped while the others still
          // draw.
          System.out.println("PIC NOT EXIST ERROR = " + partFrame[i * 4]);
        }
      }
    }
  }

  /**
   * On the ground the ellipse is exactly width wide. While airborne, shadowWidth is a half-width
   * that grows or shrinks by 2 per call, clamped to [10, width]. lastDy is not updated while the
   * value sits at the floor.
   */
  protected void paintShadow(Graphics g, int width) {
    if (FightCanvas.isBlocked()) {
      return;
    }
    // The clip is reset to the full screen so that a clip left by earlier region drawing does not
    // cut off the shadow.
    g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
    g.setColor(0);
    if (offsetY < 0) {
      if (velocityY > 0) {
        if (Math.abs(offsetY) <= Math.abs(lastDy)) {
          shadowWidth += 2;
        }
      }
      else {
        shadowWidth -= 2;
      }
      if (shadowWidth < 10) {
        shadowWidth = 10;
      }
      else {
        lastDy = offsetY;
      }
      if (shadowWidth > width) {
        shadowWidth = width;
      }
      // The airborne ellipse is centred on posX, with a total width of twice shadowWidth and a
      // height of 5. The ground ellipse below is width wide and 6 high.
      g.fillArc(posX - FightCanvas.scrollX - shadowWidth, posY - 3 -

                FightCanvas.scrollY, shadowWidth * 2, 5, 0, 360);
    }
    else {
      shadowWidth = width;
      g.fillArc(posX - width / 2 - FightCanvas.scrollX, posY - 3 -

                FightCanvas.scrollY, width, 6, 0, 360);
    }
  }

  /**
   * This has a side effect: once frameIndex passes the end, it is pulled back to the last entry so
   * that getCurrentFrame stays in range. Example: for a 4-frame sequence, frameIndex 4 becomes 3
   * and the method returns true. frameSequence must be non-null.
   */
  public boolean isAnimationDone() {
    if (frameIndex >= frameSequence.length) {
      frameIndex = frameSequence.length - 1;
      return true;
    }
    return false;
  }

  /**
   * A negative result means the current frame of this action has no attack row; getHitBox and
   * getStateInfo both test for this.
   */
  public int getFrameAttack(int action) {
    return frameAttacks[actorType][action][frameIndex];
  }

  /**
   * Only a zero horizontal velocity counts as ready; vertical motion is ignored.
   */
  public boolean isReady() {
    return velocityX == 0;
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean isFinished() {
    return finished;
  }

  public boolean hasLandedHit() {
    if (FightCanvas.isLocked()) {
      return false;
    }
    return landedHit;
  }

  public boolean isStruck() {
    return struck;
  }

  public boolean isOnScreen() {
    // The horizontal test uses half the width on each side of posX, while the vertical test
    // extends a full height above and below posY plus offsetY. Example: with width 40 and posX 300
    // against viewRight 280, the left edge 280 still passes.
    if (posX + (width >> 1) >= viewLeft && posX - (width >> 1) <= viewRight &&

        offsetY + posY + height >= viewTop && offsetY + posY - height <= viewBottom) {

      return true;
    }
    return false;
  }

  /**
   * Only action state 2, dead and hidden, counts as inactive.
   */
  public boolean isActive() {
    if (actionState != 2) {
      return true;
    }
    return false;
  }

  public void setAttackBox(int[] box) {
    // Writes are dropped while FightCanvas.isBlocked reports true.
    if (FightCanvas.isBlocked()) {
      return;
    }
    attackBox = box;
  }



  /**
   * Returns null when the action index is negative or the current frame has no attack row.
   * Otherwise returns {x, y, w, h, posY} in world coordinates, mirrored around posX when facing 0.
   * Example: hit {10,-40,30,20} at posX 100 spans 110..140 when facing 1 and 60..90 when facing 0.
   */
  public int[] getHitBox() {
    int action = actionIndex[actorType][actionState];
    if (action < 0) {
      return null;
    }
    if (getFrameAttack(action) < 0) {
      return null;
    }
    // The box row is chosen per action, not per attack row; the frame's attack value only decides
    // whether a box exists.
    int[] hit = hitBoxData[actorType][action];
    if (facing == 1) {
      return new int[] {
        posX + hit[0], posY + offsetY + hit[1], hit[2], hit[3], posY};
    }
    return new int[] {
      posX - hit[2] - hit[0], posY + offsetY + hit[1], hit[2], hit[3], posY};
  }

  /**
   * The box is centred on posX for either facing and rises height above posY plus offsetY. The
   * fifth slot holds posY, so the layout matches that of getHitBox.
   */
  public int[] getBodyBox() {
    int[] box = new int[5];
    if (facing == 1) {
      box[0] = posX - (width >> 1);
    }
    else {
      box[0] = posX - (width >> 1);
    }
    box[1] = posY + offsetY - height;
    box[2] = width;
    box[3] = height;
    box[4] = posY;
    return box;
  }

  /**
   * Layout: posX, offsetY, posY, facing, then four attackBoxData values picked by the current
   * frame's attack row. Bonus is added to the first of those values. They stay 0 when the action
   * index is negative or the frame has no attack row.
   */
  public int[] getStateInfo() {
    int[] info = new int[8];
    int action = actionIndex[actorType][actionState];
    info[0] = posX;
    info[1] = offsetY;
    info[2] = posY;
    info[3] = facing;
    // Testing the action first keeps a negative action index from reaching frameAttacks.
    int attackRow = action < 0 ? -1 : getFrameAttack(action);
    if (attackRow < 0) {
      info[4] = 0;
      return info;
    }
    else {
      info[4] = attackBoxData[actorType][attackRow][0] + bonus;
    }
    info[5] = attackBoxData[actorType][attackRow][1];
    info[6] = attackBoxData[actorType][attackRow][2];
    info[7] = attackBoxData[actorType][attackRow][3];
    return info;
  }

  // Returns the initial upward speed needed to reach the given height; counts the frames in stepCount.
  protected int computeJumpDistance(int gravity, int height) {
    // Worked example: with gravity 2 and height 10 the step goes 2, 4, 6 while the distance goes
    // 2, 6, 12. The loop then returns -6 and leaves stepCount at 6, since each step adds 2.
    int dist = 0;
    int step = 0;
    stepCount = 0;
    while (dist < height) {
      step += gravity;
      dist += step;
      stepCount += 2;
    }
    return -step;
  }

  /**
   * Written only by computeJumpDistance; it keeps the step count from the most recent call.
   */
  int stepCount;

  protected int getStepCount() {
    return stepCount;
  }

  public int getCurrentFrame() {
    return frameSequence[frameIndex];
  }

  public short[] getPartFrame(int frame) {
    // actorType is remapped through actorTypeOf, so several actor types can share one set of part
    // and frame data.
    int actor = actorTypeOf[actorType];
    return spriteParts[actor][frame];
  }

  public short[] getBodyFrame(int frame) {
    int actor = actorTypeOf[actorType];
    // The index is 1-based and its sign is ignored; a frame value of 0 would index -1.
    return spriteFrames[actor][Math.abs(frame) - 1];
  }

  public Image getImage(int imgId) {
    // Entries whose stored actor is 0 never match, which also skips slots loadActorImages never
    // filled. A match needs both the actor and the source image id; otherwise the plain image for
    // imgId is returned.
    for (int i = 0; i < convertedIds.length >> 1; i++) {
      if (convertedIds[i << 1] == actorType &&

          convertedIds[ (i << 1) + 1] == imgId &&
          convertedIds[i << 1] != 0) {
        return convertedImages[i];
      }
    }
    return actorImages[imgId];
  }

  public int getDirection(int pic) {
    // Maps a signed body frame index to a layer type: positive gives 0, negative gives 1, and zero
    // gives -1.
    if (pic > 0) {
      return 0;
    }
    else if (pic < 0) {
      return 1;
    }
    else {
      return -1;
    }
  }

  protected void resetState() {
    // Clears the target and the wait counters and flags the actor for a refresh.
    targetIndex = -1;
    needRefresh = true;
    waitTimer = 0;
    waitCounter = 0;
  }

  /**
   * The resource is a sequence of count-prefixed tables read in a fixed order. Each 3D table gives
   * an outer count, then for each row its length, then for each entry its length and values; the
   * first three tables hold shorts and the rest ints. The reading order must match the file
   * exactly, and all later lookups depend on these statics.
   */
  public static void loadActorData() throws Exception {
    DataInputStream is = new DataInputStream(Runtime.getRuntime().getClass().
                                             getResourceAsStream("/res/data/actor"));
    spriteFrames = new short[is.readInt()][][];
    for (int i = 0; i < spriteFrames.length; i++) {
      spriteFrames[i] = new short[is.readInt()][];
      for (int j = 0; j < spriteFrames[i].length; j++) {
        spriteFrames[i][j] = new short[is.readInt()];
        for (int t = 0; t < spriteFrames[i][j].length; t++) {
          spriteFrames[i][j][t] = is.readShort();
        }
      }
    }
    spriteParts = new short[is.readInt()][][];
    for (int i = 0; i < spriteParts.length; i++) {
      spriteParts[i] = new short[is.readInt()][];
      for (int j = 0; j < spriteParts[i].length; j++) {
        spriteParts[i][j] = new short[is.readInt()];
        for (int t = 0; t < spriteParts[i][j].length; t++) {
          spriteParts[i][j][t] = is.readShort();
        }
      }
    }
    animations = new short[is.readInt()][][];
    for (int i = 0; i < animations.length; i++) {
      animations[i] = new short[is.readInt()][];
      for (int j = 0; j < animations[i].length; j++) {
        animations[i][j] = new short[is.readInt()];
        for (int t = 0; t < animations[i][j].length; t++) {
          animations[i][j][t] = is.readShort();
        }
      }
    }
    frameAttacks = new int[is.readInt()][][];
    for (int i = 0; i < frameAttacks.length; i++) {
      frameAttacks[i] = new int[is.readInt()][];
      for (int j = 0; j < frameAttacks[i].length; j++) {
        frameAttacks[i][j] = new int[is.readInt()];
        for (int t = 0; t < frameAttacks[i][j].length; t++) {
          frameAttacks[i][j][t] = is.readInt();
        }
      }
    }
    hitBoxData = new int[is.readInt()][][];
    for (int i = 0; i < hitBoxData.length; i++) {
      hitBoxData[i] = new int[is.readInt()][];
      for (int j = 0; j < hitBoxData[i].length; j++) {
        hitBoxData[i][j] = new int[is.readInt()];
        for (int t = 0; t < hitBoxData[i][j].length; t++) {
          hitBoxData[i][j][t] = is.readInt();
        }
      }
    }
    attackBoxData = new int[is.readInt()][][];
    for (int i = 0; i < attackBoxData.length; i++) {
      attackBoxData[i] = new int[is.readInt()][];
      for (int j = 0; j < attackBoxData[i].length; j++) {
        attackBoxData[i][j] = new int[is.readInt()];
        for (int t = 0; t < attackBoxData[i][j].length; t++) {
          attackBoxData[i][j][t] = is.readInt();
        }
      }
    }
    stateAnimations = new int[is.readInt()][];
    for (int i = 0; i < stateAnimations.length; i++) {
      stateAnimations[i] = new int[is.readInt()];
      for (int j = 0; j < stateAnimations[i].length; j++) {
        stateAnimations[i][j] = is.readInt();
      }
    }
    actionIndex = new int[is.readInt()][];
    for (int i = 0; i < actionIndex.length; i++) {
      actionIndex[i] = new int[is.readInt()];
      for (int j = 0; j < actionIndex[i].length; j++) {
        actionIndex[i][j] = is.readInt();
      }
    }
    actorTypeOf = new int[is.readInt()];
    for (int i = 0; i < actorTypeOf.length; i++) {
      actorTypeOf[i] = is.readInt();
    }
    imageIds = new int[is.readInt()][];
    for (int i = 0; i < imageIds.length; i++) {
      imageIds[i] = new int[is.readInt()];
      for (int j = 0; j < imageIds[i].length; j++) {
        imageIds[i][j] = is.readInt();
      }
    }
    imageSources = new int[is.readInt()][];
    for (int i = 0; i < imageSources.length; i++) {
      imageSources[i] = new int[is.readInt()];
      for (int j = 0; j < imageSources[i].length; j++) {
        imageSources[i][j] = is.readInt();
      }
    }
    colorSets = new int[is.readInt()][];
    for (int i = 0; i < colorSets.length; i++) {
      colorSets[i] = new int[is.readInt()];
      for (int j = 0; j < colorSets[i].length; j++) {
        colorSets[i][j] = is.readInt();
      }
    }
    is.close();
  }

  public static void loadActorImages() throws Exception {
    int actorImgCount = 0, convertImgCount = 0;
    // The first pass sizes the arrays: actorImages gets the largest positive id plus one, and
    // convertedImages gets the largest magnitude among negative ids. Example: ids {3, -2, 5} give
    // lengths 6 and 2.
    for (int i = 0; i < imageIds.length; i++) {
      for (int j = 0; j < imageIds[i].length; j++) {
        int imgId = imageIds[i][j];
        if (imgId > actorImgCount) {
          actorImgCount = imgId;
        }
        if (imgId < 0) {
          int l = Math.abs(imageIds[i][j]);
          if (l > convertImgCount) {
            convertImgCount = l;
          }
        }
      }
    }
    actorImages = new Image[actorImgCount + 1];
    convertedImages = new Image[convertImgCount];
    convertedIds = new int[convertedImages.length << 1];
    System.out.println("actorImage.length=" + actorImages.length +
                       "   convertImage.length=" + convertedImages.length);
    // Row 0 is always loaded, and its ids are used directly as indices, so they must be
    // non-negative.
    for (int i = 0; i < imageIds[0].length; i++) {
      int imgId = imageIds[0][i];
      actorImages[imgId] = ImageUtils.loadImage("/actor/A" + imgId + ".png");
    }
    // Only actors listed in Enemy.spawnTable load images. Each record is Enemy.spawnStride shorts with the
    // actor index first, and images already loaded are reused.
    for (int i = 0; i < Enemy.spawnTable.length / Enemy.spawnStride; i++) {
      short actorIdx = Enemy.spawnTable[i * Enemy.spawnStride];
      for (int p = 0; p < imageIds[actorIdx].length; p++) {
        int imgIdx = imageIds[actorIdx][p];
        System.out.println("id:" + imgIdx);
        if (imgIdx >= 0) {

          if (actorImages[imgIdx] == null) {
            actorImages[imgIdx] = ImageUtils.loadImage("/actor/A" + imgIdx + ".png");

          }
        }
        else {
          // Id -1 maps to slot 0. The colour set uses two consecutive colorSets rows starting at
          // rgbIdx*2.
          int l = Math.abs(imgIdx) - 1;
          if (convertedImages[l] == null) {
            int srcImgId = imageSources[l][0];
            int rgbIdx = imageSources[l][1];
            convertedImages[l] = gfx.loadRecoloredImage("/res/actor/A" + srcImgId + ".png", colorSets[rgbIdx << 1], colorSets[ (rgbIdx << 1) + 1]);

            // Recording the actor and source id lets getImage return the recoloured image for that
            // actor instead of the plain one.
            convertedIds[l << 1] = actorIdx;
            convertedIds[ (l << 1) + 1] = srcImgId;
          }
        }
      }
    }
  }

  static final int ROLE_PLAYER = 0;

  static final int ROLE_ENEMY = 1;

  static final int ROLE_NPC = 2;

  static final int ROLE_BOSS = 3;

  static final int ROLE_ITEM = 4;

  static final int ROLE_EFFECT = 5;

  static short[][][] spriteFrames;

  static short[][][] spriteParts;

  static short[][][] animations;

  static int[][][] frameAttacks;

  static int[] defaultSizes = new int[] {
      20, 50, 20, 50, 20, 50, 80, 50, 20, 50, 20, 50, 80, 50,
      20, 50, 20, 50, 80, 50, 20, 50, 20, 50, 80, 50};

  static int[][][] hitBoxData;

  static int[][][] attackBoxData;

  static int[][] stateAnimations;

  static int[][] actionIndex;

  static int[] actorTypeOf;

  static int[][] imageIds;

  static int[][] imageSources;

  static int[][] colorSets;

  /**
   * comboGroups, comboAnimations and comboLevels each have 13 entries and are read with the same
   * index. The animation values 6 to 9 equal ANIM_SKILL_1 to ANIM_SKILL_4.
   */
  static int[] comboGroups = new int[] {-1, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 4, 5};

  static int[][] comboAnimations = new int[][] {
      new int[0], {6, 7}, {6, 7}, {6, 7}, {9}, {9}, {9}, {8}, {8}, {8},
      {6, 7, 8, 9}, {6, 7, 8, 9}, {6, 7, 8, 9}};

  static int[] comboLevels = new int[] {0, -1, -1, -1, -1, -1, -1, 1, 2, 3, 1, 2, 3};

  static final int SPECIAL_FIRST = 0;

  static final int SPECIAL_SECOND = 1;

  static final int SPECIAL_THIRD = 2;

  /**
   * Only indices 10 to 12 carry a special type, SPECIAL_FIRST to SPECIAL_THIRD, which then indexes
   * specialStates and specialNextStates.
   */
  static int[] specialTypes = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 1, 2};

  static int[][] specialStates = new int[][] {{0, 2}, {0, 2}, {1}};

  /**
   * Each row has the same length as the matching row of specialStates, so the two can be read
   * pairwise.
   */
  static int[][] specialNextStates = new int[][] {{5, 2}, {5, 2}, {5}};

  int targetIndex = -1;

  boolean needRefresh = true;

  int waitTimer;

  int waitCounter;

  /**
   * Holds the airborne offset saved by paintShadow, which later calls compare against before
   * growing the shadow.
   */
  int lastDy = 0;
}
