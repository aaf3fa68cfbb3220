/**
 * Keeps the GameCanvas passed at construction.
 */
public class Holder {
    GameCanvas canvas;
    
    public Holder(GameCanvas canvas) {
        this.canvas = canvas;
    }
    

}
