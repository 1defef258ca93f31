import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Holds the nodes and edges and paints them, along with the XOR lasso rectangle.
 */
public class Graph extends Selectable {

    public List vertices;
    public List edges;
    public VertexApplet applet;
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

        e = new Edge(mp, type, start, startPos, end, endPos, label, label2, label3, severity);

        cnt = edges.size();
        Object[] cea = edges.elements; //for readability
        int k = 0;
        while (k < cnt) {
            t = (Edge) cea[k];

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
        if (k == cnt) edges.addElement(e);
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
                       String id, String label,
                       String nodetype, String _x, String _y,
                       String exist_color, String nonexist_color, String summarys, String attacks, String vulnerabilities,
                       String hosttype
            , int x, int y, int w, int h, int num, int size, char automatic_size,
                       String nic1
            , String ip1
            , String nic2
            , String ip2
            , String nic3
            , String ip3
            , String nic4
            , String ip4
            , String nic5
            , String ip5
            , String nic6
            , String ip6
            , String nic7
            , String ip7
            , String nic8
            , String ip8
            , String policys
            , int security_group
    ) {

        Node n;

        // Parentheses in ip6 are turned into square brackets before the node is built.
        ip6 = ip6.replace('(', '[');
        ip6 = ip6.replace(')', ']');
        n = new Node(mp,
                id, label,
                nodetype, _x, _y,
                exist_color, nonexist_color, summarys, attacks, vulnerabilities,
                hosttype
                , x, y, w, h, num, size, automatic_size,
                nic1
                , ip1
                , nic2
                , ip2
                , nic3
                , ip3
                , nic4
                , ip4
                , nic5
                , ip5
                , nic6
                , ip6
                , nic7
                , ip7
                , nic8
                , ip8
                , policys
                , security_group);

        vertices.addElement(n);

        return n;
    }

    public final Node addNode(Node n) {
        vertices.addElement(n);
        return n;
    }


    public final void delEdge(Edge e) {
        edges.removeElement(e);
    }

    public final void delNode(Node n) {
        vertices.removeElement(n);
    }


    public final Edge edge(int i) {
        return (Edge) edges.elementAt(i);
    }

    public final void moveRelative(int x, int y) {
        int ecnt = edges.size();
        int vcnt = vertices.size();
    }

    /**
     * XOR drawing erases the previous lasso and draws the new one; an x of 0 or less means that
     * rectangle is not drawn. Paint mode is restored afterwards.
     */
    public final void paintLasso(Graphics g) {
        g.setXORMode(Color.black);
        g.setColor(Color.gray);

        if (lasso.x > 0)
            g.drawRect(lasso.x, lasso.y, lasso.width, lasso.height);
        if (lastLasso.x > 0)
            g.drawRect(lastLasso.x, lastLasso.y, lastLasso.width, lastLasso.height);

        lastLasso.x = lasso.x;
        lastLasso.y = lasso.y;
        lastLasso.width = lasso.width;
        lastLasso.height = lasso.height;

        g.setPaintMode();

    }

    /**
     * Zeroing both rectangles stops the next paintLasso from erasing a stale one.
     */
    public final void clearLasso() {

        lasso.x = 0;
        lasso.y = 0;
        lasso.width = 0;
        lasso.height = 0;
        lastLasso.x = 0;
        lastLasso.y = 0;
        lastLasso.width = 0;
        lastLasso.height = 0;
    }

    /**
     * Paint order matters: non-'x' nodes first, then edges, then 'x' nodes on top.
     */
    public final void paint(Graphics g) {
        int i;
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


    public final Node Node(int num) {
        return (Node) vertices.elementAt(num);
    }


}
