/*
 * Represents a connection between one port on each of two Node objects and draws it on the applet
 * canvas. calcEdge turns each node's scaled position plus the port offset from Node.portOffset
 * into screen endpoints, and inside, paintXOR and paintLine all build on those points. paintLine
 * draws either a gray 'S' line with a bare label or a plain line with a label box whose fill
 * depends on type and severity. paintXOR keeps the last drawn endpoints in lastP1/lastP2 so the
 * previous rubber-band line can be erased. Custom serialization stores only the two nodes and
 * multi, and toC emits a pipe-delimited text record.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Edge extends Selectable implements Serializable {


    /**
     * Shared by all edges; each constructor call takes the current value as edgeno and then
     * increments it, so edge numbers follow creation order.
     */
    static int edgecnt = 0;
    int edgeno;
    int w1;
    int startPos, endPos;
    /**
     * Endpoints of the line last drawn by paintXOR; an x of 0 in lastP1 means there is no earlier
     * line to redraw.
     */
    Point lastP1, lastP2;
    public int multi = 1;

    String label;

    String label2;

    String label3;
    /**
     * The one character of the constructor's severity string, or a space when that string is not
     * exactly one character long; paintLine fills 'E' boxes by '0', '1' or '2'.
     */
    char severity;

    /**
     * First character of the constructor's type string; 'S' and 'E' each get their own drawing in
     * paintLine.
     */
    public char type;

    Node start, end;
    VertexApplet applet;


    public Edge(VertexApplet mp, String type, Node start, int startnum, Node end, int endnum,
                String label, String label2, String label3, String severity) {
        this.applet = mp;
        this.start = start;
        this.startPos = startnum;
        this.label = label;
        this.label2 = label2;
        this.label3 = label3;
        this.severity = ' ';
        // Strings such as "" or "12" keep the space default.
        if (severity.length() == 1) {
            this.severity = severity.charAt(0);
        }
        this.endPos = endnum;
        this.edgeno = edgecnt++;
        // The type string must be non-empty, because only its first character is kept.
        this.type = type.charAt(0);
        this.end = end;
        lastP1 = new Point(0, 0);
        lastP2 = new Point(0, 0);
        revalidate();

    }


    /**
     * With lastP1.x at 0, the next paintXOR draws only the new line and redraws no earlier one.
     */
    public void reset() {
        lastP1.y = lastP1.x = lastP2.y = lastP2.x = 0;
    }


    /**
     * Returns "E" when (x, y) lies in the label box at the middle of the edge, else null. Below
     * zoom 2 the box is 15x8, widened to 7 pixels per label character; e.g. label "abc" gives
     * width 21. At zoom 2 and above it is 10x6.
     */
    public String inside(int x, int y) {
        // hit test against the label box in the middle of the edge
        Point p1 = new Point();
        Point p2 = new Point();
        // The result is ignored, so a missing port leaves both points at (0,0) and the box is
        // tested around the origin.
        calcEdge(p1, p2);
        int w = 15;
        int h = 8;
        if (applet.zoom >= 2) {
            w = 10;
            h = 6;
        } else {
            int tw = label.length() * 7;
            if (tw > w) w = tw;
        }

        int box_x = (p1.x + p2.x) / 2 - w / 2;
        int box_y = (p1.y + p2.y) / 2 - h / 2;

        // Example: p1 (10,20), p2 (50,60), w 21, h 8 give box (20,36); hits are x 20..45 and y
        // 36..45, the right and bottom edges padded by 4 and 1.
        if (x >= box_x && x <= box_x + w + 4 && y >= box_y && y <= box_y + h + 1) return "E";
        return null;

    }

    public String info() {
        // With a non-empty label2 the three labels are returned; otherwise the label is followed
        // by "startLabel:port <-> endLabel:port".
        if (label2.length() > 0)
            return label + " " + label2 + " " + label3;

        String ret = start.label + ":" + startPos + " <-> " + end.label + ":" + endPos;
        return label + " " + ret;
    }

    public final void defaultLabel() {
        revalidate();

        Point3 pnt1 = start.portOffset(startPos, 0, 0, 0, null, null, null, null);

        Point3 pnt2 = end.portOffset(endPos, 0, 0, 0, null, null, null, null);

        // >> 1 halves the summed coordinates, giving the midpoint of the two unscaled port
        // positions; e.g. x values 10 and 31 give 20.
        moveLabel(
                ((start.position.x + pnt1.x) + (end.position.x + pnt2.x)) >> 1,
                ((start.position.y + pnt1.y) + (end.position.y + pnt2.y)) >> 1);
    }

    public final void moveRelative(double dx, double dy) {
        // The casts truncate toward zero, so 2.9 moves by 2 and -2.9 by -2.
        moveLabelRelative((int) dx, (int) dy);
    }


    public final boolean nearEnd(int x, int y) {
        // is associated with the node, nonfloating
        int s = 10 + size;
        s += end.size;

        return end.near(x, y, s);
    }

    public final boolean nearStart(int x, int y) {
        int s = 10 + size;
        s += start.size;
        // is associated with the node, nonfloating
        return start.near(x, y, s);
    }

    public final void paint(Graphics g) {
        paintLine(g);
    }

    public final void paintArrows(Graphics g) {
        revalidate();
        paintEndArrow(g);
    }


    public final void paintEndArrow(Graphics g) {
    }

    public final void calcCenter(Point p1, Point p2) {
        // Node positions are multiplied by the applet scale, but the half width and height added
        // to them are not.
        p1.x = (int) (applet.scale * start.position.x + start.width / 2);
        p1.y = (int) (applet.scale * start.position.y + start.height / 2);
        p2.x = (int) (applet.scale * end.position.x + end.width / 2);
        p2.y = (int) (applet.scale * end.position.y + end.height / 2);
    }

    public final int calcEdge(Point p1, Point p2) {
        /* compute the endpoints in the center of the ports */
        Point start_p = start.position;
        Point end_p = end.position;

        Point3 pnt1 = start.portOffset(startPos, 0, 0, 0, null, null, null, null);
        Point3 pnt2 = end.portOffset(endPos, 0, 0, 0, null, null, null, null);
        // An x of -1 marks a port without offset data; returning 0 leaves p1 and p2 unchanged and
        // makes paintLine skip the edge.
        if (pnt1.x == -1 || pnt2.x == -1) return 0;
        // Only the node position is scaled; port offset and half port size are added after. E.g.
        // scale 2, node x 10, offset 4, portSize 6 give 20 + 4 + 3 = 27.
        p1.x = (int) (applet.scale * start_p.x + pnt1.x + start.portSize / 2);
        p2.x = (int) (applet.scale * end_p.x + pnt2.x + (end.portSize / 2));

        p1.y = (int) (applet.scale * start_p.y + pnt1.y + (start.portSize / 2));
        p2.y = (int) (applet.scale * end_p.y + pnt2.y + (end.portSize / 2));
        return 1;
    }

    public final void paintXOR(Graphics g) {
        Point p1 = new Point(0, 0), p2 = new Point(0, 0);

        calcEdge(p1, p2);

        // On a Graphics in XOR mode, drawing the previous line a second time removes it, leaving
        // only the new one visible.
        g.drawLine(p1.x, p1.y, p2.x, p2.y);
        if (lastP1.x > 0) {
            g.drawLine(lastP1.x, lastP1.y, lastP2.x, lastP2.y);
        }
        // The new endpoints are stored only after both draws, so the next call erases exactly this
        // line.
        lastP1.x = p1.x;
        lastP1.y = p1.y;
        lastP2.x = p2.x;
        lastP2.y = p2.y;


    }

    public final void paintLine(Graphics g) {
        validate();

        g.setColor(getColor(color));

        Point p1 = new Point(), p2 = new Point();

        Font f = new Font("Dialog", Font.PLAIN, 9);
        FontMetrics fm = g.getFontMetrics(f);

        int w = 15;
        int h = 8;
        // Label box size by zoom: 15x8 below 2, 10x8 at 2, 10x6 above 2.
        if (applet.zoom == 2) {
            w = 10;
            h = 8;
        } else if (applet.zoom > 2) {
            w = 10;
            h = 6;
        }

        // 'S' edges get a light gray line thickened by two copies offset one pixel right and down,
        // with the label drawn at the midpoint and no box.
        if (type == 'S') {
            // super edge
            if (calcEdge(p1, p2) == 0) return;  // if port data missing then skip
            g.setColor(new Color(210, 210, 210));

            g.drawLine(p1.x, p1.y, p2.x, p2.y);
            g.drawLine(p1.x + 1, p1.y, p2.x + 1, p2.y);
            g.drawLine(p1.x, p1.y + 1, p2.x, p2.y + 1);
            g.setColor(Color.black);
            g.drawString(label, (p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
            return;
        } else {

            if (calcEdge(p1, p2) == 0) {
                return; // if port data missing then skip
            }


            boolean filled = false;
            boolean draw = false;

            int box_x = (p1.x + p2.x) / 2 - w / 2;
            int box_y = (p1.y + p2.y) / 2 - h / 2;


            g.drawLine(p1.x, p1.y, p2.x, p2.y);
            int boxW = w; // box width, widened to fit the label
            // At zoom 0 to 2 the box widens to the label's pixel width plus 3 in the 9-point
            // Dialog font.
            if (applet.zoom >= 0 && applet.zoom < 3) {
                int tw = fm.stringWidth(label) + 3;
                if (tw > boxW) boxW = tw;
            }

            if (type == 'E') {

                // The outline is drawn in the edge color set above, before switching to the
                // severity fill color.
                if (severity == '2') {
                    g.drawRect(box_x - 1, box_y, boxW + 1, h);
                    g.setColor(new Color(250, 100, 100));
                    draw = true;
                    filled = true;
                } else if (severity == '1') {
                    g.drawRect(box_x - 1, box_y, boxW + 1, h);
                    g.setColor(Color.yellow);
                    filled = true;
                    draw = true;
                } else if (severity == '0') {
                    g.drawRect(box_x - 1, box_y, boxW + 1, h);
                    g.setColor(Color.green);
                    filled = true;
                    draw = true;
                }
                // Any other severity still draws the box, but unfilled, so it gets a white
                // interior.
                draw = true;


            } else {
                // Non-'E' edges show a box only when showLinkHandle is 1.
                draw = applet.showLinkHandle == 1;
            }

            if (draw) {

                // The first fill uses the current color: the severity color when filled, otherwise
                // the edge color, which then stays as a one-pixel border around the white
                // interior.
                g.fillRect(box_x, box_y, boxW, h);
                if (!filled) {
                    g.setColor(Color.white);
                    g.fillRect(box_x + 1, box_y + 1, boxW - 2, h - 2);
                } else if (selected) {
                    // underline the selected label
                    g.setColor(Color.blue);
                    g.drawLine(box_x, box_y + h, box_x + boxW, box_y + h);
                }
                g.setColor(Color.black);
                // Text is drawn only at zoom 0 to 2, and the previous font is restored afterwards.
                if (applet.zoom >= 0 && applet.zoom < 3) {
                    Font af = g.getFont();
                    g.setFont(f);
                    g.drawString(label, box_x + 1, box_y + h);
                    g.setFont(af);
                }


            }


        }
    }


    /**
     * Only start, end and multi are written, in this order, and readObject must read them in the
     * same order.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        s.writeObject(start);
        s.writeObject(end);
        s.writeInt(multi);
    }


    /**
     * No default reading takes place, so every other field, such as label, type, ports and applet,
     * keeps its Java default value after loading.
     */
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        start = (Node) s.readObject();
        end = (Node) s.readObject();
        multi = s.readInt();

    }

    public final void revalidate() {
        validate();
    }

    public final void validate() {

    }

    /**
     * Builds "(Edge startHash endHash multi super )" from the nodes' hash codes and the inherited
     * toString.
     */
    public String toString() {
        String string = "(Edge";
        string += " " + start.hashCode();
        string += " " + end.hashCode();
        string += " " + multi;
        string += " " + super.toString() + " ";
        string += " )";
        return string;
    }

    public String toC() {
        String ts;
        // Example: label "L", start number 3 at port 1, end number 7 at port 2 give
        // "1|e|f|0|0|0|L|3,1|7,2".
        ts = "1|e|f|0|0|0|" + label + "|" + start.number + "," + startPos + "|" + end.number + "," + endPos;
        return ts;
    }
}
