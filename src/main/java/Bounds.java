/**
 * Plain holder for a rectangle's min and max coordinates plus a depth.
 */
public class Bounds {
    int minX;
    int minY;
    int maxX;
    int maxY;
    int depth;
}
