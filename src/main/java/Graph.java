/*
 * Holds the diagram's nodes and edges in two List instances and paints them in layers: canvas
 * border, ordinary nodes, edges, then 'x'-type nodes on top. addEdge keeps one edge per port pair
 * by replacing a match in either direction, and it records the link on both nodes through
 * Node.addOutEdge. The addNode overloads append to vertices. The lasso and lastLasso rectangles
 * drive the XOR rubber-band drawing in paintLasso, and clearLasso zeroes both.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class Graph extends Selectable {

    public List vertices;
    public List edges;
    public VertexApplet applet;
    /**
     * Current selection rectangle; paintLasso copies it into lastLasso so the next call can erase
     * it, and an x of 0 counts as no rectangle.
     */
    public Rectangle lasso;
    public Rectangle lastLasso;

    public Graph(VertexApplet mp) {
        vertices = new List(50, 50);
        edges = new List(50, 50);
        applet = mp;
        lasso = new Rectangle(0, 0, 0, 0);
        lastLasso = new Rectangle(0, 0, 0, 0);
    }


    /**
     * An existing edge joining the same two ports, in either direction, is replaced in place;
     * otherwise the new edge is appended. Both nodes record each other as out-edges.
     */
    public final Edge addEdge(VertexApplet mp, String type, Node start, int startPos, Node end, int endPos, String label, String label2, String label3, String severity) {
        Edge e;
        Edge t;
        int cnt = 0;

        // The new edge is built before the search, so a match is swapped for this object rather
        // than updated, and the old edge simply leaves the list.
        e = new Edge(mp, type, start, startPos, end, endPos, label, label2, label3, severity);

        cnt = edges.size();
        Object[] cea = edges.elements; //for readability
        int k = 0;
        while (k < cnt) {
            t = (Edge) cea[k];

            // Same direction: start and end nodes are compared with Node.equals and both port
            // numbers must match, e.g. A:1 to B:2 against a stored A:1 to B:2.
            if (e.start.equals(t.start)
                    && startPos == t.startPos
                    && endPos == t.endPos
                    && e.end.equals(t.end)) {
                edges.setElementAt(e, k);
                break;
            } else if (e.start.equals(t.end)
                    && startPos == t.endPos
                    && endPos == t.startPos
                    && e.end.equals(t.start)) {
                edges.setElementAt(e, k);
                break;
            }
            ++k;
        }
        // k equals cnt only when the loop ran to the end without a break, meaning no match was
        // found.
        if (k == cnt) edges.addElement(e);
        // Both out-edge records are made even when an existing edge was replaced.
        start.addOutEdge(startPos, end);
        end.addOutEdge(endPos, start);
        return e;
    }

    public final Node addNode() {

        Node n = new Node(1);
        vertices.addElement(n);
        return n;

    }

    public final Node addNode(VertexApplet mp,
                       String type, String code,
                       String eColor, String gifFile, String prefixes,
                       String unused1, String unused2, String longPrefix1, String longPrefix2, String others,
                       String longOthers
            , int max1, int max2, int max3, int max4, int x, int y, char org_orientation,
                       String number
            , String dev
            , String ports
            , String disks
            , String otherStat
            , String encInfo
            , String portLine
            , String diskInfo
            , String otherInfo
            , String testInfo
            , String zones
            , String name
            , String label
            , String label2
            , String label3
            , String ctrlNames
            , String slotName
            , int diskRows
    ) {

        Node n;

        // Parentheses in name are turned into square brackets before the node is built.
        name = name.replace('(', '[');
        name = name.replace(')', ']');
        n = new Node(mp,
                type, code,
                eColor, gifFile, prefixes,
                unused1, unused2, longPrefix1, longPrefix2, others,
                longOthers
                , max1, max2, max3, max4, x, y, org_orientation,
                number
                , dev
                , ports
                , disks
                , otherStat
                , encInfo
                , portLine
                , diskInfo
                , otherInfo
                , testInfo
                , zones
                , name
                , label
                , label2
                , label3
                , ctrlNames
                , slotName
                , diskRows);

        vertices.addElement(n);

        return n;
    }

    public final Node addNode(Node n) {
        // No duplicate check, so adding the same node twice lists it twice.
        vertices.addElement(n);
        return n;
    }


    public final void delEdge(Edge e) {
        // Only the first equal edge is removed from the edge list; nothing is done to the two
        // nodes.
        edges.removeElement(e);
    }

    public final void delNode(Node n) {
        // Only the vertex list changes; edges that reference n stay in edges and are still
        // painted.
        vertices.removeElement(n);
    }


    public final Edge edge(int i) {
        // The index is not checked against size: an index past size but within capacity returns
        // null, and one beyond capacity throws ArrayIndexOutOfBoundsException.
        return (Edge) edges.elementAt(i);
    }

    public final void moveRelative(int x, int y) {
    }

    public final void paintLasso(Graphics g) {
        // XOR mode lets the same drawRect both show and, when repeated, remove a rectangle.
        g.setXORMode(Color.black);
        g.setColor(Color.gray);

        // An x of 0 counts as no rectangle, so nothing is drawn and nothing is erased for it.
        if (lasso.x > 0)
            g.drawRect(lasso.x, lasso.y, lasso.width, lasso.height);
        if (lastLasso.x > 0)
            g.drawRect(lastLasso.x, lastLasso.y, lastLasso.width, lastLasso.height);

        // The current rectangle is remembered so the next call draws over it again and erases it.
        lastLasso.x = lasso.x;
        lastLasso.y = lasso.y;
        lastLasso.width = lasso.width;
        lastLasso.height = lasso.height;

        // Later painting on this Graphics goes back to normal overwrite mode.
        g.setPaintMode();

    }

    public final void clearLasso() {

        // With both rectangles zeroed, the next paintLasso draws nothing and does not erase a
        // rectangle still on screen.
        lasso.x = 0;
        lasso.y = 0;
        lasso.width = 0;
        lasso.height = 0;
        lastLasso.x = 0;
        lastLasso.y = 0;
        lastLasso.width = 0;
        lastLasso.height = 0;
    }

    public final void paint(Graphics g) {
        int i;
        // The canvas outline is scaled like node positions; e.g. scale 0.5 halves canvas_W and
        // canvas_H.
        g.drawRect(0, 0, (int) (VertexApplet.canvas_W * applet.scale), (int) (VertexApplet.canvas_H * applet.scale));

        int vcnt = vertices.size();
        for (i = 0; i < vcnt; ++i) {
            Node n = (Node) vertices.elementAt(i);
            if (n.NodeType != 'x')
                n.paint(g);
        }
        int ecnt = edges.size();
        for (i = 0; i < ecnt; ++i) {
            Edge e = (Edge) edges.elementAt(i);
            e.paint(g);
        }

        vcnt = vertices.size();
        for (i = 0; i < vcnt; ++i) { // 'x' nodes are painted last so they end up in front of the edges
            Node n = (Node) vertices.elementAt(i);
            if (n.NodeType == 'x')
                n.paint(g);
        }
    }

    public String toString() {
        String ts = "(graph\n";
        ts += vertices.toString() + "\n";
        ts += edges.toString();
        ts += "\n)";
        return ts;
    }


    public final Node node(int num) {
        return (Node) vertices.elementAt(num);
    }


}
