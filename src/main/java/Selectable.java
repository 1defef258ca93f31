import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * What the graph, its nodes and its edges share: the selection flag, the drawing colour, the size
 * and a name drawn at labelBase.
 */
public class Selectable {

    public boolean selected = false;
    public Color color = Color.black;
    public int size = 4;
    public String name = "";
    public Point labelBase = new Point(0, 0);
    public Rectangle labelBounds = new Rectangle(0, 0, 0, 0);

    public static void select(Selectable s) {
        s.selected = true;
    }

    /**
     * A selected object is drawn in blue, whatever its own colour.
     */
    public Color getColor(Color c) {
        return selected ? Color.blue : c;
    }

    public final void moveLabel(int x, int y) {
        labelBase.x = x;
        labelBase.y = y;
    }

    public final void moveLabelRelative(int dx, int dy) {
        labelBase.translate(dx, dy);
    }

    /**
     * The name's box, with labelBase on its baseline at the left.
     */
    public final void validateLabelBounds() {
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
        labelBounds.setBounds(labelBase.x, labelBase.y - fm.getAscent(), fm.stringWidth(name), fm.getHeight());
    }

    public final boolean hitLabel(int x, int y) {
        return labelBounds.contains(x, y);
    }
}
