/**
 * Holds one save slot's validity, difficulty, high score, stage, lives and coins.
 */
public class SaveData {
    boolean valid = true;
    byte difficulty;
    int highScore;
    int stage;
    int lives;
    int coins;
}
