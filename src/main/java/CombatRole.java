/*
 * A fighter steered by the keys that FightCanvas reports, run as a state machine keyed by the
 * integer actionState. updateInput turns key presses into state changes. update() handles hits
 * taken and dealt and counts down the combo, attack, dash, recover and rage timers, then calls
 * updateState for that state's movement for the frame. paint() draws the fighter and advances its
 * animation, and when an animation ends it moves to queuedState or to idle, but only while active
 * is true. setState resets the animation and runs each state's entry effects. attackPhase,
 * attackWindow, canStrike and hitPending are shared by these methods to chain a three-step attack
 * combo.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Keeps position as posX (horizontal), posY (depth) and offsetY (height, negative while in the
 * air), and drives motion through the Actor velocity and gravity setters.
 */
public class CombatRole extends Actor {

    static final int MAX_HEALTH_UNUSED = 50;
    static final int HIT_STEP = 5;
    static final int ATTACK_COOLDOWN = 10;
    /**
     * Cap for chargeLevel, also the bar width in pixels in paintCharge. stateCharge adds 4 per
     * frame, so the cap is reached on the eighth frame: 28 after seven frames, then 32, which is
     * clamped to 30.
     */
    static final int CHARGE_MAX = 30;
    /**
     * Frames left in which a second tap toward the facing direction dashes. It is set to 5 in
     * handleIdleInput and counted down in update().
     */
    int dashWindow;
    /**
     * Consecutive idle frames with KEY_FIRE held. At 10 the fighter enters the charge state 28.
     */
    int holdCount;
    int chargeLevel;
    static final int BLOOD_THRESHOLD = 50;
    /**
     * A landed hit extends the combo only if it comes within this many frames of the previous
     * landed hit.
     */
    static final int COMBO_WINDOW_FRAMES = 30;
    /**
     * Becomes true on the second landed hit inside the window. It is cleared when comboTimer runs
     * out or resetCombo runs.
     */
    boolean comboActive;
    int comboCount;
    int comboTimer;
    /**
     * Highest comboCount reached. reset() and resetBestCombo clear it.
     */
    int bestCombo;
    /**
     * Number of tickRage calls that rage lasts after setRage.
     */
    static final int RAGE_DURATION = 350;
    /**
     * While true, combo steps 2 and 3 go to states 14, 15 and 16 instead of 7, 8 and 9.
     */
    private boolean raged;
    private int rageTimer;
    /**
     * Set only in stateFirstAttack once the first swing lands. The second and third steps open
     * their window only while this is true.
     */
    boolean canStrike;
    /**
     * Next combo step, from 0 to 3, used by handleIdleInput to choose which attack a fire press
     * starts.
     */
    int attackPhase;
    /**
     * Frames left to press fire for the next combo step. When it reaches 0 in update(),
     * attackPhase and canStrike are reset as well.
     */
    int attackWindow;
    boolean hitPending;
    int savedState;
    /**
     * Set by beginRetreat and cleared by endRetreat once the fighter has walked far enough right.
     */
    boolean retreating;
    boolean guarding;
    /**
     * 0 while lining up in depth with the target, 1 while dashing forward.
     */
    int approachStep;
    /**
     * Stagger frames left before active is set again. takeHit sets 5 and stateStagger counts down.
     */
    int attackDelay;

    /**
     * Enters a state. frameIndex is rewound, the state's frame sequence is looked up, and hit
     * freeze, stagger shake and hitPending are cleared before the state's own entry effects run.
     */
    public void setState(int nextState) {
        frameIndex = 0;
        actionState = nextState;
        short[][] anim = animations[actorType];
        int frameIdx = stateAnimations[actorType][actionState];
        setFrameSequence(anim, frameIdx);
        hitFreeze = 0;
        staggerShake = 0;
        // Restarts timing for the new state, which also cancels any hit freeze.
        hitPending = false;

        switch (actionState) {
            // Pillar (17) and air slash (18) pay their cost on entry through applyBloodLoss. Rage
            // makes them free.
            case 17:
                if (!isRaged()) {
                    applyBloodLoss();
                }
                break;
            case 18:
                if (!isRaged()) {
                    applyBloodLoss();
                }
                break;
            // Hit and knock-down states wipe the dash window, fire hold, charge and combo
            // progress. They also clear the queued state, so the fighter falls back to idle
            // afterwards.
            case 21:
            case 3:
            case 4:
                dashWindow = 0;
                holdCount = 0;
                chargeLevel = 0;
                attackPhase = 0;
                attackWindow = 0;
                canStrike = false;
                queueState(0);
                break;
            // The fighter is defeated: the sprite is hidden and FightCanvas is told.
            case 2:
                setVisible(false);
                FightCanvas.onFighterDown();
                break;
            // The landing state clears combo progress and any queued state, so idle follows when
            // its animation ends.
            case 26:
                attackPhase = 0;
                queueState(0);
                break;
            case 0:
                // Below a quarter of max hp the idle pose uses the weakened animation
                if (hp < (maxHp >> 2)) {
                    setFrameSequence(animations[actorType], stateAnimations[actorType][27]);
                }
                // Idle stops all motion and gravity and sets active again, so paint can chain
                // states once more.
                attackDelay = 0;
                active = true;
                setVelocity(0, 0, 0);
                setGravity(0);
                break;
            case 28:
                // The charge effect is started only if the animator is not already playing, so
                // re-entering state 28 does not restart it.
                if (!animator.isPlaying()) {
                    animator.play(4, posX, offsetY, posY, facing, 0);
                }
                break;
        }
    }

    /**
     * Sets up the fighter with a tag, a role that indexes the animation and size tables, a start
     * state, a position and a facing.
     */
    public void init(int type, int role, int state, int x, int y, int z, int dir) throws Exception {
        tag = type;
        actorType = role;
        frameIndex = 0;
        setFacing(dir, true);
        posX = x;
        offsetY = y;
        posY = z;
        // defaultSizes stores width and height as pairs, indexed at 2 × actorType.
        width = defaultSizes[actorType << 1];
        height = defaultSizes[(actorType << 1) + 1];
        // These lines set no new stat values. Each stat is passed from its getter to its setter,
        // and reset() is where the defaults are assigned.
        setMaxHp(getMaxHp());
        setHp(getHp());
        setMaxMp(getMaxMp());
        setMp(getMp());
        System.out.println("maxBlood=" + getMaxHp() + ",blood=" + getHp() + ",maxDander=" + getMaxMp() + ",dander=" + getMp());
        setBonus(getBonus());
        setCooldown(getCooldown());
        setGold(getGold());
        setVisible(true);
        // Read by stateDying: 10 blink frames after death, and 5 recovery frames after surviving a
        // knock-down.
        blinkFrames = 10;
        recoverFrames = 5;
        attackDelay = 0;
        active = true;
        retreating = false;
        guarding = false;
        approachStep = 0;
        queueState(0);
        // setState comes last because it reads actorType and stateAnimations for the frame
        // sequence.
        setState(state);
    }

    /**
     * Restores the starting stats: max hp 100 and full hp, max mp 200 with mp at 0, and bonus,
     * cooldown, gold and bestCombo cleared.
     */
    public void reset() {
        // Skipped entirely while FightCanvas.isFrozen() is true.
        if (FightCanvas.isFrozen()) {
            return;
        }

        setMaxHp(100);
        // Runs after setMaxHp, so hp fills to the new maximum of 100.
        setHp(getMaxHp());
        setMaxMp(200);
        setMp(0);
        setBonus(0);
        setCooldown(0);
        setGold(0);
        bestCombo = 0;
    }

    /**
     * Moves the fighter by one frame of velocity. velocityY changes height and velocityZ changes
     * depth.
     */
    protected void applyVelocity() {
        offsetY += velocityY;
        // Horizontal and depth moves apply only where FightCanvas allows them. offsetY always changes.
        if (FightCanvas.canMoveX(posX, velocityX)) {
            posX += velocityX;
        }
        if (FightCanvas.canMoveY(posY + velocityZ)) {
            posY += velocityZ;
        }
    }

    /**
     * Applies the hit described by attackBox. Index 0 holds the attacker's x, 4 the damage, 5 the
     * attack class, 6 the hit effect and 7 the knock-down kind.
     */
    public void takeHit() {
        int attackerX = attackBox[0];
        int damage = attackBox[4];
        int attackClass = attackBox[5];
        int hitEffect = attackBox[6];
        int knockDownKind = attackBox[7];

        // Facing becomes 0 when the attacker is to the right and 1 when it is to the left. Equal x
        // keeps the current facing.
        if (posX < attackerX) {
            setFacing(0, false);
        } else if (posX > attackerX) {
            setFacing(1, false);
        }

        animator.play(hitEffect, posX, offsetY, posY, facing, -30);
        // Seeds the back-and-forth shake in stateStagger.
        staggerShake = 2;
        takeDamage(damage);
        System.out.println("blood:" + hp);
        // Knock-down kind 0 leads to state 4 and any other leads to 21. Both are driven by
        // stateKnockedDown.
        int knockDownState = knockDownKind == 0 ? 4 : 21;

        // Class 0 staggers the fighter, or knocks it down if this hit empties hp. Class 1 always
        // knocks down. Any other class only does damage, with no change of state.
        switch (attackClass) {
            case 0:
                if (hp <= 0) {
                    setState(knockDownState);
                    setGravity(1);
                    setVelocity(2, computeJumpDistance(getGravity(), 5), 0);
                    active = false;
                } else {
                    setState(3);
                    attackDelay = 5;
                    active = false;
                }
                // Hit while airborne: knocked down regardless of remaining hp
                if (offsetY < 0) {
                    // This setState runs after the one above, so in the air it replaces the
                    // stagger or ground knock-down with a harder launch that uses gravity 2 and a
                    // push of 10.
                    setState(knockDownState);
                    setGravity(2);
                    setVelocity(10, computeJumpDistance(getGravity(), 5), 0);
                    active = false;
                }
                break;
            case 1:
                setState(knockDownState);
                setGravity(1);
                setVelocity(3, computeJumpDistance(getGravity(), 5), 0);
                active = false;
                break;
        }
    }

    /**
     * Only raises the flag. The walking itself is done by endRetreat.
     */
    public void beginRetreat() {
        retreating = true;
    }

    /**
     * Each call walks the fighter right at speed 4. Once posX is more than 30 past
     * FightCanvas.scrollMin (for example 131 with scrollMin at 100), retreating is cleared.
     */
    public void endRetreat() {
        setFacing(1, true);
        setVelocity(4, 0, 0);
        queueState(1);
        if (posX > FightCanvas.scrollMin + 30) {
            retreating = false;
        }
    }

    /**
     * Guarding can only start on the ground, with offsetY at 0 or more.
     */
    public void setGuarding() {
        if (offsetY >= 0) {
            guarding = true;
        }
    }

    /**
     * Each call sets one frame of scripted movement toward a depth target taken from MapScene.
     */
    public void approachTarget() {
        int moveSpeed = 0;
        int zDrift = 0;
        int nextState = 1;
        int dir = 1;
        int cameraLeft = FightCanvas.scrollMax - (FightCanvas.screenWidth >> 1);
        // The depth target is getSpawnX plus half of getSpawnY. Spawn values of 100 and 40 give
        // 120.
        int targetY = MapScene.getSpawnX() + (MapScene.getSpawnY() >> 1);

        // First line up in depth with the target, then dash forward
        if (approachStep == 0) {
            // While more than 10 away in depth, the fighter drifts 2 per frame toward the target.
            // When within 10, it only advances approachStep, and this call leaves it standing.
            if (Math.abs(posY - targetY) > 10) {
                // Facing is 0 when posX is right of the point half a screen left of scrollMax, and
                // 1 otherwise.
                dir = posX - cameraLeft > 0 ? 0 : 1;
                moveSpeed = 2;
                nextState = 1;
                zDrift = posY - targetY > 0 ? -2 : 2;
            } else {
                approachStep++;
            }
        } else if (approachStep == 1) {
            // The second step dashes facing 1 at speed 6 in state 10, with no depth drift.
            dir = 1;
            moveSpeed = 6;
            zDrift = 0;
            nextState = 10;
        }

        setFacing(dir, true);
        setVelocity(moveSpeed, 0, zDrift);
        queueState(nextState);
    }

    /**
     * Reads keys according to the current state. Combo states accept the next fire press only
     * while attackWindow is above 0. States not listed ignore input.
     */
    public void updateInput() {
        switch (actionState) {
            case 0:
                handleIdleInput();
                break;
            case 1:
                handleWalkInput();
                break;
            case 10:
                handleDashInput();
                break;
            // First swing to second swing: state 7, or 14 when raged.
            case 6:
                if (FightCanvas.isKeyPressed(FightCanvas.KEY_FIRE) && attackWindow > 0) {
                    attackWindow = 0;
                    if (!raged) {
                        setState(7);
                    } else {
                        setState(14);
                    }
                }
                break;
            case 15:
            case 8:
                if (FightCanvas.isKeyPressed(FightCanvas.KEY_FIRE)) {
                    if (attackWindow > 0) {
                        attackWindow = 0;
                        if (!raged) {
                            setState(9);
                        } else {
                            setState(16);
                        }
                    }
                } else if (FightCanvas.isKeyPressed(FightCanvas.KEY_PILLAR)) {
                    // Same cost rule as in handleIdleInput: refused only when hp is 25 or less and
                    // mp is 50 or less.
                    if (hp - 25 <= 0 && getMp() - 50 <= 0) {
                        break;
                    }
                    attackPhase = 0;
                    attackWindow = 0;
                    canStrike = false;
                    queueState(0);
                    setState(17);
                } else if (FightCanvas.isKeyPressed(FightCanvas.KEY_AIR_SLASH) && (hp - 25 > 0 || getMp() - 50 > 0)) {
                    attackPhase = 0;
                    attackWindow = 0;
                    canStrike = false;
                    queueState(26);
                    setState(18);
                    active = false;
                    setGravity(2);
                    setVelocity(0, computeJumpDistance(getGravity(), 60), 0);
                }
                break;
            // Second swing to third swing: state 8, or 15 when raged.
            case 7:
            case 14:
                if (FightCanvas.isKeyPressed(FightCanvas.KEY_FIRE) && attackWindow > 0) {
                    attackWindow = 0;
                    if (!raged) {
                        setState(8);
                    } else {
                        setState(15);
                    }
                }
                break;
            case 12:
                // A fire press in mid-jump turns the jump into jump attack 13.
                if (FightCanvas.isKeyPressed(FightCanvas.KEY_FIRE)) {
                    setState(13);
                }
                break;
            case 29:
            case 19:
            case 20:
            case 3:
            case 4:
            case 5:
            case 21:
            case 2:
            default:
                break;
            case 28:
                // Releasing the held attack key fires the special once fully charged
                if (FightCanvas.isKeyDown(FightCanvas.KEY_FIRE)) {
                    queueState(28);
                } else {
                    queueState(0);
                    if (chargeLevel >= CHARGE_MAX) {
                        chargeLevel = 0;
                        setState(29);
                    } else {
                        chargeLevel = 0;
                        setState(0);
                    }
                }
                break;
        }
    }

    /**
     * Later setState calls in the same frame win. Holding a direction and pressing fire, for
     * example, ends in first attack 6, not walk.
     */
    private void handleIdleInput() {
        if (FightCanvas.isKeyDown(FightCanvas.KEY_UP)) {
            setVelocity(0, 0, -4);
            setState(1);
        } else if (FightCanvas.isKeyDown(FightCanvas.KEY_DOWN)) {
            setVelocity(0, 0, 4);
            setState(1);
        } else if (FightCanvas.isKeyDown(FightCanvas.KEY_LEFT)) {
            // A second tap in the same direction while dashWindow is still running dashes instead
            // of walking. The timer is 5 frames from the first tap.
            if (dashWindow > 0) {
                // This second tap falls inside the 5-frame window armed by the earlier tap.
                setVelocity(6, 0, 0);
                setState(10);
            } else {
                setVelocity(-4, 0, 0);
                setState(1);
            }
            setFacing(0, true);
        } else if (FightCanvas.isKeyDown(FightCanvas.KEY_RIGHT)) {
            if (dashWindow > 0) {
                setVelocity(6, 0, 0);
                setState(10);
            } else {
                setVelocity(4, 0, 0);
                setState(1);
            }
            setFacing(1, true);
        }

        // Holding fire for 10 straight idle frames starts charging. Releasing before then resets
        // the count.
        if (FightCanvas.isKeyDown(FightCanvas.KEY_FIRE)) {
            holdCount++;
            if (holdCount >= 10) {
                holdCount = 0;
                setState(28);
            }
        } else {
            holdCount = 0;
        }

        if (FightCanvas.isKeyPressed(FightCanvas.KEY_FIRE)) {
            // attackPhase chooses the step. Phases 1 to 3 also need an open attackWindow, and
            // without one the press does nothing.
            switch (attackPhase) {
                case 0:
                    setState(6);
                    break;
                case 1:
                    if (attackWindow > 0) {
                        attackWindow = 0;
                        if (!raged) {
                            setState(7);
                        } else {
                            setState(14);
                        }
                    }
                    break;
                case 2:
                    if (attackWindow > 0) {
                        attackWindow = 0;
                        if (!raged) {
                            setState(8);
                        } else {
                            setState(15);
                        }
                    }
                    break;
                case 3:
                    if (attackWindow > 0) {
                        attackWindow = 0;
                        if (!raged) {
                            setState(9);
                        } else {
                            setState(16);
                        }
                    }
                    break;
            }
        } else if (FightCanvas.isKeyPressed(FightCanvas.KEY_PILLAR)) {
            // Allowed when hp is above 25 or mp is above 50. With hp 20 and mp 60 it goes through,
            // and applyBloodLoss then leaves mp at 10.
            if (hp - 25 > 0 || getMp() - 50 > 0) {
                attackPhase = 0;
                attackWindow = 0;
                canStrike = false;
                queueState(0);
                setState(17);
            }
        } else if (FightCanvas.isKeyPressed(FightCanvas.KEY_AIR_SLASH)) {
            if (hp - 25 > 0 || getMp() - 50 > 0) {
                attackPhase = 0;
                attackWindow = 0;
                canStrike = false;
                queueState(26);
                setState(18);
                active = false;
                setGravity(2);
                setVelocity(0, computeJumpDistance(getGravity(), 60), 0);
            }
        } else if (FightCanvas.isKeyPressed(FightCanvas.KEY_JUMP_LEFT)) {
            // A standing jump uses gravity 3 and a horizontal speed of 5, with the air flag
            // cleared until stateJump lands it.
            setState(12);
            setFacing(0, true);
            active = false;
            setGravity(3);
            setVelocity(-5, computeJumpDistance(getGravity(), 50), 0);
        } else if (FightCanvas.isKeyPressed(FightCanvas.KEY_JUMP_RIGHT)) {
            setState(12);
            setFacing(1, true);
            active = false;
            setGravity(3);
            setVelocity(5, computeJumpDistance(getGravity(), 50), 0);
        } else if (FightCanvas.isKeyPressed(FightCanvas.KEY_LEFT)) {
            // Tapping the facing direction arms a short dash window
            if (facing == 1) {
                dashWindow = 0;
            } else {
                dashWindow = 5;
            }
        } else if (FightCanvas.isKeyPressed(FightCanvas.KEY_RIGHT)) {
            if (facing == 0) {
                dashWindow = 0;
            } else {
                dashWindow = 5;
            }
        }
    }

    /**
     * Only one direction applies per frame, checked in the order up, down, left, right. With none
     * held the fighter returns to idle.
     */
    private void handleWalkInput() {
        if (FightCanvas.isKeyDown(FightCanvas.KEY_UP)) {
            setVelocity(0, 0, -4);
        } else if (FightCanvas.isKeyDown(FightCanvas.KEY_DOWN)) {
            setVelocity(0, 0, 4);
        } else if (FightCanvas.isKeyDown(FightCanvas.KEY_LEFT)) {
            setVelocity(-4, 0, 0);
            setFacing(0, true);
        } else if (FightCanvas.isKeyDown(FightCanvas.KEY_RIGHT)) {
            setVelocity(4, 0, 0);
            setFacing(1, true);
        } else {
            setState(0);
        }

        // Fire starts the first attack even while walking, and it overrides the idle set just
        // above.
        if (FightCanvas.isKeyPressed(FightCanvas.KEY_FIRE)) {
            setState(6);
        }
    }

    /**
     * The dash keeps going with no key held. Other held keys cancel it to idle. Up or down adds a
     * depth drift of 3 while keeping the x speed.
     */
    private void handleDashInput() {
        if (FightCanvas.isKeyDown(FightCanvas.KEY_UP)) {
            setVelocity(velocityX, 0, -3);
            queueState(10);
        } else if (FightCanvas.isKeyDown(FightCanvas.KEY_DOWN)) {
            setVelocity(velocityX, 0, 3);
            queueState(10);
        } else if (FightCanvas.isKeyPressed(FightCanvas.KEY_FIRE)) {
            // Fire turns the dash into dash attack 11 at speed 5, which ends in idle.
            setVelocity(5, 0, 0);
            setState(11);
            queueState(0);
        } else if (FightCanvas.isKeyPressed(FightCanvas.KEY_JUMP_LEFT)) {
            // Jumping out of a dash uses gravity 4 and speed 7, against 3 and 5 from a standstill.
            setState(12);
            queueState(0);
            setFacing(0, true);
            active = false;
            setGravity(4);
            setVelocity(-7, computeJumpDistance(getGravity(), 40), 0);
        } else if (FightCanvas.isKeyPressed(FightCanvas.KEY_JUMP_RIGHT)) {
            setState(12);
            queueState(0);
            setFacing(1, true);
            active = false;
            setGravity(4);
            setVelocity(7, computeJumpDistance(getGravity(), 40), 0);
        } else if (FightCanvas.isKeyPressed(FightCanvas.KEY_AIR_SLASH)) {
            if (hp - 25 > 0 || getMp() - 50 > 0) {
                attackPhase = 0;
                attackWindow = 0;
                canStrike = false;
                queueState(26);
                setState(18);
                active = false;
                setGravity(2);
                setVelocity(4, computeJumpDistance(getGravity(), 60), 0);
            }
        } else if (FightCanvas.anyKeyHeld()) {
            queueState(0);
            setState(0);
        } else {
            setVelocity(velocityX, 0, 0);
            queueState(10);
        }
    }

    /**
     * Returns true while a hit freeze is running. On those frames update() skips all state logic
     * and frameIndex is wound back by one.
     */
    public boolean consumeHitFreeze() {
        // Negative values are clamped back to 0.
        if (hitFreeze <= 0) {
            hitFreeze = 0;
            return false;
        }
        hitFreeze--;
        frameIndex--;
        return true;
    }

    /**
     * Each frame runs in this order: hit freeze, the hit taken, the hit landed, the timers, rage,
     * then state logic. The animator is moved to the fighter even during a freeze.
     */
    public void update() {
        if (!consumeHitFreeze()) {
            if (isStruck()) {
                System.out.println("role be hitted");
                takeHit();
                setStruck(false);
            }
            if (hasLandedHit()) {
                if (actionState == 17) {
                    FightCanvas.playHitSound(2);
                }
                if (actionState == 18) {
                    FightCanvas.playHitSound(1);
                }
                // Consecutive hits within the combo window extend the combo
                if (comboCount == 0) {
                    comboCount++;
                    comboTimer = COMBO_WINDOW_FRAMES;
                } else if (comboTimer > 0) {
                    comboActive = true;
                    comboCount++;
                    comboTimer = COMBO_WINDOW_FRAMES;
                }
                updateBestCombo();
                // Each landed hit adds 5 mp, capped at getMaxMp. With a maximum of 200, forty hits
                // fill it from empty.
                mp += 5;
                if (mp >= getMaxMp()) {
                    mp = getMaxMp();
                }
                // Consumed by stateFirstAttack to open the next combo step. setState clears it, so
                // it only counts in the state where the hit landed.
                hitPending = true;
                setLandedHit(false);
                // A landed hit gives two frames of freeze, counted down by consumeHitFreeze.
                hitFreeze = 2;
            }

            if (attackWindow > 0) {
                attackWindow--;
                // When the window runs out, combo progress is lost and the next fire press starts
                // again from state 6.
                if (attackWindow <= 0) {
                    attackWindow = 0;
                    attackPhase = 0;
                    canStrike = false;
                }
            }

            if (dashWindow > 0) {
                dashWindow--;
                if (dashWindow <= 0) {
                    dashWindow = 0;
                }
            }

            if (comboTimer > 0) {
                comboTimer--;
                if (comboTimer <= 0) {
                    comboActive = false;
                    comboCount = 0;
                    comboTimer = 0;
                }
            }

            if (recoverTimer > 0) {
                recoverTimer--;
                if (recoverTimer <= 0) {
                    recoverTimer = 0;
                }
            }

            // tickRage runs before updateState, so rage ending on this frame sets attackWindow
            // before the state logic reads it.
            tickRage();
            updateState();
        }
        animator.setPos(posX, offsetY, posY);
    }

    /**
     * Draws the fighter if visible, always draws the animator effects, and advances the animation.
     * It also moves to the next state when the animation has finished.
     */
    public void paint(Graphics g) {

        if (isVisible()) {
            paintShadow(g, 20);
            paintFrames(g);
        }

        animator.paint(g);

        advanceFrame();

        switch (actionState) {
            // Of the cases listed, only charge state 28 draws anything extra.
            case 28:
                paintCharge(g);
                break;
            case 29:
                break;
            case 19:
                break;
            case 17:
                break;
            case 18:
                break;
        }

        // A non-zero queuedState names the state to enter when the current animation ends, and it
        // is cleared once used. Nothing chains while active is false, so airborne and staggered
        // states finish first.
        if (isAnimationDone() && active) {
            if (queuedState != 0) {
                setState(queuedState);
                queueState(0);
            } else {
                setState(0);
            }
        }
    }

    /**
     * Draws the charge bar, chargeLevel pixels wide and 1 high. It starts 15 pixels left of posX
     * and 10 pixels above the sprite top, in screen coordinates.
     */
    private void paintCharge(Graphics g) {

        // Resets the clip to the full screen, so the bar is not limited by any clip left by
        // earlier drawing.
        g.setClip(0, 0, FightCanvas.screenWidth, FightCanvas.screenHeight);
        g.setColor(0xffff00);

        // Flash red when fully charged
        if (chargeLevel >= CHARGE_MAX && FightCanvas.frameTick() % 3 == 0) {
            g.setColor(0xff0000);
        }

        g.fillRect(posX - FightCanvas.scrollX - 15, posY + offsetY - FightCanvas.scrollY - height - 10, chargeLevel, 1);
    }

    /**
     * Runs one frame of logic for the current state. Pillar state 17 has nothing per frame. Final
     * steps 9 and 16 reset combo progress.
     */
    public void updateState() {

        switch (actionState) {
            case 0:
                stateIdle();
                break;
            case 1:
                stateWalk();
                break;
            case 2:
                stateWait();
                break;
            case 21:
            case 4:
                stateKnockedDown();
                break;
            case 3:
                stateStagger();
                break;
            case 19:
                stateIdleAlt();
                break;
            case 20:
                stateDropIn();
                break;
            case 5:
                stateDying();
                break;
            case 28:
                stateCharge();
                break;
            case 29:
                stateSpecial();
                break;
            case 17:
                break;
            case 18:
                stateAirSlash();
                break;
            case 6:
                stateFirstAttack();
                break;
            case 7:
                stateSecondAttack();
                break;
            case 14:
                stateRagedSecondAttack();
                break;
            case 8:
                stateThirdAttack();
                break;
            case 15:
                stateRagedThirdAttack();
                break;
            case 16:
                clearAttack();
                break;
            case 9:
                resetAttack();
                break;
            case 10:
                stateDash();
                break;
            case 11:
                stateDashAttack();
                break;
            case 12:
                stateJump();
                break;
            case 13:
                stateJumpAttack();
                break;
            case 26:
                stateLanding();
                break;
        }
    }


    private void stateIdle() {
    }

    private void stateWalk() {
        applyVelocity();
    }

    private void stateWait() {
    }

    private void stateStagger() {

        // Counts down from the 5 set by takeHit. At 0, active lets paint chain out of the stagger.
        attackDelay--;

        if (attackDelay <= 0) {
            attackDelay = 0;
            active = true;
        }

        // Shake back and forth while staggered
        int step = 0;

        // staggerShake starts at 2 and drops each frame, so posX alternates by one pixel per frame.
        // Facing flips the phase.
        switch (facing) {
            // Java's remainder keeps the sign, so once staggerShake is negative, odd values give
            // -1 and take the odd branch. The shake keeps alternating for as long as the stagger
            // lasts.
            case 0:
                if (staggerShake % 2 == 0) {
                    step = 1;
                } else {
                    step = -1;
                }
                break;
            case 1:
                if (staggerShake % 2 == 0) {
                    step = -1;
                } else {
                    step = 1;
                }
                break;
        }

        posX += step;
        staggerShake--;

    }

    private void stateDropIn() {
    }

    /**
     * Moves a knocked-down fighter under gravity. Any attack class from 0 to 4 ends in state 5 on
     * landing.
     */
    private void stateKnockedDown() {
        applyVelocity();

        // Negative offsetY means airborne. Gravity is added each frame until the actor lands at
        // 0.
        if (offsetY < 0) {
            velocityY += getGravity();
        }

        // Stores the velocity again so the gravity added to velocityY applies next frame.
        setVelocity(velocityX, velocityY, velocityZ);

        switch (attackBox[5]) {
            // Classes 0 to 3 only clamp posX to the view and land the same way.
            case 0:
                if (posX > viewRight) {
                    posX = viewRight;
                } else if (posX < viewLeft) {
                    posX = viewLeft;
                }

                if (offsetY >= 0) {
                    offsetY = 0;
                    setState(5);
                }
                break;
            case 1:
                if (posX > viewRight) {
                    posX = viewRight;
                } else if (posX < viewLeft) {
                    posX = viewLeft;
                }

                if (offsetY >= 0) {
                    offsetY = 0;
                    setState(5);
                }
                break;
            case 2:
                if (posX > viewRight) {
                    posX = viewRight;
                } else if (posX < viewLeft) {
                    posX = viewLeft;
                }

                if (offsetY >= 0) {
                    offsetY = 0;
                    setState(5);
                }
                break;
            case 3:
                if (posX > viewRight) {
                    posX = viewRight;
                } else if (posX < viewLeft) {
                    posX = viewLeft;
                }

                if (offsetY >= 0) {
                    offsetY = 0;
                    setState(5);
                }
                break;
            case 4:
                // Bounce off the view edges
                if (posX > viewRight) {
                    // The bounce reverses the push at speed 6 and relaunches with gravity 1.
                    setGravity(1);
                    setFacing(0, false);
                    setVelocity(-6, computeJumpDistance(getGravity(), 5), velocityZ);
                    posX = viewRight;
                } else if (posX < viewLeft) {
                    setGravity(1);
                    setFacing(1, false);
                    setVelocity(6, computeJumpDistance(getGravity(), 5), velocityZ);
                    posX = viewLeft;
                }

                if (offsetY >= 0) {
                    offsetY = 0;
                    setState(5);
                }
                break;
        }
    }

    /**
     * Lowers offsetY by one per frame until the ground. There the fighter either blinks out if hp
     * is gone or gets back up.
     */
    private void stateDying() {
        offsetY++;

        if (offsetY >= 0) {

            // When dead, the actor blinks for blinkFrames frames (10 from init), hidden on even
            // counts. State 2 then hides it and calls FightCanvas.onFighterDown.
            if (hp <= 0) {
                blinkFrames--;

                // Blink before disappearing
                setVisible(true);

                // Counting down from 10, the sprite shows on odd counts and hides on even ones. It
                // ends hidden at 0, ten frames in.
                if (blinkFrames % 2 == 0) {
                    setVisible(false);
                }

                if (blinkFrames <= 0) {
                    blinkFrames = 0;
                    setState(2);
                }
            } else {
                // When still alive, recoverTimer gets recoverFrames (5 from init) and update()
                // counts it down. canAct() returns false until it reaches 0.
                recoverTimer = recoverFrames;
                active = true;
            }

            // Clamps to the ground so this branch runs on every frame of the blink.
            offsetY = 0;
        }
    }

    /**
     * hitPending is set in update() only when a hit lands during this state, because setState
     * clears it. A first swing that misses gives no window for the second.
     */
    private void stateFirstAttack() {

        if (hitPending) {
            canStrike = true;
            attackPhase = 1;
            attackWindow = 10;
            hitPending = false;
        }

    }

    private void stateSecondAttack() {
        // Runs every frame of the state, so attackWindow stays at 10. Its countdown only takes
        // effect once the state is left.
        if (canStrike) {
            attackPhase = 2;
            attackWindow = 10;
        }
    }

    private void stateThirdAttack() {
        if (canStrike) {
            attackPhase = 3;
            attackWindow = 10;
        }
    }

    /**
     * After the last normal swing, state 9, the next fire press starts over at phase 0.
     */
    private void resetAttack() {
        attackPhase = 0;
        attackWindow = 0;
        canStrike = false;
    }

    private void stateDash() {
        applyVelocity();
    }

    private void stateDashAttack() {
        applyVelocity();
    }

    /**
     * Adds gravity each frame. On touching the ground the fighter enters landing state 26 and
     * becomes active again.
     */
    private void stateJump() {
        applyVelocity();

        setVelocity(velocityX, velocityY + getGravity(), velocityZ);

        if (offsetY >= 0) {
            offsetY = 0;
            velocityY = 0;
            setState(26);
            active = true;
        }
    }

    private void stateJumpAttack() {
        applyVelocity();

        setVelocity(velocityX, velocityY + getGravity(), velocityZ);

        if (offsetY >= 0) {
            offsetY = 0;
            velocityY = 0;
            setState(26);
            active = true;
        }
    }

    private void stateRagedSecondAttack() {
        if (canStrike) {
            attackPhase = 2;
            attackWindow = 10;
        }
    }

    private void stateRagedThirdAttack() {
        if (canStrike) {
            attackPhase = 3;
            attackWindow = 10;
        }
    }

    /**
     * The raged finisher, state 16, resets combo progress the same way.
     */
    private void clearAttack() {
        attackPhase = 0;
        attackWindow = 0;
        canStrike = false;
    }

    private void stateUnused() {
    }

    private void stateAirSlash() {

        if (FightCanvas.canMoveX(posX, velocityX)) {
            posX += velocityX;
        }

        // For the first 8 ticks only horizontal motion applies. After that vertical speed and
        // gravity run until landing, which leads into the landing state 26.
        if (frameIndex >= 8) {
            offsetY += velocityY;
            setVelocity(velocityX, velocityY + getGravity(), velocityZ);

            if (offsetY >= 0) {
                offsetY = 0;
                velocityY = 0;
                setState(26);
                active = true;
            }
        }
    }

    private void stateLanding() {

        // Motion and gravity keep running while the landing animation plays.
        applyVelocity();

        setVelocity(velocityX, velocityY + getGravity(), velocityZ);
    }

    private void stateIdleAlt() {
    }

    /**
     * Charging only builds the level. updateInput decides on release whether state 29 fires.
     */
    private void stateCharge() {

        chargeLevel += 4;

        if (chargeLevel >= CHARGE_MAX) {
            chargeLevel = CHARGE_MAX;
        }
    }

    private void stateSpecial() {
        // Launch the projectile a few frames before the animation ends
        if (frameIndex == frameSequence.length - 3) {

            int slot = FightCanvas.findFreeSlot(FightCanvas.bullets);
            if (slot >= 0) {
                FightCanvas.bullets[slot].launch(slot, 0, 0, posX, offsetY, posY, 1, 0, 0, facing, 0);
            }
        }
    }

    /**
     * Charges 50 mp. A shortfall is paid in hp at half its size: with 30 mp, mp would go to -20,
     * so hp drops by 10 and mp is set to 0.
     */
    private void applyBloodLoss() {
        // Missing mp is paid with half as much hp
        int mp = getMp() - 50;
        setMp(mp);
        if (mp <= 0) {
            setHp(getHp() - (Math.abs(mp) >> 1));
            setMp(0);
        }
    }

    public void resetCombo() {
        // Ignored while FightCanvas.isLocked() is true, so the combo survives.
        if (FightCanvas.isLocked()) {
            return;
        }

        comboActive = false;
        comboCount = 0;
        comboTimer = 0;
    }

    public void resetBestCombo() {
        bestCombo = 0;
    }

    public int getComboCount() {
        return comboCount;
    }

    public void updateBestCombo() {
        if (comboCount > bestCombo) {
            bestCombo = comboCount;
        }
    }

    public int getBestCombo() {
        return bestCombo;
    }

    /**
     * Restarts the 350-tick timer on every call, whatever the value passed.
     */
    public void setRage(boolean rage) {
        raged = rage;
        rageTimer = RAGE_DURATION;
    }

    public boolean isRaged() {
        return raged;
    }

    public int getRageTimer() {
        // Reads as 0 while FightCanvas is locked, even though the stored timer is kept.
        if (FightCanvas.isLocked()) {
            return 0;
        }
        return rageTimer;
    }

    /**
     * Rage does not drain while FightCanvas is locked. When it ends, a 10-frame attackWindow opens
     * at the current attackPhase.
     */
    private void tickRage() {
        if (FightCanvas.isLocked()) {
            return;
        }

        if (rageTimer > 0) {
            rageTimer--;
            if (rageTimer <= 0) {
                rageTimer = 0;
                attackWindow = 10;
                raged = false;
            }
        }
    }

    public boolean canAct() {
        // Not controllable while recoverTimer is counting down, or in states 2, 4, 5, 17, 18, 20
        // or 21.
        return recoverTimer == 0 && actionState != 20 && actionState != 2 && actionState != 4 && actionState != 21 && actionState != 5 && actionState != 17 && actionState != 18;
    }

}
