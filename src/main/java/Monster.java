/*
 * Drives one world unit through a numeric state machine, and draws its overlays: the pickup icons,
 * the rising hit numbers, a health bar and a timer icon. update runs each frame. It handles short
 * timed states that clear themselves, states that wait for their animation to end, the pickups
 * that collect themselves when near World.subject, a knockback dash, a steerable cursor and an
 * escort that strikes on its own. onEvent with id 100 runs a phased chase, attack, summon and
 * teleport routine keyed on behavior, actionTick and waitTime. Every scan of World.objects starts
 * at index 1 and filters units through isMoving and isValidTarget. resetState and initStats clear
 * tickCount, which update and both paint methods use as their clock.
 */
import javax.microedition.lcdui.Graphics;

public final class Monster extends GameObject {

    /**
     * Ticks spent in the current state. It drives the timeouts in update and the rise and blink in
     * paint and paintOverlay, and it returns to 0 on resetState or initStats.
     */
    public int tickCount = 0;
    /**
     * Read only in paintOverlay for states -2 and -3, where it selects the upper banner row and
     * the tiled strip. resetState and initStats clear it.
     */
    public boolean drawHint = false;
    /**
     * Counts the non-busy frames of state 21 between two automatic strikes.
     */
    public int spawnTimer = 0;
    /**
     * How many overlay paints the health bar stays visible once effectTimer is started.
     */
    public short effectDuration = 100;
    /**
     * -1 means the health bar is hidden. paintOverlay advances it once per paint, not once per
     * update. Starting from 0, the bar is drawn for 101 paints, because the paint that pushes it
     * to 101 resets it to -1 yet still draws.
     */
    public int effectTimer = -1;
    /**
     * Frame number passed to drawSkillFrame by paintTimerIcon.
     */
    public int frameIndex = 0;
    /**
     * -1 means off. Otherwise update adds one each frame, and after 600 frames it turns off and
     * calls RobotGameCanvas.recalcStats. paintTimerIcon blinks the icon during the first 5 frames
     * and after 550.
     */
    public int lifeTimer = -1;
    /**
     * Number of actionTick steps that onEvent waits before its next timed action.
     */
    public int waitTime = 0;
    /**
     * Position recorded in phase 4, ten ticks before the unit reappears there.
     */
    public int targetX = 0;
    public int targetY = 0;
    
    public boolean isBossWave1Done = false; // first summon wave done
    public boolean isBossWave2Done = false; // second summon wave done
    public boolean isBossWave3Done = false; // third summon wave done


    /** Restart the idle state if the unit is idle. */
    public final void startIdle() {
        // Has an effect only when the state is already 0; a unit in any other state is left alone.
        if (state == 0) {
            setState(0, false);
        }
    }

    /** Per-frame update for the current state. */
    public final void update() {
        // A blocked unit skips the whole frame, including super.update and the lifeTimer count.
        if (isBlocked()) {
            return;
        }
        super.update();
        if (lifeTimer != -1) {
            lifeTimer++;
            if (lifeTimer > 600) {
                lifeTimer = -1;
                RobotGameCanvas.recalcStats();
            }
        }
        // Hit-number states -2, -3 and -5 last 7 ticks and reset on the 8th; -4 lasts 10 ticks and
        // resets on the 11th.
        if (state == -2 || state == -3 || state == -5) {
            tickCount++;
            if (tickCount <= 7) {
                return;
            }
            resetState();
        } else if (state == -4) {
            tickCount++;
            if (tickCount <= 10) {
                return;
            }
            resetState();
        } else if (state == -6 || state == -7) {
            tickCount++;
            if (tickCount > 100) {
                resetState();
                return;
            }
            if (isNear(World.subject, 1)) {
                boolean picked;
                byte result;
                if (state == -6) {
                    picked = RobotGameCanvas.inventory.add(animState);
                    result = picked ? (byte) 1 : (byte) 3;
                } else {
                    picked = RobotGameCanvas.addToBag(animState);
                    result = picked ? (byte) 2 : (byte) 4;
                }
                RobotGameCanvas.setMessage(result, animState);
                if (picked) {
                    resetState();
                }
            }
        } else if (state == -8) {
            tickCount++;
            setSpeed(4096);
            World.spawn(-1, -1, 8, 0, 0, 0, 0, x, y);
            Monster unit = findTarget(21);
            if (unit != null) {
                unit.setDirection((byte) (getDirection() + 4 & 7));
                RobotGameCanvas.hitMonster(unit, 33);
                setSpeed(0);
                resetState();
            }
            if (tickCount > 10 || (flags & 16384) != 0) {
                setSpeed(0);
                resetState();
            }
        } else if (state == 8) {
            if (!animDone) {
                return;
            }
            resetState();
        } else if (state == 9) {
            tickCount++;
            switch (tickCount) {
                case 1:
                    setSpeed(6144);
                    break;
                case 2:
                    setSpeed(5120);
                    break;
                case 3:
                    setSpeed(4096);
                    break;
                case 4:
                    setSpeed(3072);
                    break;
                case 5:
                    setSpeed(2048);
                    break;
                case 6:
                    setSpeed(1024);
                    break;
                case 7:
                    setSpeed(0);
                    break;
                case 8:
                    setKnockback(1024);
                    break;
                case 9:
                    setKnockback(2048);
                    break;
                case 10:
                    setKnockback(3072);
                    break;
                case 11:
                    setKnockback(4096);
                    break;
                case 12:
                    setKnockback(5120);
                    break;
                case 13:
                    setKnockback(6144);
                    break;
                default:
                    setSpeed(0);
                    resetState();
                    break;
            }
            // Every tick of state 9 turns each moving unit within 35 away from this one and hits
            // it with 36. A unit that stays in range is hit again on each tick.
            for (int i = 1; i < World.unitCount; i++) {
                if (World.objects[i].active) {
                    Monster unit = (Monster) World.objects[i];
                    if (unit.isMoving() && isValidTarget(World.objects[i], 35)) {
                        unit.setDirection((byte) (getDirection() + 4 & 7));
                        RobotGameCanvas.hitMonster(unit, 36);
                    }
                }
            }
        } else {
            // These states end when their animation finishes.
            if (state == 10 || state == 12 || state == 14 || state == 19 || state == 22 || state == 30) {
                if (!animDone) {
                    return;
                }
                resetState();
            } else if (state == 13) {
                if (World.subject.animState != 45) {
                    resetState();
                }
                if (!animDone) {
                    return;
                }
                resetState();
            } else if (state == 15) {
                byte dir;
                int dx = this.x - World.subject.x;
                if (dx < 0) {
                    dx = -dx;
                }
                int dy = this.y - World.subject.y;
                if (dy < 0) {
                    dy = -dy;
                }
                if ((dir = RobotGameCanvas.getMoveDirection()) != -1) {
                    setDirection(dir);
                    setSpeed(1024);
                } else {
                    setSpeed(0);
                }
                // keep within 120 of the player on each axis
                if (dx > 120) {
                    if (this.x < World.subject.x) {
                        moveToX(World.subject.x - 120);
                    } else {
                        moveToX(World.subject.x + 120);
                    }
                }
                if (dy > 120) {
                    if (this.y < World.subject.y) {
                        moveToY(World.subject.y - 120);
                    } else {
                        moveToY(World.subject.y + 120);
                    }
                }
                // Key bit 1048576 confirms. A position strictly inside the map, with 0 and the map
                // size excluded, becomes the RobotGameCanvas target; otherwise the subject goes
                // back to state 0. Either way the camera returns to the subject.
                if (Input.isPressed(1048576) || Input.isHeld(1048576)) {
                    if (this.x > 0 && this.y > 0 && this.x < World.mapWidth && this.y < World.mapHeight) {
                        RobotGameCanvas.targetX = this.x;
                        RobotGameCanvas.targetY = this.y;
                    } else {
                        World.subject.setState(0, false);
                    }
                    World.setCameraTarget(World.subject, 0, 0, false);
                    resetState();
                }
            } else if (state == 16) {
                // While subAnim stays at 18, each frame locks the World and hits every moving unit
                // within 50 with 48.
                if (subAnim == 18) {
                    World.setLock(true);
                    for (int i = 1; i < World.unitCount; i++) {
                        if (World.objects[i].active) {
                            Monster unit = (Monster) World.objects[i];
                            if (unit.isMoving() && isValidTarget(World.objects[i], 50)) {
                                unit.setDirection((byte) (getDirection() + 4 & 7));
                                RobotGameCanvas.hitMonster(unit, 48);
                            }
                        }
                    }
                }
                if (!animDone) {
                    return;
                }
                // Unlocks the World and clears the target set in state 15 to -1.
                World.setLock(false);
                RobotGameCanvas.targetX = -1;
                RobotGameCanvas.targetY = -1;
                resetState();
            } else if (state == 17) {
                if (subAnim == 11) {
                    World.setLock(true);
                }
                if (!animDone) {
                    return;
                }
                World.setLock(false);
                resetState();
            } else {
                // State 18 locks at subAnim 1 and, once its animation is done, falls through to
                // the shared resetState below.
                if (state == 18) {
                    if (subAnim == 1) {
                        World.setLock(true);
                    }
                    if (!animDone) {
                        return;
                    }
                    World.setLock(false);
                } else if (state == 21) {
                    int frontX = World.subject.x;
                    int frontY = World.subject.y;
                    if (World.subject.getDirection() == 0) {
                        frontY += 30;
                    } else if (World.subject.getDirection() == 4) {
                        frontY -= 30;
                    } else if (World.subject.getDirection() == 6) {
                        frontX += 30;
                    } else if (World.subject.getDirection() == 2) {
                        frontX -= 30;
                    }
                    // The distances are taken before moveTo, so the stop test uses the position
                    // held at the start of this frame.
                    int dx = this.x - frontX;
                    if (dx < 0) {
                        dx = -dx;
                    }
                    int dy = this.y - frontY;
                    if (dy < 0) {
                        dy = -dy;
                    }
                    moveTo(frontX, frontY);
                    setSize(256, 256);
                    setSpeed(walkSpeed);
                    // Within 3 px on both axes the unit stops instead of jittering around the
                    // point.
                    if (dx < 3 && dy < 3) {
                        setSpeed(0);
                    }
                    if (!World.isBusy()) {
                        // The interval is read at index 216 plus skill level 24 minus 1, so the
                        // level must be at least 1. The post-increment compares the old count:
                        // with an interval of 30, values 0 to 31 are checked and the strike fires
                        // on the 32nd non-busy frame.
                        int spawnInterval = (Tables.skillValues[216 + (Tables.skillLevels[24] - 1)] * 10);
                        if (spawnTimer++ > spawnInterval) {
                            this.spawnTimer = 0;
                            // Strikes the first target within 65 and spawns an effect there facing
                            // the subject's direction. spawnTimer restarts even when no target is
                            // found.
                            Monster unit = findTarget(65);
                            if (unit != null) {
                                RobotGameCanvas.hitMonster(unit, 15);
                                World.spawn(-1, -1, -9, -1, World.subject.getDirection(), -32752, 0, unit.x, unit.y);
                            }
                        }
                    }
                    // State 21 never resets itself here; it runs until something else changes the
                    // state.
                    return;
                } else if (state != -9) {
                    return;
                } else {
                    tickCount++;
                    if (tickCount <= 3) {
                        return;
                    }
                }
                resetState();
            }
        }
    }

    public final boolean isBlocked() {
        // Only units counted by isMoving, and the state-21 escort, can be frozen. They freeze
        // while the subject is in animState 39 at subAnim 3, or in animState 48 or 51.
        if (isMoving() || state == 21) {
            if (World.subject.animState == 39) {
                if (World.subject.subAnim == 3) {
                    return true;
                }
            } else if (World.subject.animState == 48) {
                return true;
            } else {
                if (World.subject.animState == 51) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isMoving() {
        // Membership test over 14 states: 1, 2, 3, 5, 6, 20, 23 to 27, 35, 36 and 37. State 37 is
        // excluded when World.mode is 0. The test is the filter for units that get HP in
        // initStats, can be targeted, and show a health bar.
        if (state != 20 && state != 23 && state != 24 && state != 25 && state != 26 && state != 27 && state != 1
                && state != 2 && state != 3 && state != 37 && state != 5 && state != 35 && state != 36
                && state != 6) {
            return false;
        }
        if (World.mode == 0 && state == 37) {
            return false;
        }
        return true;
    }

    public final boolean isAnimating() {
        return isMoving();
    }

    /** Runs the scripted function with the given id. */
    public final void callFunction(byte function) {
        // Most cases load a map only once their condition holds. Otherwise they do nothing, so
        // they can be called again until the condition is met. Cases 7, 8, 11, 12 and 15 also
        // advance Input.sceneId before loading. Ids 2, 6 and any unlisted id reach the default
        // branch.
        switch (function) {
            case 1:
                // Case 1 is the only one that also proceeds when health is low.
                if (RobotGameCanvas.isHealthLow() || RobotGameCanvas.isAllEnemiesDead()) {
                    World.loadMap(25, 3, 15, 13, 4, 0, false, 0);
                    resetState();
                    return;
                }
                return;
            case 3:
                // Cases 3 and 4 open a UI screen right away, with no condition and no reset.
                RobotGameCanvas.setSubState((byte) 1);
                RobotGameCanvas.ui.openScreen((byte) 8);
                return;
            case 4:
                RobotGameCanvas.setSubState((byte) 1);
                RobotGameCanvas.ui.openScreen((byte) 15);
                return;
            case 5:
                if (RobotGameCanvas.isAllEnemiesDead()) {
                    World.loadMap(6, 2, 6, 17, 6, 0, false, 0);
                    resetState();
                    return;
                }
                return;
            case 7:
                if (RobotGameCanvas.isAllEnemiesDead()) {
                    Input.sceneId++;
                    World.loadMap(7, 4, 27, 8, 0, 0, false, 1);
                    resetState();
                    return;
                }
                return;
            case 8:
                if (RobotGameCanvas.isAllEnemiesDead()) {
                    Input.sceneId++;
                    World.loadMap(7, 5, 15, 16, 6, 0, false, 0);
                    resetState();
                    return;
                }
                return;
            case 9:
                if (RobotGameCanvas.isAllEnemiesDead()) {
                    World.loadMap(19, 2, 10, 8, 2, 0, false, 0);
                    resetState();
                    return;
                }
                return;
            case 10:
                if (RobotGameCanvas.isAllEnemiesDead()) {
                    World.loadMap(31, 3, 17, 13, 0, 0, false, 0);
                    resetState();
                    return;
                }
                return;
            case 11:
                if (RobotGameCanvas.isAllEnemiesDead()) {
                    Input.sceneId++;
                    World.loadMap(6, 5, 13, 17, 6, 0, false, 0);
                    resetState();
                    return;
                }
                return;
            case 12:
                if (RobotGameCanvas.isAllEnemiesDead()) {
                    Input.sceneId++;
                    World.loadMap(11, 2, 11, 13, 6, 0, false, 0);
                    resetState();
                    return;
                }
                return;
            case 13:
                if (RobotGameCanvas.isAllEnemiesDead()) {
                    World.loadMap(14, 2, 24, 20, 2, 0, false, 1);
                    resetState();
                    return;
                }
                return;
            case 14:
                if (RobotGameCanvas.isAllEnemiesDead()) {
                    World.loadMap(14, 3, 22, 20, 2, 0, false, 0);
                    resetState();
                    return;
                }
                return;
            case 15:
                if (RobotGameCanvas.isAllEnemiesDead()) {
                    Input.sceneId++;
                    World.loadMap(11, 5, 16, 22, 6, 0, false, 0);
                    resetState();
                    return;
                }
                return;
            case 16:
                if (RobotGameCanvas.isAllEnemiesDead()) {
                    World.loadMap(16, 2, 30, 17, 0, 0, false, 0);
                    resetState();
                    return;
                }
                return;
            case 17:
                if (RobotGameCanvas.isAllEnemiesDead()) {
                    World.loadMap(20, 2, 11, 13, 4, 0, false, 0);
                    resetState();
                    return;
                }
                return;
            case 18:
                if (RobotGameCanvas.isAllEnemiesDead()) {
                    World.loadMap(31, 2, 14, 15, 0, 0, false, 0);
                    resetState();
                    return;
                }
                return;
            default:
                System.out.println("callFunction: function is not define! ");
                return;
        }
    }

    /** Reset timers and set up sprite, bounds and stats for the current state. */
    public final void initStats() {
        // Both timers are cleared first, so a unit entering any state starts its clock at 0.
        tickCount = 0;
        drawHint = false;
        if (isMoving()) {
            // States 20, 24, 25 and 26 use a bounds height of 4 * Screen.scale; the other counted
            // states use 30.
            if (state == 20 || state == 26 || state == 24 || state == 25) {
                setShadow(RobotGameCanvas.images[7], -12566456);
                setBounds(7 * Screen.scale, 4 * Screen.scale, 20);
            } else {
                setShadow(RobotGameCanvas.images[7], -12566456);
                setBounds(7 * Screen.scale, 30, 20);
            }
            // State 37 gets a fixed 299999 HP, which places the summon thresholds in onEvent
            // within its range. Other units read a row of 10 values per monsterId: column 0 is
            // maxHp and column 6 is size, so monsterId 3 reads indexes 30 and 36.
            if (state == 37) {
                maxHp = 299999;
                size = 6;
            } else {
                maxHp = Screen.monsterStats[monsterId * 10 + 0];
                size = Screen.monsterStats[monsterId * 10 + 6];
            }
            // HP always starts full.
            hp = maxHp;
        } else if (state == -6 || state == -7) {
            // Pickup hit box, as offsets from the unit: -8 to 8 horizontally, -20 to 4 vertically.
            box[0] = -8;
            box[1] = -20;
            box[2] = 8;
            box[3] = 4;
        } else if ((state >= 1 && state < 8) || state == 31 || state == 32 || state == 33 || state == 29) {
            setShadow(RobotGameCanvas.images[7], -12566456);
        }
    }

    /** Resets the state and clears the local timers. */
    public final void resetState() {
        super.resetState();
        tickCount = 0;
        drawHint = false;
        // Setting effectTimer to -1 hides any health bar still showing.
        effectTimer = -1;
    }

    /** Draws the bouncing item or skill pickup icon. */
    public final void paint(Graphics g) {
        super.paint(g);
        if (state == -6) {
            // A pickup is drawn every tick up to 80, then only on odd ticks, so it blinks for the
            // 20 ticks before update expires it at 100.
            if (tickCount <= 80 || (tickCount & 1) != 0) {
                int x = this.x - World.cameraX();
                int y = this.y - World.cameraY();
                g.setClip(0, 0, Screen.width, Screen.height);
                if (animState != -1) {
                    RobotGameCanvas.drawImageClip(g, RobotGameCanvas.images[7], x - (RobotGameCanvas.images[7].getWidth() >> 1), y - (RobotGameCanvas.images[7].getHeight() >> 1), 0, 0, RobotGameCanvas.images[7].getWidth(), RobotGameCanvas.images[7].getHeight());
                    // The bob offset repeats every 4 ticks: -1, 0, 1, 0. With animState -1, only
                    // the shadow image is drawn.
                    RobotGameCanvas.drawItemIcon(g, x - 8, y - 8 - 12 + ((tickCount & 3) == 3 ? 0 : (tickCount & 3) - 1), animState);
                    return;
                }
                return;
            }
            return;
        } else if (state == -7) {
            if (tickCount <= 80 || (tickCount & 1) != 0) {
                int x2 = this.x - World.cameraX();
                int y2 = this.y - World.cameraY();
                g.setClip(0, 0, Screen.width, Screen.height);
                RobotGameCanvas.drawImageClip(g, RobotGameCanvas.images[7], x2 - (RobotGameCanvas.images[7].getWidth() >> 1), y2 - (RobotGameCanvas.images[7].getHeight() >> 1), 0, 0, RobotGameCanvas.images[7].getWidth(), RobotGameCanvas.images[7].getHeight());
                RobotGameCanvas.drawEquipIcon(g, x2, y2 - 12 + ((tickCount & 3) == 3 ? 0 : (tickCount & 3) - 1), animState);
                return;
            }
            return;
        } else {
            return;
        }
    }

    public final void paintOverlay(Graphics graphics) {
        super.paintOverlay(graphics);
        if (isMoving()) {
            if (effectTimer != -1) {
                effectTimer++;
                if (effectTimer > effectDuration) {
                    effectTimer = -1;
                }
                paintHealthBar(graphics);
            }
        } else if (state == 0) {
            paintTimerIcon(graphics);
        } else if (state == -2 || state == -3 || state == -4 || state == -5) {
            // The text rises by 4, 8, 11, 14, 17, 19 and 21 px over ticks 1 to 7, then 1 px per
            // tick. Only -4 lives past tick 7, so at tick 10 the offset is 32 + 21 + 3 = 56.
            int yOffset = 32;
            if (tickCount == 1) {
                yOffset += 4;
            } else if (tickCount == 2) {
                yOffset += 8;
            } else if (tickCount == 3) {
                yOffset += 11;
            } else if (tickCount == 4) {
                yOffset += 14;
            } else if (tickCount == 5) {
                yOffset += 17;
            } else if (tickCount == 6) {
                yOffset += 19;
            } else if (tickCount == 7) {
                yOffset += 21;
            } else if (tickCount > 7) {
                yOffset += 21 + 1 * (tickCount - 7);
            }
            int screenX = this.x - World.cameraX();
            int screenY = this.y - World.cameraY() - yOffset;
            // Rows of images[18], each 63 by 12: row y 24 for -5, y 12 for -4, and y 0 is the hint
            // banner, drawn 25 px higher.
            if (state == -4) {
                RobotGameCanvas.drawImageClip(graphics, RobotGameCanvas.images[18], screenX - 31, screenY - 12, 0, 12, 63, 12);
            } else if (state == -5) {
                RobotGameCanvas.drawImageClip(graphics, RobotGameCanvas.images[18], screenX - 31, screenY - 12, 0, 24, 63, 12);
            } else if (drawHint) {
                RobotGameCanvas.drawImageClip(graphics, RobotGameCanvas.images[18], screenX - 31, screenY - 37, 0, 0, 63, 12);
                // The second-to-last argument is 0 for state -2 and 1 for -3; the last argument is
                // 1 only when the hint is shown.
                RobotGameCanvas.drawHitNumber(graphics, screenX, screenY, animState, state == -2 ? 0 : 1, 1);
                if (tickCount == 1) {
                    // One extra tile covers the remainder, so a width of 250 gives 16 tiles
                    // reaching 256 px. The strip is drawn only on tick 1.
                    int width = (Screen.width / 16) + 1;
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    for (int i = 0; i < width; i++) {
                        graphics.drawImage(RobotGameCanvas.images[20], i * 16, screenY + 16, 20);
                    }
                }
            } else {
                RobotGameCanvas.drawHitNumber(graphics, screenX, screenY, animState, state == -2 ? 0 : 1, 0);
            }
        } else if (state == -9) {
            int screenX = this.x - World.cameraX();
            int screenY = this.y - World.cameraY();
            // Draws a single line, from 60 px above the first active state-21 unit down to this
            // unit.
            for (int i = 1; i < World.unitCount; i++) {
                if (World.objects[i].active) {
                    Monster unit = (Monster) World.objects[i];
                    if (unit.state == 21) {
                        RobotGameCanvas.drawLightning(graphics, unit.x - World.cameraX(), (unit.y - World.cameraY()) - 60, screenX, screenY, 0, 0, 10);
                        return;
                    }
                }
            }
        }
    }

    private void paintHealthBar(Graphics graphics) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        int x = this.x - World.cameraX();
        int y = (this.y - World.cameraY()) - 45;
        graphics.setColor(16711680);
        graphics.fillRect(x - 8, y, 16, 2);
        // Integer scaling to the 16 px bar: hp 1500 of maxHp 4000 fills 6 px. maxHp must be
        // nonzero, and 299999 * 16 still fits in an int.
        int hpWidth = (hp * 16) / maxHp;
        graphics.setColor(16187136);
        graphics.fillRect(x - 8, y, hpWidth, 2);
    }

    private void paintTimerIcon(Graphics graphics) {
        if (lifeTimer != -1) {
            int x = this.x - World.cameraX();
            int y = (this.y - World.cameraY()) - 54;
            // Skips even ticks during the first 5 and after 550, which blinks the icon at the
            // start and end of its life.
            if ((lifeTimer < 5 || lifeTimer > 550) && (lifeTimer & 1) == 0) {
                return;
            }
            RobotGameCanvas.drawSkillFrame(graphics, x - 8, y - 8, frameIndex);
        }
    }

    /**
     * Event 100 runs the per-frame behaviour state machine.
     */
    public final void onEvent(byte eventId) {
        super.onEvent(eventId);

        // Runs for every event id. In animState 6 the attack fires on subAnim 3 for state 26 and
        // on subAnim 1 otherwise, only at subStep 0 and only when the World is not busy.
        if (animState == 6) {
            int curSub = (state == 26) ? 3 : 1;
            if (subAnim == curSub && subStep == 0 && !World.isBusy()) {
                RobotGameCanvas.tryEnemyAttack(this);
            }
        }

        if (eventId == 100) {
            int dx = this.x - World.subject.x;
            if (dx < 0) dx = -dx;
            int dy = this.y - World.subject.y;
            if (dy < 0) dy = -dy;
            // Manhattan distance: dx 30 and dy 15 give 45, which counts as close.
            int dist = dx + dy;

            switch (behavior) {
                case 0: // init: idle, then behaviour 1
                    waitTime = 50;
                    actionTick = 0;
                    setState(0, false);
                    setPhase((byte) 1);
                    break;

                case 1: // attack when close, otherwise walk toward the player
                    {
                        if (dist < 50) {
                            // close: stop and face the player
                            flags &= -129;
                            setSpeed(0);
                            setAnimationState(0);
                            faceTarget(World.subject);
                            // Post-decrement: with shots at 3 the unit stands for three close
                            // frames and attacks on the fourth, leaving shots at -1.
                            if (shots-- <= 0) {
                                // attack, and summon helpers once per HP threshold
                                setPhase((byte) 2);
                                setAnimationState(3);
                                System.out.println("--------m_nHP = " + hp);
                                // Each wave fires once, guarded by its flag: below 210000 and
                                // above 100000, below 90000 and above 50000, and below 30000 only
                                // in state 37. HP in a gap such as 95000 summons nothing.
                                if (hp <210000 && hp >100000) {
                                    if (!isBossWave1Done) {
                                        RobotGameCanvas.cheatAttack = true;
                                        System.out.println("--111------m_nHP = " + hp);
                                        setPhase((byte) 2);
                                        setAnimationState(3);
                                        // Spawns five units at random points inside the view, with
                                        // x from cameraX+10 to cameraX+areaWidth-20 and y from
                                        // cameraY+30 to cameraY+areaHeight-30. Wave 1 spawns type
                                        // 17; waves 2 and 3 spawn type 18.
                                        for(int i = 0; i <= 4; i++) {
                                            World.spawn(-1, -1, 17, 0, 0, 16, 0, (Random.nextInt(World.cameraX()+ 10, World.cameraX() + (Screen.areaWidth - 20))),  Random.nextInt(World.cameraY()+ 30, World.cameraY() + (Screen.areaHeight - 30)));
                                        }
                                        isBossWave1Done = true;
                                    }
                                } else if (hp <90000 && hp >50000) {
                                    if (!isBossWave2Done) {
                                        RobotGameCanvas.cheatAttack = true;
                                        System.out.println("--2222------m_nHP = " + hp);
                                        setPhase((byte) 2);
                                        setAnimationState(3);
                                        for(int i = 0; i <= 4; i++) {
                                            World.spawn(-1, -1, 18, 0, 0, 16, 0, (Random.nextInt(World.cameraX()+ 10, World.cameraX() + (Screen.areaWidth - 20))),  Random.nextInt(World.cameraY()+ 30, World.cameraY() + (Screen.areaHeight - 30)));
                                        }
                                        isBossWave2Done = true;
                                    }
                                } else if (hp <30000 && state == 37) {
                                    if (!isBossWave3Done) {
                                        RobotGameCanvas.cheatAttack = true;
                                        System.out.println("--333------m_nHP = " + hp);
                                        setPhase((byte) 2);
                                        setAnimationState(3);
                                        for(int i = 0; i <= 4; i++) {
                                            World.spawn(-1, -1, 18, 0, 0, 16, 0, (Random.nextInt(World.cameraX()+ 10, World.cameraX() + (Screen.areaWidth - 20))),  Random.nextInt(World.cameraY()+ 30, World.cameraY() + (Screen.areaHeight - 30)));
                                        }
                                        isBossWave3Done = true;
                                    }
                                }
                            }
                        } else {
                            // Not close: walk toward player
                            moveToward(World.subject.x, World.subject.y);
                            setState(21, false);
                        }
                        // Check wait interval
                        if (state == 37 && actionTick >= waitTime) {
                            flags &= -129;
                            setSpeed(0);
                            setPhase((byte) 3);
                            setState(24, false);
                            waitTime = Random.nextInt(100, 300);
                            actionTick = 0;
                        }
                        break;
                    }

                case 2: // wait for the animation, then pick a new shot count
                    if (animDone) {
                        setPhase((byte) 1);
                        setAnimationState(0);
                        shots = Random.nextInt(1, 10);
                    }
                    break;

                case 3: // teleport out: effects, hide and move away
                    // Spawns three effects at the old spot, hides, and parks at 61 * Screen.scale
                    // on both axes until phase 4.
                    if (animDone) {
                        World.spawn(-1, -1, 12, 0, 0, -32752, 0, x, y);
                        World.spawn(4, -1, 26, 0, 4, 14, Random.nextInt(1, 58), x, y);
                        World.spawn(3, -1, 5, 0, 4, 14, Random.nextInt(1, 58), x, y);
                        visible = false;
                        moveToX(61 * Screen.scale);
                        moveToY(61 * Screen.scale);
                        setPhase((byte) 4);
                    }
                    // Bit 4 is cleared on every tick of phase 3 and set again when phase 4
                    // reappears.
                    flags &= -5;
                    break;

                case 4: // mark the player's position, then reappear there
                    // actionTick keeps counting from the start of phase 3, so the mark is taken
                    // ten ticks before the jump and the unit lands where the subject was then. If
                    // actionTick has already passed waitTime - 10, no mark is taken and the stored
                    // target is reused.
                    if (actionTick == waitTime - 10) {
                        World.spawn(-1, -1, 12, 0, 0, -32752, 0, World.subject.x, World.subject.y);
                        targetX = World.subject.x;
                        targetY = World.subject.y;
                    } else if (actionTick >= waitTime) {
                        moveToX(targetX);
                        moveToY(targetY);
                        flags |= 4;
                        visible = true;
                        setState(0, false);
                        setFrame(4);
                        setPhase((byte) 1);
                        waitTime = Random.nextInt(20, 60);
                        actionTick = 0;
                    }
                    break;

                case 5:
                    // Phases 5 and 6 behave the same: knockback 768 only when actionTick is 0,
                    // then standing still until the animation ends.
                    if (animDone) {
                        setPhase((byte) 1);
                        setAnimationState(0);
                        setSpeed(0);
                    } else if (actionTick == 0) {
                        setKnockback(768);
                    } else {
                        setSpeed(0);
                    }
                    break;

                case 6:
                    if (animDone) {
                        setPhase((byte) 1);
                        setAnimationState(0);
                        setSpeed(0);
                    } else if (actionTick == 0) {
                        setKnockback(768);
                    } else {
                        setSpeed(0);
                    }
                    break;

                // Knockback decays from 2560 (ticks 0 to 2) to 1024 (3 to 4), 512 (5 to 6) and 0
                // (7 on). The exit waits for both animDone and 10 ticks. At 0 HP, phase 8 calls
                // setAnimationState(9), which removes the unit through killMonster.
                case 7: // stepped sequence; removed afterwards when HP is 0
                    if (animDone) {
                        holdLastFrame();
                    }
                    if (animDone && actionTick >= 10) {
                        if (hp == 0) {
                            setPhase((byte) 8);
                            setAnimationState(9);
                        } else {
                            setPhase((byte) 1);
                            setAnimationState(0);
                        }
                    } else if (actionTick == 0 || actionTick == 1 || actionTick == 2) {
                        setKnockback(2560);
                    } else if (actionTick == 3 || actionTick == 4) {
                        setKnockback(1024);
                    } else if (actionTick == 5 || actionTick == 6) {
                        setKnockback(512);
                    } else if (actionTick >= 7) {
                        setKnockback(0);
                    }
                    break;
            }
            // Increments after the switch, so a case that sets actionTick to 0 sees 1 on its next
            // event.
            ++actionTick;
        }
    }

    public final void setAnimationState(int animState) {
        // Maps animation codes to states: 0 to 0, 1 to 3, 3 to 6, 6 to 9, 7 to 12 and 8 to 15.
        // Code 9 kills the unit; 2, 4, 5 and unlisted codes change nothing.
        switch (animState) {
            case 0:
                setState(0, false);
                break;
            case 1:
                setState(3, false);
                break;
            case 3:
                setState(6, false);
                break;
            case 5:
                return;
            case 6:
                setState(9, false);
                break;
            case 7:
                setState(12, false);
                break;
            case 8:
                setState(15, false);
                break;
            case 9:
                RobotGameCanvas.killMonster(this);
                break;
            case 2:
            case 4:
            default:
                break;
        }
    }

    /** Returns the first active enemy within range px of this one on both axes. */
    private Monster findTarget(int range) {
        // Index 0 is never scanned. The first match in array order wins, and the result is null
        // when no active unit qualifies.
        for (int i = 1; i < World.unitCount; i++) {
            if (World.objects[i].active) {
                Monster unit = (Monster) World.objects[i];
                if (unit.isMoving() && isValidTarget(World.objects[i], range)) {
                    return unit;
                }
            }
        }
        return null;
    }
}
