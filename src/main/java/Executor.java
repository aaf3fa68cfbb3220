/**
 * Runs a scripted sequence on the map, where each instruction is one slot across the parallel
 * arrays opcodes, operandA, operandB, operandC and targets, and pc walks them up to length. step
 * moves pc on and sets up the new instruction. tick runs once per frame and keeps the current
 * instruction going until it has finished or its wait has run out, then calls step again. When pc
 * passes length, finish clears the tables, settles the cursor and runs a follow-up chosen by mode.
 * The fields cursor, newPos, targetPos, direction and substep carry the state of moves, animations
 * and scrolls from step to tick.
 */
public class Executor {
    
    MapScene game;

    /**
     * Actor the current instruction works on. Actors linked behind it through next are handled
     * with it: up to four in PLACE and REMOVE, and up to five when MOVE copies the direction.
     */
    Actor cursor;

    byte[] opcodes;
    
    byte[] operandA;
    
    byte[] operandB;
    
    byte[] operandC;
    
    /**
     * For PLACE, REMOVE, MOVE and ANIMATE this picks the actor, as decoded in loadCursor. For the
     * other opcodes it is the id handed to events, talk data, effects and item lookup.
     */
    int[] targets;
    
    /**
     * Index of the running instruction; -1 means none has started, and tick does nothing while it
     * is negative.
     */
    int pc;
    
    int length;

    /**
     * Frames counted toward waitLimit; an instruction that waits moves on once the two are equal.
     * Example: operandC 30 loads waitLimit 30, and the thirtieth tick after step reaches it.
     */
    int waitTicks;
    int waitLimit;

    /**
     * Chooses the extras in restart and finish: 1 vibrates for the run, 0x61 loads data 19 and
     * reruns, 0 starts a talk with the first NPC, and 0x31 shows a message. It also offsets the
     * scenario mark in OP_ITEM.
     */
    int mode = 0;


    static final byte OP_PLACE = 0;

    static final byte OP_REMOVE = 1;

    static final byte OP_MOVE = 2;

    static final byte OP_ANIMATE = 3;

    static final byte OP_SCROLL = 4;

    static final byte OP_EVENT = 5;

    static final byte OP_TALK = 6;

    static final byte OP_EFFECT = 7;

    static final byte OP_ITEM = 8;


    Executor(MapScene game) {
        this.game = game;
    }
    
    /**
     * Drops the script and sets pc to -1 and length to 0, which makes tick return at once until
     * tables are loaded again.
     */
    public void clearTables() {
        targets = null;
        opcodes = null;
        operandA = null;
        operandB = null;
        operandC = null;
        pc = -1;
        length = 0;
    }

    /**
     * Key 35 asks for a skip; setting moving makes the next tick cut the current instruction
     * short.
     */
    public void onKey(int key) {
        switch (key) {
        case 35:
            // while throttled, the key is ignored on every tenth frame
            if (game.skipThrottled && game.frameCount % 10 == 0) {
                break;
            }
            moving = true;
            break;
        }
    }

    /**
     * Scroll direction of OP_SCROLL: 0 up, 1 right, 2 down, 3 left.
     */
    byte direction;

    /**
     * Counts scroll calls made at the current cell; 2 means the cell is done and newPos may move
     * on.
     */
    int substep;

    /**
     * Current position along the axis of a move or scroll, or the number of plays so far in an
     * animation.
     */
    int newPos;

    int targetPos;

    /**
     * While true, tick skips each instruction as soon as it runs instead of waiting, and OP_EFFECT
     * does nothing. OP_EVENT, finish and the end of a skipped talk clear it.
     */
    boolean moving;

    /**
     * Set by finish and by a skipped talk; applyPending consumes it once.
     */
    boolean pendingCommit;

    /**
     * pc becomes -1 so that step starts at instruction 0; in mode 1 vibration is switched on here
     * and off again in finish.
     */
    public void restart() {
        if (mode == 1) {
            game.game.engine.vibrating = true;
        }
        if (game.game.dirty) {
            game.game.setMessages("", "");
        }
        moving = false;
        pendingCommit = false;
        pc = -1;
        step();
    }

    // low three digits of the target pick the actor, the thousands digit how its followers are linked
    private void loadCursor() {
        cursor = null;

        // Example: target 2005 picks actor 5 and links its group, 1000 picks game.cursor and links
        // its followers, and 7 picks actor 7 alone.
        if (targets[pc] % 1000 == 0) {
            cursor = game.cursor;
        } else {
            cursor = game.findActor(targets[pc] % 1000);
        }

        if (targets[pc] / 1000 == 1) {
            game.linkFollowers(cursor);

        } else if (targets[pc] / 1000 == 2) {
            game.linkGroup(cursor);

        } else {
            // Any other thousands digit cuts the chain, so only this actor is affected.
            cursor.next = null;
        }

    }
    
    /**
     * operandC gives the frame wait; with 0, the first tick already finds waitTicks equal to
     * waitLimit and moves on.
     */
    private void loadTimer() {
        waitLimit = operandC[pc];
        waitTicks = 0;
    }

    /**
     * Copies the unit's index and total into col and row. The callers cast Actors to UnitState, so
     * every actor that reaches this must be a UnitState at run time.
     */
    private void syncSlot(UnitState unit) {
        unit.col = unit.index;
        unit.row = unit.total;
    }
    
    /**
     * Setting both wait fields to 100 by default means an opcode that loads no timer of its own,
     * such as OP_SCROLL, never waits on time.
     */
    public void step() {
        pc++;
        if (pc >= length) {
            finish();
            return;
        }
        waitTicks = 100;
        waitLimit = 100;

        switch (opcodes[pc]) {
        // The player only has its state and slot cleared. Other actors, and up to three linked
        // followers, take their cell on the tile map, get col and row, and get the facing kind
        // from operandB.
        case OP_PLACE:
            loadCursor();
            loadTimer();
            // type 120 is the player
            if (cursor.type == MapScene.PLAYER) {
                cursor.state = 0;
                cursor.slot = 0;
                break;
            }
            game.occupyCell(cursor);
            syncSlot((UnitState) cursor);
            cursor.kind = operandB[pc];
            if (cursor.next != null) {
                game.occupyCell(cursor.next);
                syncSlot((UnitState) cursor.next);
                cursor.next.kind = operandB[pc];
                if (cursor.next.next != null) {
                    game.occupyCell(cursor.next.next);
                    syncSlot((UnitState) cursor.next.next);
                    cursor.next.next.kind = operandB[pc];
                    if (cursor.next.next.next != null) {
                        game.occupyCell(cursor.next.next.next);
                        syncSlot((UnitState) cursor.next.next.next);
                        cursor.next.next.next.kind = operandB[pc];
                    }
                }
            }
            break;

        // Removing the player ends the scene through game.done. Other actors and up to three
        // followers give up their cells and reset to kind 2, slot 0, state 0 and full capacity.
        case OP_REMOVE:
            loadCursor();
            loadTimer();
            if (cursor.type == MapScene.PLAYER) {
                game.done = true;
                break;
            }
            game.releaseCell(cursor, false);
            cursor.reset();
            if (cursor.next != null) {
                game.releaseCell(cursor.next, false);
                cursor.next.reset();
                if (cursor.next.next != null) {
                    game.releaseCell(cursor.next.next, false);
                    cursor.next.next.reset();
                    if (cursor.next.next.next != null) {
                        game.releaseCell(cursor.next.next.next, false);
                        cursor.next.next.next.reset();
                    }
                }
            }
            break;

        // operandB is the direction and operandA the number of cells. The whole chain takes the
        // direction as its kind, so commit steps every actor the same way.
        case OP_MOVE:
            loadCursor();
            loadTimer();

            cursor.kind = operandB[pc];
            
            if (cursor.next != null) {
                cursor.next.kind = cursor.kind;
                if (cursor.next.next != null) {
                    cursor.next.next.kind = cursor.kind;
                    if (cursor.next.next.next != null) {
                        cursor.next.next.next.kind = cursor.kind;
                        if (cursor.next.next.next.next != null) {
                            cursor.next.next.next.next.kind = cursor.kind;
                        }
                    }
                }
            }
            // For the player, the direction also selects the walking animation through animTick2.
            if (cursor.type == MapScene.PLAYER) {
                switch (operandB[pc]) {
                case 0:
                    MapScene.animTick2 = -1;
                    break;
                case 1:
                    MapScene.animTick2 = -4;
                    break;
                case 2:
                    MapScene.animTick2 = -2;
                    break;
                case 3:
                    MapScene.animTick2 = -3;
                    break;
                }
            }
            // directions: 0 up, 1 right, 2 down, 3 left; actors in the way are cleared
            switch (operandB[pc]) {
            case 0:
                newPos = cursor.row;
                targetPos = cursor.row - operandA[pc];
                // Cells are cleared only when game.buffer[0] is 0; a tileMap value above -1 is an
                // index into game.monsters.
                if (game.buffer[0] == 0) {
                    for (int offset = 1; offset <= operandA[pc]; offset++) {
                        if (game.tileMap[((cursor.row - offset) * game.mapWidth)
                                + cursor.col] > -1) {
                            game.releaseCell(game.monsters[game.tileMap[((cursor.row - offset) * game.mapWidth)
                                    + cursor.col]], false);
                        }
                    }
                }
                break;
            // Example: direction 1 from col 4 with operandA 3 gives newPos 4 and targetPos 7, and
            // checks cols 5, 6 and 7 of the row.
            case 1:
                newPos = cursor.col;
                targetPos = cursor.col + operandA[pc];
                if (game.buffer[0] == 0) {
                    for (int offset = 1; offset <= operandA[pc]; offset++) {
                        if (game.tileMap[(cursor.row * game.mapWidth) + cursor.col
                                + offset] > -1) {
                            game.releaseCell(game.monsters[game.tileMap[(cursor.row * game.mapWidth)
                                    + cursor.col + offset]], false);
                        }
                    }
                }

                break;

            case 2:
                newPos = cursor.row;
                targetPos = cursor.row + operandA[pc];
                if (game.buffer[0] == 0) {
                    for (int offset = 1; offset <= operandA[pc]; offset++) {
                        if (game.tileMap[((cursor.row + offset) * game.mapWidth)
                                + cursor.col] > -1) {
                            game.releaseCell(game.monsters[game.tileMap[((cursor.row + offset) * game.mapWidth)
                                    + cursor.col]], false);
                        }
                    }
                }
                break;

            case 3:
                newPos = cursor.col;
                targetPos = cursor.col - operandA[pc];
                if (game.buffer[0] == 0) {
                    for (int offset = 1; offset <= operandA[pc]; offset++) {
                        if (game.tileMap[(cursor.row * game.mapWidth) + cursor.col
                                - offset] > -1) {
                            game.releaseCell(game.monsters[game.tileMap[(cursor.row * game.mapWidth)
                                    + cursor.col - offset]], false);
                        }
                    }
                }
                break;
            }

            break;

        // newPos counts plays from 0 up to operandA, with -1 read as a single play; tick raises
        // the count.
        case OP_ANIMATE:
            loadCursor();
            loadTimer();
            if (cursor.type == MapScene.PLAYER) {
                MapScene.animTick2 = -5;
            }
            cursor.kind = operandB[pc];
            newPos = 0;
            if (operandA[pc] == -1) {
                targetPos = 1;
            } else {
                targetPos = operandA[pc];
            }

            break;

        // Scrolls the view by operandA cells from the position of game.cursor. substep starts at 2
        // so that the first tick moves newPos at once.
        case OP_SCROLL:
            direction = operandB[pc];
            substep = 2;
            switch (direction) {
            case 0:
                newPos = game.cursor.row;
                targetPos = game.cursor.row - operandA[pc];
                break;
            case 1:
                newPos = game.cursor.col;
                targetPos = game.cursor.col + operandA[pc];
                break;
            case 2:
                newPos = game.cursor.row;
                targetPos = game.cursor.row + operandA[pc];
                break;
            case 3:
                newPos = game.cursor.col;
                targetPos = game.cursor.col - operandA[pc];
                break;
            }
            break;

        // Starting an event cancels any skip so the event runs in full, then waits 100 frames.
        case OP_EVENT:
            moving = false;
            game.startEvent(targets[pc], operandA[pc], operandB[pc], operandC[pc]);
            waitLimit = 100;
            waitTicks = 0;
            break;

        // Talk always concerns game.cursor and lasts at least two frames. operandA 1 first calls
        // linkFacing with the cursor's kind. operandB 1 or 2 attaches the talk partner, applies
        // drop table 0 or 1 and loads talk data of that kind for targets[pc].
        case OP_TALK:
            waitLimit = 2;
            waitTicks = 0;

            cursor = game.cursor;
            if (operandA[pc] == 1) {
                game.linkFacing(cursor, cursor.kind);
            }

            if (operandB[pc] == 1) {
                if (game.talkPartner != null) {
                    game.cursor.next = game.talkPartner;
                }
                game.applyDrop(game.dropTable[0], game.questIndex, (byte) 0);
                game.game.loadTalkData(1, targets[pc]);
            } else if (operandB[pc] == 2) {
                if (game.talkPartner != null) {
                    game.cursor.next = game.talkPartner;
                }
                game.applyDrop(game.dropTable[1], game.questIndex, (byte) 0);
                game.game.loadTalkData(2, targets[pc]);
            } else {
                game.game.loadTalkData(0, targets[pc]);
            }

            break;

        // Does nothing while a skip is running. A negative operandA turns it into a call to
        // isQuestDone; otherwise targets and the operands drive playAnimation.
        case OP_EFFECT:
            loadTimer();
            if (!moving) {
                if (operandA[pc] < 0) {
                    game.isQuestDone(targets[pc], operandB[pc]);
                } else {
                    game.playAnimation(targets[pc], operandA[pc], operandB[pc], 0, 0, (byte) -1, 0);
                }
            }
            break;

        // targets[pc] is an item code and operandA the amount, and an unknown code adds nothing. A
        // result of 0 unmarks scenario -27 - mode, which is -27 in mode 0. waitLimit 1 moves on at
        // the next tick.
        case OP_ITEM:
            int itemIndex = game.game.charData.indexOfCode(targets[pc]);
            if (itemIndex > -1) {
                int ret = game.game.addItem(itemIndex, operandA[pc], 0, false, 0);
                if (ret == 1) {
                    game.addMessage(itemIndex, operandA[pc]);
                } else if (ret == 0) {
                    game.unmarkScenario((byte) (-27 - mode));
                    game.addMessage(-1, 0);
                }
            }
            waitLimit = 1;
            waitTicks = 0;
            break;
        }
    }

    /**
     * Stops the player's animation, stands the cursor still, forgets the last key, points the
     * camera at the cursor's cell and resets the target index.
     */
    private void applyPending() {
        if (pendingCommit) {
            pendingCommit = false;
            MapScene.animTick2 = 0;

            game.standStill(game.cursor);

            game.lastKey = -1;
            game.setCamera(game.cursor.col, game.cursor.row);
            game.setTargetIndex(0);
        }
    }

    /**
     * Called by step once pc passes length. The tables are cleared first so that tick stops, and a
     * skip still in progress becomes a pending commit that is applied right away.
     */
    public void finish() {
        if (mode == 1) {
            game.game.engine.stopPlayer();
            game.game.engine.vibrating = false;
        }

        clearTables();

        // Except in mode 0x61, the phase returns to 1 and the message labels are set.
        if (mode != 0x61) {
            game.changePhase((byte) 1);
            game.game.setMessages("\u8a2d\u5b9a", "");
        }
        if (moving) {
            pendingCommit = true;
            moving = false;
            // When the script was skipped and actionType is 5, isQuestDone(6, 0) is called.
            if (game.actionType == 5) {
                game.isQuestDone(6, 0);
            }
        }
        applyPending();

        // mode becomes 0 before restart. If loadData has not refilled the tables, step finds
        // length 0 and finish runs again through the mode 0 branch.
        if (mode == 0x61) {
            game.game.loadData(19, 0, 0, 0);
            mode = 0;
            restart();
        }
        else if (mode == 0) {
            // Hands over to a talk: the first NPC is linked behind the cursor, talk data of kind 1
            // loads from dropTable[2], and the cursor's progress is filled to maxProgress.
            game.cursor.next = game.npcs[0];
            game.game.loadTalkData(1, game.dropTable[2]);
            game.cursor.progress = game.cursor.maxProgress;
        }
        else if (mode == 0x31) {
            game.game.setMessage(0, 60);
        }
    }

    /**
     * Runs once per frame and returns at once when no script is loaded (length below 1) or pc is
     * below 0.
     */
    public void tick() {
        if ((length < 1) || (pc < 0)) {
            return;
        }
        // A skip bypasses all waiting. A talk shown with count 1 or 2 is closed and the skip ends
        // there. Any other instruction is cut short and step runs, but moving stays set, so the
        // instructions that follow are skipped the same way on later ticks.
        if (moving) {
            if ((opcodes[pc] == OP_TALK) && (game.game.count > 0) && (game.game.count < 3)) {
                game.game.endTalk();
                pendingCommit = true;
                applyPending();
                moving = false;
            }
            else {
                // skipping a move puts the actor straight on its target cell
                if (opcodes[pc] == OP_MOVE) {
                    int newCol;
                    int newRow;
                    // Kinds 1 and 3 move along the row, so targetPos is a column; kinds 0 and 2
                    // move along the column. Setting capacity back to size marks the actor as at
                    // rest.
                    if ((cursor.kind != 0) && (cursor.kind != 2)) {
                        newCol = targetPos;
                        newRow = cursor.row;
                    } else {
                        newCol = cursor.col;
                        newRow = targetPos;
                    }
                    game.swapCell(cursor, (cursor.row * game.mapWidth)
                            + cursor.col, (newRow * game.mapWidth) + newCol);
                    cursor.col = newCol;
                    cursor.row = newRow;
                    cursor.capacity = cursor.size;
                }
                step();
            }
            return;
        }

        // The counter stops at waitLimit, so the equality checks below stay true once it is
        // reached.
        if (waitTicks < waitLimit) {
            waitTicks++;
        }

        switch (opcodes[pc]) {
        case OP_MOVE:
            if (cursor == null) {
                step();
                break;
            }
            // The move goes on while newPos is short of targetPos or the actor is still between
            // cells, with capacity differing from size. This lets the last cell finish before the
            // instruction ends.
            if ((newPos != targetPos) || (cursor.capacity != cursor.size)) {
                if (cursor.type == MapScene.PLAYER) {
                    // The player is moved by updateCursor, so only its followers go through
                    // commit.
                    game.updateCursor();

                    if (cursor.next != null) {
                        commit(cursor.next);
                        if (cursor.next.next != null) {
                            commit(cursor.next.next);
                            if (cursor.next.next.next != null) {
                                commit(cursor.next.next.next);
                            }
                        }
                    }
                } else {
                    commit(cursor);
                    if (cursor.next != null) {
                        commit(cursor.next);
                        if (cursor.next.next != null) {
                            commit(cursor.next.next);
                            if (cursor.next.next.next != null) {
                                commit(cursor.next.next.next);
                            }
                        }
                    }
                }

                // newPos is read back from the cursor's actual col or row after this frame's
                // motion.
                if ((cursor.kind == 1) || (cursor.kind == 3)) {
                    newPos = cursor.col;
                } else {
                    newPos = cursor.row;
                }

            } else {
                if (waitTicks == waitLimit) {
                    if (cursor.type == MapScene.PLAYER) {
                        MapScene.animTick2 = 0;
                    }
                    step();
                }
            }
            break;

        case OP_ANIMATE:
            if (cursor == null) {
                step();
                break;
            }
            if (newPos == targetPos) {
                if (waitTicks == waitLimit) {
                    if (cursor.type == MapScene.PLAYER) {
                        MapScene.animTick2 = 0;
                    }
                    step();
                }
            } else {
                // For the player the count rises on every tick. For other actors it rises only on
                // ticks that find state other than 2, so each play counts only after the state has
                // left 2 again.
                if (cursor.state != 2) {
                    if (cursor.type == MapScene.PLAYER) {
                        MapScene.animTick2 = -5;
                    } else {
                        cursor.state = 2;
                        cursor.slot = 0;
                    }
                    newPos++;
                }
                if (cursor.type == MapScene.PLAYER) {
                    game.updateCursor();
                }
            }
            break;

        case OP_SCROLL:
            // Each cell takes two scroll calls. Example: direction 1 from col 5 with operandA 2.
            // Tick 1 sets newPos 6 and scrolls, tick 2 scrolls again, ticks 3 and 4 do the same at
            // 7, and tick 5 finds newPos equal and substep 2 and calls step.
            if (newPos != targetPos) {
                if (substep >= 2) {
                    if ((direction != 1) && (direction != 2)) {
                        newPos--;
                    } else {
                        newPos++;
                    }
                    substep = 0;
                }
            } else if (substep == 2) {
                step();
            }
            if (substep < 2) {
                applyDirection();
                substep++;
            }
            break;

        case OP_TALK:
            // Talk waits until the dialog has closed and its two frames have passed.
            if (!game.game.inDialog && (waitTicks == waitLimit)) {
                step();
            }
            break;

        // These wait only on the time loaded by step.
        case OP_PLACE:
        case OP_REMOVE:
        case OP_EVENT:
        case OP_EFFECT:
        case OP_ITEM:
            if (waitTicks == waitLimit) {
                step();
            }
            break;
        }
    }

    /**
     * Moves one actor along its kind. When it is at rest, with capacity equal to size, a one-cell
     * move in that direction starts and state becomes 1. Every call then advances the move by one
     * tick.
     */
    private void commit(Actor lb) {
        if (lb.capacity == lb.size) {
            switch (lb.kind) {
            case 0:
                game.moveUpOne(lb);
                break;
            case 1:
                game.moveRightOne(lb);
                break;
            case 2:
                game.moveDownOne(lb);
                break;
            case 3:
                game.moveLeftOne(lb);
                break;
            }
            lb.state = 1;
        }
        game.advanceMoveTick(lb);
    }

    /**
     * Passes newPos to the scroll call for the current direction; directions outside 0 to 3 do
     * nothing.
     */
    private void applyDirection() {
        switch (direction) {
        case 0:
            game.scrollUp(newPos);
            break;
        case 1:
            game.scrollRight(newPos);
            break;
        case 2:
            game.scrollDown(newPos);
            break;
        case 3:
            game.scrollLeft(newPos);
            break;
        }
    }
}
