import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The topology viewer applet. init() reads the page's parameters, builds the graph of the canvas
 * from them and sets up the node, link, zoom and align popups; the canvas does the rest, and the
 * popups' items come back to actionPerformed.
 */
public class VertexApplet extends Applet implements ActionListener {

    public static VCanvas CANVAS;
    public static int canvas_W, canvas_H;
    public static Font smallFont = new Font("Dialog", Font.PLAIN, 9);
    public static Font tinyFont = new Font("Dialog", Font.PLAIN, 7);

    public int zoom = 0;
    public double scale = 1.0;
    public int showLinkHandle = 0;
    public char orientation = 'v';
    public boolean gif_flag = false;
    public String circleDevice;
    public String zoomLabel = "Zoom";
    public Point zoomPosition = new Point(0, 0);

    // Set by VCanvas.mouseReleased for the popup it opens, cleared on every release.
    public Node selectedNode;
    public Edge selectedEdge;
    public Node selectedAlign;
    public int selectedZoom = 0;

    // Menu tables, 1-based: label, url and, for node menus, the node types that skip the entry.
    public String[][] dropMenus, linkMenus;
    public int dropMenusCnt, linkMenusCnt;

    public PopupMenu popup, linkPopup, zoomPopup, alignPopup;

    public void init() {
        canvas_W = getSize().width;
        canvas_H = getSize().height;
        setZoom(getParameter("zoom") == null ? 0 : Integer.parseInt(getParameter("zoom")));
        orientation = "h".equals(getParameter("orientation")) ? 'h' : 'v';
        gif_flag = "true".equals(getParameter("gif"));
        circleDevice = getParameter("circle");
        showLinkHandle = "1".equals(getParameter("linkhandle")) ? 1 : 0;

        CANVAS = new VCanvas(this);
        setLayout(new BorderLayout());
        add(CANVAS, BorderLayout.CENTER);

        String[][] nodes = table("node", 36);
        for (int i = 1; i < nodes.length; ++i) {
            String[] f = nodes[i];
            CANVAS.graph.addNode(this, f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10],
                    Integer.parseInt(f[11]), Integer.parseInt(f[12]), Integer.parseInt(f[13]),
                    Integer.parseInt(f[14]), Integer.parseInt(f[15]), Integer.parseInt(f[16]), f[17].charAt(0),
                    f[18], f[19], f[20], f[21], f[22], f[23], f[24], f[25], f[26], f[27], f[28], f[29],
                    f[30], f[31], f[32], f[33], f[34], Integer.parseInt(f[35]));
        }
        String[][] edges = table("edge", 9);
        for (int i = 1; i < edges.length; ++i) {
            String[] f = edges[i];
            CANVAS.graph.addEdge(this, f[0], node(f[1]), Integer.parseInt(f[2]), node(f[3]),
                    Integer.parseInt(f[4]), f[5], f[6], f[7], f[8]);
        }

        dropMenus = table("menu", 3);
        dropMenusCnt = dropMenus.length - 1;
        linkMenus = table("link", 2);
        linkMenusCnt = linkMenus.length - 1;
        popup = menu(dropMenus);
        linkPopup = menu(linkMenus);
        zoomPopup = menu(new String[][] {null, {"0"}, {"1"}, {"2"}, {"3"}, {"4"}});
        alignPopup = menu(new String[][] {null, {"Align horizontally"}, {"Align vertically"}});
    }

    /**
     * Reads name1, name2, ... up to the first missing number, each split on '|' into cols fields,
     * missing fields empty. Row 0 stays empty, so the rows are 1-based.
     */
    String[][] table(String name, int cols) {
        Vector<String[]> rows = new Vector<>();
        rows.addElement(null);
        String p;
        while ((p = getParameter(name + rows.size())) != null)
            rows.addElement(Arrays.copyOf(parseData(p + "|".repeat(cols), "|").toArray(new String[0]), cols));
        return rows.toArray(new String[0][]);
    }

    /**
     * A popup with an item for each row of a 1-based table, labelled by the row's first field.
     */
    PopupMenu menu(String[][] rows) {
        PopupMenu p = new PopupMenu();
        for (int i = 1; i < rows.length; ++i) {
            MenuItem item = new MenuItem(rows[i][0]);
            item.addActionListener(this);
            p.add(item);
        }
        add(p);
        return p;
    }

    Node node(String number) {
        for (int i = 0; i < CANVAS.graph.vertices.size(); ++i)
            if (CANVAS.graph.node(i).number.equals(number)) return CANVAS.graph.node(i);
        return null;
    }

    void setZoom(int z) {
        zoom = z;
        scale = Node.iconWidth[zoom] / (double) Node.iconWidth[0];
    }

    /**
     * Every piece counts, as in Node.parseToInt: "" gives one empty piece, "a,,b" gives a, "", b.
     */
    public static Vector<String> parseData(String t, String sep) {
        return new Vector<>(Arrays.asList(t.split(Pattern.quote(sep), -1)));
    }

    public void actionPerformed(ActionEvent e) {
        String item = e.getActionCommand();
        if (selectedNode != null) {
            launch(selectedNode, item, null);
        } else if (selectedEdge != null) {
            launch(null, item, selectedEdge);
        } else if (selectedAlign != null) {
            boolean horizontally = e.getSource() == alignPopup.getItem(0);
            for (int i = 0; i < CANVAS.graph.vertices.size(); ++i) {
                Node n = CANVAS.graph.node(i);
                if (!n.selected) continue;
                if (horizontally) n.position.y = selectedAlign.position.y;
                else n.position.x = selectedAlign.position.x;
            }
            CANVAS.repaintGraph();
        } else if (selectedZoom == 1) {
            setZoom(Integer.parseInt(item));
            CANVAS.repaintGraph();
        }
    }

    /**
     * Opens the url of the menu entry whose label begins item, for the device and component of n,
     * or for the two ends of e.
     */
    public void launch(Node n, String item, Edge e) {
        String[][] menus = n != null ? dropMenus : linkMenus;
        String query = n != null
                ? "?device=" + n.number + "&component=" + n.clickedComponent
                : "?from=" + e.start.number + "," + e.startPos + "&to=" + e.end.number + "," + e.endPos;
        for (int i = 1; i < menus.length; ++i) {
            if (!item.startsWith(menus[i][0])) continue;
            try {
                getAppletContext().showDocument(new URL(getDocumentBase(), menus[i][1] + query));
            } catch (MalformedURLException ex) {
                saveInfo(ex.toString());
            }
            return;
        }
    }

    public void saveInfo(String s) {
        showStatus(s);
    }

    /**
     * The image name.gif at the code base, loaded before it is returned so that its size is known.
     */
    public Image getImage(String name) {
        Image img = getImage(getCodeBase(), name + ".gif");
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(img, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException e) {
        }
        return img;
    }
}
