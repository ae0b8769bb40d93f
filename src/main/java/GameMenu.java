/*
 * Runs the in-game menu as a state machine kept in static fields: the owning canvas calls update()
 * once per frame to read input and advance the current screen and its subMode, and calls paint()
 * to draw that state. Screens 0 to 6 are tabs of one window, and the tab strip has focus while
 * waiting is true. Screens 8 to 17 are free-standing pages, such as the buy, sell, equipment-bag
 * and ticket pages picked from the list on screen 8. switchScreen runs the leave hook of the old
 * screen, clears the shared cursor fields and then runs the enter hook of the new one. Most flows
 * open one shared modal box with showMessage, showText, showChoices or showQuantity, step it with
 * advanceMessage every frame, and act once getPhase() is back to 0 by reading getChoice().
 * update() returns true after finish() has run, which tells the caller to close the menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu
{
    RobotGameCanvas host;
    /**
     * Vertical offset that centres one line of the font in a 20-pixel row; set once in the static
     * block and read by every row and title that is drawn.
     */
    public static final int textOffset;
    /**
     * Three image slots. The constructor loads slot 0, the tab icon sheet that paintWindow cuts
     * into 16-pixel cells, and slot 1, the pointer that paintCursor draws.
     */
    public Image[] icons;
    /**
     * Current screen id, static and so shared by every instance. Ids 0 to 6 are the window tabs,
     * and each higher id is drawn by its own paint method.
     */
    public static byte screen;
    /**
     * Step within the current screen's flow. switchScreen resets it to 0, and each update method
     * gives its own values their meaning.
     */
    public static byte subMode;
    /**
     * True while the tab strip of screens 0 to 6 has focus. Select or key 2 clears it to hand
     * input to the tab body, and switchScreen sets it again.
     */
    public static boolean waiting;
    /**
     * Tab the strip is on. Back actions inside a tab call switchScreen(selected), which re-enters
     * that tab with a fresh cursor and the strip focused again.
     */
    public static byte selected;
    /**
     * Position inside the current screen. It is a cell 0 to 17 in a grid of three visible rows of
     * six, a worn-slot number 0 to 4 on the equipment screens, a row 0 to 3 in the skill grid, or
     * an entry index in lists.
     */
    public static byte cursor;
    /**
     * First visible grid row (0 to 2, with 5 rows in all), so a grid cell index is scroll * 6 +
     * cursor. In the skill grid it holds the column instead, and the saving step of the options
     * tab uses it as a frame counter.
     */
    public static byte scroll;
    /**
     * Worn slot 0 to 4 picked as the target while a chip is being socketed in the items tab.
     */
    public static byte subCursor;
    /**
     * Frame counter of the socketing animation; updateItemMenu advances it to 15 and paintItemMenu
     * reads it to place and flash the boxes.
     */
    public static byte animTimer;
    /**
     * Set by finish() and returned by update(); openScreen clears it.
     */
    public boolean finished;
    /**
     * Stat points placed but not yet confirmed on the stats tab: attack, defense, agility and
     * bonusAttack, in that order.
     */
    public short[] allocated;
    /**
     * Wrapped description lines of the item under the cursor, rebuilt by setDescription whenever
     * the selection moves.
     */
    public String[] descLines;
    /**
     * Eased x origin of the skill grid, carried from frame to frame so the grid slides instead of
     * jumping.
     */
    public static int scrollX;
    public static int scrollY;
    /**
     * Box kind: 0 plain notice, 1 text with a yes/no question, 3 choice list, 4 to 6 quantity
     * pickers; paintMessage also sizes a type 2.
     */
    public static byte msgType;
    /**
     * Box lifecycle: 0 closed, 1 opening, 2 taking input, 3 blinking the confirmed choice, 4
     * closing.
     */
    public static byte msgPhase;
    /**
     * Frames spent in the current phase; each phase change resets it to 0.
     */
    public static int msgTicks;
    /**
     * Wrapped notice text, or the raw rows of a choice list, or the one label line of a quantity
     * picker.
     */
    public static String[] msgLines;
    /**
     * Wrapped question lines. When this is set, paintMessage adds two answer rows below it.
     */
    public static String[] msgLines2;
    /**
     * Box width in pixels; the show methods set it each time a box opens.
     */
    public static short msgWidth;
    /**
     * Highlighted row, answer or amount while the box takes input.
     */
    public static byte msgChoice;
    /**
     * Stays -1 until select confirms a value, then holds msgChoice; cancel sets it back to -1.
     */
    public static int msgResult;
    /**
     * Item id the quantity picker is for; it gives the price, name, icon and held count.
     */
    public static int selectedItem;
    
    /**
     * Opens tab 0, then loads the two images the window needs. Any exception during loading is
     * caught and ignored, so a file that fails to load leaves its slot null.
     */
    public GameMenu(final RobotGameCanvas canvas) {
        this.host = null;
        this.icons = new Image[3];
        this.finished = false;
        this.allocated = new short[4];
        this.descLines = null;
        this.host = canvas;
        this.openScreen((byte)0);
        try {
            if (this.icons[0] == null) {
                // The resource name is a fixed base plus Screen.imageExt, so the extension is
                // chosen in one place; Screen.transparent is passed through unchanged.
                this.icons[0] = ImageLoader.loadImage(new StringBuffer().append("menu_0").append(Screen.imageExt).toString(), Screen.transparent, 0, 0);
            }
            if (this.icons[1] == null) {
                this.icons[1] = ImageLoader.loadImage(new StringBuffer().append("hand").append(Screen.imageExt).toString(), Screen.transparent, 0, 0);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * The leave hook is picked by the value of screen before it is overwritten, so it runs for the
     * screen being left; openScreen assigns screen first, so in that path it runs for the target
     * instead. Screens without a case in either switch need no setup.
     */
    private void switchScreen(final int newScreen) {
        switch (GameMenu.screen) {
            case 0: {
                // Leaving the stats tab zeroes the four pending counts; updateAllocate itself only
                // switches away from screen 0 once none is pending.
                this.releaseAllocations();
                break;
            }
            case 1: {
                this.exitItemMenu();
                break;
            }
            case 9: {
                this.exitInventory();
                break;
            }
            case 10: {
                this.exitShop();
                break;
            }
            case 17: {
                this.exitStorage();
                break;
            }
        }
        // From here the new id is current. waiting returns to true so focus starts on the tab
        // strip, and the cursor fields restart at 0 before the enter hook below, which may change
        // them, as resetCursor and enterCraft do.
        GameMenu.screen = (byte)newScreen;
        GameMenu.waiting = true;
        GameMenu.subMode = 0;
        GameMenu.cursor = 0;
        GameMenu.scroll = 0;
        GameMenu.subCursor = 0;
        GameMenu.animTimer = 0;
        switch (GameMenu.screen) {
            case 0: {
                this.resetAllocations();
                break;
            }
            // The equipment tab starts on slot 1, the top box of the five-slot layout, rather than
            // on slot 0.
            case 2: {
                resetCursor();
                break;
            }
            // Screens 3, 4 and 6 need nothing beyond the reset above.
            case 4: {
                break;
            }
            case 5: {
                // Loads the help text for the current scene into the canvas dialog before screen 5
                // is first painted.
                this.showHelpTopic();
                break;
            }
            case 1: {
                this.enterItemMenu();
                break;
            }
            case 9: {
                this.enterInventory();
                break;
            }
            case 10: {
                this.enterShop();
                break;
            }
            case 12: {
                this.enterCraft();
                break;
            }
            case 17: {
                this.enterStorage();
                break;
            }
            case 3:
            case 6: {
                break;
            }
        }
    }
    
    /**
     * Narrows to byte; every subMode used in this class is between 0 and 10.
     */
    private static void setSubMode(final int subMode) {
        GameMenu.subMode = (byte)subMode;
    }
    
    /**
     * Entry point for showing a screen from outside. selected becomes 0, so back actions inside
     * tabs lead to tab 0 until the strip moves it. finished is cleared, so update() reports false
     * until finish() runs again.
     */
    public final void openScreen(final byte screen) {
        GameMenu.screen = screen;
        GameMenu.waiting = true;
        GameMenu.selected = 0;
        this.finished = false;
        this.switchScreen(GameMenu.screen);
    }
    
    /**
     * Only sets the flag; the caller sees it from the update() call in which it was set.
     */
    private void finish() {
        this.finished = true;
    }
    
    /**
     * Called once per frame. Screens 8 to 17 go straight to their own handlers and ignore waiting;
     * screens 0 to 6 send keys to the tab strip while waiting is true and to the open tab's
     * handler otherwise.
     */
    public final boolean update() {
        if (GameMenu.screen == 8) {
            this.updateRootMenu();
        }
        else if (GameMenu.screen == 9) {
            this.updateInventory();
        }
        else if (GameMenu.screen == 10) {
            this.updateShop();
        }
        else if (GameMenu.screen == 12) {
            this.updateCraft();
        }
        else if (GameMenu.screen == 13) {
            this.updateAnyKey();
        }
        else if (GameMenu.screen == 14) {
            this.updateHelpList();
        }
        else if (GameMenu.screen == 15) {
            this.updateDungeon();
        }
        else if (GameMenu.screen == 16) {
            this.updateTraining();
        }
        else if (GameMenu.screen == 17) {
            this.updateStorage();
        }
        else if (GameMenu.waiting) {
            if (Input.isPressed(8)) {
                GameMenu.selected++;
                if (GameMenu.selected >= 7) {
                    GameMenu.selected = 0;
                }
                this.switchScreen(GameMenu.selected);
            }
            else if (Input.isPressed(4)) {
                GameMenu.selected--;
                if (GameMenu.selected < 0) {
                    GameMenu.selected = 6;
                }
                this.switchScreen(GameMenu.selected);
            }
            else if (Input.isSelect() || Input.isPressed(2)) {
                // Select or key 2 hands focus to the tab body; its handler starts reading keys on
                // the next call.
                GameMenu.waiting = false;
            }
            else if (Input.isCancel()) {
                // Cancel on the strip closes the whole menu.
                this.finish();
            }
        }
        else {
            switch (GameMenu.screen) {
                case 0: {
                    this.updateAllocate();
                    break;
                }
                case 1: {
                    this.updateItemMenu();
                    break;
                }
                case 2: {
                    this.updateEquipMenu();
                    break;
                }
                case 3: {
                    this.updateSkillTree();
                    break;
                }
                case 4: {
                    // Screen 4 only shows a map, so the first frame in its body hands focus
                    // straight back to the tab strip.
                    resetWaiting();
                    break;
                }
                case 5: {
                    this.updateSound();
                    break;
                }
                case 6: {
                    this.updateMainMenu();
                    break;
                }
            }
        }
        return this.finished;
    }
    
    /**
     * Pages 8 to 17 place and draw themselves; the seven tabs share the 176 by 208 window drawn
     * below.
     */
    public final void paint(final Graphics graphics) {
        if (GameMenu.screen == 8) {
            this.paintRootMenu(graphics);
            return;
        }
        if (GameMenu.screen == 9) {
            this.paintInventory(graphics);
            return;
        }
        if (GameMenu.screen == 10) {
            this.paintShop(graphics);
            return;
        }
        if (GameMenu.screen == 12) {
            this.paintCraft(graphics);
            return;
        }
        if (GameMenu.screen == 13) {
            this.paintAnyKey(graphics);
            return;
        }
        if (GameMenu.screen == 14) {
            this.paintHelpList(graphics);
            return;
        }
        if (GameMenu.screen == 15) {
            this.paintDungeon(graphics);
            return;
        }
        if (GameMenu.screen == 16) {
            this.paintTraining(graphics);
            return;
        }
        if (GameMenu.screen == 17) {
            this.paintStorage(graphics);
            return;
        }
        // The subtraction binds before the shift, so the window is centred: on a 240 by 320
        // display x is (240 - 176) >> 1 = 32 and y is (320 - 208) >> 1 = 56.
        final int x = Screen.width - 176 >> 1;
        final int y = Screen.height - 208 >> 1;
        switch (GameMenu.screen) {
            case 0: {
                this.paintStats(graphics, x, y, 176, 208);
                break;
            }
            case 1: {
                this.paintItemMenu(graphics, x, y, 176, 208);
                break;
            }
            case 2: {
                this.paintEquipMenu(graphics, x, y, 176, 208);
                break;
            }
            case 3: {
                this.paintSkillTree(graphics, x, y, 176, 208);
                break;
            }
            case 4: {
                this.paintLocation(graphics, x, y, 176, 208);
                break;
            }
            case 5: {
                this.paintHelpTopic(graphics, x, y, 176, 208);
                break;
            }
            case 6: {
                this.paintOptions(graphics, x, y, 176, 208);
                break;
            }
        }
    }
    
    /**
     * Called on entering screen 0, so the stats tab opens with no pending points.
     */
    private void resetAllocations() {
        for (int i = 0; i < this.allocated.length; ++i) {
            this.allocated[i] = 0;
        }
    }
    
    /**
     * Called on leaving screen 0; it clears the same four counts as resetAllocations.
     */
    private void releaseAllocations() {
        for (int i = 0; i < this.allocated.length; ++i) {
            this.allocated[i] = 0;
        }
    }
    
    /**
     * Body of the stats tab. In subMode 0 the cursor picks one of four rows; key 4 moves a point
     * from that row back to RobotGameCanvas.bonusPoints and key 8 moves one from bonusPoints into
     * it, so the pending total plus bonusPoints stays the same. Leaving returns to the tab strip
     * when nothing is pending and otherwise asks for confirmation in subMode 1.
     */
    private void updateAllocate() {
        if (GameMenu.subMode == 0) {
            if (Input.isPressed(2)) {
                // Rows 0 to 3 match allocated[0] to allocated[3]; key 2 stops at row 3.
                if (GameMenu.cursor < 3) {
                    ++GameMenu.cursor;
                }
            }
            else if (Input.isPressed(1) && GameMenu.cursor > 0) {
                --GameMenu.cursor;
            }
            else if (Input.isPressed(4)) {
                // A row never drops below zero, and a point only goes back if one was placed
                // there.
                if (this.allocated[GameMenu.cursor] > 0) {
                    --this.allocated[GameMenu.cursor];
                    ++RobotGameCanvas.bonusPoints;
                }
            }
            else if (Input.isPressed(8)) {
                // Nothing is placed once bonusPoints is 0.
                if (RobotGameCanvas.bonusPoints > 0) {
                    --RobotGameCanvas.bonusPoints;
                    ++this.allocated[GameMenu.cursor];
                }
            }
            else if (Input.isSelect() || Input.isCancel() || (GameMenu.cursor == 0 && Input.isPressed(1))) {
                // b ends true when any row still holds a pending point.
                boolean b = false;
                for (int i = 0; i < this.allocated.length; ++i) {
                    if (this.allocated[i] > 0) {
                        b = true;
                    }
                }
                if (!b) {
                    this.switchScreen(GameMenu.selected);
                }
                else {
                    // No leading text, only the question, so the box is type 1 with a yes/no pair.
                    this.showMessage(null, Tables.dialogTexts[1]);
                    setSubMode(1);
                }
            }
        }
        else if (GameMenu.subMode == 1) {
            // Steps the box each frame and acts only once it has fully closed. Choice 0 commits
            // the points. Any other result, cancel included, returns to subMode 0 with the points
            // still pending, so the player can keep editing.
            this.advanceMessage();
            if (getPhase() == 0) {
                if (getChoice() != -1 && getChoice() == 0) {
                    // Each pending count is added to its stat and zeroed in turn, in row order:
                    // attack, defense, agility, bonusAttack.
                    RobotGameCanvas.baseAttack += this.allocated[0];
                    this.allocated[0] = 0;
                    RobotGameCanvas.baseDefense += this.allocated[1];
                    this.allocated[1] = 0;
                    RobotGameCanvas.baseAgility += this.allocated[2];
                    this.allocated[2] = 0;
                    RobotGameCanvas.bonusAttack += this.allocated[3];
                    this.allocated[3] = 0;
                    // Runs once after all four rows have been applied, so the derived stats are
                    // rebuilt from the new base values.
                    RobotGameCanvas.recalcStats();
                }
                setSubMode(0);
            }
        }
    }
    
    /**
     * Draws the stats tab: HP, energy and experience bars top right, the robot sprite top left,
     * five base rows bottom left and five derived rows bottom right. Pending points are shown as
     * if already applied, and any value with points pending uses digit style 1 instead of 0. The
     * confirmation box is painted last so it covers the panels.
     */
    private void paintStats(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        int n5 = n2;
        int n6 = n4;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        this.paintWindow(graphics, n, n5, n3, n6, 0);
        n5 += 20;
        n6 -= 20;
        // The bar panel is 110 wide and right-aligned with a 7-pixel margin: with the window at x
        // 32 it starts at 32 + 176 - 117 = 91.
        int n8 = n + n3 - 110 - 7;
        int n9 = n5 + 7;
        paintPanel(graphics, n8, n9, 110, 64, 3);
        n8 += 27;
        n9 += 2;
        // Each pending defense point previews 20 more maximum HP: maxHp 100 with 2 points pending
        // shows hp/140.
        final int n10 = World.subject.maxHp + this.allocated[1] * 20;
        RobotGameCanvas.drawDigits(graphics, n8 + 40, n9, new StringBuffer().append(World.subject.hp).append("/").append(n10).toString(), 0, (this.allocated[1] > 0) ? 1 : 0);
        RobotGameCanvas.drawStatBar(graphics, n8, n9 + 8, 80, World.subject.hp, n10, 0);
        RobotGameCanvas.drawLetters(graphics, n8 - 25, n9 + 4, "HP");
        final int n11 = n9 + 22;
        RobotGameCanvas.drawDigits(graphics, n8 + 40, n11, new StringBuffer().append(RobotGameCanvas.energy).append("/").append(RobotGameCanvas.maxEnergy).toString(), 0, 0);
        RobotGameCanvas.drawStatBar(graphics, n8, n11 + 8, 80, RobotGameCanvas.energy, RobotGameCanvas.maxEnergy, 1);
        RobotGameCanvas.drawLetters(graphics, n8 - 25, n11 + 4, "EN");
        final int n12 = n11 + 22;
        RobotGameCanvas.drawDigits(graphics, n8 + 40, n12, String.valueOf(RobotGameCanvas.expGained), 0, 0);
        RobotGameCanvas.drawStatBar(graphics, n8, n12 + 8, 80, RobotGameCanvas.expGained, RobotGameCanvas.expToNextLevel, 2);
        RobotGameCanvas.drawLetters(graphics, n8 - 25, n12 + 4, "EXP");
        World.subject.sprite.draw(graphics, 0, n + 35, n5 + 60, false, false);
        int x = n + 7;
        int y = n5 + n6 - 100 - 7;
        paintPanel(graphics, x, y, 82, 100, 1);
        graphics.setColor(5937763);
        graphics.drawLine(x, y + 80, x + 82, y + 80);
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(16777215);
        ++x;
        // Rows are 20 pixels tall, and textOffset centres the text in each of them.
        y += GameMenu.textOffset;
        for (int i = 0; i < 5; ++i) {
            graphics.setColor(0);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            // The left panel uses labels statLabels[5] to statLabels[9]; the right panel uses
            // statLabels[0] to statLabels[4]. Anchor 20 is LEFT|TOP in MIDP Graphics, and (20 -
            // fontHeight) >> 1 centres the label in its row.
            graphics.drawString(Tables.statLabels[5 + i], x, y + (20 - Random.fontHeight >> 1), 20);
            // Row 0 keeps this value. Rows 1 to 3 replace it with their base stat plus pending
            // points, and row 4 shows the unspent bonusPoints.
            String s = String.valueOf(RobotGameCanvas.baseAttack + this.allocated[0]);
            if (i == 1) {
                s = String.valueOf(RobotGameCanvas.baseDefense + this.allocated[1]);
            }
            else if (i == 2) {
                s = String.valueOf(RobotGameCanvas.baseAgility + this.allocated[2]);
            }
            else if (i == 3) {
                s = String.valueOf(RobotGameCanvas.bonusAttack + this.allocated[3]);
            }
            else if (i == 4) {
                s = String.valueOf(RobotGameCanvas.bonusPoints);
            }
            boolean flag = false;
            // Row 4 has no pending count of its own, so it is never highlighted.
            if (i < 4 && this.allocated[i] > 0) {
                flag = true;
            }
            final int valueX = x + 82 - 24;
            RobotGameCanvas.drawDigits(graphics, valueX, y + 6, s, 0, flag ? 1 : 0);
            // The arrows and frame appear only when the tab body has focus; the arrows move by
            // frameCount & 1, a one-pixel wobble on alternate frames.
            if (GameMenu.cursor == i && !GameMenu.waiting) {
                RobotGameCanvas.drawTriangle(graphics, valueX - 21 + (Input.frameCount & 0x1), y + 9, 6, 16777215, 0);
                RobotGameCanvas.drawTriangle(graphics, valueX + 21 - (Input.frameCount & 0x1), y + 9, 2, 16777215, 0);
                graphics.setClip(0, 0, Screen.width, Screen.height);
                graphics.setColor(16776960);
                graphics.drawRect(valueX - 21 - 1, y + 3 - 1, 43, 15);
            }
            y += 20;
        }
        int x2 = n + n3 - 72 - 7;
        final int y2 = n5 + n6 - 100 - 7;
        paintPanel(graphics, x2, y2, 72, 100, 2);
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(16777215);
        ++x2;
        int n13 = y2 + GameMenu.textOffset;
        for (int j = 0; j < 5; ++j) {
            graphics.setColor(0);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            graphics.drawString(Tables.statLabels[j], x2, n13 + (20 - Random.fontHeight >> 1), 0);
            // The right panel adds each pending point one for one to the derived value. This is a
            // preview only; stored values change on confirmation.
            String s2 = String.valueOf(RobotGameCanvas.attack + this.allocated[0] * 1);
            if (j == 1) {
                s2 = String.valueOf(RobotGameCanvas.defense + this.allocated[1] * 1);
            }
            else if (j == 2) {
                s2 = String.valueOf(RobotGameCanvas.agility + this.allocated[2] * 1);
            }
            else if (j == 3) {
                // critChance is kept in tenths of a percent and shown whole by integer division:
                // 57 plus 3 pending gives 60 / 10 = 6%.
                s2 = new StringBuffer().append(String.valueOf((RobotGameCanvas.critChance + this.allocated[3] * 1) / 10)).append("%").toString();
            }
            else if (j == 4) {
                s2 = new StringBuffer().append(String.valueOf(RobotGameCanvas.critDamage + this.allocated[3] * 1)).append("%").toString();
            }
            boolean flag2 = false;
            // Row 4 has no pending count of its own but previews allocated[3], so rows 3 and 4
            // light up together.
            if ((j < 4 && this.allocated[j] > 0) || (j == 4 && this.allocated[3] > 0)) {
                flag2 = true;
            }
            RobotGameCanvas.drawDigits(graphics, x2 - 1 + 72 - 1, n13 + 6, s2, -1, flag2 ? 1 : 0);
            n13 += 20;
        }
        if (GameMenu.subMode == 1) {
            this.paintMessage(graphics);
        }
    }
    
    /**
     * Shows the description of inventory slot 0, where the reset cursor starts.
     */
    private void enterItemMenu() {
        this.descLines = null;
        this.setDescription(RobotGameCanvas.inventory.itemAt(0));
    }
    
    /**
     * Drops the cached description when the items tab is left.
     */
    private void exitItemMenu() {
        this.descLines = null;
    }
    
    /**
     * Item text is stored in pairs: itemNames[item * 2] is the name and itemNames[item * 2 + 1]
     * the description, wrapped here to 156 pixels, so item 5 reads index 11. For -1 (an empty
     * slot) descLines becomes null, and paintItemMenu and paintShop test the slot for -1 before
     * reading it.
     */
    private void setDescription(final int item) {
        String[] lines;
        if (item != -1) {
            lines = Random.wrapText(Screen.itemNames[(item << 1) + 1], null, 156);
        }
        else {
            System.out.println("null");
            lines = null;
        }
        this.descLines = lines;
    }
    
    /**
     * Body of the items tab. subMode 0 browses the inventory grid; 1 to 5 handle the consumable
     * actions (use, bind to the skill bar, discard); 6 to 10 socket a chip into one of the five
     * worn items for 3000 gold, with a short animation. Every step works on the slot at scroll * 6
     * + cursor and reads it again instead of storing it.
     */
    private void updateItemMenu() {
        if (GameMenu.subMode == 0) {
            // Key 8 at cell 17 scrolls one row and moves to cell 12, which is the next slot: from
            // scroll 0, index 17 becomes 1 * 6 + 12 = 18.
            if (Input.isPressed(8)) {
                if (GameMenu.cursor + 1 < 18) {
                    ++GameMenu.cursor;
                }
                else if (GameMenu.cursor / 6 + GameMenu.scroll + 1 < 5) {
                    GameMenu.cursor -= 5;
                    ++GameMenu.scroll;
                }
                // The description is rebuilt after every key, even when the move was blocked at an
                // edge.
                this.setDescription(RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor));
            }
            else if (Input.isPressed(4)) {
                // Key 4 at cell 0 mirrors this: scroll 1, cell 0 (index 6) becomes scroll 0, cell
                // 5 (index 5).
                if (GameMenu.cursor > 0) {
                    --GameMenu.cursor;
                }
                else if (GameMenu.scroll > 0) {
                    GameMenu.cursor += 5;
                    --GameMenu.scroll;
                }
                this.setDescription(RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor));
            }
            else if (Input.isPressed(2)) {
                // Key 2 goes down a row; on the bottom visible row it scrolls instead and keeps
                // the cell, which also lands on the slot below.
                if (GameMenu.cursor + 6 < 18) {
                    GameMenu.cursor += 6;
                }
                else if (GameMenu.cursor / 6 + GameMenu.scroll + 1 < 5) {
                    ++GameMenu.scroll;
                }
                this.setDescription(RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor));
            }
            else if (Input.isPressed(1)) {
                // Key 1 goes up a row. On the top row at scroll 0 it gives focus back to the tab
                // strip by re-entering the current tab.
                if (GameMenu.cursor - 6 >= 0) {
                    GameMenu.cursor -= 6;
                }
                else {
                    if (GameMenu.scroll <= 0) {
                        this.switchScreen(GameMenu.selected);
                        return;
                    }
                    --GameMenu.scroll;
                }
                this.setDescription(RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor));
            }
            else if (Input.isSelect()) {
                final int item;
                // Select on an empty slot (-1) does nothing.
                if ((item = RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor)) != -1) {
                    final int itemType = Screen.getItemType(item);
                    int n;
                    // Types 0 and 1 get the consumable action list and type 8 does nothing. All
                    // other types get Tables.equipItemTexts, whose entry 0 starts socketing into a
                    // worn item.
                    if (itemType == 0 || itemType == 1) {
                        this.showChoices(Tables.useItemTexts, 64);
                        n = 1;
                    }
                    else if (itemType == 8) {
                        return;
                    }
                    else {
                        this.showChoices(Tables.equipItemTexts, 64);
                        n = 2;
                    }
                    setSubMode(n);
                }
            }
            else if (Input.isCancel()) {
                this.switchScreen(GameMenu.selected);
            }
        }
        else if (GameMenu.subMode == 1) {
            // subMode 1 acts only once the list box has closed. Choice 0 shows the item's effect
            // beside the current HP or energy and asks to confirm (subMode 3); choice 1 asks which
            // key to bind (subMode 4); choice 2 asks to discard (subMode 5); cancel returns to
            // browsing.
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            if (getChoice() != -1) {
                final int item2 = RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor);
                byte b;
                if (getChoice() == 0) {
                    if (Screen.getItemType(item2) == 0) {
                        // The amount shown is itemStats[3 * item + 1]; items use three itemStats
                        // entries each, and entry + 2 is read elsewhere as the price.
                        this.showMessage(new StringBuffer().append(Tables.itemInfoTexts[0]).append(Tables.itemInfoTexts[1]).append(World.subject.hp).append("/").append(World.subject.maxHp).toString(), new StringBuffer().append(Tables.itemInfoTexts[2]).append(Screen.itemStats[3 * item2 + 1]).append(Tables.itemInfoTexts[1]).append(Tables.itemInfoTexts[4]).toString());
                    }
                    else if (Screen.getItemType(item2) == 1) {
                        this.showMessage(new StringBuffer().append(Tables.itemInfoTexts[0]).append(Tables.itemInfoTexts[3]).append(RobotGameCanvas.energy).append("/").append(RobotGameCanvas.maxEnergy).toString(), new StringBuffer().append(Tables.itemInfoTexts[2]).append(Screen.itemStats[3 * item2 + 1]).append(Tables.itemInfoTexts[3]).append(Tables.itemInfoTexts[4]).toString());
                    }
                    b = 3;
                }
                else if (getChoice() == 1) {
                    this.showChoices(Tables.potionKeyTexts, 64);
                    b = 4;
                }
                else {
                    if (getChoice() != 2) {
                        return;
                    }
                    this.showMessage(Screen.itemNames[item2 << 1], Tables.confirmTexts[1]);
                    b = 5;
                }
                setSubMode(b);
            }
            else {
                setSubMode(0);
            }
        }
        else if (GameMenu.subMode == 2) {
            // subMode 2 is for the other item types: choice 0 opens slot picking with subCursor on
            // slot 1, choice 1 asks to discard, and cancel returns to browsing.
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            final int item3 = RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor);
            byte b2;
            if (getChoice() != -1) {
                if (getChoice() == 0) {
                    GameMenu.subCursor = 1;
                    b2 = 6;
                }
                else {
                    if (getChoice() != 1) {
                        return;
                    }
                    this.showMessage(Screen.itemNames[item3 << 1], Tables.confirmTexts[1]);
                    b2 = 5;
                }
            }
            else {
                b2 = 0;
            }
            setSubMode(b2);
        }
        else if (GameMenu.subMode == 3) {
            // subMode 3: only choice 0 uses the item, and the description is then read again from
            // the same slot index after useItem has run.
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            if (getChoice() == 0) {
                final int n2 = GameMenu.scroll * 6 + GameMenu.cursor;
                RobotGameCanvas.useItem(n2);
                this.setDescription(RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor));
            }
            setSubMode(0);
        }
        else if (GameMenu.subMode == 4) {
            // subMode 4: the chosen row index is passed on as the skill-bar slot the item is bound
            // to.
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            if (getChoice() != -1) {
                final int n3 = GameMenu.scroll * 6 + GameMenu.cursor;
                final int item4 = RobotGameCanvas.inventory.itemAt(n3);
                RobotGameCanvas.setSkillBar(getChoice(), item4);
            }
            setSubMode(0);
        }
        else if (GameMenu.subMode == 5) {
            // subMode 5: after removeAt, the description is rebuilt for whatever that index now
            // holds.
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            if (getChoice() == 0) {
                final int n4 = GameMenu.scroll * 6 + GameMenu.cursor;
                RobotGameCanvas.inventory.removeAt(n4);
                this.setDescription(RobotGameCanvas.inventory.itemAt(n4));
            }
            setSubMode(0);
        }
        else if (GameMenu.subMode == 6) {
            // subMode 6 picks the worn slot to socket into. The boxes sit as paintItemMenu draws
            // them: slot 1 at the top, 0 and 2 in the middle row, 3 and 4 at the bottom. Keys move
            // between neighbours, so key 2 from 0 goes to 3 and key 1 from 4 goes to 2.
            if (GameMenu.subCursor == 1) {
                if (Input.isPressed(8)) {
                    GameMenu.subCursor = 2;
                }
                else if (Input.isPressed(4) || Input.isPressed(2)) {
                    GameMenu.subCursor = 0;
                }
            }
            else if (GameMenu.subCursor == 0) {
                if (Input.isPressed(8)) {
                    GameMenu.subCursor = 2;
                }
                else if (Input.isPressed(1)) {
                    GameMenu.subCursor = 1;
                }
                else if (Input.isPressed(2)) {
                    GameMenu.subCursor = 3;
                }
            }
            else if (GameMenu.subCursor == 2) {
                if (Input.isPressed(4)) {
                    GameMenu.subCursor = 0;
                }
                else if (Input.isPressed(1)) {
                    GameMenu.subCursor = 1;
                }
                else if (Input.isPressed(2)) {
                    GameMenu.subCursor = 4;
                }
            }
            else if (GameMenu.subCursor == 3) {
                if (Input.isPressed(8)) {
                    GameMenu.subCursor = 4;
                }
                else if (Input.isPressed(1)) {
                    GameMenu.subCursor = 0;
                }
            }
            else if (GameMenu.subCursor == 4) {
                if (Input.isPressed(4)) {
                    GameMenu.subCursor = 3;
                }
                else if (Input.isPressed(1)) {
                    GameMenu.subCursor = 2;
                }
            }
            // Select on an empty slot does nothing. For a filled one, equipStats[id * 9 + 8] is
            // its socket count, and entries 1 up to that count are searched for a free one (-1).
            // With none free the player gets a notice (subMode 7); otherwise a confirmation
            // (subMode 8).
            if (Input.isSelect()) {
                if (RobotGameCanvas.equipSlots[GameMenu.subCursor][0] != -1) {
                    final int n5 = RobotGameCanvas.equipSlots[GameMenu.subCursor][0];
                    final short n6 = Screen.equipStats[n5 * 9 + 8];
                    boolean b3 = false;
                    for (int i = 0; i < n6; ++i) {
                        if (RobotGameCanvas.equipSlots[GameMenu.subCursor][1 + i] == -1) {
                            b3 = true;
                            break;
                        }
                    }
                    byte b4;
                    if (!b3) {
                        this.showText(Tables.menuMessages[2]);
                        b4 = 7;
                    }
                    else {
                        this.showMessage(Screen.equipNames[RobotGameCanvas.equipSlots[GameMenu.subCursor][0]], Tables.itemInfoTexts[5]);
                        b4 = 8;
                    }
                    setSubMode(b4);
                }
            }
            else if (Input.isCancel()) {
                setSubMode(0);
            }
        }
        else if (GameMenu.subMode == 7) {
            // subMode 7: once the notice has closed, slot picking resumes.
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            setSubMode(6);
        }
        else if (GameMenu.subMode == 8) {
            // subMode 8: on yes, less than 3000 gold shows a notice and returns through subMode 7,
            // while enough gold starts the animation in subMode 9. No or cancel goes back to slot
            // picking.
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            byte b5;
            if (getChoice() == 0) {
                if (RobotGameCanvas.gold < 3000) {
                    this.showText(Tables.menuMessages[4]);
                    setSubMode(7);
                    return;
                }
                b5 = 9;
            }
            else {
                b5 = 6;
            }
            setSubMode(b5);
        }
        else if (GameMenu.subMode == 9) {
            // subMode 9: nothing changes until the 15th frame; meanwhile paintItemMenu uses
            // animTimer to slide the boxes and flash the screen.
            ++GameMenu.animTimer;
            if (GameMenu.animTimer < 15) {
                return;
            }
            // The chip id is read before removeAt changes the slot, then written into the first
            // free socket among entries 1 to 3. The 3000 gold is taken only here, after the check
            // in subMode 8.
            final int n7 = GameMenu.scroll * 6 + GameMenu.cursor;
            final int item5 = RobotGameCanvas.inventory.itemAt(n7);
            RobotGameCanvas.inventory.removeAt(n7);
            for (int j = 1; j < 4; ++j) {
                if (RobotGameCanvas.equipSlots[GameMenu.subCursor][j] == -1) {
                    RobotGameCanvas.equipSlots[GameMenu.subCursor][j] = item5;
                    break;
                }
            }
            RobotGameCanvas.gold -= 3000;
            RobotGameCanvas.recalcStats();
            this.showText(Tables.menuMessages[3]);
            setSubMode(10);
        }
        else if (GameMenu.subMode == 10) {
            // subMode 10: after the result box closes, animTimer goes back to 0 so the next
            // socketing starts its animation from the beginning.
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            GameMenu.animTimer = 0;
            this.setDescription(RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor));
            setSubMode(0);
        }
    }
    
    /**
     * The items tab has two layouts. While socketing (subModes 6 to 10) it shows the robot with
     * its five worn-item boxes and the chip beside the chosen slot. Otherwise it shows the
     * inventory grid, the selected item's name and description, and the gold total. Either way,
     * any open box is drawn last.
     */
    private void paintItemMenu(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        int n5 = n2;
        int n6 = n4;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        this.paintWindow(graphics, n, n5, n3, n6, 1);
        n5 += 20;
        n6 -= 20;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        if (GameMenu.subMode == 6 || GameMenu.subMode == 7 || GameMenu.subMode == 8 || GameMenu.subMode == 9 || GameMenu.subMode == 10) {
            int n7 = n + 7;
            int textY = n5 + 7;
            final int n8 = n3 - 14;
            graphics.setColor(0);
            graphics.drawString(Tables.menuMessages[0], n7 + (n8 >> 1), textY, 17);
            textY += Random.fontHeight + Random.padding;
            // Panel 3 holds the robot and the five boxes, placed to match the key map in
            // updateItemMenu subMode 6.
            paintPanel(graphics, n7, textY, n8, 100, 3);
            World.subject.sprite.draw(graphics, 0, n7 + 45, textY + 80, false, false);
            boolean selected = false;
            if (GameMenu.subCursor == 1) {
                selected = true;
            }
            paintBox(graphics, n7 + 33, textY + 10, 22, 22, selected);
            if (RobotGameCanvas.equipSlots[1][0] != -1) {
                RobotGameCanvas.drawEquipSlot(graphics, n7 + 33 + 11, textY + 10 + 11, RobotGameCanvas.equipSlots[1]);
            }
            selected = false;
            if (GameMenu.subCursor == 0) {
                selected = true;
            }
            paintBox(graphics, n7 + 7, textY + 40, 22, 22, selected);
            if (RobotGameCanvas.equipSlots[0][0] != -1) {
                RobotGameCanvas.drawEquipSlot(graphics, n7 + 7 + 11, textY + 40 + 11, RobotGameCanvas.equipSlots[0]);
            }
            selected = false;
            if (GameMenu.subCursor == 2) {
                selected = true;
            }
            paintBox(graphics, n7 + 59, textY + 40, 22, 22, selected);
            if (RobotGameCanvas.equipSlots[2][0] != -1) {
                RobotGameCanvas.drawEquipSlot(graphics, n7 + 59 + 11, textY + 40 + 11, RobotGameCanvas.equipSlots[2]);
            }
            selected = false;
            if (GameMenu.subCursor == 3) {
                selected = true;
            }
            paintBox(graphics, n7 + 7, textY + 70, 22, 22, selected);
            if (RobotGameCanvas.equipSlots[3][0] != -1) {
                RobotGameCanvas.drawEquipSlot(graphics, n7 + 7 + 11, textY + 70 + 11, RobotGameCanvas.equipSlots[3]);
            }
            selected = false;
            if (GameMenu.subCursor == 4) {
                selected = true;
            }
            paintBox(graphics, n7 + 59, textY + 70, 22, 22, selected);
            if (RobotGameCanvas.equipSlots[4][0] != -1) {
                RobotGameCanvas.drawEquipSlot(graphics, n7 + 59 + 11, textY + 70 + 11, RobotGameCanvas.equipSlots[4]);
            }
            // the chip slides down into the equipment during the socketing animation
            int n9 = 0;
            // The offset grows 2 pixels per frame up to 20 at frame 10. The chip box moves down by
            // it while the slot box, which starts 40 pixels lower, moves up by it, so at frame 10
            // both sit at the same y.
            if (GameMenu.animTimer <= 10) {
                n9 = GameMenu.animTimer * 2;
            }
            else {
                n9 = 20;
            }
            n7 += 120;
            textY += 20;
            int y = textY + n9;
            paintBox(graphics, n7, y, 22, 22, false);
            final int n10 = GameMenu.scroll * 6 + GameMenu.cursor;
            RobotGameCanvas.drawInventoryItem(graphics, n7 + 11, y + 11, n10);
            y += 20;
            // The plus sign between the two boxes shows only before the animation has started.
            if (GameMenu.animTimer == 0) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                graphics.setColor(0);
                graphics.drawLine(n7 + 11 - 5, y + 11, n7 + 11 + 5, y + 11);
                graphics.drawLine(n7 + 11, y + 11 - 5, n7 + 11, y + 11 + 5);
            }
            final int n11 = y + (20 - n9 * 2);
            paintBox(graphics, n7, n11, 22, 22, false);
            RobotGameCanvas.drawEquipSlot(graphics, n7 + 11, n11 + 11, RobotGameCanvas.equipSlots[GameMenu.subCursor]);
            final int n12 = n5 + 7 + 100 + Random.fontHeight + Random.padding + 7;
            final int n13 = n + 7;
            paintPanel(graphics, n13, n12, n8, 20, 4);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            // Frames 11 and 13 fill the whole screen, two flashes after the boxes meet.
            if (GameMenu.animTimer == 11 || GameMenu.animTimer == 13) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, Screen.width, Screen.height);
            }
            // Skipped in subMode 10 because by then the chip has already left the inventory slot.
            if (GameMenu.subMode != 10) {
                graphics.setColor(0);
                final int itemAt = RobotGameCanvas.inventory.itemAt(n10);
                graphics.drawString(Screen.itemNames[itemAt << 1], n13 + (n8 >> 1), n12 + GameMenu.textOffset, 17);
            }
            if (GameMenu.subMode == 7 || GameMenu.subMode == 8 || GameMenu.subMode == 10) {
                this.paintMessage(graphics);
            }
            return;
        }
        // Browse layout: 3 rows of 6 boxes, 22 pixels wide on a 23-pixel pitch; the item at
        // (scroll + row) * 6 + column is drawn centred in its box.
        final int n16 = n3 - 14;
        int n14 = n + 7;
        int n15 = n5 + 7;
        paintPanel(graphics, n14, n15, n16, 79, 4);
        n15 += 5;
        n14 += 5;
        for (int j = 0; j < 3; ++j) {
            for (int k = 0; k < 6; ++k) {
                boolean selected2 = false;
                // A cell is highlighted only when the tab body has focus.
                if (!GameMenu.waiting && GameMenu.cursor == j * 6 + k) {
                    selected2 = true;
                }
                paintBox(graphics, n14 + k * 23, n15 + j * 23, 22, 22, selected2);
                RobotGameCanvas.drawInventoryItem(graphics, n14 + k * 23 + 11, n15 + j * 23 + 11, (GameMenu.scroll + j) * 6 + k);
            }
        }
        // The scroll bar is given 3 visible rows out of 5 and the current scroll.
        RobotGameCanvas.drawScrollBar(graphics, n + n3 - 20, n15, 7, 69, 3, 5, GameMenu.scroll);
        // The name and description panels are anchored to the bottom: 64 pixels tall plus a
        // 7-pixel margin above the window's lower edge.
        int n17 = n5 + n6 - 64 - 7;
        final int n18 = n + 7;
        paintPanel(graphics, n18, n17 + 20 + 4, n16, 40, 2);
        paintPanel(graphics, n18, n17, n16, 20, 4);
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(0);
        final int item;
        if ((item = RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor)) != -1) {
            graphics.drawString(Screen.itemNames[item << 1], n18 + 5, n17 + GameMenu.textOffset, 20);
            n17 += 24;
            for (int l = 0; l < this.descLines.length; ++l) {
                graphics.drawString(this.descLines[l], n18 + 5, n17 + GameMenu.textOffset, 20);
                n17 += 20;
            }
        }
        // The gold panel sits just below the grid panel, right-aligned 7 pixels from the window
        // edge.
        final int n19 = n5 + 7 + 80 + 7 + 2;
        final int n20 = n + n3 - 7 - 97;
        paintPanel(graphics, n20, n19, 97, 12, 3);
        final int n21 = n19 + 2;
        RobotGameCanvas.drawLetters(graphics, n20 + 2, n21, "GOLD");
        RobotGameCanvas.drawDigits(graphics, n20 + 97 - 2, n21 + 1, String.valueOf(RobotGameCanvas.gold), -1, 0);
        if (GameMenu.subMode == 1 || GameMenu.subMode == 2 || GameMenu.subMode == 3 || GameMenu.subMode == 4 || GameMenu.subMode == 5) {
            this.paintMessage(graphics);
        }
    }
    
    /**
     * Start position of the equipment tab: slot 1, the top box.
     */
    private static void resetCursor() {
        GameMenu.cursor = 1;
    }
    
    /**
     * Body of the equipment tab. subMode 0 moves among the five worn slots and opens an action
     * list for a filled one; subMode 1 browses RobotGameCanvas.bagSlots, where each entry holds an
     * equipment id at [0] and socketed items at [1] to [3], -1 meaning empty. The other subModes
     * wait on their box or dialog and then return to 0 or 1.
     */
    private void updateEquipMenu() {
        if (GameMenu.subMode == 0) {
            // Same slot map as the socketing screen; key 1 from the top slot 1 gives focus back to
            // the tab strip.
            if (GameMenu.cursor == 1) {
                if (Input.isPressed(8)) {
                    GameMenu.cursor = 2;
                }
                else if (Input.isPressed(4) || Input.isPressed(2)) {
                    GameMenu.cursor = 0;
                }
                else if (Input.isPressed(1)) {
                    this.switchScreen(GameMenu.selected);
                }
            }
            else if (GameMenu.cursor == 0) {
                if (Input.isPressed(8)) {
                    GameMenu.cursor = 2;
                }
                else if (Input.isPressed(1)) {
                    GameMenu.cursor = 1;
                }
                else if (Input.isPressed(2)) {
                    GameMenu.cursor = 3;
                }
            }
            else if (GameMenu.cursor == 2) {
                if (Input.isPressed(4)) {
                    GameMenu.cursor = 0;
                }
                else if (Input.isPressed(1)) {
                    GameMenu.cursor = 1;
                }
                else if (Input.isPressed(2)) {
                    GameMenu.cursor = 4;
                }
            }
            else if (GameMenu.cursor == 3) {
                if (Input.isPressed(8)) {
                    GameMenu.cursor = 4;
                }
                else if (Input.isPressed(1)) {
                    GameMenu.cursor = 0;
                }
                else if (Input.isPressed(2)) {
                    // Key 2 from either bottom slot drops into the bag grid at its first cell.
                    GameMenu.cursor = 0;
                    setSubMode(1);
                }
            }
            else if (GameMenu.cursor == 4) {
                if (Input.isPressed(4)) {
                    GameMenu.cursor = 3;
                }
                else if (Input.isPressed(1)) {
                    GameMenu.cursor = 2;
                }
                else if (Input.isPressed(2)) {
                    GameMenu.cursor = 0;
                    setSubMode(1);
                }
            }
            // Select is checked after the move above, so it acts on the slot the cursor ends on
            // this frame. Empty slots ignore it; slot 0 gets Tables.equipMenu and the other four
            // get Tables.unequipMenu.
            if (Input.isSelect()) {
                if (RobotGameCanvas.equipSlots[GameMenu.cursor][0] == -1) {
                    return;
                }
                String[] array;
                if (GameMenu.cursor == 0) {
                    array = Tables.equipMenu;
                }
                else {
                    array = Tables.unequipMenu;
                }
                this.showChoices(array, 64);
                setSubMode(2);
            }
            else if (Input.isCancel()) {
                this.switchScreen(GameMenu.selected);
            }
        }
        else if (GameMenu.subMode == 1) {
            // Same grid stepping as the items tab but over bag slots; key 1 from the top row at
            // scroll 0 returns to the slot view on slot 3.
            if (Input.isPressed(8)) {
                if (GameMenu.cursor + 1 < 18) {
                    ++GameMenu.cursor;
                }
                else if (GameMenu.cursor / 6 + GameMenu.scroll + 1 < 5) {
                    GameMenu.cursor -= 5;
                    ++GameMenu.scroll;
                }
            }
            else if (Input.isPressed(4)) {
                if (GameMenu.cursor > 0) {
                    --GameMenu.cursor;
                }
                else if (GameMenu.scroll > 0) {
                    GameMenu.cursor += 5;
                    --GameMenu.scroll;
                }
            }
            else if (Input.isPressed(2)) {
                if (GameMenu.cursor + 6 < 18) {
                    GameMenu.cursor += 6;
                }
                else if (GameMenu.cursor / 6 + GameMenu.scroll + 1 < 5) {
                    ++GameMenu.scroll;
                }
            }
            else if (Input.isPressed(1)) {
                if (GameMenu.cursor - 6 >= 0) {
                    GameMenu.cursor -= 6;
                }
                else {
                    if (GameMenu.scroll <= 0) {
                        setSubMode(0);
                        GameMenu.cursor = 3;
                        return;
                    }
                    --GameMenu.scroll;
                }
            }
            else if (Input.isSelect()) {
                // A filled bag cell offers Tables.slotFilledTexts (subMode 4); an empty one offers
                // Tables.slotEmptyTexts (subMode 5).
                final int n = GameMenu.scroll * 6 + GameMenu.cursor;
                int n2;
                if (RobotGameCanvas.bagSlots[n][0] != -1) {
                    this.showChoices(Tables.slotFilledTexts, 64);
                    n2 = 4;
                }
                else {
                    this.showChoices(Tables.slotEmptyTexts, 64);
                    n2 = 5;
                }
                setSubMode(n2);
            }
            else if (Input.isCancel()) {
                this.switchScreen(GameMenu.selected);
            }
        }
        else if (GameMenu.subMode == 2) {
            // subMode 2: choice 0 shows the worn item's details in a scrolling dialog (subMode 3);
            // choice 1 calls unequip, and when that returns false a notice follows in subMode 7.
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            if (getChoice() != -1) {
                if (getChoice() == 0) {
                    setSubMode(3);
                    final String equipSlotText = equipSlotText(RobotGameCanvas.equipSlots[GameMenu.cursor]);
                    RobotGameCanvas.showDialog(equipSlotText, 156);
                }
                else if (getChoice() == 1) {
                    byte b;
                    if (RobotGameCanvas.unequip(GameMenu.cursor)) {
                        b = 0;
                    }
                    else {
                        this.showText(Tables.confirmTexts[0]);
                        b = 7;
                    }
                    setSubMode(b);
                }
            }
            else {
                setSubMode(0);
            }
        }
        else if (GameMenu.subMode == 3) {
            // The dialog scrolls every frame until select or cancel.
            RobotGameCanvas.updateDialogScroll();
            if (Input.isSelect() || Input.isCancel()) {
                setSubMode(0);
            }
        }
        else if (GameMenu.subMode == 4) {
            // subMode 4 on a filled bag cell. n4, the equipment id, is read before equip runs, so
            // afterwards the cursor can move to the slot that id fits. Choice 1 shows details, 2
            // sorts the bag and 3 asks to discard.
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            if (getChoice() == -1) {
                setSubMode(1);
            }
            else {
                final int n3 = GameMenu.scroll * 6 + GameMenu.cursor;
                final int n4 = RobotGameCanvas.bagSlots[n3][0];
                if (getChoice() == 0) {
                    RobotGameCanvas.equip(n3);
                    setSubMode(0);
                    GameMenu.cursor = (byte)Screen.getEquipSlot(n4);
                    return;
                }
                if (getChoice() == 1) {
                    setSubMode(6);
                    RobotGameCanvas.showDialog(equipSlotText(RobotGameCanvas.bagSlots[n3]), 156);
                    return;
                }
                if (getChoice() == 2) {
                    RobotGameCanvas.sortBag();
                    setSubMode(1);
                    return;
                }
                if (getChoice() != 3) {
                    return;
                }
                setSubMode(8);
                this.showMessage(Screen.equipNames[n4], Tables.confirmTexts[1]);
            }
        }
        else if (GameMenu.subMode == 5) {
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            if (getChoice() == -1) {
                setSubMode(1);
            }
            else if (getChoice() == 0) {
                RobotGameCanvas.sortBag();
                setSubMode(1);
            }
        }
        else if (GameMenu.subMode == 6) {
            RobotGameCanvas.updateDialogScroll();
            if (Input.isSelect() || Input.isCancel()) {
                setSubMode(1);
            }
        }
        else if (GameMenu.subMode == 7) {
            this.advanceMessage();
            // The notice is dismissed as soon as select or cancel is pressed, without waiting for
            // phase 0.
            if (Input.isSelect() || Input.isCancel()) {
                setSubMode(0);
            }
        }
        else if (GameMenu.subMode == 8) {
            // subMode 8: yes writes -1 into all four entries, emptying the bag cell together with
            // its sockets; both answers return to the bag grid.
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            if (getChoice() != -1) {
                if (getChoice() == 0) {
                    final int n5 = GameMenu.scroll * 6 + GameMenu.cursor;
                    RobotGameCanvas.bagSlots[n5][0] = -1;
                    RobotGameCanvas.bagSlots[n5][1] = -1;
                    RobotGameCanvas.bagSlots[n5][2] = -1;
                    RobotGameCanvas.bagSlots[n5][3] = -1;
                }
                setSubMode(1);
            }
            else {
                setSubMode(1);
            }
        }
    }
    
    /**
     * Draws the equipment tab. In subModes 3 and 6 it shows a detail view, the item name over the
     * dialog text (3 for a worn item, 6 for a bag item). Otherwise it shows the robot with the
     * five worn slots, five stat rows and the bag grid.
     */
    private void paintEquipMenu(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        int n5 = n2;
        int n6 = n4;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        this.paintWindow(graphics, n, n5, n3, n6, 2);
        n5 += 20;
        n6 -= 20;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        if (GameMenu.subMode == 3 || GameMenu.subMode == 6) {
            final int n7 = n + 7;
            int n8 = n5 + 7;
            final int n9 = n3 - 14;
            paintPanel(graphics, n7, n8, n9, 20, 4);
            graphics.setColor(0);
            String s;
            if (GameMenu.subMode == 3) {
                s = Screen.equipNames[RobotGameCanvas.equipSlots[GameMenu.cursor][0]];
            }
            else {
                s = Screen.equipNames[RobotGameCanvas.bagSlots[GameMenu.scroll * 6 + GameMenu.cursor][0]];
            }
            graphics.drawString(s, n7 + (n9 >> 1), n8 + GameMenu.textOffset, 17);
            n8 += 24;
            // The dialog fills what is left of the body below the title panel: margins of 7 + 20 +
            // 4 + 7 come off, so a body of 188 leaves 150.
            final int dialogHeight = n6 - 7 - 20 - 4 - 7;
            paintPanel(graphics, n7, n8, n9, dialogHeight, 2);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            RobotGameCanvas.drawDialog(graphics, n7, n8, n9, dialogHeight);
            return;
        }
        final int n10 = n + 7;
        final int n11 = n5 + 7;
        final int n12 = n3 - 14;
        paintPanel(graphics, n10, n11, n12, 100, 3);
        World.subject.sprite.draw(graphics, 0, n10 + 45, n11 + 80, false, false);
        boolean selected = false;
        // A slot is highlighted only when the body has focus and the slot view is active.
        if (!GameMenu.waiting && GameMenu.subMode == 0 && GameMenu.cursor == 1) {
            selected = true;
        }
        paintBox(graphics, n10 + 33, n11 + 10, 22, 22, selected);
        if (RobotGameCanvas.equipSlots[1][0] != -1) {
            RobotGameCanvas.drawEquipSlot(graphics, n10 + 33 + 11, n11 + 10 + 11, RobotGameCanvas.equipSlots[1]);
        }
        selected = false;
        if (!GameMenu.waiting && GameMenu.subMode == 0 && GameMenu.cursor == 0) {
            selected = true;
        }
        paintBox(graphics, n10 + 7, n11 + 40, 22, 22, selected);
        if (RobotGameCanvas.equipSlots[0][0] != -1) {
            RobotGameCanvas.drawEquipSlot(graphics, n10 + 7 + 11, n11 + 40 + 11, RobotGameCanvas.equipSlots[0]);
        }
        selected = false;
        if (!GameMenu.waiting && GameMenu.subMode == 0 && GameMenu.cursor == 2) {
            selected = true;
        }
        paintBox(graphics, n10 + 59, n11 + 40, 22, 22, selected);
        if (RobotGameCanvas.equipSlots[2][0] != -1) {
            RobotGameCanvas.drawEquipSlot(graphics, n10 + 59 + 11, n11 + 40 + 11, RobotGameCanvas.equipSlots[2]);
        }
        selected = false;
        if (!GameMenu.waiting && GameMenu.subMode == 0 && GameMenu.cursor == 3) {
            selected = true;
        }
        paintBox(graphics, n10 + 7, n11 + 70, 22, 22, selected);
        if (RobotGameCanvas.equipSlots[3][0] != -1) {
            RobotGameCanvas.drawEquipSlot(graphics, n10 + 7 + 11, n11 + 70 + 11, RobotGameCanvas.equipSlots[3]);
        }
        selected = false;
        if (!GameMenu.waiting && GameMenu.subMode == 0 && GameMenu.cursor == 4) {
            selected = true;
        }
        paintBox(graphics, n10 + 59, n11 + 70, 22, 22, selected);
        if (RobotGameCanvas.equipSlots[4][0] != -1) {
            RobotGameCanvas.drawEquipSlot(graphics, n10 + 59 + 11, n11 + 70 + 11, RobotGameCanvas.equipSlots[4]);
        }
        final int n13 = n10 + 90;
        int y = n11 + GameMenu.textOffset;
        int attack = RobotGameCanvas.attack;
        int defense = RobotGameCanvas.defense;
        int agility = RobotGameCanvas.agility;
        int critChance = RobotGameCanvas.critChance;
        int critDamage = RobotGameCanvas.critDamage;
        // preview the stats as if the selected bag item replaced the equipped one
        if (GameMenu.subMode == 1) {
            final int n14 = GameMenu.scroll * 6 + GameMenu.cursor;
            final int n15 = RobotGameCanvas.bagSlots[n14][0];
            if (n15 != -1) {
                final int equipSlot = Screen.getEquipSlot(n15);
                final int n16 = RobotGameCanvas.equipSlots[equipSlot][0];
                if (n16 != -1) {
                    attack -= Screen.equipStats[n16 * 9 + 1];
                    defense -= Screen.equipStats[n16 * 9 + 2];
                    agility -= Screen.equipStats[n16 * 9 + 3];
                    critChance -= Screen.equipStats[n16 * 9 + 4] * 10;
                    critDamage -= Screen.equipStats[n16 * 9 + 5];
                    for (int i = 1; i < 4; ++i) {
                        final int n17 = RobotGameCanvas.equipSlots[equipSlot][i];
                        if (n17 != -1) {
                            final int itemType = Screen.getItemType(n17);
                            if (itemType == 6) {
                                agility -= Screen.itemStats[n17 * 3 + 1];
                            }
                            else if (itemType == 7) {
                                critChance -= Screen.itemStats[n17 * 3 + 1] * 10;
                            }
                        }
                    }
                }
                attack += Screen.equipStats[n15 * 9 + 1];
                defense += Screen.equipStats[n15 * 9 + 2];
                agility += Screen.equipStats[n15 * 9 + 3];
                critChance += Screen.equipStats[n15 * 9 + 4] * 10;
                critDamage += Screen.equipStats[n15 * 9 + 5];
                for (int j = 1; j < 4; ++j) {
                    final int n18 = RobotGameCanvas.bagSlots[n14][j];
                    if (n18 != -1) {
                        final int itemType2 = Screen.getItemType(n18);
                        if (itemType2 == 6) {
                            agility += Screen.itemStats[n18 * 3 + 1];
                        }
                        else if (itemType2 == 7) {
                            critChance += Screen.itemStats[n18 * 3 + 1] * 10;
                        }
                    }
                }
            }
        }
        // Each row compares the preview with the current value: style 1 when higher, 2 when lower,
        // 0 when equal. Attack 50 with a worn item giving 10 and a candidate giving 14 shows 54 in
        // style 1.
        for (int k = 0; k < 5; ++k) {
            graphics.setColor(0);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            graphics.drawString(Tables.statLabels[k], n13, y + (20 - Random.fontHeight >> 1), 0);
            String s2 = "";
            int n19 = 0;
            if (k == 0) {
                if (attack > RobotGameCanvas.attack) {
                    n19 = 1;
                }
                else if (attack < RobotGameCanvas.attack) {
                    n19 = 2;
                }
                s2 = String.valueOf(attack);
            }
            else if (k == 1) {
                if (defense > RobotGameCanvas.defense) {
                    n19 = 1;
                }
                else if (defense < RobotGameCanvas.defense) {
                    n19 = 2;
                }
                s2 = String.valueOf(defense);
            }
            else if (k == 2) {
                if (agility > RobotGameCanvas.agility) {
                    n19 = 1;
                }
                else if (agility < RobotGameCanvas.agility) {
                    n19 = 2;
                }
                s2 = String.valueOf(agility);
            }
            else if (k == 3) {
                if (critChance > RobotGameCanvas.critChance) {
                    n19 = 1;
                }
                else if (critChance < RobotGameCanvas.critChance) {
                    n19 = 2;
                }
                s2 = new StringBuffer().append(String.valueOf(critChance / 10)).append("%").toString();
            }
            else if (k == 4) {
                if (critDamage > RobotGameCanvas.critDamage) {
                    n19 = 1;
                }
                else if (critDamage < RobotGameCanvas.critDamage) {
                    n19 = 2;
                }
                s2 = new StringBuffer().append(String.valueOf(critDamage)).append("%").toString();
            }
            RobotGameCanvas.drawDigits(graphics, n13 + 70, y + 6, s2, -1, n19);
            y += 20;
        }
        int n20 = n + 7;
        // The bag grid is anchored to the bottom: 70 pixels tall, 7 pixels above the window's
        // lower edge.
        int y2 = n5 + n6 - 70 - 7;
        paintPanel(graphics, n20, y2, n12, 70, 4);
        ++y2;
        n20 += 5;
        for (int l = 0; l < 3; ++l) {
            for (int n21 = 0; n21 < 6; ++n21) {
                boolean selected2 = false;
                if (!GameMenu.waiting && GameMenu.subMode == 1 && GameMenu.cursor == l * 6 + n21) {
                    selected2 = true;
                }
                paintBox(graphics, n20 + n21 * 23, y2 + l * 23, 22, 22, selected2);
                final int[] array = RobotGameCanvas.bagSlots[(GameMenu.scroll + l) * 6 + n21];
                if (array[0] != -1) {
                    RobotGameCanvas.drawEquipSlot(graphics, n20 + n21 * 23 + 11, y2 + l * 23 + 11, array);
                }
            }
        }
        RobotGameCanvas.drawScrollBar(graphics, n + n3 - 20, y2, 7, 69, 3, 5, GameMenu.scroll);
        if (GameMenu.subMode == 2 || GameMenu.subMode == 4 || GameMenu.subMode == 5 || GameMenu.subMode == 7 || GameMenu.subMode == 8) {
            this.paintMessage(graphics);
        }
    }
    
    /**
     * Body of the skills tab. Tables.skillGrid is a 4 by 9 grid of skill ids read at cursor * 9 +
     * scroll, so cursor is the row, scroll the column and -1 an empty cell. subMode 0 moves
     * between filled cells and opens an action list; the other subModes learn a level, show a
     * description, bind a quick slot or show a notice.
     */
    private void updateSkillTree() {
        if (GameMenu.subMode == 0) {
            // Key 1 moves up; on row 0 it gives focus back to the tab strip.
            if (Input.isPressed(1)) {
                --GameMenu.cursor;
                if (GameMenu.cursor < 0) {
                    GameMenu.cursor = 0;
                    GameMenu.waiting = true;
                }
            }
            else if (Input.isPressed(2)) {
                ++GameMenu.cursor;
                if (GameMenu.cursor >= 4) {
                    GameMenu.cursor = 3;
                }
                // Moving down onto an empty cell snaps the column: on row 2 to column 1, 3 or 6
                // depending on the range the old column was in, and on row 3 to column 3. Column 4
                // on row 2, for example, snaps to 3.
                if (Tables.skillGrid[GameMenu.cursor * 9 + GameMenu.scroll] == -1) {
                    if (GameMenu.cursor == 2) {
                        byte scroll = 1;
                        if (GameMenu.scroll <= 1) {
                            scroll = 1;
                        }
                        else if (GameMenu.scroll <= 4) {
                            scroll = 3;
                        }
                        else {
                            scroll = 6;
                        }
                        GameMenu.scroll = scroll;
                    }
                    else if (GameMenu.cursor == 3) {
                        GameMenu.scroll = 3;
                    }
                }
            }
            else if (Input.isPressed(4)) {
                // Searches left in the same row for the nearest filled cell, n counting the
                // distance. From column 5, with columns 4 and 3 empty and 2 filled, n is 3 and
                // scroll becomes 2; with none found, scroll stays where it is.
                int n = 1;
                for (int i = GameMenu.scroll - 1; i >= 0; --i) {
                    final int n2 = GameMenu.cursor * 9 + i;
                    if (Tables.skillGrid[n2] != -1) {
                        GameMenu.scroll -= n;
                        break;
                    }
                    ++n;
                }
                if (GameMenu.scroll < 0) {
                    GameMenu.scroll = 0;
                }
            }
            else if (Input.isPressed(8)) {
                // The same search to the right, up to column 8.
                int n3 = 1;
                for (int j = GameMenu.scroll + 1; j < 9; ++j) {
                    final int n4 = GameMenu.cursor * 9 + j;
                    if (Tables.skillGrid[n4] != -1) {
                        GameMenu.scroll += n3;
                        break;
                    }
                    ++n3;
                }
                if (GameMenu.scroll >= 9) {
                    GameMenu.scroll = 8;
                }
            }
            if (Input.isSelect()) {
                final byte skill = Tables.skillGrid[GameMenu.cursor * 9 + GameMenu.scroll];
                String[] choices;
                // When skillFlags[skill * 4] is 1 the full Tables.skillInfo list is offered.
                // Otherwise only its first two entries are, so entry 2, which leads to quick-slot
                // binding, cannot be picked.
                if (Tables.skillFlags[skill * 4 + 0] == 1) {
                    choices = Tables.skillInfo;
                }
                else {
                    choices = new String[] { Tables.skillInfo[0], Tables.skillInfo[1] };
                }
                this.showChoices(choices, 84);
                setSubMode(1);
            }
            // Cancel is tested on its own after select, not as an else branch.
            if (Input.isCancel()) {
                this.switchScreen(GameMenu.selected);
            }
        }
        else if (GameMenu.subMode == 1) {
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            if (getChoice() != -1) {
                // A skill is unlocked when every grid cell listed in skillPrereqs for this cell
                // holds a skill whose level is above 0; a cell with no prerequisites is unlocked.
                final int n5 = GameMenu.cursor * 9 + GameMenu.scroll;
                final byte b2 = Tables.skillGrid[n5];
                boolean b3 = true;
                for (int k = 0; k < Tables.skillPrereqs[n5].length; ++k) {
                    if (Tables.skillLevels[Tables.skillGrid[Tables.skillPrereqs[n5][k]]] == 0) {
                        b3 = false;
                        break;
                    }
                }
                byte b4;
                // Choice 0, learning a level, fails with a notice when the skill is locked, when
                // no skill points are left or when it is already at level 9; otherwise it asks for
                // confirmation in subMode 4.
                if (getChoice() == 0) {
                    if (!b3) {
                        this.showText(Tables.skillMessages[0]);
                        b4 = 5;
                    }
                    else if (RobotGameCanvas.skillPoints <= 0) {
                        this.showText(Tables.skillMessages[1]);
                        b4 = 5;
                    }
                    else if (Tables.skillLevels[b2] >= 9) {
                        this.showText(Tables.skillMessages[2]);
                        b4 = 5;
                    }
                    else {
                        this.showMessage(Tables.skillTexts[b2 << 1], Tables.skillMessages[3]);
                        b4 = 4;
                    }
                }
                else {
                    // Choice 1 shows the description (the odd entry of skillTexts) in a dialog;
                    // choice 2 binds the skill to a quick slot, which needs level 1 or more and an
                    // unlocked skill.
                    if (getChoice() == 1) {
                        setSubMode(2);
                        RobotGameCanvas.showDialog(Tables.skillTexts[(b2 << 1) + 1], 156);
                        return;
                    }
                    if (getChoice() != 2) {
                        return;
                    }
                    if (Tables.skillLevels[b2] < 1) {
                        this.showText(Tables.skillMessages[4]);
                        b4 = 5;
                    }
                    else if (!b3) {
                        this.showText(Tables.skillMessages[0]);
                        b4 = 5;
                    }
                    else {
                        this.showChoices(Tables.skillKeyTexts, 64);
                        b4 = 3;
                    }
                }
                setSubMode(b4);
            }
            else {
                setSubMode(0);
            }
        }
        else if (GameMenu.subMode == 2) {
            RobotGameCanvas.updateDialogScroll();
            if (Input.isSelect() || Input.isCancel()) {
                setSubMode(0);
            }
        }
        else if (GameMenu.subMode == 3) {
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            if (getChoice() != -1) {
                final byte skill = Tables.skillGrid[GameMenu.cursor * 9 + GameMenu.scroll];
                RobotGameCanvas.setQuickSlot(getChoice(), skill);
            }
            setSubMode(0);
        }
        else if (GameMenu.subMode == 4) {
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            if (getChoice() != -1) {
                final byte b5 = Tables.skillGrid[GameMenu.cursor * 9 + GameMenu.scroll];
                // The checks are repeated when the level is committed, and only choice 0 spends a
                // point; skill 24 also calls spawnSpecial when its level rises.
                if (getChoice() == 0 && RobotGameCanvas.skillPoints > 0 && Tables.skillLevels[b5] < 9) {
                    Tables.skillLevels[b5]++;
                    RobotGameCanvas.skillPoints--;
                    RobotGameCanvas.recalcStats();
                    if (b5 == 24) {
                        RobotGameCanvas.spawnSpecial();
                    }
                }
            }
            setSubMode(0);
        }
        else if (GameMenu.subMode == 5) {
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            setSubMode(0);
        }
    }
    
    /**
     * Draws the skills tab. In subMode 2 it shows the skill name over its description dialog.
     * Otherwise it shows the skill point count, the scrolling grid and the name of the skill under
     * the cursor, with any open box on top.
     */
    private void paintSkillTree(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        int n5 = n2;
        int n6 = n4;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        this.paintWindow(graphics, n, n5, n3, n6, 3);
        n5 += 20;
        n6 -= 20;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        // Skill names sit at even indices of skillTexts and descriptions at odd ones, so skill 3
        // uses entries 6 and 7.
        final byte b = Tables.skillGrid[GameMenu.cursor * 9 + GameMenu.scroll];
        if (GameMenu.subMode == 2) {
            final int n7 = n + 7;
            int n8 = n5 + 7;
            final int n9 = n3 - 14;
            paintPanel(graphics, n7, n8, n9, 20, 4);
            graphics.setColor(0);
            graphics.drawString(Tables.skillTexts[b << 1], n7 + (n9 >> 1), n8 + GameMenu.textOffset, 17);
            n8 += 24;
            final int dialogHeight = n6 - 7 - 20 - 4 - 7;
            paintPanel(graphics, n7, n8, n9, dialogHeight, 2);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            RobotGameCanvas.drawDialog(graphics, n7, n8, n9, dialogHeight);
            return;
        }
        final int pointsX = n + n3 - 116 - 7;
        int y = n5 + 7;
        paintPanel(graphics, pointsX, y, 116, 20, 3);
        y += 6;
        RobotGameCanvas.drawLetters(graphics, pointsX + 2, y, "SKILL POINT");
        RobotGameCanvas.drawDigits(graphics, pointsX + 116 - 1, y + 1, String.valueOf(RobotGameCanvas.skillPoints), -1, 0);
        final int n10 = n + 7;
        final int n12 = n5 + 7 + 20 + 7 + 3;
        final int n11 = n3 - 14;
        paintPanel(graphics, n10, n12, n11, 114, 3);
        this.paintSkillGrid(graphics, n10, n12, n11, 114);
        final int y2 = n5 + n6 - 7 - 20;
        final int n14 = n + (n3 - 140 >> 1);
        paintPanel(graphics, n14, y2, 140, 20, 4);
        graphics.setColor(0);
        graphics.drawString(Tables.skillTexts[b << 1], n14 + 70, y2 + GameMenu.textOffset, 17);
        if (GameMenu.subMode == 1 || GameMenu.subMode == 3 || GameMenu.subMode == 4 || GameMenu.subMode == 5) {
            this.paintMessage(graphics);
        }
    }
    
    /**
     * Cells sit 40 pixels apart across and 64 down, and each is clipped to the panel. Starting at
     * 0 with a target of 40, the origin moves 20, 30, 35 over successive calls.
     */
    private void paintSkillGrid(final Graphics graphics, final int x, final int y, final int width, final int height) {
        // the grid eases halfway toward the selected skill every frame
        final int targetY = y + (height - 24 >> 1) - GameMenu.cursor * 64;
        GameMenu.scrollY = GameMenu.scrollY + targetY >> 1;
        final int targetX = x + (width - 24 >> 1) - GameMenu.scroll * 40;
        GameMenu.scrollX = GameMenu.scrollX + targetX >> 1;
        int cellX = GameMenu.scrollX;
        int cellY = GameMenu.scrollY;
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 9; ++j) {
                graphics.setClip(x, y, width, height);
                final int cell = i * 9 + j;
                final byte skill = Tables.skillGrid[cell];
                if (skill != -1) {
                    // Every skill except the last id (half the length of skillTexts, minus one)
                    // gets a 20-pixel line down from its cell, drawn in the learned colour once
                    // its level is above 0.
                    if (skill != Tables.skillTexts.length / 2 - 1) {
                        if (Tables.skillLevels[skill] == 0) {
                            graphics.setColor(88, 92, 92);
                        }
                        else {
                            graphics.setColor(226, 233, 29);
                        }
                        drawConnector(graphics, cellX + 12, cellY + 24, cellX + 12, cellY + 24 + 20);
                    }
                    // The same unlock rule as updateSkillTree; it chooses both the colour of the
                    // lines into the cell and the cell's fill.
                    boolean unlocked = true;
                    for (int k = 0; k < Tables.skillPrereqs[cell].length; ++k) {
                        if (Tables.skillLevels[Tables.skillGrid[Tables.skillPrereqs[cell][k]]] == 0) {
                            unlocked = false;
                            break;
                        }
                    }
                    if (!unlocked) {
                        graphics.setColor(88, 92, 92);
                    }
                    else {
                        graphics.setColor(226, 233, 29);
                    }
                    // A horizontal bar joins the prerequisite columns 20 pixels below their row,
                    // and a stub rises 20 pixels from this cell to meet it. The row comes from the
                    // last prerequisite in the list; prereq / 9 and prereq % 9 split a grid index,
                    // so index 12 is row 1, column 3.
                    if (Tables.skillPrereqs[cell].length > 0) {
                        int minX = Integer.MAX_VALUE;
                        int maxX = -2147483647;
                        int rowY = 0;
                        for (int l = 0; l < Tables.skillPrereqs[cell].length; ++l) {
                            final byte prereq = Tables.skillPrereqs[cell][l];
                            rowY = prereq / 9 * 64 + GameMenu.scrollY;
                            final int prereqX = prereq % 9 * 40 + GameMenu.scrollX;
                            if (prereqX > maxX) {
                                maxX = prereqX;
                            }
                            if (prereqX < minX) {
                                minX = prereqX;
                            }
                        }
                        drawConnector(graphics, minX + 12, rowY + 24 + 20, maxX + 12 + 1, rowY + 24 + 20);
                        drawConnector(graphics, cellX + 12, cellY - 1, cellX + 12, cellY - 20);
                    }
                    this.paintSkillCell(graphics, skill, cellX, cellY, unlocked);
                }
                cellX += 40;
            }
            cellY += 64;
            cellX = GameMenu.scrollX;
        }
        // The pointer sits left of the selected cell and is hidden while the tab strip has focus.
        if (!GameMenu.waiting) {
            this.paintCursor(graphics, GameMenu.scrollX + GameMenu.scroll * 40 - 12, GameMenu.scrollY + GameMenu.cursor * 64 + 12, true);
        }
    }
    
    /**
     * Draws a 2-pixel-wide line: a vertical line gets a copy 1 pixel right, a horizontal one a
     * copy 1 pixel down, and any other line a copy shifted right and up.
     */
    private static void drawConnector(final Graphics graphics, final int x1, final int y1, final int x2, final int y2) {
        graphics.drawLine(x1, y1, x2, y2);
        if (x1 == x2) {
            graphics.drawLine(x1 + 1, y1, x2 + 1, y2);
        }
        else if (y1 == y2) {
            graphics.drawLine(x1, y1 + 1, x2, y2 + 1);
        }
        else {
            graphics.drawLine(x1 + 1, y1 - 1, x2 + 1, y2 - 1);
        }
    }
    
    /**
     * Draws a 24-pixel framed cell filled in the unlocked or locked colour. images[5] is a
     * vertical strip of 16-pixel icons: drawing it at y - skill * 16 under a 16 by 16 clip shows
     * one icon, so skill 3 is drawn 48 pixels higher. images[6] holds 5 by 7 digits across and
     * shows the level in the cell's lower-right corner.
     */
    private void paintSkillCell(final Graphics graphics, final int skill, int x, int y, final boolean unlocked) {
        graphics.setColor(0);
        graphics.drawRect(x, y, 24, 24);
        graphics.setColor(16777215);
        graphics.drawRect(x + 1, y + 1, 22, 22);
        x += 2;
        y += 2;
        if (unlocked) {
            graphics.setColor(216, 200, 160);
        }
        else {
            graphics.setColor(157, 8, 13);
        }
        graphics.fillRect(x, y, 20, 20);
        x += 2;
        y += 2;
        graphics.clipRect(x, y, 16, 16);
        graphics.drawImage(RobotGameCanvas.images[5], x, y - skill * 16, 20);
        // The digit strip is shifted left 5 pixels per level, so level 4 draws it 20 pixels to the
        // left.
        if (Tables.skillLevels[skill] >= 0) {
            x += 11;
            y += 9;
            graphics.clipRect(x, y, 5, 7);
            graphics.drawImage(RobotGameCanvas.images[6], x - Tables.skillLevels[skill] * 5, y, 20);
        }
    }
    
    /**
     * Used by screen 4 to give focus straight back to the tab strip.
     */
    private static void resetWaiting() {
        GameMenu.waiting = true;
    }
    
    /**
     * Map tab: the area name from Tables.areaNames by World.mapId, with the minimap centred in the
     * panel below, or a fixed word when there is no minimap.
     */
    private void paintLocation(final Graphics graphics, final int x, final int y, final int width, final int height) {
        int contentY = y;
        int contentHeight = height;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        this.paintWindow(graphics, x, contentY, width, contentHeight, 4);
        contentY += 20;
        contentHeight -= 20;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        final int boxX = x + 7;
        int boxY = contentY + 7;
        final int boxWidth = width - 14;
        paintPanel(graphics, boxX, boxY, boxWidth, 20, 4);
        graphics.setColor(0);
        String areaName = "Kh\u00f4ng r\u00f5 khu v\u1ef1c";
        // An id outside Tables.areaNames keeps the fixed fallback name set just above.
        if (World.mapId >= 0 && World.mapId < Tables.areaNames.length) {
            areaName = Tables.areaNames[World.mapId];
        }
        graphics.drawString(areaName, boxX + (boxWidth >> 1), boxY + GameMenu.textOffset, 17);
        boxY += 24;
        final int mapHeight = contentHeight - 7 - 20 - 4 - 7;
        paintPanel(graphics, boxX, boxY, boxWidth, mapHeight, 2);
        if (RobotGameCanvas.minimap != null) {
            RobotGameCanvas.drawMinimap(graphics, boxX + (boxWidth - RobotGameCanvas.minimap.getWidth() >> 1), boxY + (mapHeight - RobotGameCanvas.minimap.getHeight() >> 1));
        }
        else {
            graphics.setClip(0, 0, Screen.width, Screen.height);
            graphics.setColor(0);
            graphics.drawString("Kh\u00f4ng", boxX + (boxWidth >> 1), boxY + (mapHeight >> 1), 17);
        }
    }
    
    /**
     * helpTopics holds a pair per scene: the title at sceneId * 2, drawn by paintHelpTopic, and
     * the body at sceneId * 2 + 1, loaded here into the canvas dialog at 156 pixels wide.
     */
    private void showHelpTopic() {
        RobotGameCanvas.showDialog(Tables.helpTopics[(Input.sceneId << 1) + 1], 156);
    }
    
    /**
     * Handler of screen 5, the help text. When the text cannot scroll either way, focus goes back
     * to the tab strip on the first frame; key 1 also leaves once there is no room left to scroll
     * up.
     */
    private void updateSound() {
        RobotGameCanvas.updateDialogScroll();
        // while the text can still scroll, only left/right, select or cancel leave it
        if ((RobotGameCanvas.canScrollUp || RobotGameCanvas.canScrollDown) && (!Input.isPressed(1) || RobotGameCanvas.canScrollUp)
                && !Input.isPressed(4) && !Input.isPressed(8) && !Input.isSelect() && !Input.isCancel()) {
            return;
        }
        GameMenu.waiting = true;
    }
    
    /**
     * Title panel over a dialog panel, sized the same way as the other detail views.
     */
    private void paintHelpTopic(final Graphics graphics, final int x, final int y, final int width, final int height) {
        int contentY = y;
        int contentHeight = height;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        this.paintWindow(graphics, x, contentY, width, contentHeight, 5);
        contentY += 20;
        contentHeight -= 20;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        final int boxX = x + 7;
        int boxY = contentY + 7;
        final int boxWidth = width - 14;
        paintPanel(graphics, boxX, boxY, boxWidth, 20, 4);
        graphics.setColor(0);
        graphics.drawString(Tables.helpTopics[Input.sceneId << 1], boxX + (boxWidth >> 1), boxY + GameMenu.textOffset, 17);
        boxY += 24;
        final int dialogHeight = contentHeight - 7 - 20 - 4 - 7;
        paintPanel(graphics, boxX, boxY, boxWidth, dialogHeight, 2);
        graphics.setClip(0, 0, Screen.width, Screen.height);
        RobotGameCanvas.drawDialog(graphics, boxX, boxY, boxWidth, dialogHeight);
    }
    
    /**
     * Options tab with five entries. 0 saves, but only when RobotGameCanvas.autoAttackUnlocked is
     * set, otherwise popup 7 opens; 1 opens the volume control; 2 shows a fixed text in the
     * dialog; 3 asks for confirmation and on yes sets the canvas's next state to 2; 4 opens screen
     * 14. Key 1 on entry 0 and cancel return to the tab strip.
     */
    private void updateMainMenu() {
        if (GameMenu.subMode == 0) {
            if (Input.isPressed(2)) {
                if (GameMenu.cursor < 4) {
                    ++GameMenu.cursor;
                }
            }
            else if (Input.isPressed(1)) {
                if (GameMenu.cursor != 0) {
                    if (GameMenu.cursor > 0) {
                        --GameMenu.cursor;
                    }
                }
                else {
                    this.switchScreen(GameMenu.selected);
                }
            }
            else if (Input.isCancel()) {
                this.switchScreen(GameMenu.selected);
            }
            else if (Input.isSelect()) {
                if (GameMenu.cursor == 0) {
                    if (!RobotGameCanvas.autoAttackUnlocked) {
                        Popup.open(7);
                        return;
                    }
                    // scroll is reused as a frame counter while the saving notice opens.
                    GameMenu.scroll = 0;
                    this.showText(Tables.dialogTexts[2]);
                    setSubMode(3);
                }
                else if (GameMenu.cursor == 1) {
                    setSubMode(5);
                }
                else if (GameMenu.cursor == 2) {
                    // subMode 2 scrolls this text until select or cancel.
                    RobotGameCanvas.showDialog("H\u01b0\u1edbng d\u1eabn game :|D\u00f9ng Ph\u00edm 5 \u0111\u1ec3 t\u1ea5n c\u00f4ng th\u01b0\u1eddng|D\u00f9ng Ph\u00edm 1, 2, 3, 4 \u0111\u1ec3 duy chuy\u1ec3n nha|C\u00e1c Ph\u00edm 1, 3, 7, 9 \u0111\u01b0\u1ee3c d\u00f9ng l\u00e0 c\u00e1c ph\u00edm t\u1eaft \u0111\u1ec3 s\u1eed d\u1ee5ng Skill khi b\u1ea1n \u0111\u1ea3 g\u00e1n cho n\u00f3|Ph\u00edm * v\u00e0 ph\u00edm # d\u00f9ng \u0111\u1ec3 b\u01a1m m\u00e1u v\u00e0 mana khi b\u1ea1n g\u00e1n ch\u1ee9c n\u0103ng cho ch\u00fang||C\u00e1c Cheats trong game \u0111\u00e3 \u0111\u01b0\u1ee3c v\u00f4 hi\u1ec7u h\u00f3a tin nh\u1eafn, v\u00ec th\u1ebf c\u00e1c b\u1ea1n c\u1ee9 mua tho\u1ea3i m\u00e1 |Di\u1ec5n \u0111\u00e0n SampleForum l\u00e0 di\u1ec5n \u0111\u00e0n lu\u00f4n th\u1ef1c hi\u1ec7n ch\u1ee9c n\u0103ng t\u00ecm ki\u1ebfm, vi\u1ec7t h\u00f3a game, ph\u1ea7n m\u1ec1m,|h\u1ecdc h\u1ecfi kinh nghi\u1ec7m v\u00e0 h\u01b0\u1edbng d\u1eabn c\u00e1c b\u1ea1n||Th\u00f4ng Tin :|Vi\u1ec7t H\u00f3a : Lotus88|Ngu\u1ed3n game :games.example|Trang ch\u1ee7 :|http://forum.example", 157);
                    setSubMode(2);
                }
                else if (GameMenu.cursor == 3) {
                    this.showMessage(null, Tables.dialogTexts[0]);
                    setSubMode(1);
                }
                else if (GameMenu.cursor == 4) {
                    this.switchScreen(14);
                }
            }
        }
        else {
            // Every sub-step returns to the entry list at subMode 0.
            final byte subMode = 0;
            if (GameMenu.subMode == 1) {
                this.advanceMessage();
                if (getPhase() != 0) {
                    return;
                }
                if (getChoice() != -1) {
                    if (getChoice() == 0) {
                        System.out.println("yes");
                        RobotGameCanvas.setNextState((byte)2);
                    }
                    else if (getChoice() == 1) {
                        System.out.println("no");
                    }
                }
                setSubMode(subMode);
            }
            else if (GameMenu.subMode == 2) {
                RobotGameCanvas.updateDialogScroll();
                if (Input.isCancel() || Input.isSelect()) {
                    setSubMode(subMode);
                }
            }
            else if (GameMenu.subMode == 3) {
                // The save runs on the fifth frame after the notice opens (scroll 1, 2, 3, 4, then
                // 5), or earlier on select; advanceMessage keeps the box opening meanwhile. The
                // result text then replaces the notice in subMode 4.
                this.advanceMessage();
                if (++GameMenu.scroll <= 4 && !Input.isSelect()) {
                    return;
                }
                RobotGameCanvas.saveGame();
                setSubMode(4);
                this.showText(Tables.dialogTexts[3]);
            }
            else if (GameMenu.subMode == 4) {
                this.advanceMessage();
                if (getPhase() != 0) {
                    return;
                }
                setSubMode(subMode);
            }
            else if (GameMenu.subMode == 5) {
                // The canvas handles volume input until select or cancel.
                RobotGameCanvas.updateVolumeMenu();
                if (Input.isCancel() || Input.isSelect()) {
                    setSubMode(subMode);
                }
            }
        }
    }
    
    /**
     * subMode 2 draws the fixed text across the whole body and subMode 5 the volume bar. Any other
     * state draws five 20-pixel buttons 30 pixels apart in a 160-pixel panel centred in the body,
     * and the focused button gets panel style 5 on top.
     */
    private void paintOptions(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        int n5 = n2;
        int n6 = n4;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        this.paintWindow(graphics, n, n5, n3, n6, 6);
        n5 += 20;
        n6 -= 20;
        if (GameMenu.subMode == 2) {
            final int n7 = n3 - 14;
            final int n8 = n6 - 14;
            final int n9 = n + 7;
            final int n10 = n5 + 7;
            paintPanel(graphics, n9, n10, n7, n8, 2);
            RobotGameCanvas.drawDialog(graphics, n9, n10, n7, n8);
        }
        else if (GameMenu.subMode == 5) {
            final int n11 = n + 7;
            int y = n5 + 7;
            final int n12 = n3 - 14;
            paintPanel(graphics, n11, y, n12, 20, 4);
            graphics.setColor(0);
            graphics.drawString(Tables.menuLabels[1], n11 + (n12 >> 1), y + GameMenu.textOffset, 17);
            y += 24;
            paintPanel(graphics, n11, y, n12, n6 - 7 - 20 - 4 - 7, 2);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            RobotGameCanvas.drawVolumeBar(graphics, Screen.width >> 1, Screen.height >> 1);
        }
        else {
            final int n15 = n3 - 20;
            int pos1 = n + 10;
            // With a body 188 pixels high this leaves (188 - 160) >> 1 = 14 pixels above the
            // button panel.
            int pos2 = n5 + (n6 - 160 >> 1);
            paintPanel(graphics, pos1, pos2, n15, 160, 3);
            pos2 += 10;
            pos1 += 10;
            final int n16 = n15 - 20;
            for (int i = 0; i < 5; ++i) {
                paintPanel(graphics, pos1, pos2, n16, 20, 4);
                if (!GameMenu.waiting && GameMenu.cursor == i) {
                    paintPanel(graphics, pos1, pos2, n16, 20, 5);
                }
                graphics.setColor(16777215);
                graphics.drawString(Tables.menuLabels[i], n + (n3 >> 1), pos2 + GameMenu.textOffset, 17);
                pos2 += 30;
            }
        }
        if (GameMenu.subMode == 1 || GameMenu.subMode == 3 || GameMenu.subMode == 4) {
            this.paintMessage(graphics);
        }
    }
    
    /**
     * Draws three nested rounded rectangles: an outer band reaching 3 pixels past the given box, a
     * 1-pixel border, then the fill. style picks a colour set, and 0 or any unlisted value keeps
     * the defaults set first.
     */
    private static void paintPanel(final Graphics graphics, final int x, final int y, final int width, final int height, final int style) {
        int border = 2175042;
        int outer = 4872555;
        int fill = 14072452;
        switch (style) {
            case 1: {
                border = 16777215;
                outer = 5937763;
                fill = 9747059;
                break;
            }
            case 2: {
                border = 16777215;
                outer = 10254715;
                fill = 13021844;
                break;
            }
            case 3: {
                border = 16777215;
                outer = 9730444;
                fill = 8085883;
                break;
            }
            case 4: {
                border = 16777215;
                outer = 2703715;
                fill = 4354460;
                break;
            }
            case 5: {
                border = 16777215;
                outer = 16776960;
                fill = 4354460;
                break;
            }
            case 6: {
                border = 705732;
                outer = 5003887;
                fill = 3819335;
                break;
            }
        }
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(outer);
        graphics.fillRoundRect(x - 3, y - 3, width + 6, height + 6, 3, 3);
        graphics.setColor(border);
        graphics.fillRoundRect(x - 1, y - 1, width + 2, height + 2, 3, 3);
        graphics.setColor(fill);
        graphics.fillRoundRect(x, y, width, height, 3, 3);
    }
    
    /**
     * The body panel starts 20 pixels down, and the strip above it is split into eighths of the
     * width. The active tab takes two eighths and shows its name; the other six take one eighth
     * each with a 16 by 15 icon cut from icons[0] at i * 16, so the seven tabs fill the strip
     * exactly. With vw 176 an eighth is 22 pixels and the active tab 44.
     */
    private void paintWindow(final Graphics graphics, final int vx, final int vy, final int vw, final int vh, final int tab) {
        paintPanel(graphics, vx, vy + 20, vw, vh - 20, 6);
        final int fill = 3819335;
        final int tabWidth = vw / 8;
        int tabX = vx;
        graphics.setClip(vx, vy, vw, 20);
        for (int i = 0; i < 7; ++i) {
            if (i == tab) {
                paintTab(graphics, tabX, vy, tabWidth << 1, 20);
                graphics.setColor(fill);
                // A 2-pixel band in the body colour covers the bottom of the active tab, so it
                // joins the body below.
                graphics.fillRect(tabX, vy + 20 - 2, tabWidth << 1, 2);
                graphics.setColor(16777215);
                graphics.drawString(Tables.tabNames[i], tabX + tabWidth, vy + GameMenu.textOffset, 17);
                tabX += tabWidth << 1;
            }
            else {
                paintTab(graphics, tabX, vy, tabWidth, 20);
                Input.drawImageRegion(graphics, this.icons[0], i * 16, 0, 16, 15, 0, tabX + (tabWidth - 16 >> 1), vy + 2, 20);
                tabX += tabWidth;
            }
        }
    }
    
    /**
     * Clipped to the tab so the rounded shapes stay inside it; the extra 1-pixel line squares off
     * the bottom edge.
     */
    private static void paintTab(final Graphics graphics, final int x, final int y, final int width, final int height) {
        final int color = 705732;
        final int color2 = 3819335;
        graphics.setClip(x, y, width, height);
        graphics.setColor(color);
        graphics.fillRoundRect(x, y, width, height, 3, 3);
        graphics.fillRect(x, y + height - 1, width, 1);
        graphics.setColor(color2);
        graphics.fillRoundRect(x + 2, y + 2, width - 4, height - 4, 3, 3);
    }
    
    /**
     * Inventory cell: a fill inset by 3 pixels, two offset rectangles that cut the corners, an
     * inner frame, and a double frame over the edge when highlighted.
     */
    private static void paintBox(final Graphics graphics, final int x, final int y, final int width, final int height, final boolean highlight) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(156, 121, 140);
        graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
        final int rectWidth = width - 1;
        final int rectHeight = height - 1;
        graphics.setColor(173, 154, 156);
        graphics.drawRect(x + 2, y, rectWidth - 4, rectHeight);
        graphics.drawRect(x, y + 2, rectWidth, rectHeight - 4);
        graphics.setColor(41, 56, 41);
        graphics.drawRect(x + 1, y + 1, rectWidth - 2, rectHeight - 2);
        if (highlight) {
            graphics.setColor(16776960);
            graphics.drawRect(x, y, rectWidth, rectHeight);
            graphics.drawRect(x + 1, y + 1, rectWidth - 2, rectHeight - 2);
        }
    }
    
    /**
     * Opens the box with optional text and an optional question, each wrapped to 190 pixels less
     * one character width. A question makes it type 1, with a yes/no pair whose answer becomes
     * msgResult 0 or 1; without one it is type 0, which select closes with no result. The width is
     * fixed at 200.
     */
    public final void showMessage(final String text, final String question) {
        GameMenu.msgType = 0;
        if (question != null) {
            GameMenu.msgType = 1;
        }
        GameMenu.msgWidth = 200;
        String[] lines = null;
        String[] questionLines = null;
        if (text != null) {
            lines = Random.wrapText(text, null, 190 - Random.charWidth);
        }
        if (question != null) {
            questionLines = Random.wrapText(question, null, 190 - Random.charWidth);
        }
        GameMenu.msgLines = lines;
        GameMenu.msgLines2 = questionLines;
        resetMessage();
    }
    
    /**
     * Plain notice: type 0 with no question, so select and cancel both close it and getChoice()
     * stays -1.
     */
    public final void showText(final String text) {
        GameMenu.msgType = 0;
        GameMenu.msgWidth = 200;
        String[] lines = null;
        if (text != null) {
            lines = Random.wrapText(text, null, 190 - Random.charWidth);
        }
        GameMenu.msgLines = lines;
        GameMenu.msgLines2 = null;
        resetMessage();
    }
    
    /**
     * Choice list: the strings are used unwrapped, one row each, and select makes the row index
     * msgResult.
     */
    private void showChoices(final String[] choices, final int width) {
        GameMenu.msgType = 3;
        GameMenu.msgWidth = (short)width;
        GameMenu.msgLines = choices;
        GameMenu.msgLines2 = null;
        resetMessage();
    }
    
    /**
     * Quantity picker for one item: mode 0 gives type 4 (buy), 1 gives type 5 (sell) and 2 gives
     * type 6.
     */
    private void showQuantity(final int selectedItem, final int mode) {
        GameMenu.msgLines2 = null;
        GameMenu.msgLines = null;
        if (mode == 0) {
            GameMenu.msgType = 4;
            GameMenu.msgLines = Random.wrapText("S\u1ed1 l\u01b0\u1ee3ng", null, 190 - Random.charWidth);
        }
        else if (mode == 1) {
            GameMenu.msgType = 5;
            GameMenu.msgLines = Random.wrapText("", null, 190 - Random.charWidth);
        }
        else if (mode == 2) {
            GameMenu.msgType = 6;
            GameMenu.msgLines = Random.wrapText("S\u1ed1 l\u01b0\u1ee3ng c\u00e1c ph\u1ebf", null, 190 - Random.charWidth);
        }
        GameMenu.msgWidth = 200;
        GameMenu.selectedItem = selectedItem;
        resetMessage();
        // Set after resetMessage, which zeroes msgChoice, so the amount starts at 1.
        GameMenu.msgChoice = 1;
    }
    
    /**
     * Opens the box: phase 1 starts the grow animation, and msgResult goes back to -1 so an old
     * answer is not read.
     */
    private static void resetMessage() {
        GameMenu.msgChoice = 0;
        GameMenu.msgPhase = 1;
        GameMenu.msgTicks = 0;
        GameMenu.msgResult = -1;
    }
    
    /**
     * Drops both text arrays once the box has closed.
     */
    private static void clearMessage() {
        GameMenu.msgLines = null;
        GameMenu.msgLines2 = null;
    }
    
    /**
     * Callers wait for 0, which means closed, before reading getChoice().
     */
    public static int getPhase() {
        return GameMenu.msgPhase;
    }
    
    /**
     * -1 after cancel or for a notice; otherwise the confirmed row, yes/no answer or amount.
     */
    public static int getChoice() {
        return GameMenu.msgResult;
    }
    
    /**
     * Steps the box once per frame. Phase 1 ends on the third tick and phase 2 takes input; select
     * moves on to phase 3, five ticks of blinking the choice, then phase 4, while cancel goes to
     * phase 4 directly. Phase 4 ends on the third tick, returns to phase 0 and drops the text.
     */
    public final void advanceMessage() {
        ++GameMenu.msgTicks;
        if (GameMenu.msgPhase == 1) {
            if (GameMenu.msgTicks > 2) {
                GameMenu.msgPhase = 2;
                GameMenu.msgTicks = 0;
            }
        }
        else if (GameMenu.msgPhase == 2) {
            // Types 0 to 2: key 2 picks answer 1 and key 1 picks answer 0.
            if (GameMenu.msgType == 0 || GameMenu.msgType == 1 || GameMenu.msgType == 2) {
                if (Input.isPressed(2)) {
                    GameMenu.msgChoice = 1;
                }
                else if (Input.isPressed(1)) {
                    GameMenu.msgChoice = 0;
                }
            }
            else if (GameMenu.msgType == 3) {
                // Choice lists clamp at both ends instead of wrapping.
                if (Input.isPressed(2)) {
                    ++GameMenu.msgChoice;
                    if (GameMenu.msgChoice >= GameMenu.msgLines.length) {
                        GameMenu.msgChoice = (byte)(GameMenu.msgLines.length - 1);
                    }
                }
                else if (Input.isPressed(1)) {
                    --GameMenu.msgChoice;
                    if (GameMenu.msgChoice < 0) {
                        GameMenu.msgChoice = 0;
                    }
                }
            }
            else if (GameMenu.msgType == 4 || GameMenu.msgType == 5 || GameMenu.msgType == 6) {
                // Quantity: key 2 lowers the amount to no less than 1 and key 1 raises it up to
                // the max. Buying caps the max at gold divided by the unit price and at the room
                // left below a stack of 99: gold 250 at price 30 allows 8, but 95 already held
                // caps it at 4. Selling caps at the count held, and type 6 stays at 1.
                if (Input.isPressed(2)) {
                    --GameMenu.msgChoice;
                    if (GameMenu.msgChoice < 1) {
                        GameMenu.msgChoice = 1;
                    }
                }
                else if (Input.isPressed(1)) {
                    int max = 1;
                    if (GameMenu.msgType == 4) {
                        max = RobotGameCanvas.gold / Screen.itemStats[GameMenu.selectedItem * 3 + 2];
                        final int index = RobotGameCanvas.inventory.findSlot(GameMenu.selectedItem);
                        int countAt = 0;
                        if (index >= 0) {
                            countAt = RobotGameCanvas.inventory.countAt(index);
                        }
                        if (max > 99 - countAt) {
                            max = 99 - countAt;
                        }
                    }
                    else if (GameMenu.msgType == 5) {
                        max = RobotGameCanvas.inventory.countAt(RobotGameCanvas.inventory.findSlot(GameMenu.selectedItem));
                    }
                    ++GameMenu.msgChoice;
                    if (GameMenu.msgChoice >= max) {
                        GameMenu.msgChoice = (byte)max;
                    }
                }
            }
            // Select on a notice closes it without a result; for every other type the highlighted
            // value becomes msgResult.
            if (Input.isSelect()) {
                if (GameMenu.msgType == 0) {
                    GameMenu.msgPhase = 4;
                    GameMenu.msgTicks = 0;
                }
                else {
                    GameMenu.msgPhase = 3;
                    GameMenu.msgTicks = 0;
                    GameMenu.msgResult = GameMenu.msgChoice;
                }
            }
            else if (Input.isCancel()) {
                GameMenu.msgPhase = 4;
                GameMenu.msgTicks = 0;
                GameMenu.msgResult = -1;
            }
        }
        else if (GameMenu.msgPhase == 3) {
            if (GameMenu.msgTicks > 4) {
                GameMenu.msgPhase = 4;
                GameMenu.msgTicks = 0;
            }
        }
        else if (GameMenu.msgPhase == 4 && GameMenu.msgTicks > 2) {
            GameMenu.msgPhase = 0;
            GameMenu.msgTicks = 0;
            clearMessage();
        }
    }
    
    /**
     * Phases 1 and 4 show a 20-pixel bar that widens or narrows by half the box width per tick:
     * with width 200 it is 100 then 200 while opening and 100 then 0 while closing. Phases 2 and 3
     * draw the full box, centred, at a height worked out from its type and line count.
     */
    public final void paintMessage(final Graphics graphics) {
        if (GameMenu.msgPhase == 1 || GameMenu.msgPhase == 4) {
            // the box grows open and shrinks closed
            final int half = GameMenu.msgWidth / 2;
            int n = GameMenu.msgTicks * half;
            if (GameMenu.msgPhase == 4) {
                n = (2 - GameMenu.msgTicks) * half;
            }
            paintPanel(graphics, Screen.width - n >> 1, Screen.height - 20 >> 1, n, 20, 0);
            return;
        }
        if (GameMenu.msgPhase == 2 || GameMenu.msgPhase == 3) {
            // Height for text with a question, taking padding 2 and font height 12: two text lines
            // give 10 + 2 + 2 * 14 = 40, one question line adds 2 + 3 * 14 = 44 for the question
            // and both answers, and the gap between them adds 2, for 86 in all.
            int n3 = 10;
            if (GameMenu.msgType == 0 || GameMenu.msgType == 1) {
                if (GameMenu.msgLines != null) {
                    n3 = 10 + (Random.padding + GameMenu.msgLines.length * (Random.padding + Random.fontHeight));
                }
                if (GameMenu.msgLines2 != null) {
                    n3 += Random.padding + (2 + GameMenu.msgLines2.length) * (Random.padding + Random.fontHeight);
                }
                if (GameMenu.msgLines != null && GameMenu.msgLines2 != null) {
                    n3 += Random.padding;
                }
            }
            else if (GameMenu.msgType == 2) {
                n3 = 10 + (Random.padding + Random.fontHeight) + Random.padding + 30 + Random.padding;
                if (GameMenu.msgLines2 != null) {
                    n3 += Random.padding + (2 + GameMenu.msgLines2.length) * (Random.padding + Random.fontHeight);
                }
            }
            else if (GameMenu.msgType == 3) {
                if (GameMenu.msgLines != null) {
                    n3 = 10 + (Random.padding + GameMenu.msgLines.length * (Random.padding + Random.fontHeight));
                }
            }
            else if (GameMenu.msgType == 4 || GameMenu.msgType == 5 || GameMenu.msgType == 6) {
                n3 = 10 + (Random.padding + Random.fontHeight) + Random.padding + (Random.padding + Random.fontHeight) + Random.padding + (Random.padding + Random.fontHeight) + Random.padding + (Random.padding + Random.fontHeight);
            }
            final short n5 = GameMenu.msgWidth;
            final int n6 = Screen.width - n5 >> 1;
            int n7 = Screen.height - n3 >> 1;
            paintPanel(graphics, n6, n7, n5, n3, 0);
            // Contents are skipped while msgTicks is 0, which is the frame right after the box
            // finishes opening, except during the blink.
            if (GameMenu.msgTicks > 0 || GameMenu.msgPhase == 3) {
                if (GameMenu.msgType == 0 || GameMenu.msgType == 1) {
                    n7 += 5 + Random.padding;
                    if (GameMenu.msgLines != null) {
                        for (int i = 0; i < GameMenu.msgLines.length; ++i) {
                            paintText(graphics, GameMenu.msgLines[i], n6 + (n5 >> 1), n7, 17, false);
                            n7 += Random.padding + Random.fontHeight;
                        }
                    }
                    if (GameMenu.msgLines != null && GameMenu.msgLines2 != null) {
                        drawSeparator(graphics, n6 + 10, n7 - 1, n5 - 20);
                        n7 += Random.padding;
                    }
                }
                else if (GameMenu.msgType == 3) {
                    n7 += 5 + Random.padding;
                    if (GameMenu.msgLines != null) {
                        for (int j = 0; j < GameMenu.msgLines.length; ++j) {
                            graphics.setClip(0, 0, Screen.width, Screen.height);
                            if (GameMenu.msgPhase == 3 && GameMenu.msgChoice == j) {
                                // the chosen entry blinks while the choice is confirmed
                                if ((GameMenu.msgTicks & 0x1) == 0x1) {
                                    paintText(graphics, GameMenu.msgLines[j], n6 + (n5 >> 1), n7, 17, false);
                                }
                            }
                            else {
                                // Rows not being confirmed draw normally, and the pointer marks
                                // msgChoice until select.
                                paintText(graphics, GameMenu.msgLines[j], n6 + (n5 >> 1), n7, 17, false);
                                if (GameMenu.msgChoice == j) {
                                    this.paintCursor(graphics, n6 + 2, n7 + 9, true);
                                }
                            }
                            n7 += Random.padding + Random.fontHeight;
                        }
                    }
                }
                else if (GameMenu.msgType == 4 || GameMenu.msgType == 5 || GameMenu.msgType == 6) {
                    // Quantity layout: the item's icon and name, the gold held, the amount as
                    // chosen/max with up and down arrows, and the total. The unit price is halved
                    // for selling, so price 30 sells at 15 and 3 units show 45.
                    n7 += 5 + Random.padding;
                    final int selectedItem = GameMenu.selectedItem;
                    int n10 = Screen.itemStats[selectedItem * 3 + 2];
                    if (GameMenu.msgType == 5) {
                        n10 >>= 1;
                    }
                    RobotGameCanvas.drawItemIcon(graphics, n6 + 5 + Random.padding, n7 + (Random.fontHeight - 14 >> 1), selectedItem);
                    paintText(graphics, Screen.itemNames[selectedItem << 1], n6 + 5 + Random.padding + 14 + 2, n7, 20, false);
                    int n8 = n7 + (Random.padding + Random.fontHeight);
                    drawSeparator(graphics, n6 + 10, n8 - 1, n5 - 20);
                    n7 = n8 + Random.padding;
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    paintText(graphics, Tables.tradeTexts[2], n6 + 5 + Random.padding, n7, 20, false);
                    RobotGameCanvas.drawDigits(graphics, n6 + 5 + Random.padding + Random.charWidth * Tables.tradeTexts[2].length(), n7 + (Random.fontHeight >> 1) - 3, String.valueOf(RobotGameCanvas.gold), 1, 0);
                    n8 = n7 + (Random.padding + Random.fontHeight);
                    drawSeparator(graphics, n6 + 10, n8 - 1, n5 - 20);
                    n7 = n8 + Random.padding;
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    paintText(graphics, GameMenu.msgLines[0], n6 + 5 + Random.padding + 14 + 2, n7, 20, false);
                    int n11 = 1;
                    // The max is worked out the same way as in advanceMessage, so the displayed
                    // max and arrows match the limits enforced there.
                    if (GameMenu.msgType == 4) {
                        n11 = RobotGameCanvas.gold / Screen.itemStats[GameMenu.selectedItem * 3 + 2];
                        final int index = RobotGameCanvas.inventory.findSlot(GameMenu.selectedItem);
                        int countAt = 0;
                        if (index >= 0) {
                            countAt = RobotGameCanvas.inventory.countAt(index);
                        }
                        if (n11 > 99 - countAt) {
                            n11 = 99 - countAt;
                        }
                    }
                    else if (GameMenu.msgType == 5) {
                        n11 = RobotGameCanvas.inventory.countAt(RobotGameCanvas.inventory.findSlot(GameMenu.selectedItem));
                    }
                    RobotGameCanvas.drawDigits(graphics, n6 + n5 - 10, n7 + (Random.fontHeight >> 1) - 3, new StringBuffer().append(GameMenu.msgChoice).append("/").append(n11).toString(), -1, 0);
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    // The arrows sit left of the amount and move 7 pixels further left for each
                    // digit of the max.
                    final int n12 = n6 + n5 - 10 - 7 * String.valueOf(n11).length() - 21;
                    if (GameMenu.msgPhase != 3) {
                        if (GameMenu.msgChoice < n11) {
                            // The up arrow shows only below the max and the down arrow only above
                            // 1, and neither while confirming.
                            RobotGameCanvas.drawTriangle(graphics, n12 + 4, n7 + (Random.fontHeight >> 1) - 3 - 7, 0, 16777215, 0);
                        }
                        if (GameMenu.msgChoice > 1) {
                            RobotGameCanvas.drawTriangle(graphics, n12 + 4, n7 + (Random.fontHeight >> 1) - 3 + 14, 4, 16777215, 0);
                        }
                    }
                    if (GameMenu.msgPhase != 3) {
                        this.paintCursor(graphics, n12 - 22, n7 + (Random.fontHeight >> 1) - 1, true);
                    }
                    else if ((GameMenu.msgTicks & 0x1) == 0x1) {
                        this.paintCursor(graphics, n12 - 22, n7 + (Random.fontHeight >> 1) - 1, false);
                    }
                    n8 = n7 + (Random.padding + Random.fontHeight);
                    drawSeparator(graphics, n6 + 10, n8 - 1, n5 - 20);
                    n7 = n8 + Random.padding;
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    paintText(graphics, Tables.tradeTexts[3], n6 + 5 + Random.padding + 14 + 2, n7, 20, false);
                    RobotGameCanvas.drawDigits(graphics, n6 + n5 - 5 - 5, n7 + (Random.fontHeight >> 1) - 3, String.valueOf(GameMenu.msgChoice * n10), -1, 0);
                }
                // Yes/no pair under the question; in phase 3 the chosen answer blinks on odd
                // ticks. The pointer is placed half a line into the second answer and moves up one
                // line when answer 0 is highlighted.
                if (GameMenu.msgLines2 != null) {
                    for (int k = 0; k < GameMenu.msgLines2.length; ++k) {
                        paintText(graphics, GameMenu.msgLines2[k], n6 + (n5 >> 1), n7, 17, false);
                        n7 += Random.padding + Random.fontHeight;
                    }
                    if (GameMenu.msgPhase != 3 || GameMenu.msgChoice != 0 || (GameMenu.msgTicks & 0x1) == 0x1) {
                        paintText(graphics, "C\u00f3", n6 + (n5 >> 1), n7, 17, false);
                    }
                    n7 += Random.padding + Random.fontHeight;
                    if (GameMenu.msgPhase != 3 || GameMenu.msgChoice != 1 || (GameMenu.msgTicks & 0x1) == 0x1) {
                        paintText(graphics, "Kh\u00f4ng", n6 + (n5 >> 1), n7, 17, false);
                    }
                    n7 += Random.fontHeight >> 1;
                    if (GameMenu.msgChoice == 0) {
                        n7 -= Random.padding + Random.fontHeight;
                    }
                    if (GameMenu.msgPhase != 3) {
                        this.paintCursor(graphics, n6 + (n5 >> 1) - Random.charWidth - 16, n7, true);
                    }
                }
            }
        }
    }
    
    /**
     * Two-pixel rule: a darker line with a lighter one under it.
     */
    private static void drawSeparator(final Graphics graphics, final int x, final int y, final int width) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(144, 112, 72);
        graphics.drawLine(x, y, x + width, y);
        graphics.setColor(184, 152, 104);
        graphics.drawLine(x, y + 1, x + width, y + 1);
    }
    
    /**
     * Draws through Random.drawStyledString with an outline and a face colour; highlight swaps in
     * a second pair.
     */
    private static void paintText(final Graphics graphics, final String text, final int x, final int y, final int anchor, final boolean highlight) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        int outline = 12097640;
        int face = 5781512;
        if (highlight) {
            outline = 12626040;
            face = 10518600;
        }
        Random.drawStyledString(graphics, text, x, y, anchor, outline, face, 0);
    }
    
    /**
     * Pointer image from icons[1], clipped to 16 by 11 and raised 4 pixels; when animated it
     * slides left by frameCount & 3, 0 to 3 pixels.
     */
    private void paintCursor(final Graphics graphics, int x, int y, final boolean animate) {
        y -= 4;
        if (animate) {
            x -= (Input.frameCount & 0x3);
        }
        graphics.setClip(x, y, 16, 11);
        graphics.drawImage(this.icons[1], x, y, 20);
    }
    
    /**
     * Builds the detail text for one equipment entry (id at [0], socketed items at [1] to [3])
     * with '|' between lines. It gives the socket count if any, the main stat for the slot type
     * (attack for slot 0, agility for 1, defense for 2, none for 3 and 4), every other non-zero
     * bonus, and then each socketed item with its value, adding '%' for types 4, 5 and 7. The same
     * fixed word is appended when there is no bonus or no socketed item.
     */
    private static String equipSlotText(final int[] equip) {
        final StringBuffer sb = new StringBuffer();
        final int id = equip[0];
        final short sockets = Screen.equipStats[id * 9 + 8];
        final int slot = Screen.getEquipSlot(id);
        final short attack = Screen.equipStats[id * 9 + 1];
        final short defense = Screen.equipStats[id * 9 + 2];
        final short agility = Screen.equipStats[id * 9 + 3];
        final short critChance = Screen.equipStats[id * 9 + 4];
        final short critDamage = Screen.equipStats[id * 9 + 5];
        final short hp = Screen.equipStats[id * 9 + 6];
        final short energy = Screen.equipStats[id * 9 + 7];
        if (sockets > 0) {
            sb.append(new StringBuffer().append("(").append(sockets).append("S\u1eed D\u1ee5ng cho )").toString());
        }
        if (slot == 0) {
            sb.append(new StringBuffer().append("V\u0169 kh\u00ed|Attack\uff1a").append(attack).toString());
        }
        else if (slot == 1) {
            sb.append(new StringBuffer().append("Tr\u1ee5|Tr\u00e1nh\uff1a").append(agility).toString());
        }
        else if (slot == 2) {
            sb.append(new StringBuffer().append("Armor|Ph\u00f2ng v\u1ec7\uff1a").append(defense).toString());
        }
        else if (slot == 3) {
            sb.append("Ph\u00e1o binh");
        }
        else if (slot == 4) {
            sb.append("Floating Gun");
        }
        sb.append("|B\u1ed5 sung ti\u1ebft\uff1a");
        boolean hasBonus = false;
        // A stat already shown as the slot's main line is not repeated as a bonus.
        if (attack != 0 && slot != 0) {
            sb.append(new StringBuffer().append("|T\u1ea5n c\u00f4ng\uff1a+").append(attack).toString());
            hasBonus = true;
        }
        if (defense != 0 && slot != 2) {
            sb.append(new StringBuffer().append("|Ph\u00f2ng v\u1ec7\uff1a+").append(defense).toString());
            hasBonus = true;
        }
        if (agility != 0 && slot != 1) {
            sb.append(new StringBuffer().append("|Tr\u00e1nh\uff1a+").append(agility).toString());
            hasBonus = true;
        }
        if (critChance != 0) {
            sb.append(new StringBuffer().append("|C\u01a1 h\u1ed9i crit\uff1a+").append(critChance).append("%").toString());
            hasBonus = true;
        }
        if (critDamage != 0) {
            sb.append(new StringBuffer().append("|Crit nh\u00e2n\uff1a+").append(critDamage).append("%").toString());
            hasBonus = true;
        }
        if (hp != 0) {
            sb.append(new StringBuffer().append("|M\u00e1u\uff1a+").append(hp).toString());
            hasBonus = true;
        }
        if (energy != 0) {
            sb.append(new StringBuffer().append("|N\u0103ng l\u01b0\u1ee3ng\uff1a+").append(energy).toString());
            hasBonus = true;
        }
        if (!hasBonus) {
            sb.append("Kh\u00f4ng");
        }
        if (sockets > 0) {
            sb.append("|\u00c9p Chip\uff1a");
            boolean hasChip = false;
            for (int i = 1; i < 4; ++i) {
                if (equip[i] != -1) {
                    final int itemType = Screen.getItemType(equip[i]);
                    if (itemType == 2) {
                        sb.append("|M\u00e1u\uff1a+");
                    }
                    else if (itemType == 3) {
                        sb.append("|N\u0103ng l\u01b0\u1ee3ng\uff1a+");
                    }
                    else if (itemType == 4) {
                        sb.append("|T\u1ef7 l\u1ec7 R\u01a1i Item\uff1a+");
                    }
                    else if (itemType == 5) {
                        sb.append("|Kinh nghi\u00ea\u0323m\uff1a+");
                    }
                    else if (itemType == 6) {
                        sb.append("|Tr\u00e1nh\uff1a+");
                    }
                    else if (itemType == 7) {
                        sb.append("|Crit\uff1a+");
                    }
                    // Socketed values come from itemStats[item * 3 + 1], the same field the items
                    // tab shows as an effect amount.
                    sb.append(Screen.itemStats[equip[i] * 3 + 1]);
                    if (itemType == 4 || itemType == 5 || itemType == 7) {
                        sb.append("%");
                    }
                    hasChip = true;
                }
            }
            if (!hasChip) {
                sb.append("Kh\u00f4ng");
            }
        }
        return sb.toString();
    }
    
    /**
     * Screen 8: on its first frame it opens Tables.shopMenu as a choice list, then waits for it to
     * close. Entries 0 to 3 lead to screens 9, 10, 12 and 17, and cancel closes the menu.
     */
    private void updateRootMenu() {
        if (GameMenu.subMode == 0) {
            this.showChoices(Tables.shopMenu, 200);
            setSubMode(1);
            return;
        }
        if (GameMenu.subMode == 1) {
            this.advanceMessage();
            if (GameMenu.msgPhase == 0) {
                if (GameMenu.msgResult != -1) {
                    if (GameMenu.msgResult == 0) {
                        this.switchScreen(9);
                        return;
                    }
                    if (GameMenu.msgResult == 1) {
                        this.switchScreen(10);
                        return;
                    }
                    if (GameMenu.msgResult == 2) {
                        this.switchScreen(12);
                        return;
                    }
                    if (GameMenu.msgResult == 3) {
                        this.switchScreen(17);
                    }
                }
                else {
                    this.finish();
                }
            }
        }
    }
    
    /**
     * This page has no panel of its own, only the choice box.
     */
    private void paintRootMenu(final Graphics graphics) {
        this.paintMessage(graphics);
    }
    
    /**
     * Screen 9 lists Tables.shopItems; the index is checked against its length because the 30-cell
     * grid can be longer than the list.
     */
    private void enterInventory() {
        this.descLines = null;
        final int index = GameMenu.scroll * 6 + GameMenu.cursor;
        if (index < Tables.shopItems.length) {
            this.setDescription(Tables.shopItems[index]);
        }
    }
    
    private void exitInventory() {
        this.descLines = null;
    }
    
    /**
     * Screen 9, buying from Tables.shopItems with gold. Navigation matches the items tab except
     * that key 1 at the top does nothing, and the description updates only on cells that hold a
     * listed item. Select checks gold against the unit price and the held stack against 99 before
     * opening the quantity picker; cancel returns to screen 8.
     */
    private void updateInventory() {
        if (GameMenu.subMode == 0) {
            if (Input.isPressed(8)) {
                if (GameMenu.cursor + 1 < 18) {
                    ++GameMenu.cursor;
                }
                else if (GameMenu.cursor / 6 + GameMenu.scroll + 1 < 5) {
                    GameMenu.cursor -= 5;
                    ++GameMenu.scroll;
                }
                final int n = GameMenu.scroll * 6 + GameMenu.cursor;
                if (n < Tables.shopItems.length) {
                    this.setDescription(Tables.shopItems[n]);
                }
            }
            else if (Input.isPressed(4)) {
                if (GameMenu.cursor > 0) {
                    --GameMenu.cursor;
                }
                else if (GameMenu.scroll > 0) {
                    GameMenu.cursor += 5;
                    --GameMenu.scroll;
                }
                final int n2 = GameMenu.scroll * 6 + GameMenu.cursor;
                if (n2 < Tables.shopItems.length) {
                    this.setDescription(Tables.shopItems[n2]);
                }
            }
            else if (Input.isPressed(2)) {
                if (GameMenu.cursor + 6 < 18) {
                    GameMenu.cursor += 6;
                }
                else if (GameMenu.cursor / 6 + GameMenu.scroll + 1 < 5) {
                    ++GameMenu.scroll;
                }
                final int n3 = GameMenu.scroll * 6 + GameMenu.cursor;
                if (n3 < Tables.shopItems.length) {
                    this.setDescription(Tables.shopItems[n3]);
                }
            }
            else if (Input.isPressed(1)) {
                if (GameMenu.cursor - 6 >= 0) {
                    GameMenu.cursor -= 6;
                }
                else {
                    if (GameMenu.scroll <= 0) {
                        return;
                    }
                    --GameMenu.scroll;
                }
                final int n4 = GameMenu.scroll * 6 + GameMenu.cursor;
                if (n4 < Tables.shopItems.length) {
                    this.setDescription(Tables.shopItems[n4]);
                }
            }
            else if (Input.isSelect()) {
                final int n5 = GameMenu.scroll * 6 + GameMenu.cursor;
                if (n5 < Tables.shopItems.length) {
                    final byte item = Tables.shopItems[n5];
                    final short price = Screen.itemStats[item * 3 + 2];
                    final int slot = RobotGameCanvas.inventory.findSlot(item);
                    int count = 0;
                    if (slot >= 0) {
                        count = RobotGameCanvas.inventory.countAt(slot);
                    }
                    byte b;
                    if (RobotGameCanvas.gold < price) {
                        this.showText(Tables.tradeTexts[0]);
                        b = 2;
                    }
                    else if (count >= 99) {
                        this.showText(Tables.tradeTexts[1]);
                        b = 2;
                    }
                    else {
                        this.showQuantity(item, 0);
                        b = 1;
                    }
                    setSubMode(b);
                }
            }
            else if (Input.isCancel()) {
                this.switchScreen(8);
            }
        }
        else if (GameMenu.subMode == 1) {
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            // Charges the unit price times the amount, clamped at 0, then adds the item once per
            // unit: price 30 and amount 4 cost 120.
            if (getChoice() != -1) {
                final int n6 = GameMenu.scroll * 6 + GameMenu.cursor;
                final byte item2 = Tables.shopItems[n6];
                final short price2 = Screen.itemStats[item2 * 3 + 2];
                RobotGameCanvas.gold -= price2 * GameMenu.msgResult;
                if (RobotGameCanvas.gold < 0) {
                    RobotGameCanvas.gold = 0;
                }
                for (int i = 0; i < GameMenu.msgResult; ++i) {
                    RobotGameCanvas.inventory.add(item2);
                }
            }
            setSubMode(0);
        }
        else if (GameMenu.subMode == 2) {
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            setSubMode(0);
        }
    }
    
    /**
     * Draws its own 176 by 208 panel with a title in place of the tab strip. Shop icons are 16
     * pixels and drawn 8 pixels up and left of each cell's centre.
     */
    private void paintInventory(final Graphics graphics) {
        final int n = Screen.width - 176 >> 1;
        int n2 = Screen.height - 208 >> 1;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        paintPanel(graphics, n, n2, 176, 208, 0);
        graphics.setColor(0);
        graphics.drawString(Tables.shopMenu[0], n + 88, n2 + GameMenu.textOffset, 17);
        n2 += 20;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        int n3 = n + 7;
        int n4 = n2 + 7;
        paintPanel(graphics, n3, n4, 162, 79, 4);
        n4 += 5;
        n3 += 5;
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 6; ++j) {
                boolean selected = false;
                if (GameMenu.cursor == i * 6 + j) {
                    selected = true;
                }
                paintBox(graphics, n3 + j * 23, n4 + i * 23, 22, 22, selected);
                final int index = (GameMenu.scroll + i) * 6 + j;
                if (index < Tables.shopItems.length) {
                    RobotGameCanvas.drawItemIcon(graphics, n3 + j * 23 + 11 - 8, n4 + i * 23 + 11 - 8, Tables.shopItems[index]);
                }
            }
        }
        RobotGameCanvas.drawScrollBar(graphics, n + 176 - 20, n4, 7, 69, 3, 5, GameMenu.scroll);
        int n5 = n2 + 188 - 64 - 7;
        final int n6 = n + 7;
        paintPanel(graphics, n6, n5 + 20 + 4, 162, 40, 2);
        paintPanel(graphics, n6, n5, 162, 20, 4);
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(0);
        final int n7 = GameMenu.scroll * 6 + GameMenu.cursor;
        if (n7 < Tables.shopItems.length) {
            final byte item = Tables.shopItems[n7];
            graphics.drawString(Screen.itemNames[item << 1], n6 + 5, n5 + GameMenu.textOffset, 20);
            n5 += 24;
            for (int k = 0; k < this.descLines.length; ++k) {
                graphics.drawString(this.descLines[k], n6 + 5, n5 + GameMenu.textOffset, 20);
                n5 += 20;
            }
        }
        final int n8 = n2 + 7 + 80 + 7 + 2;
        final int n9 = n + 176 - 7 - 97;
        paintPanel(graphics, n9, n8, 97, 12, 3);
        final int n10 = n8 + 2;
        RobotGameCanvas.drawLetters(graphics, n9 + 2, n10, "GOLD");
        RobotGameCanvas.drawDigits(graphics, n9 + 97 - 2, n10 + 1, String.valueOf(RobotGameCanvas.gold), -1, 0);
        if (GameMenu.subMode == 1 || GameMenu.subMode == 2) {
            this.paintMessage(graphics);
        }
    }
    
    /**
     * Screen 10 sells from the player's inventory, so it starts on the description of slot 0.
     */
    private void enterShop() {
        this.descLines = null;
        this.setDescription(RobotGameCanvas.inventory.itemAt(0));
    }
    
    private void exitShop() {
        this.descLines = null;
    }
    
    /**
     * Screen 10, selling. It uses the same grid navigation over inventory slots; select on a
     * filled slot opens the sell-quantity picker, and cancel returns to screen 8.
     */
    private void updateShop() {
        if (GameMenu.subMode == 0) {
            if (Input.isPressed(8)) {
                if (GameMenu.cursor + 1 < 18) {
                    ++GameMenu.cursor;
                }
                else if (GameMenu.cursor / 6 + GameMenu.scroll + 1 < 5) {
                    GameMenu.cursor -= 5;
                    ++GameMenu.scroll;
                }
                this.setDescription(RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor));
            }
            else if (Input.isPressed(4)) {
                if (GameMenu.cursor > 0) {
                    --GameMenu.cursor;
                }
                else if (GameMenu.scroll > 0) {
                    GameMenu.cursor += 5;
                    --GameMenu.scroll;
                }
                this.setDescription(RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor));
            }
            else if (Input.isPressed(2)) {
                if (GameMenu.cursor + 6 < 18) {
                    GameMenu.cursor += 6;
                }
                else if (GameMenu.cursor / 6 + GameMenu.scroll + 1 < 5) {
                    ++GameMenu.scroll;
                }
                this.setDescription(RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor));
            }
            else if (Input.isPressed(1)) {
                if (GameMenu.cursor - 6 >= 0) {
                    GameMenu.cursor -= 6;
                }
                else if (GameMenu.scroll > 0) {
                    --GameMenu.scroll;
                }
                this.setDescription(RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor));
            }
            else if (Input.isSelect()) {
                final int item = RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor);
                if (item != -1) {
                    this.showQuantity(item, 1);
                    setSubMode(1);
                }
            }
            else if (Input.isCancel()) {
                this.switchScreen(8);
            }
        }
        else if (GameMenu.subMode == 1) {
            this.advanceMessage();
            // Each unit sold earns half the unit price rounded down: price 31 gives 15, so 3 units
            // earn 45. removeAt is then called on the same slot once per unit.
            if (GameMenu.msgPhase == 0) {
                if (GameMenu.msgResult != -1) {
                    final int n = GameMenu.scroll * 6 + GameMenu.cursor;
                    final int item2 = RobotGameCanvas.inventory.itemAt(n);
                    final short sellPrice = (short)(Screen.itemStats[item2 * 3 + 2] >> 1);
                    RobotGameCanvas.gold += sellPrice * GameMenu.msgResult;
                    for (int i = 0; i < GameMenu.msgResult; ++i) {
                        RobotGameCanvas.inventory.removeAt(n);
                    }
                }
                setSubMode(0);
            }
        }
    }
    
    /**
     * Same frame as paintInventory, but the grid shows inventory slots and the description comes
     * from descLines.
     */
    private void paintShop(final Graphics graphics) {
        final int n = Screen.width - 176 >> 1;
        int n2 = Screen.height - 208 >> 1;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        paintPanel(graphics, n, n2, 176, 208, 0);
        graphics.setColor(0);
        graphics.drawString(Tables.shopMenu[1], n + 88, n2 + GameMenu.textOffset, 17);
        n2 += 20;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        int n3 = n + 7;
        int n4 = n2 + 7;
        paintPanel(graphics, n3, n4, 162, 79, 4);
        n4 += 5;
        n3 += 5;
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 6; ++j) {
                boolean selected = false;
                if (GameMenu.cursor == i * 6 + j) {
                    selected = true;
                }
                paintBox(graphics, n3 + j * 23, n4 + i * 23, 22, 22, selected);
                RobotGameCanvas.drawInventoryItem(graphics, n3 + j * 23 + 11, n4 + i * 23 + 11, (GameMenu.scroll + i) * 6 + j);
            }
        }
        RobotGameCanvas.drawScrollBar(graphics, n + 176 - 20, n4, 7, 69, 3, 5, GameMenu.scroll);
        int n5 = n2 + 188 - 64 - 7;
        final int n6 = n + 7;
        paintPanel(graphics, n6, n5 + 20 + 4, 162, 40, 2);
        paintPanel(graphics, n6, n5, 162, 20, 4);
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(0);
        final int item = RobotGameCanvas.inventory.itemAt(GameMenu.scroll * 6 + GameMenu.cursor);
        if (item != -1) {
            graphics.drawString(Screen.itemNames[item << 1], n6 + 5, n5 + GameMenu.textOffset, 20);
            n5 += 24;
            for (int k = 0; k < this.descLines.length; ++k) {
                graphics.drawString(this.descLines[k], n6 + 5, n5 + GameMenu.textOffset, 20);
                n5 += 20;
            }
        }
        final int n7 = n2 + 7 + 80 + 7 + 2;
        final int n8 = n + 176 - 7 - 97;
        paintPanel(graphics, n8, n7, 97, 12, 3);
        final int n9 = n7 + 2;
        RobotGameCanvas.drawLetters(graphics, n8 + 2, n9, "GOLD");
        RobotGameCanvas.drawDigits(graphics, n8 + 97 - 2, n9 + 1, String.valueOf(RobotGameCanvas.gold), -1, 0);
        if (GameMenu.subMode == 1 || GameMenu.subMode == 2) {
            this.paintMessage(graphics);
        }
    }
    
    /**
     * Runs after switchScreen has reset subMode, so screen 12 opens straight into the bag grid at
     * subMode 1; subMode 0 does nothing in updateCraft.
     */
    private void enterCraft() {
        setSubMode(1);
    }
    
    /**
     * Screen 12, selling or inspecting equipment from the bag. Select on a filled cell opens
     * Tables.sellEquipTexts: entry 0 asks to sell for half of equipPrices[id / 3], entry 1 shows
     * the details, and cancel returns to the grid.
     */
    private void updateCraft() {
        if (GameMenu.subMode == 0) {
            return;
        }
        if (GameMenu.subMode == 1) {
            if (Input.isPressed(8)) {
                if (GameMenu.cursor + 1 < 18) {
                    ++GameMenu.cursor;
                }
                else if (GameMenu.cursor / 6 + GameMenu.scroll + 1 < 5) {
                    GameMenu.cursor -= 5;
                    ++GameMenu.scroll;
                }
            }
            else if (Input.isPressed(4)) {
                if (GameMenu.cursor > 0) {
                    --GameMenu.cursor;
                }
                else if (GameMenu.scroll > 0) {
                    GameMenu.cursor += 5;
                    --GameMenu.scroll;
                }
            }
            else if (Input.isPressed(2)) {
                if (GameMenu.cursor + 6 < 18) {
                    GameMenu.cursor += 6;
                }
                else if (GameMenu.cursor / 6 + GameMenu.scroll + 1 < 5) {
                    ++GameMenu.scroll;
                }
            }
            else if (Input.isPressed(1)) {
                if (GameMenu.cursor - 6 >= 0) {
                    GameMenu.cursor -= 6;
                }
                else if (GameMenu.scroll > 0) {
                    --GameMenu.scroll;
                }
            }
            else if (Input.isSelect()) {
                final int n = GameMenu.scroll * 6 + GameMenu.cursor;
                if (RobotGameCanvas.bagSlots[n][0] != -1) {
                    this.showChoices(Tables.sellEquipTexts, 64);
                    setSubMode(4);
                }
            }
            else if (Input.isCancel()) {
                this.switchScreen(8);
            }
        }
        else if (GameMenu.subMode == 4) {
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            if (getChoice() != -1) {
                final int n2 = GameMenu.scroll * 6 + GameMenu.cursor;
                final int n3 = RobotGameCanvas.bagSlots[n2][0];
                if (getChoice() == 0) {
                    setSubMode(8);
                    // Prices are stored one per three ids: id 7 reads equipPrices[2], and a price
                    // of 500 sells for 250.
                    this.showMessage(Screen.equipNames[n3], new StringBuffer().append(Tables.tradeTexts[4]).append(Screen.equipPrices[n3 / 3] / 2).append(Tables.tradeTexts[5]).toString());
                    return;
                }
                if (getChoice() == 1) {
                    setSubMode(6);
                    RobotGameCanvas.showDialog(equipSlotText(RobotGameCanvas.bagSlots[n2]), 156);
                }
                return;
            }
            setSubMode(1);
        }
        else if (GameMenu.subMode == 6) {
            RobotGameCanvas.updateDialogScroll();
            if (Input.isSelect() || Input.isCancel()) {
                setSubMode(1);
            }
        }
        else if (GameMenu.subMode == 8) {
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            // Gold is added from the id before the four entries are cleared to -1.
            if (getChoice() != -1 && getChoice() == 0) {
                final int n4 = GameMenu.scroll * 6 + GameMenu.cursor;
                final int n5 = RobotGameCanvas.bagSlots[n4][0];
                RobotGameCanvas.gold += Screen.equipPrices[n5 / 3] / 2;
                RobotGameCanvas.bagSlots[n4][0] = -1;
                RobotGameCanvas.bagSlots[n4][1] = -1;
                RobotGameCanvas.bagSlots[n4][2] = -1;
                RobotGameCanvas.bagSlots[n4][3] = -1;
            }
            setSubMode(1);
        }
    }
    
    /**
     * Same layout and stat preview as the equipment tab, inside a free-standing panel with a
     * title; the detail view uses a fixed 162 by 150 size.
     */
    private void paintCraft(final Graphics graphics) {
        final int n = Screen.width - 176 >> 1;
        int n2 = Screen.height - 208 >> 1;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        paintPanel(graphics, n, n2, 176, 208, 0);
        graphics.setColor(0);
        graphics.drawString(Tables.shopMenu[2], n + 88, n2 + GameMenu.textOffset, 17);
        n2 += 20;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        if (GameMenu.subMode == 3 || GameMenu.subMode == 6) {
            final int n3 = n + 7;
            int n4 = n2 + 7;
            paintPanel(graphics, n3, n4, 162, 20, 4);
            graphics.setColor(0);
            String s;
            if (GameMenu.subMode == 3) {
                s = Screen.equipNames[RobotGameCanvas.equipSlots[GameMenu.cursor][0]];
            }
            else {
                s = Screen.equipNames[RobotGameCanvas.bagSlots[GameMenu.scroll * 6 + GameMenu.cursor][0]];
            }
            graphics.drawString(s, n3 + 81, n4 + GameMenu.textOffset, 17);
            n4 += 24;
            paintPanel(graphics, n3, n4, 162, 150, 2);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            RobotGameCanvas.drawDialog(graphics, n3, n4, 162, 150);
            return;
        }
        final int n5 = n + 7;
        final int n6 = n2 + 7;
        paintPanel(graphics, n5, n6, 162, 100, 3);
        World.subject.sprite.draw(graphics, 0, n5 + 45, n6 + 80, false, false);
        boolean selected = false;
        if (!GameMenu.waiting && GameMenu.subMode == 0 && GameMenu.cursor == 1) {
            selected = true;
        }
        paintBox(graphics, n5 + 33, n6 + 10, 22, 22, selected);
        if (RobotGameCanvas.equipSlots[1][0] != -1) {
            RobotGameCanvas.drawEquipSlot(graphics, n5 + 33 + 11, n6 + 10 + 11, RobotGameCanvas.equipSlots[1]);
        }
        selected = false;
        if (!GameMenu.waiting && GameMenu.subMode == 0 && GameMenu.cursor == 0) {
            selected = true;
        }
        paintBox(graphics, n5 + 7, n6 + 40, 22, 22, selected);
        if (RobotGameCanvas.equipSlots[0][0] != -1) {
            RobotGameCanvas.drawEquipSlot(graphics, n5 + 7 + 11, n6 + 40 + 11, RobotGameCanvas.equipSlots[0]);
        }
        selected = false;
        if (!GameMenu.waiting && GameMenu.subMode == 0 && GameMenu.cursor == 2) {
            selected = true;
        }
        paintBox(graphics, n5 + 59, n6 + 40, 22, 22, selected);
        if (RobotGameCanvas.equipSlots[2][0] != -1) {
            RobotGameCanvas.drawEquipSlot(graphics, n5 + 59 + 11, n6 + 40 + 11, RobotGameCanvas.equipSlots[2]);
        }
        selected = false;
        if (!GameMenu.waiting && GameMenu.subMode == 0 && GameMenu.cursor == 3) {
            selected = true;
        }
        paintBox(graphics, n5 + 7, n6 + 70, 22, 22, selected);
        if (RobotGameCanvas.equipSlots[3][0] != -1) {
            RobotGameCanvas.drawEquipSlot(graphics, n5 + 7 + 11, n6 + 70 + 11, RobotGameCanvas.equipSlots[3]);
        }
        selected = false;
        if (!GameMenu.waiting && GameMenu.subMode == 0 && GameMenu.cursor == 4) {
            selected = true;
        }
        paintBox(graphics, n5 + 59, n6 + 70, 22, 22, selected);
        if (RobotGameCanvas.equipSlots[4][0] != -1) {
            RobotGameCanvas.drawEquipSlot(graphics, n5 + 59 + 11, n6 + 70 + 11, RobotGameCanvas.equipSlots[4]);
        }
        final int n7 = n5 + 90;
        int y = n6 + GameMenu.textOffset;
        int attack = RobotGameCanvas.attack;
        int defense = RobotGameCanvas.defense;
        int agility = RobotGameCanvas.agility;
        int critChance = RobotGameCanvas.critChance;
        int critDamage = RobotGameCanvas.critDamage;
        // preview the stats as if the selected bag item replaced the equipped one
        if (GameMenu.subMode == 1) {
            final int n8 = GameMenu.scroll * 6 + GameMenu.cursor;
            final int n9 = RobotGameCanvas.bagSlots[n8][0];
            if (n9 != -1) {
                final int equipSlot = Screen.getEquipSlot(n9);
                final int n10 = RobotGameCanvas.equipSlots[equipSlot][0];
                if (n10 != -1) {
                    attack -= Screen.equipStats[n10 * 9 + 1];
                    defense -= Screen.equipStats[n10 * 9 + 2];
                    agility -= Screen.equipStats[n10 * 9 + 3];
                    critChance -= Screen.equipStats[n10 * 9 + 4] * 10;
                    critDamage -= Screen.equipStats[n10 * 9 + 5];
                    for (int i = 1; i < 4; ++i) {
                        final int n11 = RobotGameCanvas.equipSlots[equipSlot][i];
                        if (n11 != -1) {
                            final int itemType = Screen.getItemType(n11);
                            if (itemType == 6) {
                                agility -= Screen.itemStats[n11 * 3 + 1];
                            }
                            else if (itemType == 7) {
                                critChance -= Screen.itemStats[n11 * 3 + 1] * 10;
                            }
                        }
                    }
                }
                attack += Screen.equipStats[n9 * 9 + 1];
                defense += Screen.equipStats[n9 * 9 + 2];
                agility += Screen.equipStats[n9 * 9 + 3];
                critChance += Screen.equipStats[n9 * 9 + 4] * 10;
                critDamage += Screen.equipStats[n9 * 9 + 5];
                for (int j = 1; j < 4; ++j) {
                    final int n12 = RobotGameCanvas.bagSlots[n8][j];
                    if (n12 != -1) {
                        final int itemType2 = Screen.getItemType(n12);
                        if (itemType2 == 6) {
                            agility += Screen.itemStats[n12 * 3 + 1];
                        }
                        else if (itemType2 == 7) {
                            critChance += Screen.itemStats[n12 * 3 + 1] * 10;
                        }
                    }
                }
            }
        }
        for (int k = 0; k < 5; ++k) {
            graphics.setColor(0);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            graphics.drawString(Tables.statLabels[k], n7, y + (20 - Random.fontHeight >> 1), 0);
            String s2 = "";
            int n13 = 0;
            if (k == 0) {
                if (attack > RobotGameCanvas.attack) {
                    n13 = 1;
                }
                else if (attack < RobotGameCanvas.attack) {
                    n13 = 2;
                }
                s2 = String.valueOf(attack);
            }
            else if (k == 1) {
                if (defense > RobotGameCanvas.defense) {
                    n13 = 1;
                }
                else if (defense < RobotGameCanvas.defense) {
                    n13 = 2;
                }
                s2 = String.valueOf(defense);
            }
            else if (k == 2) {
                if (agility > RobotGameCanvas.agility) {
                    n13 = 1;
                }
                else if (agility < RobotGameCanvas.agility) {
                    n13 = 2;
                }
                s2 = String.valueOf(agility);
            }
            else if (k == 3) {
                if (critChance > RobotGameCanvas.critChance) {
                    n13 = 1;
                }
                else if (critChance < RobotGameCanvas.critChance) {
                    n13 = 2;
                }
                s2 = new StringBuffer().append(String.valueOf(critChance / 10)).append("%").toString();
            }
            else if (k == 4) {
                if (critDamage > RobotGameCanvas.critDamage) {
                    n13 = 1;
                }
                else if (critDamage < RobotGameCanvas.critDamage) {
                    n13 = 2;
                }
                s2 = new StringBuffer().append(String.valueOf(critDamage)).append("%").toString();
            }
            RobotGameCanvas.drawDigits(graphics, n7 + 70, y + 6, s2, -1, n13);
            y += 20;
        }
        int n14 = n + 7;
        int y2 = n2 + 188 - 70 - 7;
        paintPanel(graphics, n14, y2, 162, 70, 4);
        ++y2;
        n14 += 5;
        for (int l = 0; l < 3; ++l) {
            for (int m = 0; m < 6; ++m) {
                boolean selected2 = false;
                if (GameMenu.subMode == 1 && GameMenu.cursor == l * 6 + m) {
                    selected2 = true;
                }
                paintBox(graphics, n14 + m * 23, y2 + l * 23, 22, 22, selected2);
                final int[] array = RobotGameCanvas.bagSlots[(GameMenu.scroll + l) * 6 + m];
                if (array[0] != -1) {
                    RobotGameCanvas.drawEquipSlot(graphics, n14 + m * 23 + 11, y2 + l * 23 + 11, array);
                }
            }
        }
        RobotGameCanvas.drawScrollBar(graphics, n + 176 - 20, y2, 7, 69, 3, 5, GameMenu.scroll);
        if (GameMenu.subMode == 2 || GameMenu.subMode == 4 || GameMenu.subMode == 5 || GameMenu.subMode == 7 || GameMenu.subMode == 8) {
            this.paintMessage(graphics);
        }
    }
    
    /**
     * Screen 17 lists Tables.ticketItems, with the same length check as the buy page.
     */
    private void enterStorage() {
        this.descLines = null;
        final int index = GameMenu.scroll * 6 + GameMenu.cursor;
        if (index < Tables.ticketItems.length) {
            this.setDescription(Tables.ticketItems[index]);
        }
    }
    
    private void exitStorage() {
        this.descLines = null;
    }
    
    /**
     * Screen 17 trades item 38, whose count paintStorage draws under TICKET, for
     * Tables.ticketItems; itemStats[item * 3 + 2] is read here as a number of tickets, not gold.
     * Select warns when the stack is already at 99 and otherwise asks to confirm the price.
     */
    private void updateStorage() {
        if (GameMenu.subMode == 0) {
            if (Input.isPressed(8)) {
                if (GameMenu.cursor + 1 < 18) {
                    ++GameMenu.cursor;
                }
                else if (GameMenu.cursor / 6 + GameMenu.scroll + 1 < 5) {
                    GameMenu.cursor -= 5;
                    ++GameMenu.scroll;
                }
                final int n = GameMenu.scroll * 6 + GameMenu.cursor;
                if (n < Tables.ticketItems.length) {
                    this.setDescription(Tables.ticketItems[n]);
                }
            }
            else if (Input.isPressed(4)) {
                if (GameMenu.cursor > 0) {
                    --GameMenu.cursor;
                }
                else if (GameMenu.scroll > 0) {
                    GameMenu.cursor += 5;
                    --GameMenu.scroll;
                }
                final int n2 = GameMenu.scroll * 6 + GameMenu.cursor;
                if (n2 < Tables.ticketItems.length) {
                    this.setDescription(Tables.ticketItems[n2]);
                }
            }
            else if (Input.isPressed(2)) {
                if (GameMenu.cursor + 6 < 18) {
                    GameMenu.cursor += 6;
                }
                else if (GameMenu.cursor / 6 + GameMenu.scroll + 1 < 5) {
                    ++GameMenu.scroll;
                }
                final int n3 = GameMenu.scroll * 6 + GameMenu.cursor;
                if (n3 < Tables.ticketItems.length) {
                    this.setDescription(Tables.ticketItems[n3]);
                }
            }
            else if (Input.isPressed(1)) {
                if (GameMenu.cursor - 6 >= 0) {
                    GameMenu.cursor -= 6;
                }
                else {
                    if (GameMenu.scroll <= 0) {
                        return;
                    }
                    --GameMenu.scroll;
                }
                final int n4 = GameMenu.scroll * 6 + GameMenu.cursor;
                if (n4 < Tables.ticketItems.length) {
                    this.setDescription(Tables.ticketItems[n4]);
                }
            }
            else if (Input.isSelect()) {
                final int n5 = GameMenu.scroll * 6 + GameMenu.cursor;
                if (n5 < Tables.ticketItems.length) {
                    final byte item = Tables.ticketItems[n5];
                    final short price = Screen.itemStats[item * 3 + 2];
                    final int slot = RobotGameCanvas.inventory.findSlot(item);
                    int count = 0;
                    if (slot >= 0) {
                        count = RobotGameCanvas.inventory.countAt(slot);
                    }
                    final int ticketSlot = RobotGameCanvas.inventory.findSlot(38);
                    if (ticketSlot != -1) {
                        RobotGameCanvas.inventory.countAt(ticketSlot);
                    }
                    byte b;
                    if (count >= 99) {
                        this.showText(Tables.tradeTexts[1]);
                        b = 2;
                    }
                    else {
                        this.showMessage(Screen.itemNames[item << 1], new StringBuffer().append(Tables.tradeTexts[7]).append(price).append(Tables.tradeTexts[8]).toString());
                        b = 1;
                    }
                    setSubMode(b);
                }
            }
            else if (Input.isCancel()) {
                this.switchScreen(8);
            }
        }
        else if (GameMenu.subMode == 1) {
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            // Tickets are counted on confirm. With too few a notice is shown; otherwise removeAt
            // runs on the ticket slot once per ticket and the item is added once, so price 5 with
            // 7 tickets leaves 2.
            if (getChoice() == 0) {
                final int n6 = GameMenu.scroll * 6 + GameMenu.cursor;
                final byte item2 = Tables.ticketItems[n6];
                final short price2 = Screen.itemStats[item2 * 3 + 2];
                final int ticketSlot2 = RobotGameCanvas.inventory.findSlot(38);
                int tickets = 0;
                if (ticketSlot2 != -1) {
                    tickets = RobotGameCanvas.inventory.countAt(ticketSlot2);
                }
                if (tickets < price2) {
                    this.showText(Tables.tradeTexts[6]);
                    setSubMode(2);
                    return;
                }
                for (int i = 0; i < price2; ++i) {
                    RobotGameCanvas.inventory.removeAt(ticketSlot2);
                }
                RobotGameCanvas.inventory.add(item2);
            }
            setSubMode(0);
        }
        else if (GameMenu.subMode == 2) {
            this.advanceMessage();
            if (getPhase() != 0) {
                return;
            }
            setSubMode(0);
        }
    }
    
    /**
     * Same frame as paintInventory, but the lower-right panel shows the ticket count instead of
     * gold.
     */
    private void paintStorage(final Graphics graphics) {
        final int n = Screen.width - 176 >> 1;
        int n2 = Screen.height - 208 >> 1;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        paintPanel(graphics, n, n2, 176, 208, 0);
        graphics.setColor(0);
        graphics.drawString(Tables.shopMenu[3], n + 88, n2 + GameMenu.textOffset, 17);
        n2 += 20;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        int n3 = n + 7;
        int n4 = n2 + 7;
        paintPanel(graphics, n3, n4, 162, 79, 4);
        n4 += 5;
        n3 += 5;
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 6; ++j) {
                boolean selected = false;
                if (GameMenu.cursor == i * 6 + j) {
                    selected = true;
                }
                paintBox(graphics, n3 + j * 23, n4 + i * 23, 22, 22, selected);
                final int index = (GameMenu.scroll + i) * 6 + j;
                if (index < Tables.ticketItems.length) {
                    RobotGameCanvas.drawItemIcon(graphics, n3 + j * 23 + 11 - 8, n4 + i * 23 + 11 - 8, Tables.ticketItems[index]);
                }
            }
        }
        RobotGameCanvas.drawScrollBar(graphics, n + 176 - 20, n4, 7, 69, 3, 5, GameMenu.scroll);
        int n5 = n2 + 188 - 64 - 7;
        final int n6 = n + 7;
        paintPanel(graphics, n6, n5 + 20 + 4, 162, 40, 2);
        paintPanel(graphics, n6, n5, 162, 20, 4);
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(0);
        final int n7 = GameMenu.scroll * 6 + GameMenu.cursor;
        if (n7 < Tables.ticketItems.length) {
            final byte item = Tables.ticketItems[n7];
            graphics.drawString(Screen.itemNames[item << 1], n6 + 5, n5 + GameMenu.textOffset, 20);
            n5 += 24;
            for (int k = 0; k < this.descLines.length; ++k) {
                graphics.drawString(this.descLines[k], n6 + 5, n5 + GameMenu.textOffset, 20);
                n5 += 20;
            }
        }
        final int n8 = n2 + 7 + 80 + 7 + 2;
        final int n9 = n + 176 - 7 - 97;
        paintPanel(graphics, n9, n8, 97, 12, 3);
        final int n10 = n8 + 2;
        RobotGameCanvas.drawLetters(graphics, n9 + 2, n10, "TICKET");
        // The count is 0 when item 38 is not in the inventory.
        final int ticketSlot = RobotGameCanvas.inventory.findSlot(38);
        int tickets = 0;
        if (ticketSlot != -1) {
            tickets = RobotGameCanvas.inventory.countAt(ticketSlot);
        }
        RobotGameCanvas.drawDigits(graphics, n9 + 97 - 2, n10 + 1, String.valueOf(tickets), -1, 0);
        if (GameMenu.subMode == 1 || GameMenu.subMode == 2) {
            this.paintMessage(graphics);
        }
    }
    
    /**
     * Screen 15: opens one of two choice lists, depending on whether Input.sceneId is above 11,
     * then acts once the box closes. Choice 0 after scene 11 loads map 12; choice 0 or 1
     * otherwise, and choice 1 after scene 11, loads map 7. The menu closes whatever was chosen,
     * cancel included.
     */
    private void updateDungeon() {
        if (GameMenu.subMode == 0) {
            if (Input.sceneId <= 11) {
                this.showChoices(Tables.earlyDungeonChoices, 200);
                setSubMode(1);
                return;
            }
            this.showChoices(Tables.lateDungeonChoices, 200);
            setSubMode(1);
            return;
        }
        if (GameMenu.subMode == 1) {
            this.advanceMessage();
            if (GameMenu.msgPhase == 0) {
                if (GameMenu.msgResult == 0 && Input.sceneId > 11) {
                    World.loadMap(12, 1, 16, 18, 4, 0, false, -1);
                }
                else if (GameMenu.msgResult == 0 || GameMenu.msgResult == 1) {
                    World.loadMap(7, 2, 3, 10, 4, 0, false, -1);
                }
                this.finish();
            }
        }
    }
    
    private void paintDungeon(final Graphics graphics) {
        this.paintMessage(graphics);
    }
    
    /**
     * Screen 16: choice 1 advances Input.sceneId by 2 and loads map 24; choice 0 and cancel
     * advance it by 1 without loading; any other entry changes nothing. The menu closes in every
     * case.
     */
    private void updateTraining() {
        if (GameMenu.subMode == 0) {
            this.showChoices(Tables.trainingChoices, 200);
            setSubMode(1);
            return;
        }
        if (GameMenu.subMode == 1) {
            this.advanceMessage();
            if (GameMenu.msgPhase == 0) {
                if (GameMenu.msgResult != -1 && GameMenu.msgResult != 0) {
                    if (GameMenu.msgResult == 1) {
                        Input.sceneId += 2;
                        World.loadMap(24, 2, 17, 18, 0, 0, false, 0);
                    }
                }
                else {
                    Input.sceneId++;
                }
                this.finish();
            }
        }
    }
    
    private void paintTraining(final Graphics graphics) {
        this.paintMessage(graphics);
    }
    
    /**
     * Screen 13 closes the menu on the first key press.
     */
    private void updateAnyKey() {
        if (Input.anyKeyPressed()) {
            this.finish();
        }
    }
    
    /**
     * Fills the screen, insets a panel by 4 pixels and centres the prompt, with the soft-key
     * labels drawn on top.
     */
    private void paintAnyKey(final Graphics graphics) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(168, 136, 64);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        Random.drawPanel(graphics, 4, 4, Screen.width - 8, Screen.height - 8);
        paintText(graphics, "B\u1ea5m ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", Screen.width >> 1, Screen.height - Random.fontHeight >> 1, 17, false);
        RobotGameCanvas.drawSoftKeys(graphics, 0, 1, Tables.softKeyText);
    }
    
    /**
     * Screen 14: the cursor moves over Tables.extraMenuItems and clamps at both ends. Select opens
     * a popup with the cursor index, and cancel returns to the options tab, screen 6.
     */
    private void updateHelpList() {
        final byte last = (byte)(Tables.extraMenuItems.length - 1);
        if (GameMenu.subMode == 0) {
            if (Input.isPressed(2)) {
                ++GameMenu.cursor;
                if (GameMenu.cursor > last) {
                    GameMenu.cursor = last;
                }
            }
            else if (Input.isPressed(1)) {
                --GameMenu.cursor;
                if (GameMenu.cursor < 0) {
                    GameMenu.cursor = 0;
                }
            }
            if (Input.isSelect()) {
                Popup.open(GameMenu.cursor);
                return;
            }
            if (Input.isCancel()) {
                this.switchScreen(6);
            }
        }
    }
    
    private void paintHelpList(final Graphics graphics) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(168, 136, 64);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        final int width = Screen.width - 8;
        final int height = Screen.height - 8;
        Random.drawPanel(graphics, 4, 4, width, height);
        final byte count = (byte)Tables.extraMenuItems.length;
        if (GameMenu.subMode == 0) {
            // Entries are spaced evenly over the panel: with height 312 and three entries the step
            // is 312 / 4 = 78.
            final int step = height / (count + 1);
            final int centerX = Screen.width >> 1;
            int textY = step - (Random.fontHeight >> 1);
            for (int i = 0; i < count; ++i) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                paintText(graphics, Tables.extraMenuItems[i], centerX, textY, 17, false);
                if (GameMenu.cursor == i) {
                    this.paintCursor(graphics, centerX - Random.charWidth * 3 - 6, textY + (Random.fontHeight >> 1), GameMenu.subMode == 0);
                }
                textY += step;
            }
            RobotGameCanvas.drawSoftKeys(graphics, 0, 1, Tables.softKeyText);
        }
    }
    
    static {
        // The subtraction binds before the shift, so this is (20 - fontHeight) >> 1, or 0 for
        // fonts taller than 20; font height 13 gives 3.
        textOffset = 20 - Random.fontHeight < 0 ? 0 : 20 - Random.fontHeight >> 1;
        // The menu starts on tab 0 with the tab strip focused and the box closed with no result.
        GameMenu.screen = 0;
        GameMenu.subMode = 0;
        GameMenu.waiting = true;
        GameMenu.selected = 0;
        GameMenu.cursor = 0;
        GameMenu.scroll = 0;
        GameMenu.subCursor = 0;
        GameMenu.animTimer = 0;
        GameMenu.scrollX = 0;
        GameMenu.scrollY = 0;
        GameMenu.msgType = 0;
        GameMenu.msgPhase = 0;
        GameMenu.msgTicks = 0;
        GameMenu.msgLines = null;
        GameMenu.msgLines2 = null;
        GameMenu.msgWidth = 150;
        GameMenu.msgChoice = 0;
        GameMenu.msgResult = -1;
        GameMenu.selectedItem = 0;
    }
}
