/*
 * An AWT canvas that shows and edits a graph of nodes and edges held in a Graph, and handles its
 * own mouse, key, focus and resize events. Painting goes to an offscreen image that is copied to
 * the screen; a resize drops the image so it is rebuilt at the new size. A press hit-tests nodes
 * first, then edge bodies, then edge labels. A node press records a drag anchor in the static
 * saveNode, dx and dy, which the drag and release handlers read; otherwise the press starts a
 * lasso that grows while dragging and selects the nodes inside it on release. Right-button
 * releases open node, link, alignment or zoom popups built from the applet's menu tables.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

//Remember this is a vertex based app. Edges are drawn between vertices, and have
// labels

class VCanvas extends Canvas
    implements FocusListener,   ActionListener,   KeyListener,
        MouseListener,   MouseMotionListener, ComponentListener {

    public void actionPerformed(ActionEvent e){}

    public void adjustFont(int adjust){
	// Node names are drawn with the canvas font, which the offscreen image's graphics take on.
	setFont(getFont().deriveFont((float) (getFont().getSize() + adjust)));
	repaintGraph();
    }

    public void adjustFonts(int adjust){
	VertexApplet.smallFont = VertexApplet.smallFont.deriveFont((float) (VertexApplet.smallFont.getSize() + adjust));
	VertexApplet.tinyFont = VertexApplet.tinyFont.deriveFont((float) (VertexApplet.tinyFont.getSize() + adjust));
	adjustFont(adjust);
    }

    public void deleteAll() {
	// Empties both graph lists; repaint(0) asks for a redraw with no delay.
	graph.vertices.removeAllElements();
	graph.edges.removeAllElements();

	repaint(0);
    }

    public void componentHidden(ComponentEvent e){}
    public void componentMoved(ComponentEvent e){}
    public void componentResized(ComponentEvent e) {
	// With img null, the next paint creates a buffer from getSize, so the image and imageSize
	// follow the new size.
	img = null;
    }

    public void componentShown(ComponentEvent e){}

    public void focusGained(FocusEvent e){}

    public void focusLost(FocusEvent e){}


    public void deleteChar(){
	for (int i = 0; i < graph.vertices.size(); ++i) {
	    Node n = graph.node(i);
	    if (n.selected && n.name.length() > 0)
		n.name = n.name.substring(0, n.name.length() - 1);
	}
	repaintGraph();
    }


    public void deleteObject(){
	// Links first, while their ends still show whether they are selected.
	for (int i = graph.edges.size() - 1; i >= 0; --i) {
	    Edge e = graph.edge(i);
	    if (e.selected || e.start.selected || e.end.selected)
		graph.delEdge(e);
	}
	for (int i = graph.vertices.size() - 1; i >= 0; --i) {
	    if (graph.node(i).selected)
		graph.delNode(graph.node(i));
	}
	repaintGraph();
    }

    /**
     * Starts in EDIT mode with no offscreen image. A NullPointerException while registering
     * listeners is caught and construction carries on.
     */
    public VCanvas(VertexApplet applet) {
	this.graph = new Graph(applet);
	this.mode = EDIT;
	this.applet = applet;
	this.img = null;
	imageSize = new Dimension(0,0);
	labelOffset = null;
	try {
	    this.initListen();
	} catch (NullPointerException npe) {
	}
    }



    /**
     * Scans edges in list order and returns the first whose label contains the point, or null;
     * where labels overlap, the earlier edge wins.
     */
    public final Edge hitEdgeLabel(int x, int y) {
	int sz = graph.edges.size();
	for (int i = 0; i < sz; ++i) {
	    Edge edge = (Edge) graph.edges.elementAt(i);
	    if (edge.hitLabel(x, y)) return edge;
	}
	return null;
    }

    /**
     *  Check to see if the x,y position hits any node.
     */


    public final Node hitNode(int x, int y) {
	// The first vertex whose inside returns non-null wins. That string is kept in
	// clickedComponent, and mouseReleased later uses it to build the popup's location text.
	int sz = graph.vertices.size();
	for (int i = 0; i < sz; ++i) {
	    Node n = (Node) graph.vertices.elementAt(i);
	    String s1;
	    if ((s1 = n.inside(x, y)) != null) {
		n.clickedComponent = s1;
		return n;
	    }
	}
	return null;
    }


    /**
     * Same scan as hitNode but over edge bodies; the string from inside is only tested, not kept.
     */
    public final Edge hitErrorEdge(int x, int y) {
	int sz = graph.edges.size();
	for (int i = 0; i < sz; ++i) {
	    Edge edge = (Edge) graph.edges.elementAt(i);
	    if (edge.inside(x, y) != null) {
                return edge;
            }
	}
	return null;
    }




    /**
     * The canvas is its own listener for all five event kinds, so every handler below runs on this
     * instance.
     */
    private final void initListen() {
	addFocusListener  (this);
	addKeyListener    (this);
	addMouseListener  (this);
	addMouseMotionListener(this);
	addComponentListener(this);

    }



    public void keyPressed(KeyEvent e)  {
	// Only a modifier value of exactly zero counts, so Shift+Up calls adjustFonts rather than
	// adjustFont.
	boolean noModifiers = (e.getModifiers() == 0);
	switch (e.getKeyCode()) {
	case KeyEvent.VK_UP:
	    if (noModifiers)  adjustFont(+1);
	    else       adjustFonts(+1);
	    break;
	case KeyEvent.VK_DOWN:
	    if (noModifiers) adjustFont(-1);
	    else       adjustFonts(-1);
	    break;
	case KeyEvent.VK_DELETE:
	    if (noModifiers) deleteChar();
	    else       deleteObject();
	    break;
	}
    }

    public void keyReleased(KeyEvent e){}

    public void keyTyped(KeyEvent e){}

    public void mouseClicked(MouseEvent e){}


    /**
     * Drag anchor: the mouse offset from the pressed node's scaled position. It is static, so all
     * canvases share it, and it is zeroed when a lasso starts or resetVertices runs.
     */
    static int dx = 0;
    static int dy = 0;

    public void mouseDragged(MouseEvent e)  {
	int x = e.getX();
	int y = e.getY();

	// A node drag takes precedence; the lasso is grown only when no node was pressed.
	if (mouseDraggedNode(x, y, e))
	    return;

	// We are now seeing if we are growing the lasso:
	// are we drawing a selection square around some objects?
	if (graph.lasso.x != 0) {
	    // lasso.x of 0 means no lasso. Width and height go negative when dragging up or left of
	    // the start point.
	    graph.lasso.width=x - graph.lasso.x;
	    graph.lasso.height=y - graph.lasso.y;
	    repaint(0);
	}
    }



    public final boolean mouseDraggedEdge(int x, int y, MouseEvent e)  {
	return false;
    }


    public final boolean mouseDraggedNode(int x, int y, MouseEvent e)  {
	// Only runs while a press on a node is in progress.
	if (VCanvas.saveNode == null) return false;

	// Draws straight into the offscreen buffer; paint does not redraw the graph while saveNode is
	// set, so these XOR outlines stay in the copied image.
	Graphics g = img.getGraphics();

	// These locals shadow the static anchor. Example: scale 2, node at (10,10), pressed at (25,23)
	// gives anchor (5,3); dragging to (40,30) draws it at (35,27), and the locals are (15,7), so a
	// selected node at (30,5) is drawn at (75,17).
	int dx = x - VCanvas.dx -
	    (int) (applet.scale * VCanvas.saveNode.position.x);
	int dy = y - VCanvas.dy -
	    (int) (applet.scale * VCanvas.saveNode.position.y);
	for (int i = 0; i < graph.vertices.size(); ++i) {
	    Node node = (Node) graph.vertices.elementAt(i);
	    if (node.selected) {
		if (node == VCanvas.saveNode)
		    node.paintXOR(g, x - VCanvas.dx,  y - VCanvas.dy);
		else
		    node.paintXOR(g,
				  (int) (node.position.x * applet.scale) + dx,
				  (int) (node.position.y * applet.scale)+ dy);
	    }
	}
	g.dispose();
	repaint(0);

	return true;
    }


    public void mouseEntered(MouseEvent e){}

    public void mouseExited(MouseEvent e) {
	// Drops the offset that pressedOnEdgeLabel records.
	labelOffset = null;
    }



    public void mouseMoved(MouseEvent e){}


    /**
     * Clears the flag on every node and edge, then repaints.
     */
    public void clearAllSelected() {
	for(int i=0; i < graph.vertices.size();i++)
	    ((Node)graph.vertices.elementAt(i)).selected = false;
	for(int i=0; i < graph.edges.size();i++)
	    ((Edge)graph.edges.elementAt(i)).selected = false;
	repaint(0);
    }


    public void mousePressed(MouseEvent evt)  {
	int x = evt.getX();
	int y = evt.getY();
	// Without Shift the old selection is dropped before any hit test.
	if (!shift(evt.getModifiers()))
	    clearAllSelected();
	
	Node n;
	if (pressedOnNode(n = hitNode(x, y), evt)) {
	    // The anchor is in screen pixels: graph position times applet.scale, subtracted from the
	    // mouse point.
	    dx = (int)(x - n.position.x * applet.scale);
	    dy = (int)(y - n.position.y * applet.scale);
	    saveNode = n;
	    applet.saveInfo(n.info());

	    return;
	}
	// We are only creating a lasso if this is the left button.
	// We first need to make sure this is not a menu.

	if (evt.getModifiers() != InputEvent.BUTTON3_MASK) {  
	    // Reached unless the modifiers are exactly the right button alone, so a plain right
	    // press keeps the selection. The hit tests below still run after a lasso starts.
	    clearAllSelected();	// clear any existing selection.
	    saveNode = null;
	    dx = 0;
	    dy = 0;
	    graph.lasso.x = x; // start new lasso at mouse position
	    graph.lasso.y = y;
	}

	Edge errorEdge;
	// Edge bodies are tested before labels; a hit selects the edge and hands its info to the
	// applet.
	if (pressedOnErrorEdge(errorEdge = hitErrorEdge(x, y),
					  evt)) {
	    String s = errorEdge.info();
	    applet.saveInfo(s);
	    return;
	}

	// If pressing on a label for an edge, change the selected edge.

	if (pressedOnEdgeLabel(hitEdgeLabel(x, y), evt)) {
	    return;
	}

    }

    /**
     * Maps a one-letter prefix to a word, e.g. "d3" becomes "Disk 3"; other prefixes return the
     * string unchanged. An empty string makes substring(0,1) throw.
     */
    String describe(String s) {
	String temp = s.substring(0,1);
	String result = s;

	if(temp.equals("p")) {
		result = "Port " + s.substring(1);
	}
	else if(temp.equals("d")) {
		result = "Disk " + s.substring(1);
	}
	else if(temp.equals("h")) {
		result = "Hba " + s.substring(1);
	}
	else if(temp.equals("s")) {
		result = "Ses " + s.substring(1);
	}

	return result;

    }

    /**
     * Tests whether the shift bit is set in the given modifiers.
     * @param mod - the event modifiers
     * @return boolean - true if bit set
     */
    public boolean shift(int mod) {
	return (mod & InputEvent.SHIFT_MASK ) != 0;
    }
    /**
     * Tests whether the control bit is set in the given modifiers.
     * @param mod - the event modifiers
     * @return boolean - true if bit set
     */
    public boolean ctrl(int mod) {
	return (mod & InputEvent.CTRL_MASK) != 0;
    }
    /**
     * Tests to see if the left button is selected/depressed
     * for the given modifiers.
     * @param mod - the event modifiers
     * @return boolean - true if bit set
     */
    public boolean buttonLeft(int mod) {
	return (mod & InputEvent.BUTTON1_MASK) != 0;
    }

    /**
     * Tests to see if the right button is selected/depressed for the given modifiers.
     * @param mod - the event modifiers
     * @return boolean - true if bit set
     */
    public boolean buttonRight(int mod) {
	return ( mod & InputEvent.BUTTON3_MASK) != 0;
    }
    public boolean doubleClick(MouseEvent evt) {
        int mod = evt.getModifiers();
	// True for a click count of exactly 2 unless the modifiers are exactly the right button.
	if (evt.getClickCount() == 2 && mod != InputEvent.BUTTON3_MASK)
	    return true;
	return false;
    }


    public void mouseReleased(MouseEvent e)  {
	// Every release first clears the applet's selection fields, so a popup action sees only what
	// this release sets.
	applet.selectedNode = null;
	applet.selectedEdge = null;
	applet.selectedAlign = null;
	applet.selectedZoom = 0;
	int x = e.getX();
	int y = e.getY();
	int mod = e.getModifiers();

	if(buttonLeft(mod)) {
	    if (graph.lasso.x != 0) { // make sure we had created a lasso, can't select nothin' without a lasso

		// The lasso is divided by scale into graph coordinates, and nodes must lie strictly
		// inside. At scale 2, lasso (100,60) 40x20 becomes (50,30) 20x10: a node at (60,35) is
		// selected, one at (50,35) is not. A negative width or height selects nothing.
		Rectangle lassoRect =  	  // the lasso in graph coordinates
		    new Rectangle((int)(graph.lasso.x/applet.scale),
				  (int)(graph.lasso.y/applet.scale),
				  (int)(graph.lasso.width/applet.scale),
				  (int)(graph.lasso.height/applet.scale));

		int sz = graph.vertices.size();
		for (int i = 0; i < sz; ++i) {
		    {
			Node n = (Node)graph.vertices.elementAt(i);
			if (n.position.x>lassoRect.x &&
			    n.position.y>lassoRect.y &&
			    n.position.x<lassoRect.x + lassoRect.width &&
			    n.position.y<lassoRect.y + lassoRect.height) {
			    n.selected = true;
			}
		    }
		}
		graph.clearLasso();	// clear the lasso
		repaint(5);	// and draw it gone.
	    }

	    // Ends the drag; the next paint redraws the whole graph because saveNode is null. Node
	    // positions are not changed here.
	    if (saveNode != null) {
		saveNode = null;
		repaint(5);
	    }
	}
	else if( shift(mod)  && buttonRight(mod) && saveNode != null) {
	    // Shift plus right button on a pressed node opens the alignment popup for that node.
	    applet.selectedAlign  = saveNode;
	    saveNode = null;
	    repaint(5);
	    applet.alignPopup.show(e.getComponent(),x,y);
	}
	else if(!shift(mod) && buttonRight(mod)) {
	    // A right release ends the press too, so the next paint redraws the whole graph.
	    saveNode = null;
	    repaint(5);
	    Node n;
	    if((n = hitNode(x,y)) != null) {
		// The popup title is set first. A label without ':' then returns with no popup; the part
		// before ':' becomes the location prefix.
		applet.popup.setLabel(n.label);
		int index = n.label.indexOf(":");
		if (index < 0)
		    return;
		String loc;

		char   type   = n.NodeType;
		String local  = n.label.substring(0,index);
		// "e" and components starting with 'h' are kept whole; others lose their first letter.
		// Label "A:x" with component "p2" gives " (A:2)".
		if (n.clickedComponent.equals("e"))
		    loc = " (" + local + ":" + n.clickedComponent + ")";
		else if (n.clickedComponent.substring(0,1).equals("h"))
		    loc = " (" + local + ":" + n.clickedComponent + ")";
		else
		    loc = " (" + local + ":" + n.clickedComponent.substring(1) + ")";
		applet.selectedNode = n;
		int mp = 0;
		// Menu entries are 1-based. Column 2 lists node type letters for which an entry is
		// skipped; kept entries fill items from 0 up, and the rest are disabled and blanked.
		// Example: three entries, entry 2 listing 'd', node type 'd' gives items 0 and 1 from
		// entries 1 and 3, and item 2 disabled.
		if (applet.dropMenusCnt > 2) {
		    // Enable the menu entries that apply to this node type, disable the rest.
		    for (int i = 1; i <= applet.dropMenusCnt; ++i ) {

			if ( applet.dropMenus[i][2].length() > 0 && applet.dropMenus[i][2].indexOf(type) >= 0) continue;
			applet.popup.getItem(mp).setEnabled(true);
			applet.popup.getItem(mp).setLabel(applet.dropMenus[i][0] + " " + loc + "   ");
			++mp;

		    }


		    for (; mp < applet.dropMenusCnt; ++mp) {
			applet.popup.getItem(mp).setEnabled(false);
			applet.popup.getItem(mp).setLabel("   ");
		    }
		}
		else  {
		    // With two or fewer entries, the first entry is launched directly and no popup is
		    // shown.
		    String temp = applet.dropMenus[1][0] + " " + loc + " ";
		    applet.launch(n, temp, null);
		    return;
		}
		applet.popup.show(e.getComponent(),x,y);
	    }
	    else {
		Edge edge;
		if((edge = hitErrorEdge(x, y)) != null) {
		    applet.linkPopup.setLabel("Link Info");
		    for (int i = 1; i <= applet.linkMenusCnt; ++i ) {

			// Copies the 1-based link menu labels onto 0-based popup items.
			applet.linkPopup.getItem(i - 1).setLabel(applet.linkMenus[i][0]);
		    }

		    applet.selectedEdge = edge;
		    applet.linkPopup.show(e.getComponent(),x,y);
		}
		else {
		    // A right release on empty space opens the zoom popup and remembers where it was
		    // opened.
		    applet.zoomPopup.setLabel(applet.zoomLabel + "=" + applet.zoom);
		    applet.selectedZoom = 1;
		    applet.zoomPosition.x = x;
		    applet.zoomPosition.y = y;
		    applet.zoomPopup.show(e.getComponent(),x,y);
		}
	    }

	}
    }


    public static int    last_x,last_y,last_x2,last_y2;

    public Image img;
    public VertexApplet applet;

    /**
     * The node under the current press, or null; paint and the drag and release handlers all check
     * it.
     */
    public static Node saveNode;

    public final void paint(Graphics g)  {
	// The buffer is made on first paint or after a resize, and its size is kept for paintParts.
	if (img == null) {
	    imageSize = getSize();
	    img = createImage(imageSize.width,imageSize.height);
	}
	Graphics ig = img.getGraphics();
	// With a node pressed the buffer is left alone, keeping the drag outlines. A lasso is drawn
	// over the existing buffer instead of repainting the graph.
	if (saveNode == null) {  // No node is selected.
	    if (graph.lasso.x>0) { // We are dragging a lasso.
		graph.paintLasso(ig);
	    } else {
		paintParts(ig);
	    }
	}
	ig.dispose();
	g.drawImage(img,0,0,null);
    }

    public Graph graph;

    private int mode;
    protected static final int EDIT = 1;

    private Dimension imageSize;
    private final void  paintParts(Graphics g)
    {
	// Fills the whole remembered size with white before the graph paints over it.
	g.setColor(Color.white);
	g.fillRect(0,0,imageSize.width,imageSize.height);
	graph.paint(g);
    }


    private final void select(Selectable sel)  {
	Selectable.select(sel);
    }

//  setEditMode:
//
//  Purpose:	Switches the graph into edit mode.  (Does nothing if already in edit mode)
//  Arguments:
//  Returns:	void
//  Remarks:
    public void setEditMode()  {
	mode=EDIT;
    }


//   setViewMode:
//
//  Purpose:	Switches the graph into view mode.  (Does nothing if already in view mode)
//  Arguments:
//  Returns:	void
//  Remarks:
    public void setViewMode() {
	mode=0;
    }


    public void repaintGraph()  {
	resetVertices();
	repaint(0);
    }

    /**
     * Calls paint without the default clearing step; the full-size image covers the component.
     */
    public final void update(Graphics g)  {
	paint(g);
    }

    /**
     * Clears drag state and lets each node reset itself.
     */
    public final void resetVertices()  {
	saveNode = null;
	dx = 0;
	dy = 0;
	for (int i=0; i<graph.vertices.size(); ++i)
	    ((Node) (graph.vertices.elementAt(i))).reset();
    }

    public boolean pressedOnEdge(Edge edge, MouseEvent e) {
	// A null edge returns false, so a hit test can be passed straight in.
	if (edge == null) return false;
	select(edge);
	return true;
    }

    public boolean pressedOnEdgeLabel(Edge edge, MouseEvent e) {
	if (edge == null) return false;
	// Offset of the press from the label's base, e.g. press (120,45) on base (100,40) gives
	// (20,5).
	labelOffset = new Point(e.getX()-edge.labelBase.x,
				e.getY()-edge.labelBase.y);
	select(edge);
	return true;
    }

    public final boolean pressedOnNode(Node node, MouseEvent e) {
	if (node == null) return false;
	// Shift adds the node to the selection; otherwise it becomes the only selected object.
	if( 0 != ( e.getModifiers() & InputEvent.SHIFT_MASK ) )
	    node.selected = true;
	else {
	    clearAllSelected();
	    node.selected = true;
	}
	return true;
    }

    public final boolean pressedOnErrorEdge(Edge edge, MouseEvent e) {
	if (edge == null) return false;
	select(edge);
	return true;
    }

    public boolean pressedOnNodeLabel(Node node, MouseEvent e)   {
	return false;
    }

    /**
     * Set by a press on an edge label and cleared when the mouse leaves the canvas.
     */
    Point labelOffset;
}
