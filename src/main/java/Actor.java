/**
 * Map actor with a grid position in col and row, a follower link in next, and a progress value.
 * reset sets kind 2, slot 0, state 0 and capacity back to size; advance adds to progress but caps
 * it at maxProgress.
 */
public class Actor extends UnitConfig {

    byte type;
    byte mode;
    byte phase = 0;
    byte state = 0;
    int progress;
    int maxProgress;
    int count = 0;
    byte direction = 0;
    boolean done = false;
    boolean active = false;
    byte layer = -1;
    Actor next = null;
    int timer = 0;
    int col;
    int row;
    
    public void reset() {
        kind = 2;
        slot = 0;
        state = 0;
        capacity = size;
    }


    public void advance(int amount) {
        progress += amount;
        if (progress > maxProgress) {
            progress = maxProgress;
        }
    }

}
