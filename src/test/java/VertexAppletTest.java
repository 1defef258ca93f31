/*
 * JUnit tests that run the applet on the AWT event thread and act as the user by calling the
 * canvas's mouse and key handlers and the applet's actionPerformed directly. start must come first
 * in every test, since it sets viewer, applet, canvas and the five node fields. Results are read
 * from the viewer's status label and its list of opened documents, from model fields, and from
 * pixels in a copy of the canvas's offscreen image. close disposes the frame after each test, so
 * the next start opens a fresh one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/**
 * Each test hosts the example page, changed where it says, in the stand-in viewer, and plays the
 * user's part through the canvas's mouse and key handlers and the popups' actions.
 */
public class VertexAppletTest {

    /**
     * The path is relative, so the tests must run from the project root; its URI also serves as
     * the document base that menu urls resolve against.
     */
    static final Path PAGE = Path.of("src/main/html/topology.html");
    /**
     * These are InputEvent modifier masks passed as the events' modifiers; they combine with |, as
     * in LEFT | SHIFT.
     */
    static final int LEFT = InputEvent.BUTTON1_MASK, RIGHT = InputEvent.BUTTON3_MASK, SHIFT = InputEvent.SHIFT_MASK;

    AppletViewer viewer;
    VertexApplet applet;
    VCanvas canvas;
    /**
     * Left null unless the page yields exactly five nodes, and then taken from graph indices 0 to
     * 4 in the order core1, host1, host2, array1, wan.
     */
    Node host1, host2, core1, array1, wan;

    /** Starts the example page with each pair of strings replaced, and paints it once. */
    void start(String... replace) throws Exception {
        // Arguments come in pairs of search text and replacement, and String.replace changes every
        // occurrence, not just the first.
        String html = Files.readString(PAGE);
        for (int i = 0; i < replace.length; i += 2)
            html = html.replace(replace[i], replace[i + 1]);
        // The field is static, so clearing it keeps a value from an earlier start in this or
        // another test from carrying over.
        VCanvas.saveNode = null;
        viewer = new AppletViewer(PAGE.toUri().toURL(), html);
        // run calls init, then shows the frame and calls start; invokeAndWait keeps all of that on
        // the event thread and returns only when it is done.
        EventQueue.invokeAndWait(viewer::run);
        applet = (VertexApplet) viewer.applet;
        // CANVAS is a static set by init, so it holds the canvas of the applet just started.
        canvas = VertexApplet.CANVAS;
        draw();
        Graph g = canvas.graph;
        // The named node fields are filled only for the five-node example page.
        if (g.vertices.size() == 5) {
            core1 = g.node(0); host1 = g.node(1); host2 = g.node(2); array1 = g.node(3); wan = g.node(4);
        }
    }

    @After
    public void close() {
        // viewer stays null when start failed before it was constructed.
        if (viewer != null) viewer.dispose();
    }

    /** Paints the canvas as an expose does and returns a copy of its offscreen image, taken before a later expose repaints it. */
    BufferedImage draw() throws Exception {
        // A one-element array hands the result out of the lambda, whose captured locals must be
        // effectively final.
        BufferedImage[] copy = new BufferedImage[1];
        EventQueue.invokeAndWait(() -> {
            canvas.update(canvas.getGraphics());
            BufferedImage img = (BufferedImage) canvas.img;
            // copyData(null) copies the raster, so later paints into canvas.img leave the returned
            // image unchanged.
            copy[0] = new BufferedImage(img.getColorModel(), img.copyData(null), false, null);
        });
        return copy[0];
    }

    /**
     * Both bounds are inclusive, so has(img, red, 58, 240, 58, 240) tests the single pixel (58,
     * 240); getRGB compares exact ARGB values, so a blended shade does not count.
     */
    static boolean has(BufferedImage img, Color c, int x0, int y0, int x1, int y1) {
        for (int x = x0; x <= x1; ++x)
            for (int y = y0; y <= y1; ++y)
                if (img.getRGB(x, y) == c.getRGB()) return true;
        return false;
    }

    void mouse(int id, int x, int y, int mods) throws Exception {
        // The click count is 1 and popupTrigger is false, so the handlers can tell a right click
        // only from the RIGHT mask in the modifiers.
        MouseEvent e = new MouseEvent(canvas, id, 0, mods, x, y, 1, false);
        EventQueue.invokeAndWait(() -> {
            // Any id other than pressed or dragged is delivered as a release.
            if (id == MouseEvent.MOUSE_PRESSED) canvas.mousePressed(e);
            else if (id == MouseEvent.MOUSE_DRAGGED) canvas.mouseDragged(e);
            else canvas.mouseReleased(e);
        });
    }

    /**
     * Press and release at one point, with no drag between them.
     */
    void click(int x, int y, int mods) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x, y, mods);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, mods);
    }

    void key(int code, int mods) throws Exception {
        // The key char is undefined, so only the key code and modifiers reach keyPressed.
        KeyEvent e = new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, mods, code, KeyEvent.CHAR_UNDEFINED);
        EventQueue.invokeAndWait(() -> canvas.keyPressed(e));
    }

    void choose(MenuItem item) throws Exception {
        // The item itself is the source, which actionPerformed compares against
        // alignPopup.getItem(0); the command is the item's label, which launch matches by prefix.
        EventQueue.invokeAndWait(() -> applet.actionPerformed(
                new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand())));
    }

    String status() {
        return viewer.status.getText();
    }

    String opened() {
        // Throws if nothing has been opened yet, which is why tests expecting no document check
        // documents.isEmpty instead.
        return viewer.documents.get(viewer.documents.size() - 1).toString();
    }

    /** The middle of a link's label box. */
    Point box(int i) {
        Point p1 = new Point(), p2 = new Point();
        // calcEdge fills p1 and p2 in place; their midpoint, rounded down by integer division, is
        // the click point.
        canvas.graph.edge(i).calcEdge(p1, p2);
        return new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    // Job 1
    @Test
    public void startDrawsTheTopologyFromThePage() throws Exception {
        start();
        assertEquals(5, canvas.graph.vertices.size());
        assertEquals(4, canvas.graph.edges.size());
        // The counts are table lengths minus the empty row 0, so 3 means menu1 to menu3 were read.
        assertEquals(3, applet.dropMenusCnt);
        assertEquals(2, applet.linkMenusCnt);
        BufferedImage img = draw();
        // Pixel positions fit the example page's layout at zoom 0 and move if the page moves a
        // node.
        assertTrue("failed host's red frame", has(img, Color.red, 58, 240, 58, 240));
        assertTrue("ok host's green frame", has(img, Color.green, 58, 70, 58, 70));
        Point l2 = box(1);
        assertTrue("severity 2 link box", has(img, new Color(250, 100, 100), l2.x, l2.y, l2.x, l2.y));
        Point wanLink = box(3);
        // Searches a strip 7 pixels wide, 20 to 30 pixels above the middle of the link's box.
        assertTrue("grey 'S' link", has(img, new Color(210, 210, 210), wanLink.x - 3, wanLink.y - 30, wanLink.x + 3, wanLink.y - 20));
        assertTrue("testInfo counters", has(img, Color.black, 61, 60 + host1.height + 18, 61, 60 + host1.height + 24));
        assertTrue("ringed host2", has(img, Color.gray, 30, 260, 36, 272));
    }

    // Job 2, and the first paint already takes the orientation
    @Test
    public void imageIconsAndHorizontalOrientation() throws Exception {
        // init treats only gif "true" and orientation "h" as switched on, so these replacements
        // flip both.
        start("name=\"gif\" value=\"false\"", "name=\"gif\" value=\"true\"",
                "name=\"orientation\" value=\"v\"", "name=\"orientation\" value=\"h\"");
        assertEquals(40, host1.width);
        assertEquals(90, core1.width);
        assertEquals(54, core1.height);
        assertTrue("host.gif drawn", has(draw(), new Color(0xc8, 0xd8, 0xf0), 70, 100, 70, 100));
    }

    // Job 3
    @Test
    public void clickingAPartShowsItsInfo() throws Exception {
        start();
        // Each click hits a different part of a node; the status gives the node's label, the part
        // in brackets when one is hit, and its info.
        click(103, 75, LEFT);
        assertEquals("h: host1 [port-1] hba1 warn", status());
        click(522, 73, LEFT);
        assertEquals("a: array1 [slot-A2] disk A2 rebuilding", status());
        click(84, 128, LEFT);
        assertEquals("h: host1 [Power] power ok", status());
        click(70, 100, LEFT);
        assertEquals("h: host1 host1 ok", status());
    }

    // Job 4
    @Test
    public void clickingALinkBoxShowsItsInfo() throws Exception {
        start();
        Point p = box(0);
        // A left click on a link's box both selects the link and shows its info.
        click(p.x, p.y, LEFT);
        assertEquals("L1 s:core1:1 <-> h:host1:0", status());
        assertTrue(canvas.graph.edge(0).selected);
    }

    // Job 5
    @Test
    public void draggingANodeMovesIt() throws Exception {
        start();
        // Only the press and the final point matter: host1 moves by (100, 50), from (60, 60) to
        // (160, 110).
        mouse(MouseEvent.MOUSE_PRESSED, 70, 100, LEFT);
        mouse(MouseEvent.MOUSE_DRAGGED, 120, 120, LEFT);
        mouse(MouseEvent.MOUSE_DRAGGED, 170, 150, LEFT);
        mouse(MouseEvent.MOUSE_RELEASED, 170, 150, LEFT);
        assertEquals(new Point(160, 110), host1.position);
        // The green frame pixel moves by the same offset, from (58, 70) to (158, 120).
        assertTrue(has(draw(), Color.green, 158, 120, 158, 120));
    }

    // Job 6
    @Test
    public void lassoSelectsTheNodesInside() throws Exception {
        start();
        // The rectangle from (250, 40) to (600, 200) encloses core1 and array1 only.
        mouse(MouseEvent.MOUSE_PRESSED, 250, 40, LEFT);
        mouse(MouseEvent.MOUSE_DRAGGED, 600, 200, LEFT);
        mouse(MouseEvent.MOUSE_RELEASED, 600, 200, LEFT);
        assertTrue(core1.selected && array1.selected);
        assertFalse(host1.selected || host2.selected || wan.selected);
    }

    // Job 7
    @Test
    public void nodeMenuOpensTheEntryForThatComponent() throws Exception {
        start();
        click(103, 75, RIGHT);
        assertSame(host1, applet.selectedNode);
        assertTrue("the pressed host is drawn selected", has(draw(), Color.blue, 60, 59, 60, 59));
        // The labels carry the clicked component after the table's text; this still works because
        // launch matches entries with startsWith.
        assertEquals("Device Info  (h:h1)   ", applet.popup.getItem(0).getLabel());
        assertEquals("Port Status  (h:h1)   ", applet.popup.getItem(1).getLabel());
        assertFalse("Disk Status is skipped for hosts", applet.popup.getItem(2).isEnabled());
        choose(applet.popup.getItem(1));
        // The url is the entry's url followed by device number 2 and the clicked component h1.
        assertEquals(PAGE.toUri().resolve("ports.html?device=2&component=h1").toString(), opened());
    }

    @Test
    public void withTwoEntriesTheFirstOpensDirectly() throws Exception {
        // Renaming menu3 to menu9 breaks the numbering, and table stops at the first missing
        // number, so only menu1 and menu2 are read.
        start("name=\"menu3\"", "name=\"menu9\"");
        assertEquals(2, applet.dropMenusCnt);
        click(70, 100, RIGHT);
        // With two entries no menu is shown; the first entry opens at once, here for the body
        // component e.
        assertEquals(PAGE.toUri().resolve("device.html?device=2&component=e").toString(), opened());
    }

    @Test
    public void aLabelWithoutColonOpensNoMenu() throws Exception {
        // Dropping the "h:" prefix from host1's label stops the right click from selecting the
        // node or opening anything.
        start("|h:host1|", "|host1|", "name=\"menu3\"", "name=\"menu9\"");
        click(70, 100, RIGHT);
        assertNull(applet.selectedNode);
        assertTrue(viewer.documents.isEmpty());
    }

    // Job 8
    @Test
    public void linkMenuOpensTheEntryForBothEnds() throws Exception {
        start();
        Point p = box(2);
        click(p.x, p.y, RIGHT);
        assertEquals("Link Info", applet.linkPopup.getLabel());
        assertEquals("Link History", applet.linkPopup.getItem(1).getLabel());
        choose(applet.linkPopup.getItem(1));
        // The query gives each end as node number then port: from node 1 port 5 to node 4 port 1.
        assertEquals(PAGE.toUri().resolve("history.html?from=1,5&to=4,1").toString(), opened());
    }

    // Job 9
    @Test
    public void zoomMenuRedrawsAtTheChosenZoom() throws Exception {
        start();
        // A right click on empty canvas opens the zoom popup, titled with the current zoom.
        click(600, 400, RIGHT);
        assertEquals("Zoom=0", applet.zoomPopup.getLabel());
        // Item 2 is labelled "2", so setZoom(2) sets scale to iconWidth[2] / iconWidth[0], here 40
        // / 60.
        choose(applet.zoomPopup.getItem(2));
        assertEquals(2, applet.zoom);
        assertEquals(40 / 60.0, applet.scale, 1e-9);
        // host2's frame pixel (58, 240) scaled by 2/3 lands at (38.67, 160), drawn at (38, 160).
        assertTrue("host2's frame at 2/3 of its place", has(draw(), Color.red, 38, 160, 38, 160));
    }

    // Job 10
    @Test
    public void alignMenuLinesTheSelectedNodesUp() throws Exception {
        start();
        // Shift-clicks add host1 and wan to the selection; the shift right click on host2 then
        // opens the align popup with host2 as the reference.
        click(70, 100, LEFT | SHIFT);
        click(310, 320, LEFT | SHIFT);
        click(70, 270, RIGHT | SHIFT);
        assertSame(host2, applet.selectedAlign);
        assertTrue("the pressed host is drawn selected", has(draw(), Color.blue, 60, 229, 60, 229));
        // Item 1 aligns vertically: every selected node takes host2's x of 60 and keeps its own y,
        // so wan stays at y 300.
        choose(applet.alignPopup.getItem(1));
        assertEquals(60, wan.position.x);
        assertEquals(300, wan.position.y);
        // core1 was never selected, so it keeps its x.
        assertEquals(280, core1.position.x);
        // Item 0 aligns horizontally, moving the selected nodes to host2's y of 230.
        choose(applet.alignPopup.getItem(0));
        assertEquals(230, wan.position.y);
        assertEquals(230, host1.position.y);
    }

    // Job 11, keys on the canvas
    @Test
    public void upAndDownResizeTheNameFont() throws Exception {
        start();
        click(70, 100, LEFT);
        int size = canvas.getFont().getSize();
        key(KeyEvent.VK_UP, 0);
        assertEquals(size + 1, canvas.getFont().getSize());
        // Without a modifier only the canvas font changes; the static smallFont stays at 9.
        assertEquals(9, VertexApplet.smallFont.getSize());
        key(KeyEvent.VK_DOWN, 0);
        assertEquals(size, canvas.getFont().getSize());
    }

    @Test
    public void upAndDownWithAModifierResizeAllFonts() throws Exception {
        start();
        int size = canvas.getFont().getSize();
        key(KeyEvent.VK_UP, SHIFT);
        assertEquals(size + 1, canvas.getFont().getSize());
        // With a modifier the static fonts grow as well, small from 9 to 10 and tiny from 7 to 8;
        // shrinking them back matters because statics outlive the test.
        assertEquals(10, VertexApplet.smallFont.getSize());
        assertEquals(8, VertexApplet.tinyFont.getSize());
        key(KeyEvent.VK_DOWN, SHIFT);
        assertEquals(9, VertexApplet.smallFont.getSize());
        assertEquals(7, VertexApplet.tinyFont.getSize());
    }

    @Test
    public void deleteShortensTheSelectedNodesName() throws Exception {
        start();
        click(70, 100, LEFT);
        key(KeyEvent.VK_DELETE, 0);
        // Delete removes the last character of the selected node's name only; host2 keeps its
        // name.
        assertEquals("host", host1.name);
        assertEquals("host2", host2.name);
    }

    @Test
    public void shiftDeleteRemovesTheSelectedNodeAndItsLinks() throws Exception {
        start();
        // The link is held before the delete because removing edges shifts the indices of those
        // after it.
        Edge l2 = canvas.graph.edge(1);
        click(70, 270, LEFT);
        // Shift+Delete removes host2 along with its one link, leaving four nodes and three links.
        key(KeyEvent.VK_DELETE, SHIFT);
        assertEquals(4, canvas.graph.vertices.size());
        assertFalse(canvas.graph.vertices.contains(host2));
        assertEquals(3, canvas.graph.edges.size());
        assertFalse(canvas.graph.edges.contains(l2));
    }

    @Test
    public void aLinkBetweenTheSamePortsReplacesTheOldOne() throws Exception {
        start();
        // Both new links join core1 port 1 and host1 port 0, the ends of L1, in either order, so
        // each replaces the one before and the count stays at 4.
        Edge same = canvas.graph.addEdge(applet, "E", core1, 1, host1, 0, "L1", "", "", "1");
        Edge reversed = canvas.graph.addEdge(applet, "E", host1, 0, core1, 1, "L1", "", "", "2");
        assertEquals(4, canvas.graph.edges.size());
        // The replacement takes the old link's place at index 0.
        assertSame(reversed, canvas.graph.edge(0));
        assertFalse(canvas.graph.edges.contains(same));
    }

    @Test
    public void aShortPortLabelIsDrawnOnBothSwitchLayouts() throws Exception {
        start(",port 1 ok,", ",<a,");
        // Both runs only check that a two-character port label loads without throwing; the second
        // also changes the layout string.
        start(",port 1 ok,", ",<a,", "Z1-2-3-4/5-6-7-8", "1-2-3-4/5-6-7-8");
        assertEquals(5, canvas.graph.vertices.size());
    }

    @Test
    public void countersAddUpEntryByEntryAndKeepTheRest() throws Exception {
        start();
        java.util.Vector<String> counters = new java.util.Vector<>(Arrays.asList("1/1", "5/6"));
        // The first entry adds entry by entry, 1/1 plus 1/2 giving 2/3; the second entry is kept
        // as it was.
        host1.addCounters(counters, "1/2", true);
        assertEquals(Arrays.asList("2/3", "5/6"), counters);
    }

    @Test
    public void parseDataKeepsEveryPieceLikeParseToInt() {
        assertEquals(Arrays.asList(""), VertexApplet.parseData("", ","));
        // The split limit of -1 keeps empty pieces, trailing ones included, so "a,,b," gives four.
        assertEquals(Arrays.asList("a", "", "b", ""), VertexApplet.parseData("a,,b,", ","));
        assertEquals(Arrays.asList("x", "y"), VertexApplet.parseData("x|y", "|"));
        // "0,1,,2," splits into five pieces, and both methods must agree on that count.
        assertEquals(Node.parseToInt("0,1,,2,", ",").length, VertexApplet.parseData("0,1,,2,", ",").size());
    }
}
