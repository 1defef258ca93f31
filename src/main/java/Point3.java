/**
 * A point with a third value h, which Node.portOffset uses for the port size and calculateSize for
 * its extra results.
 */
public class Point3 {
    public int x;
    public int y;
    public int h;

    public Point3(int x, int y, int h) {
        this.x = x;
        this.y = y;
        this.h = h;
    }
}
