/*
 * Models one device on a canvas: its position, its icon size for each zoom level, and status codes
 * for the whole device and for each port, disk and other part. The constructor and changeStatus
 * turn comma lists into int arrays (parseToInt) and string vectors. paintNode first calls
 * calculateSize to set width, height and portSize, then places ports through portOffset. inside
 * uses the same portOffset geometry to turn a click into a component code, and info decodes the
 * same code family from clickedComponent. The hit test matches the drawing only while the sizes
 * from the last calculateSize still hold.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public
class Node extends Selectable implements Serializable {
    public VertexApplet applet;

    /**
     * Written by writeObject together with position and solid.
     */
    public int loop = 1;
    /* icon size per zoom level */
    public static int FULL = 60 , DISK = 10;
    /**
     * First port number scanned for switch ('s') nodes, both when painting and when hit-testing.
     */
    static int OFF=0;
    /**
     * Indexed by applet.zoom, so zoom must lie in 0..4; for example, zoom 2 gives a base width of
     * 40.
     */
    public static int[] iconWidth = {FULL, 50, 40, 30, 25};
    /**
     * Side of one port square in pixels at each zoom level, indexed like iconWidth.
     */
    int[] iconPort = {9,8,6,5,4};
    int[] iconHeight = {90,75,60,45,35};
    

    /**
     * The first character selects the component kind in info and clearComp ('e', 'd', 'p', 'h',
     * 's', 'x', or an other-part letter). The rest is a port number or a disk code.
     */
    public String clickedComponent;
    public String label;
    public String label2;
    public String label3;

    /* tracked information */
    public int max1,  max2, diskRows, port_rows;
    public int max3, max4;
    public int height, width, portSize;
    /**
     * Either 0 or 1; added to the disk index in the codes inside returns.
     */
    public int base;

    String code;
    String Ecolor;
    /**
     * One prefix per disk row, read as prefixV.elementAt(row-1), so it needs at least diskRows
     * entries.
     */
    public Vector prefixV;
    String longPrefix1, longPrefix2, others, longOthers;
    /**
     * A value of -2 means the text was not a number. paintNode frames 0 in green, 1 in yellow, and
     * 2 or 3 in red, and 3 also gets a small black box at the upper left.
     */
    public int status=0;
    public String number, zones, ctrlNames, slotName;
    /**
     * Parallel to the component order in the comma lists; an empty or non-numeric entry becomes
     * -2, and -1 makes the part drawn crossed out or skipped.
     */
    public int[] portStatus, diskStatus, otherStatus;
    public String encInfo;
    public Vector portInfo;
    public String diskInfo, otherInfo, testInfo;
    /**
     * Selects the layout branch: 'g', 'u', 'a', 'x', 'h' and 's' have their own code, and any
     * other letter gets the default small square.
     */
    public char NodeType;
    /**
     * Neighbour node for each port index, written by addOutEdge; portOffset reads it to choose the
     * edge a port is drawn on.
     */
    public List portNode;
    /**
     * orientation follows applet.orientation ('h' or else 'v') and is refreshed on every
     * paintNode.
     */
    public char orientation, org_orientation;
    public boolean disk_add = false;
    /**
     * Unscaled canvas coordinates; drawing and hit-testing multiply them by applet.scale.
     */
    public Point position;
    /**
     * Scaled screen origin of the last XOR outline; an x of 0 means there is nothing to erase.
     */
    public Point lastPosition;
    public boolean solid = true;

    String gif;
    public boolean done;

    /**
     * Sets only position, lastPosition and solid, then places the label; the string, vector and
     * array fields stay null.
     */
    Node(int unused) {
	solid = true;
	position = new Point(0, 0);
	lastPosition = new Point(0, 0);
	defaultLabel();
    }

    Node(VertexApplet applet, String type, String code, String eColor, String gifFile, String prefixes,
	 String unused1, String unused2, String longPrefix1, String longPrefix2, String others, String longOthers,
	 int max1, int max2, int max3, int max4, int x, int y, char org_orientation, String number,
	 String dev, String ports, String disks, String otherStat, String encInfo, String portLine,
	 String diskInfo, String otherInfo, String testInfo, String zones, String name,
	 String label, String label2, String label3, String ctrlNames, String slotName, int diskRows) {
	this.applet = applet;
	gif = "";
	// image name without its file extension
	if (gifFile.length() > 4) gif = gifFile.substring(0, gifFile.length()-4);
	// Only the first character of type is kept; an empty type throws here.
	NodeType = type.charAt(0);
	this.code = code;
	Ecolor = eColor;
	prefixV = VertexApplet.parseData(prefixes, "/");
	disk_add = false;
	// The exact text "+" makes inside return flat disk numbers instead of prefix-plus-position
	// codes.
	if (prefixes.equals("+")) disk_add = true;
	this.longPrefix1 = longPrefix1;
	this.longPrefix2 = longPrefix2;
	this.others = others;
	this.longOthers = longOthers;
	this.max1 = max1;
	base = 0;
	// For example, max1 5 gives 2 port rows and max1 1 gives 1.
	port_rows = this.max1 > 2 ? 2 : this.max1;
	this.max2 = max2;
	this.max3 = max3;
	// a negative disk count marks disk numbering starting at 1
	if (this.max2 < 0) {
	    // For example, max2 -8 and max3 -2 become 8 and 2 with base 1. max3 is negated together
	    // with max2, whatever its own sign.
	    this.max2 = -this.max2;
	    this.max3 = -this.max3;
	    base = 1;
	}
	this.diskRows = diskRows;
	this.max4 = max4;
	this.org_orientation = org_orientation;
	// Any applet orientation other than 'h' counts as vertical.
	orientation = this.applet.orientation == 'h' ? 'h' : 'v';
	this.number = number;
	this.ctrlNames = ctrlNames;
	this.slotName = slotName;
	// A non-numeric device status becomes -2, which matches no colour case when painting.
	status = s2i(dev);
	this.name = name;
	this.label = label;
	this.label2 = label2;
	this.label3 = label3;
	portStatus = parseToInt(ports, ",");
	diskStatus = parseToInt(disks, ",");
	otherStatus = parseToInt(otherStat, ",");
	this.encInfo = encInfo;
	// portInfo element k pairs with portStatus[k]; drawPort and paintNode read a leading "<" in an
	// element as a short label.
	portInfo = iValues(portLine, ",");
	this.diskInfo = diskInfo;
	this.otherInfo = otherInfo;
	this.testInfo = testInfo;
	this.zones = zones;
	portNode = new List(10, 10);
	solid = true;
	position = new Point(x, y);
	lastPosition = new Point(0, 0);
	// Must come after position is assigned, because defaultLabel places the label from it.
	defaultLabel();
    }

    /**
     * Returns -2 instead of throwing: "3" gives 3, and "x" or null gives -2.
     */
    public int s2i(String in) {
	int ret = -2;
	try {
	    ret = Integer.parseInt(in);
	} catch (Exception e) {
	}
	return ret;
    }

    /**
     * Makes two passes, one to count the entries and one to fill them, so the array always has one
     * more slot than there are separators. "0,,2" gives [0,-2,2], "1," gives [1,-2], and "" gives
     * [-2].
     */
    static int[] parseToInt(String mline, String sep) {
	int ret = 0;
	for (int i = 0, next; i <= mline.length(); i = next + 1) {
	    next = mline.indexOf(sep, i);
	    if (next < 0) {
		next = mline.length();
	    }
	    ret++;
	}
	int[] rint = new int[ret];
	ret = 0;
	for (int i = 0, next; i <= mline.length(); i = next + 1) {
	    next = mline.indexOf(sep, i);
	    if (next < 0) {
		next = mline.length();
	    }
	    String token = mline.substring(i, next);
	    int x = st_val(token);
	    rint[ret] = x;
	    ret++;
	}
	return rint;
    }

    /**
     * A value with a dot after its first character is rounded half up by adding 0.5 and
     * truncating, so "2.6" gives 3 and "2.4" gives 2. ".5" goes to parseInt and fails, giving -2,
     * as does an empty string.
     */
    static int st_val(String ret) {
	int x = -2;
	if (ret.length() > 0) {
	    try {
		if (ret.indexOf(".") > 0) {
		    Float f = new Float(ret);
		    x = (int) (f.floatValue() + 0.5f);
		} else {
		    x = Integer.parseInt(ret);
		}
	    } catch (Exception e) {
	    }
	}
	return x;
    }
    public void setPosition(int x, int y) {
	position = new Point(x, y);
    }

    /**
     * With x back at 0, the next paintXOR draws no erasing rectangle.
     */
    public void reset() {
	lastPosition.x=lastPosition.y= 0; 
    }
    /**
     * Replaces the status codes and the enclosure, disk and other-part texts. portInfo and
     * testInfo keep their earlier values.
     */
    public void changeStatus(String dev, String ports, String disks, String others, String info, String vlog, String dinfo, String oinfo) {
      status = s2i(dev);
      portStatus = parseToInt(ports, ",");
      diskStatus = parseToInt(disks, ",");
      otherStatus = parseToInt(others, ",");
      encInfo = info;
      diskInfo=dinfo;
      otherInfo=oinfo;
    }

  /* adds the '/'-separated counters of line t to those in previous, element by element */

  public void addCounters(Vector previous, String t, boolean count) {
    if (!count) {
	Vector v = iValues(t, ",");
    } else {
    // Example: previous ["1/2","5"] and t "3/4/1,2" give ["4/6/1","7"]. Entries that previous
    // lacks are appended unchanged.
    Vector v = iValues(t, ",");

    int max = 0;
	if (previous.size() > v.size()) max = previous.size(); else max = v.size();

    for (int i=0; i<max; i++) {
       if (i < previous.size()) {
          Vector w1 = iValues((String)previous.elementAt(i), "/");
	  Vector w2 = iValues(i < v.size() ? (String)v.elementAt(i) : "", "/");
	  int count2=0;
	  String s="";
	// Uses the longer of the two slash lists, so missing positions on either side count as 0.
	if (w1.size() > w2.size()) count2 = w1.size(); else count2=w2.size();
	for (int j=0; j<count2; j++) {
	  int i1=0;
	  int sum=0;
	  if (j < w1.size()) i1 = ParseInt((String)w1.elementAt(j));
	  // When w2 is shorter, elementAt throws and the sum keeps just the previous value.
	  try {
	    sum = i1+ParseInt((String)w2.elementAt(j));	
          } catch (Exception e) {
	    sum = i1;
	   }
	  if (s.equals("")) s = s+sum;
	  else s = s+"/"+sum;
	}
         previous.setElementAt(s, i);
      } else {
          previous.addElement(v.elementAt(i));
      }
    }
    }

  }

  /**
   * Only the device status is reset; the port, disk and other arrays keep their codes.
   */
  public void clearStatus() {
      status = 0;

  }

 public String info() {
      String ret = "";
    
      // The label may carry a "type:" prefix. Example: label "sw:core1" with name "core1" gives
      // the prefix "sw: core1"; with name "a" it gives "sw: a [core1] ". Without a colon the type
      // defaults to "s".
      int x = label.indexOf(":");
      String type = "s";
      String l2 = "";
      String lbln = label.substring(x+1);
      if (x > 0) type = label.substring(0, x);
      String prefix = type+": "+name;
      String pad = " ";
      if (!name.equals(lbln)) prefix = prefix+" ["+lbln+"] ";
      // At the most zoomed-out level, reports the message of the worst part instead of the clicked
      // one.
      if (applet.zoom > 3) {
      // Starting at -2 lets any code of -1 or more win. The comparison is strict, so on a tie the
      // earlier part (ports, then disks, then others) keeps the message. An empty text raises
      // worst but leaves l2 unchanged.
      int worst = -2;
      for (int i=0; i<portStatus.length; i++) {
	 if (portStatus[i] > worst) {
	    worst = portStatus[i];
	    String text = (String)portInfo.elementAt(i);
	    if (!text.equals("")) l2 = text;
          }
      }
      Vector diskV = iValues(diskInfo, ",");
      for (int i=0; i<diskStatus.length; i++) {
	 if (diskStatus[i] > worst) {
	    worst = diskStatus[i];
	    String text = (String)diskV.elementAt(i);
	    if (!text.equals("")) l2 = text;
          }
      }
      Vector otherV = iValues(otherInfo, ",");
      for (int i=0; i<otherStatus.length; i++) {
	 if (otherStatus[i] > worst) {
	    worst = otherStatus[i];
	    String text = (String)otherV.elementAt(i);
	    if (!text.equals("")) l2 = text;
          }
      }
	// The enclosure text replaces the part message only when the device status is strictly worse
	// than every part.
	if (status > worst) l2 = encInfo;
	if (label3.length() > 0) return prefix+" "+l2+" [monitored by "+label3+"]";
	else return prefix+" "+l2;
    }


      char m = clickedComponent.charAt(0);
      try {
      if (m == 'e') {
	      ret = prefix+" "+encInfo;
      } else if (m == 'd') {
	      // Each row checked before the match adds max2 to the base index. Example: prefixes
	      // ["A","B"], max2 8, clicked "dB3": "A" fails (max 8), "B" matches, and disk info entry
	      // 11 is used. A code shorter than a prefix throws and is reported through
	      // applet.saveInfo.
	      int disk = 0;
	      // diskCode is the disk prefix followed by the disk position, e.g. "B3".
	      String diskCode = clickedComponent.substring(1);
	      int max=0;
	      for (int i=1; i<=diskRows; i++) {
		String searchFor = (String)prefixV.elementAt(i-1);
		int mx = searchFor.length();
		String s = diskCode.substring(0, mx);
		if (s.equals(searchFor)) {
		   disk=ParseInt(diskCode.substring(mx));
		   break;
                }
		max=max+max2;
              }
	      String info = getInfo(diskInfo, disk+max, diskStatus);
	      // An info text that starts with "[" supplies its own bracket, so "[slot 3] ok" becomes
	      // prefix + " [slot 3] ok". Otherwise the slot name and disk code are bracketed in front.
	      if (info.length() > 0 && info.substring(0, 1).equals("[")) ret = prefix+" ["+info.substring(1);
	      else ret = prefix+" ["+slotName+"-"+clickedComponent.substring(1)+"]"+pad+info;
    } else if (m == 'p' || m == 'h' || m == 's' || m == 'x') {
	      String portType = "port-";
	      // 's' codes come from inside's disk-array branch, which counts ports from 1, so they are
	      // decremented to index the 0-based portInfo. 'p', 'h' and 'x' numbers are used as they
	      // are.
	      int k = ParseInt(clickedComponent.substring(1));
	      if (m == 'h') portType="port-";
	      else if (m == 's') {
		portType = "port-";
		k--;
              }
	      String info2 = getInfo2(portInfo, k, portStatus);
	      if (info2.length() > 0 && info2.substring(0, 1).equals("[")) ret = prefix+" ["+portType+info2.substring(1);
	      else ret = prefix+" ["+portType+clickedComponent.substring(1)+"]"+pad+info2;
    } else {
	// The letter's position in others picks the long name from the slash-separated longOthers. The
	// bare letter is used when no long name exists at that position.
	int k = others.indexOf(m);
	String c = ""+m;
	Vector v = iValues(longOthers, "/");
	if (v.size() > k) c =(String) v.elementAt(k);
	ret = prefix+" ["+c+"]"+pad+getInfo(otherInfo, k, otherStatus);
      }
      } catch (Exception e) {
		applet.saveInfo("Error in Node.info:"+e);	
       }
      if (label3.length() > 0) return ret+" [monitored by "+label3+"]";
      else return ret;
  }
  public void clearComp(String c) {
	String ret="";
	String m = clickedComponent.substring(0, 1);	
      try {
      if (m.equals("e")) {
	      ret = label+" "+encInfo;
      } else if (m.equals("d")) {
	      String type = "disk-";
	      // Unlike info, only the single character after 'd' is compared with each prefix. Example
	      // "dB3" with "B" in row 2: disk = 3 + max2.
	      String c1 = clickedComponent.substring(1, 2);
	      int disk = ParseInt(clickedComponent.substring(1));
	      for (int i=1; i<=diskRows; i++) {
		String searchFor = (String)prefixV.elementAt(i-1);
		if (c1.equals(searchFor)) {
		   disk=ParseInt(clickedComponent.substring(2))+(max2*(i-1));
		   break;
                }
              }
	      ret = label+" "+type+clickedComponent.substring(1)+" "+getInfo(diskInfo, disk, diskStatus);
    } else if (m.equals("p") || m.equals("h") || m.equals("s")) {
	      String type = "port-";
	      int k = ParseInt(clickedComponent.substring(1));
	      if (m.equals("h")) type="hba-";
	      else if (m.equals("s")) {
		type = "port-";
		k--;
              }
	      ret = label+" "+type+clickedComponent.substring(1)+" "+getInfo2(portInfo, k, portStatus);
      }
      } catch (Exception e) {
		applet.saveInfo("Error in Node.info:"+e);	
       }
  }

  /**
   * Returns element k of lines, or "" when k is past the end.
   */
  public String getInfo2(Vector lines, int k, int[] stat) {
    String ret = "";
    if (lines.size() > k) ret = (String)lines.elementAt(k);
    return ret;
  } 
  /**
   * Splits the comma list on every call and returns entry k, or "" when the list is shorter.
   */
  public String getInfo(String info, int k, int[] stat) {
    String ret = "";
    Vector v = iValues(info, ",");
    if (v.size() > k) ret = (String)v.elementAt(k);
    return ret;
  }
   

  public void drawPort(int k, int ax, int ay, int x, int y, int width, Graphics g, Color c, int[] stat, FontMetrics fm) {
    // The square's top-left corner is the node origin (x, y) plus the offset (ax, ay); the fill
    // comes from stat[k].
    g.drawRect(x+ax, y+ay, portSize, portSize);
    displayStatus(c,stat,g,k, x+ax, y+ay, portSize,  portSize, 1);
    String p = ""+k;
    if (k < portInfo.size()) {
	String lab = (String)portInfo.elementAt(k);
	// An entry that starts with "<" supplies a short label of up to two characters, positions 1
	// and 2.
	if (lab.length() > 0 && lab.substring(0, 1).equals("<")) p = lab.substring(1, Math.min(3, lab.length()));
    } 
    // Port numbers are drawn only at zoom 0 to 2 and only when no images are shown.
    if (applet.zoom <= 2 && !applet.gif_flag) {
      if (orientation == 'h') {
        int x1 = 0;
        int y1 = 0;
        if (applet.zoom == 2) y1=2;
        // At zoom 2, two-digit labels move 2 pixels left so they stay over their square.
        if (applet.zoom == 2 && k > 9) x1=-y1;
	// Top-row ports are numbered under the port, bottom-row ports over it.
	if (ay == 0)
		g.drawString(p, x+ax+x1, y+ay+portSize+fm.getAscent()-y1);
	else
		g.drawString(p, x+ax+x1, y+ay-1+y1);
} else {		
	// In vertical layout, a port on the left edge (ax 0) is labelled to its right, and any other
	// port to its left, right-aligned by the string's width.
	if (ax == 0) 
		g.drawString(p, x+ax+portSize+1, y+ay+portSize);
	else
	g.drawString(p, x+ax-fm.stringWidth(p)-1, y+ay+portSize);
    }
  }
}

  /**
   * Returns port k's offset from the node origin as Point3(x, y, size). In zone layouts, a
   * positive x switches to drawing every port and zone divider instead. When no port matches, it
   * returns (-1, highest port number, bottom offset); calculateSize passes k = 10000 to get those
   * extents. The 'h' branch instead returns (-1, stacked height, portSize).
   */
  public Point3 portOffset(int k, int x, int y, int w, Graphics g, Color c, int[] stat, FontMetrics fm) {
    int ax=-1; int ay=0;
    int bottom=0;
    int max = 2;
    // At zoom 4, every port maps to one point near the centre.
    if (applet.zoom > 3) return new Point3(width/2-2,height/2-2,portSize);
    if (NodeType == 'g') {
       return new Point3((width-portSize)/2, (height-portSize)/2, portSize);
    } else if (NodeType == 'u') {
       return new Point3(width/2, height/2, portSize);
    } else if (NodeType == 'a') {
     // Ports up to max1/2 go in the left column, the rest in a column to its right, counted upward
     // from the bottom. Example max1 8, portSize 4, height 48: k 3 → (0, 30); k 6 → (6, 34).
     if (max1 > 4) {
	int x1 = max1/2;
	if (k <= x1) {
	   ax=0; ay=k;
        } else {
	   ax=portSize+2; ay=k-x1;
        }
	ay = height-portSize-2-ay*portSize;
	return new Point3(ax, ay, portSize);
     } else {
       // Ports 1 and 2 stack upward from the bottom, and ports 3 and 4 reuse those rows one port
       // to the right. Example portSize 5, height 60: k 3 → (5, 46). Rows that would go above the
       // top are clamped to 0.
       ax=0;
       ay=k;
       if (ay>2) ay=ay-2;
       ay=height-portSize-3-ay*(portSize+1);
       if (ay < 0) ay=0;
       if (k>2) ax=portSize;
       return new Point3(ax, ay, portSize);
     }
    } else if (NodeType == 'x') {
	return new Point3(5, 5, 5);
    } else if (NodeType == 'h') {
       // Ports stack one portSize apart down the right edge from y 2. A port with status -1 is
       // skipped and takes no row, so it can never be found. A port moves to the left edge when
       // its neighbour lies further left.
       int x1=0;
       int y1=2;
       for (int i=0; i<=max1; i++) {
	  x1 = width-portSize;
	  if (i < portStatus.length) {
	    int st = portStatus[i];
	    if (st == -1) continue;
          }
          Node other_node = null;
	if (k == i) {
	  if (i < portNode.size()) other_node = (Node)portNode.elementAt(i);
            if (other_node != null && other_node.position.x < position.x) {
		x1=0;
             }
	    return new Point3(x1, y1, portSize);
           }
	  y1=y1+portSize;
        }
	return new Point3(-1, y1, portSize);   
    } else if (NodeType == 's') {
    	int x1=0, y1=0, column2=0;
	String mappedPorts=",";
	// Example "Z1-2/3": the first band holds ports 1 and 2, the second holds port 3. Each port
	// goes to the top or bottom edge (horizontal) or to the left or right edge (vertical),
	// depending on where its neighbour lies.
	if (zones.substring(0, 1).equals("Z")) {// Z followed by '/'-separated groups of '-'-separated ports
		int ty=3;
		int ty1=1; int ty2=1;
		Vector v = iValues(zones.substring(1), "/");
		for (int i=0; i<v.size(); i++) {
		  Vector g1 = iValues((String)v.elementAt(i), "-");
		  for (int j=0; j<g1.size(); j++) {
			String p3 = (String)g1.elementAt(j);
			if (p3.equals("")) break;
			int k2 = ParseInt(p3);
			Node other_node = null;
			if (k2 < portNode.size()) other_node = (Node)portNode.elementAt(k2);
			if (orientation == 'h') {
				if (other_node != null && other_node.position.y > position.y) {
					y1=height-portSize;
					x1=(ty1-1)*portSize+ty;
					ty1++;
                                  } else {
					y1=0;
					x1=(ty2-1)*portSize+ty;
					ty2++;
                                  }
			} else {
				if (other_node != null && other_node.position.x > position.x) {
					x1=width-portSize;
					y1=(ty2-1)*portSize+ty;
					ty2++;
                                  } else {
					x1=0;
					y1=(ty1-1)*portSize+ty;
					ty1++;
                                  }
			}
			if (k2 > max) max=k2;
			// With a positive x the port is drawn and the scan goes on; otherwise the scan returns
			// as soon as k is found.
			if (x > 0) drawPort(k2, x1, y1, x, y, w, g, c, portStatus, fm);
			else if (k == k2) return new Point3(x1,y1,portSize);
		  }
			// Both edge counters move to the longer side so the next band starts level, and ty
			// adds a 4-pixel gap for the divider.
			ty1 = Math.max(ty1, ty2);
			ty2 = Math.max(ty1, ty2);
			if (ty1 > bottom) bottom=ty1;
			ty=ty+4;
			if (x> 0 && !applet.gif_flag) {
			  if (orientation == 'h') {
				int y2 = x+(ty2-1)*portSize+ty;
				g.drawLine(y2-1, y+portSize+2, y2-1, y+height-portSize-2);
			 } else { 
				int y2 = y+(ty1-1)*portSize+ty;
				g.drawLine(x+portSize+2, y2-3, x+w-portSize-2, y2-3);
                          }			
                        }
	}
		// Turns the deepest row count into a pixel offset that includes the band gaps.
		bottom=(bottom-1)*portSize+ty;
	} else if (zones.indexOf(":") >= 0) {
		int ty=3;
		int ty1=1; int ty2=1;
		Vector v = iValues(zones, "/");
		for (int i=0; i<v.size(); i++) {
		  Vector v1 = iValues((String)v.elementAt(i), ":");
		  Vector g1 = iValues((String)v1.elementAt(0), "-");
		  Vector g2 = iValues((String)v1.elementAt(1), "-");
		  for (int j=0; j<g1.size(); j++) {
			String p3 = (String)g1.elementAt(j);
			if (p3.equals("")) break;
			int k2 = ParseInt(p3);
			if (x > 0) drawPort(k2, 0, (ty1-1)*portSize+ty, x, y, w, g, c, portStatus, fm);
			else if (k == k2) return new Point3(0,(ty1-1)*portSize+ty,portSize);
			if (k2 > max) max=k2;
			ty1++;
		  }
		  for (int j=0; j<g2.size(); j++) {
			String p3 = (String)g2.elementAt(j);
			if (p3.equals("")) break;
			int k2 = ParseInt(p3);
			if (x > 0) drawPort(k2, width-portSize, (ty2-1)*portSize+ty, x, y, w, g, c, portStatus, fm);
			else if (k == k2) return new Point3(width-portSize,(ty2-1)*portSize+ty,portSize);
			if (k2 > max) max=k2;
			ty2++;
		  }
		if (ty2 > ty1) ty1=ty2;
		  
			if (ty1 > bottom) bottom=ty1;
			ty=ty+3;
			if (x> 0 ) {
				int y2 = y+(ty1-1)*portSize+ty;
				g.drawLine(x+portSize+2, y2-1, x+w-portSize-2, y2-1);
                          }			
                        }
		bottom=(bottom-1)*portSize+ty;
	} else {
		int ty=3;int ty1=0;
		Vector v = iValues(zones, "/");
		for (int i=0; i<v.size(); i++) {
		  Vector g1 = iValues((String)v.elementAt(i), "-");
		  if (g1.size() < 2) continue;
		  ty1++;
		  int y2 = (ty1-1)*portSize+ty;
		  if (y2 > bottom) bottom=y2;
		  int k2 = ParseInt((String)g1.elementAt(0));
		  if (k2 > max) max=k2;
		  if (k == k2) return new Point3(0,y2,portSize);
		  for (int j=1; j<g1.size(); j++) {
			String p3 = (String)g1.elementAt(j);
			if (mappedPorts.indexOf(","+p3 +",") < 0) column2++;
			mappedPorts=mappedPorts+p3+",";
			y2 = (column2-1)*portSize+ty;
			if (y2 > bottom) bottom=y2;
			int k3 = 0;
			try {
			   k3 = ParseInt((String)g1.elementAt(j));
			   if (k3 > max) max=k3;
		 	} catch (Exception e) {
			}
		  	if (k == k3) return new Point3(width-portSize,y2,portSize);
		  }
		}
	}
    }
    // Reached when k is not a port, which is the case calculateSize relies on with k = 10000.
    return new Point3(-1,max,bottom);
  }

  /**
   * Returns 0 on bad input, whereas s2i returns -2.
   */
  int ParseInt(String l) {
    int ret=0;
    try {
      ret=Integer.parseInt(l);
    }
    catch (Exception e) {
    }
    return ret;
  }
  public final void addOutEdge(int i, Node node) {
    // portOffset later reads this slot by port index to choose an edge.
    portNode.setElementAt(node, i);

  }
  // ------------ alter ---------------

  public final void
    alter() {
    // Switches between the full icon and the small circle drawn by the hollow branch of paintNode,
    // then places the label again.
    this.solid = !(this.solid);
    this.defaultLabel();
  }

  public final void
    defaultLabel() {
    // A solid node's label sits 2 pixels above the position. A hollow node's label is centred on
    // it: with label bounds 21×9, the target is (xp-9, yp+3).
    int
      xp = position.x,
      yp = position.y;

    if (solid) {
      moveLabel(xp, yp - 2);
    } else {
      moveLabel(xp, yp);
      validateLabelBounds();
      if(labelBounds.width > 2) {
	int
	  targetX = xp - ((labelBounds.width - 1) / 2 - 1),
	  targetY = yp + ((labelBounds.height - 1) / 2 - 1);
	moveLabel(targetX, targetY);
      }
    }
  }



  /* ------------ distance ----------------------- */

  public final double distance(double xp, double yp) {
    // Measured in unscaled canvas coordinates, the same space as position.
    double
      xd = xp - position.x,
      yd = yp - position.y;

    return Math.sqrt((xd * xd) + (yd * yd));
  }

  /**
   * The boundary counts as near: a distance equal to s returns true.
   */
  public final boolean near(int x, int y, int s) {
    return distance(x, y) <= s;
  }



  /* ----------------- inside ------------------ */

  public String inside(int xp, int yp) {
	String ret = null;
    int
      x1 = (int)(position.x*applet.scale),  
      y1 = (int)(position.y*applet.scale);

    if (xp < x1 || xp > x1 + width) {
      ret =null;
    } else if (yp < y1 || yp > y1 + height + 10*applet.scale) {
      ret =null;
    } else {
	// Every hit on a generic device reports port 1.
	if (NodeType == 'g') return "p1";
	else if (NodeType == 'a') {
	  // The other-part squares are centred along the bottom edge, portSize wide with a 1-pixel
	  // gap, and they are tested before ports and disks.
	  int xn = width/2-others.length()*(portSize+1)/2;
	  for (int i=0; i<others.length(); i++) {
		int xn1 = x1+xn;
		if (xp >= xn1 && xp <= xn1+portSize && yp > y1+height-portSize && yp < y1+height) return others.substring(i, i+1);
   		xn = xn+portSize+1;		
          }
	  // With more than two ports, each row also has a square to its right that paintNode fills
	  // with portStatus[i+1], i.e. port i+2 counted from 1.
	  for (int i=1; i<=max1; i++) {
	    Point3 pt3 = portOffset(i, 0,0,0,null,null, null, null);
	    if (xp >= x1+pt3.x && xp <= x1+pt3.x+portSize && yp >= y1+pt3.y && yp <= y1+pt3.y+portSize) {
		return "s"+i;
             }
	    if (max1 > 2) {
	      if (i < 3 && xp >= x1+pt3.x+portSize && xp <= x1+pt3.x+portSize+portSize && yp >= y1+pt3.y&& yp <= y1+pt3.y+portSize) {
		return "s"+(i+2);
               }
            }
          }
          int i1 = 0;
	  // Disks in "SE" devices sit in diskRows columns against the right edge, max2 per column.
	  // Their codes are prefix plus position from 0, without base.
	  if (code.substring(0, 2).equals("SE")) {
	    for (int i=1; i<=diskRows; i++) {
	      String searchFor = (String)prefixV.elementAt(i-1);
	      for (int k=0; k<max2; k++) {
	        int yn = k;
	        int xk = width-(diskRows+1-i)*portSize;
	        if (xp >= x1+xk && xp <= x1+xk+portSize && yp >= y1+yn*portSize && yp <= y1+yn*portSize+portSize) {
		   return "d"+searchFor+k;
                }
                }
	        i1=i1+portSize;
              }
	   } else {
	    // The rows are walked from diskRows down to 1 while y grows, so the top row belongs to the
	    // last prefix. Example disk_add, max2 8, base 1, row 2, k 2: "d11".
	    for (int i=diskRows; i >= 1; i--) {
	      String searchFor = (String)prefixV.elementAt(i-1);
	      for (int k=0; k<max2; k++) {
	        int yn = i1;
	        int xk = k*portSize;
	        if (xp >= x1+xk && xp <= x1+xk+portSize && yp >= y1+yn && yp <= y1+yn+portSize) {
			if (disk_add) return "d"+(k+base+(max2*(i-1)));
			return "d"+searchFor+(k+base);
		}
                }
	        i1=i1+portSize;
              }
	   }
     } else if (NodeType == 'x') {
	    Point3 pt3 = portOffset(0, 0,0,0,null,null, null, null);
	    if (xp >= x1+pt3.x && xp <= x1+pt3.x+portSize && yp >= y1+pt3.y && yp <= y1+pt3.y+portSize) {
		return "x0";
             }
     } else if (NodeType == 'h') {
       	  // Ports are numbered from 0 here, matching portStatus indices.
       	  for (int i=0; i<max1; i++) {
	     Point3 pt3 = portOffset(i, 0,0,0,null,null, portStatus, null);
	    if (xp >= x1+pt3.x && xp <= x1+pt3.x+portSize && yp >= y1+pt3.y && yp <= y1+pt3.y+portSize) {
		return "h"+i;
   		}
          }
	  int xn = width/2-others.length()*(portSize+1)/2;
	  for (int i=0; i<others.length(); i++) {
		int xn1 = x1+xn;
		if (xp >= xn1 && xp <= xn1+portSize && yp > y1+height-portSize && yp < y1+height) return others.substring(i, i+1);
   		xn = xn+portSize+1;		
          }
     } else if (NodeType == 's') {
	int i1 = 0;
        // In horizontal layout the other-part strip runs down the right edge, the same side
        // others() draws it on.
        if (orientation == 'h') {
	  int yn = height/2-others.length()*(portSize+1)/2;
	  for (int i=0; i<others.length(); i++) {
		if (yp >= y1+yn && yp <= y1+yn+portSize && xp > x1+width-portSize && xp < x1+width) return others.substring(i, i+1);
   		yn = yn+portSize+1;		
          }
	} else {
	  int xn = width/2-others.length()*(portSize+1)/2;
	  for (int i=0; i<others.length(); i++) {
		int xn1 = x1+xn;
		if (xp >= xn1 && xp <= xn1+portSize && yp > y1+height-portSize && yp < y1+height) return others.substring(i, i+1);
   		xn = xn+portSize+1;		
          }
	}
	  // Only port numbers OFF to 2×max2 can be hit; offsets with x of -1 are not found ports and
	  // are passed over.
	  for (int i=OFF; i<=max2+max2; i++) {
	    Point3 pt3 = portOffset(i, 0,0,0,null,null, null, null);
	    if (pt3.x == -1) continue;
	     if (xp >= x1+pt3.x && xp <= x1+pt3.x+portSize && yp >= y1+pt3.y && yp <= y1+pt3.y+portSize) {
		return "p"+i;
             }
          }
     }
     ret= "e";
    }
    return ret;
  }



  /* ------------- calcPosition -------------- */

  public final void calcPosition(int x, int y) {
    // Converts screen coordinates to unscaled ones and keeps the node within margins: at least 5
    // from the left and 10 from the top, and at least 40 and 50 inside the right and bottom of the
    // canvas. Example: canvas 800 wide, scale 1, x 790 → 750.
    Dimension d = VertexApplet.CANVAS.getSize();
    position.x = (int)(x / applet.scale);
    position.y = (int)(y / applet.scale);
    if (position.x < 5) position.x = 5;
    if (position.x + 40 > d.width) position.x = d.width - 40;
    if (position.y < 10) position.y = 10;
    if (position.y + 50 > d.height) position.y = d.height - 50;
  }



  /* ------------ paintXOR ---------------------- */

  public final void
    paintXOR(Graphics g, int x, int y) {
    // XOR-drawing the new outline and then redrawing the previous one erases the old outline,
    // because XOR twice restores the pixels. Call reset before a new drag so a stale rectangle is
    // not drawn.
    calcPosition(x,y);
    g.setXORMode(Color.gray);
    int
      x1 = (int)(position.x*applet.scale),  
      y1 = (int)(position.y*applet.scale);
   
    g.drawRect(x1,y1,width, height);
    if (lastPosition.x > 0) {
        g.drawRect(lastPosition.x, lastPosition.y,width, height);
    }
    lastPosition.x=x1;
    lastPosition.y=y1;
    g.setPaintMode();
  }


  /* --------------- move -------------------- */

  public final void
    move(int x, int y) {
    // Clamps the new spot through calcPosition, then moves the label to match.
    calcPosition(x, y);
    defaultLabel();
  }

  public final void
    moveRelative(int xd, int yd) {
    // Shifts the unscaled position with no clamping and no label update.
    position.x += xd;
    position.y += yd;
  }



  /* --------------- paint ------------------- */


  public final void
    paint(Graphics g) {
      paintNode(g);
  }

  /**
   * Sets width, height and portSize for the current zoom and node type, and returns the loaded
   * image when gif_flag is set. pt3 receives ax in x (for switches, the highest port number, which
   * paintNode uses as the last port to draw), a zoom-based 8, 4 or 2 in y, and 1 in h when an
   * image was loaded.
   */
  public Image calculateSize(Point3 pt3) {
    int ax =2;
    int ay =8;
    int ah =0;
    Image img = null;
    if (applet.zoom == 1) ay=4;
    else if (applet.zoom >= 2) ay=2;
    if (NodeType == 'h') {
             // Width is 80% of the icon width. Height follows the stacked ports and is at least
             // 1.5 times the width. Example zoom 0, max1 5, no skipped ports: y 2+6×9 = 56, height
             // 65.
             width  = (int)(iconWidth[applet.zoom]*.8);
             portSize = iconPort[applet.zoom]; 
	     Point3 pt3a = portOffset(10000, 0,0,0,null,null, portStatus, null);
	     height = pt3a.y+portSize;
	     if (height < width) height=width+width/2;
	     if (applet.gif_flag) {
		img  = applet.getImage(gif);
	     	// The image is scaled by iconWidth[zoom]/iconWidth[0], and the height grows to keep
	     	// the image's aspect ratio.
	     	width = img.getWidth(applet)*iconWidth[applet.zoom]/iconWidth[0];
	     	int h1 = width*img.getHeight(applet)/img.getWidth(applet);
		if (height < h1) height=h1;
	        ah=1;
	     }
    } else if (NodeType == 's') { // switch
             portSize = iconPort[applet.zoom]; 
	     // A switch is 90% of the icon width, or 60% with images. Its height is the zone bottom
	     // plus two port rows and 3 pixels; set_wh swaps the two in horizontal layout.
	     int z1 = 9;
	     if (applet.gif_flag) z1=6;   
	     Point3 pt3a = portOffset(10000, 0,0,0,null,null, null, null);
	     if (applet.zoom > 3) set_wh(iconWidth[applet.zoom], portSize*5);
	     else set_wh(iconWidth[applet.zoom]*z1/10,pt3a.h+portSize+portSize+3);
		ax=pt3a.y;   
	     if (applet.gif_flag) {
		img  = applet.getImage(gif+orientation);
	     	int w1= img.getWidth(applet)*iconWidth[applet.zoom]/iconWidth[0];
   		if (w1 > width) width=w1; 
		if (applet.zoom > 3 && orientation == 'v') width=width/2;
	        height = width*img.getHeight(applet)/img.getWidth(applet);
	        ah=1;
	     }
    } else if (NodeType == 'g') {   // generic device
	   // Example zoom 0: height 60+20 = 80, width 40, port square 9+4 = 13.
	   if (code.equals("rack")) {
	     height  = iconWidth[applet.zoom]; 
	     height = height+height/3;
             portSize = iconPort[applet.zoom]; 
 	     portSize = portSize+portSize/2;
 	     width = height/2;
	   } else if (code.equals("building") || code.equals("room")) {
	     width  = iconWidth[applet.zoom]; 
	     height = width*8/10;
             portSize = iconPort[applet.zoom]; 
 	     portSize = portSize+portSize/2;
	   } else if (code.equals("cloud")) {
	     width  = iconWidth[applet.zoom]*12/10; 
	     height = width*6/10;
             portSize = iconPort[applet.zoom]; 
 	     portSize = portSize+portSize/2;
	   }
	   else { 
	     height  = iconWidth[applet.zoom]; 
	     height = height+height/3;
	     width = height*2/3;
             portSize = iconPort[applet.zoom]; 
 	     portSize = portSize+portSize/2;
           }
	     if (applet.gif_flag) {
		img  = applet.getImage(gif);
	     	height = img.getHeight(applet)*iconWidth[applet.zoom]/iconWidth[0];
	     	int w1 = height*img.getWidth(applet)/img.getHeight(applet);
		if (width < w1) width=w1;
	        ah=1;
             }
    } else if (NodeType == 'a') {  // disk array
	   // A wide image gets at least one port width per disk; a tall one keeps its aspect ratio at
	   // the scaled height. More than 20 ports forces 18 port rows.
	   if (applet.gif_flag) {
		       	img  = applet.getImage(gif);
			portSize = iconPort[applet.zoom];
			int w = img.getWidth(applet);
			int h = img.getHeight(applet);
			if (w > h) {
				width = portSize*max2; 
				int w1 = img.getWidth(applet)*iconWidth[applet.zoom]/iconWidth[0];
			     	if (w1 > width) width = w1;
			     	height = width*img.getHeight(applet)/img.getWidth(applet);
                        } else {
			 	height = h*iconWidth[applet.zoom]/iconWidth[0];
			     	width = height*w/h;
                        }
			if (max1 > 20) height = portSize*18;
	                ah=1;
	    } else {
             portSize = iconPort[applet.zoom]; 
	     // "SE" devices get 12 port rows of height (18 above 20 ports) and one column per disk row
	     // plus 3.
	     if (code.substring(0, 2).equals("SE")) {
	     	height = portSize*(max1 > 20 ? 18 : 12);
	     	width = portSize*(3+diskRows);
	     } else if (max3+max2 == 0) {
		height = iconWidth[applet.zoom]/2;
		width = height*2;
	     } else {
	       // More than four ports need a two-column strip: height is portSize×(4 + max1/2), with
	       // the square shrunk by 1 at zoom 0. Each disk row past two adds one portSize, and max4
	       // > 0 adds 8 pixels.
	       if (max1 > 4) {
		if (applet.zoom == 0) portSize--;
		int max = max1/2;
	     	height = portSize*(4+max);
	       } else {
	        height  = iconWidth[applet.zoom];
		}
	       if (diskRows > 2) {
		height = height+portSize*(diskRows-2); 
	       }
	       if (max4 > 0) {
		 height = height+8;
	       }
	       if (max2 <= 4) {
		width = iconWidth[applet.zoom];
	       } else {
		width = portSize*max2;
               }
	    }
          }
    } else if (NodeType == 'x') {
	height = width  = iconWidth[applet.zoom]/2; 
             portSize = iconPort[applet.zoom]; 
	     portSize = portSize/3;
    } else {
	height = width  = iconWidth[applet.zoom]/2; 
             portSize = iconPort[applet.zoom]; 
	     portSize = portSize/2;
    }
	pt3.x=ax;
	pt3.y=ay;
	pt3.h=ah;
    return img;
  }

  public final void
    paintNode(Graphics g) {
    // calculateSize has to run before anything else here, since every shape below reads the width,
    // height and portSize it sets.
    if (size <= 0) return;
    int
      diamSolid = 2*size+2,
      diamHollow= 2*size+1;
    Image img = null;
    Point3 pt3a = new Point3(0,0,0);
    img = calculateSize(pt3a);
    int ax=pt3a.x;

    int  x = (int)(position.x*applet.scale), y = (int)(position.y*applet.scale);
    orientation = applet.orientation == 'h'  ? 'h' : 'v';
    FontMetrics fm;
    Font f = g.getFont();
    fm = g.getFontMetrics(f);
    FontMetrics fm1 = g.getFontMetrics(VertexApplet.smallFont);
    FontMetrics fm2 = g.getFontMetrics(VertexApplet.tinyFont);
    if (applet.zoom > 3) {
    	f = VertexApplet.smallFont;
    	fm = fm2;
    } else if (applet.zoom == 3) {
    	f = VertexApplet.smallFont;
    	fm = fm1;
   }
   int pSize = portSize;
   int r = 250,g1=250,b=250;
   try {
  	// Ecolor holds six hex digits for red, green and blue; "3366cc" gives 51, 102, 204. A parse
  	// failure keeps 250 for any channel not yet read.
  	r = Integer.parseInt(Ecolor.substring(0 , 2), 16);
  	g1 = Integer.parseInt(Ecolor.substring(2 , 4), 16);
  	b = Integer.parseInt(Ecolor.substring(4 , 6), 16);
    } catch (Exception e) {
    }
    Color c;
    // A red channel of exactly 242 swaps the outline colour to gray.
    if (r == 242) c = Color.gray;
    else c = color;

    g.setColor( getColor(c) );
    int ty = 0;

   if (solid) {
     int width1 = width;
     int ax1=0;	

	    if (status==2 || status == 3){
		g.setColor(Color.red);
		g.drawRect(x-2, y-2, width1+5,height+5);
		if (status == 3) {
		   g.drawRect(x-pSize-3, y-pSize-3, pSize+1,pSize+1);
		   g.setColor(Color.black);
		   g.fillRect(x-pSize-2, y-pSize-2, pSize,pSize);
		   g.setColor(Color.white);
		   g.drawLine(x-(pSize)/2-3, y-pSize-2, x-(pSize)/2-3, y-3);
		   if (applet.zoom == 1 || applet.zoom == 2) ax1=1;
		   else ax1 = 0;
		   g.drawLine(x-pSize-1-ax1,y-pSize/2-2, x-pSize/2-3, y-3);
		   g.drawLine(x-4,y-pSize/2-2, x-pSize/2-3, y-3);
                   }
	     } else if (status==1){
		g.setColor(new Color(255,255,0));
		g.drawRect(x-2, y-2, width1+5,height+5);
		g.drawRect(x-3, y-2, width1+7,height+5);
	     } else if (status==0){
		g.setColor(Color.green);
		g.drawRect(x-2, y-2, width1+5,height+5);
		g.drawRect(x-3, y-2, width1+7,height+5);
	    }
	  if (NodeType == 'u') {
		g.setColor(new Color(200,200,100));
		g.fillRoundRect(x+1,y+1, width-1,height-1,width,height);
		g.setColor(getColor(color));
		g.drawRoundRect(x,y, width,height,width,height);
		g.setFont(VertexApplet.smallFont);
          } else if (NodeType == 'g') {  // generic device
		if (applet.gif_flag) {
			g.drawImage(img, x,y,width,height,applet);
			g.setColor(getColor(c));
		} else { 
	     	   if (code.equals("rack")) {
		    int round = 2;
		    g.setColor( getColor(color) );
		    g.drawRoundRect(x-1, y+3, width+2,height-6,round,round);
		    g.setColor(new Color(r, g1, b));
		    g.fillRoundRect(x+1,y, width-1,height,round,round);
		    g.setColor(getColor(color));
		    g.drawRoundRect(x,y, width,height,round,round);
		    int y1 = height/5;
		    g.drawRect(x+3, y+y1-3, width-6,4);
		    g.drawRect(x+3, y+y1+y1-4, width-6,4);
		    g.drawRect(x+3, y+y1*3-1, width-6,4);
		    g.drawRect(x+3, y+y1*4-2, width-6,4);
		   } else if (code.equals("cloud")) {
		        int x_off  = width/4;
		        int y_off  = height/8;
		    	g.setColor( getColor(color) );
		        g.drawOval(x+x_off, y, width-x_off-x_off, height);
		        g.drawOval(x, y+y_off, width/2, height-y_off-y_off);
		        g.drawOval(x+width/2, y+y_off, width/2, height-y_off-y_off);
		    	g.setColor(new Color(r, g1, b));
		        g.fillOval(x+x_off+1, y+1, width-x_off-x_off-1, height-2);
		        g.fillOval(x+1, y+1+y_off, width/2-2, height-2-y_off-y_off);
		        g.fillOval(x+width/2+1, y+1+y_off, width/2-2, height-2-y_off-y_off);
		    	g.setColor( getColor(color) );
		   } else if (code.equals("building")) {
		        int h = height/4;
			g.setColor(new Color(r, g1, b));
		        g.fillRect(x+1,y+h+1, width-1,height-h-2);
		    	g.setColor( getColor(color) );
		        g.drawRect(x,y+h, width,height-h);
		        g.drawLine(x+width+1,y+h, x+width+1,y+height);
		        g.drawLine(x-3,y+h+1, x+width/2,y);
		        g.drawLine(x+width+3,y+h+1, x+width/2,y);
		        g.drawLine(x+width+4,y+h+1, x+width/2+1,y);
		   } else if (code.equals("room")) {
		    g.setColor( getColor(color) );
		    g.drawRect(x-1, y+3, width+2,height-6);
		    g.setColor(new Color(r, g1, b));
		    g.fillRect(x+1,y, width-1,height);
		    g.setColor(getColor(color));
		    g.drawRect(x,y, width,height);
		   } else {
		    int round = width/2;
		    g.setColor(getColor(color));
		    g.drawRoundRect(x-1, y,width+2,height,round,round);
		    g.setColor(new Color(r, g1, b));
		    g.fillRoundRect(x,y, width,height,round,round);
		    g.setColor(getColor(color));
		    g.drawRoundRect(x,y, width,height,round,round);
		   }
		}
		 g.setFont(f);
		 // The port count is printed at the bottom centre, and a single square for port 1 sits
		 // where portOffset centres it.
		 g.drawString(max1+"",x+width/2-5,y+height-1);
		Point3 pt3 = portOffset(1, 0,0,0,null,null, null, null);
		if (pt3.x != -1) {
		  g.drawRect(x+pt3.x, y+pt3.y, portSize,  pt3.h);
    		displayStatus(c,portStatus,g,1, x+pt3.x, y+pt3.y, portSize,  pt3.h, 1);
		}
          } else if (NodeType == 'a') {
	       if (applet.gif_flag) {
			g.drawImage(img, x,y, width,height,applet);
			g.setColor(getColor(c));
		} else { 
		g.setColor(new Color(r, g1, b));
		g.fillRect(x+1,y+1, width-1,height-1);
		g.setColor(getColor(c));
		g.drawRect(x,y, width,height);
		g.drawLine(x+width+1,y+1, x+width+1,y+height);
		if (applet.zoom > 3) g.drawLine(x+1,y+height-1, x+width+1,y+height-1);
		else g.drawLine(x+1,y+height+1, x+width+1,y+height+1);
	       }
	        int  p_wid = pSize;
	        int p_extra=0;
	        if (max1 > 2) {
		  p_extra = pSize;
		  p_wid = pSize;
                }
	     g.setFont(VertexApplet.smallFont);
	     if (applet.zoom < 4) {
	        if (max1 > 4) {
	      	  for (int i=1; i<=max1; i++) {
                    Point3 pt3 = portOffset(i, 0,0,0,null,null,null, null);
		    g.drawRect(x+pt3.x, y+pt3.y, p_wid, pSize);
    		    // portOffset counts from 1 here while the status array is 0-based, hence i-1.
    		    displayStatus(c,portStatus,g,i-1, x+pt3.x, y+pt3.y, p_wid,  pSize, 1);
                  }
		} else {
	          for (int i=1; i<=port_rows; i++) {
                    Point3 pt3 = portOffset(i, 0,0,0,null,null,null, null);
		    g.drawRect(x+pt3.x, y+pt3.y, p_wid, pSize);
    		    displayStatus(c,portStatus,g,i-1, x+pt3.x, y+pt3.y, p_wid,  pSize, 1);
		    // Example max1 4: row 1 shows indices 0 and 2, row 2 shows 1 and 3.
		    if (max1 > i+1) {
		      g.drawRect(x+pt3.x+p_wid, y+pt3.y, p_wid, pSize);
    		      displayStatus(c,portStatus,g,i+1, x+pt3.x+p_wid, y+pt3.y, p_wid,  pSize, 1);
                    }
		    // One controller letter per row, so ctrlNames needs at least port_rows characters.
		    String p1 = ctrlNames.substring(i-1, i);
		    if (applet.zoom < 3 && !applet.gif_flag) {
			    if (pt3.x > 0) g.drawString(p1, x+pt3.x-pSize, y+pt3.y+pSize);
			    else g.drawString(p1, x+pt3.x+pSize+2+p_extra, y+pt3.y+pSize);
		    }
	             }
                }
		// A code containing "tape" is drawn as two circles joined by a line, and no disk squares
		// are drawn.
		if (code.indexOf("tape") >= 0) {
			if (!applet.gif_flag) {
			 int w = width/2;
			 g.drawOval(x+1,y+1,w-2,w-2);
			 g.drawOval(x+w,y+1,w-2,w-2);
			 g.drawLine(x+w/2,y+w, x+w+w/2,y+w);
                        }
		} else if (code.substring(0, 2).equals("SE")) {
	      		int j1=0;
			int j2=0;
	    		for (int i=1; i<=diskRows; i++) {
	      			for (int k=0; k<max2; k++) {
					int yn = k;
					int xn = width-(diskRows+1-i)*portSize;
					if (!applet.gif_flag) g.drawRect(x+xn, y+yn*portSize, portSize,portSize);
					// j2 adds max2 per column, so column 2 starts at status index max2, matching
					// inside's numbering.
					displayStatus(c,diskStatus,g,k + j2, x+xn, y+yn*portSize, portSize,  portSize, 1);
                    		}
	        		j1=j1+portSize;
					j2=j2+max2;
	    		}
		} else {
	    		int j1=0;
	    		for (int i=diskRows; i >= 1; i--) {
	      			for (int k=0; k<max2; k++) {
					int xn = k*portSize;
					int yn = j1;
					if (!applet.gif_flag) g.drawRect(x+xn, y+yn, portSize,portSize);
					// Rows are drawn bottom-up in index order, like inside, and each row's prefix
					// is printed to its right at zoom below 3.
					displayStatus(c,diskStatus,g,k + (max2*(i-1)), x+xn, y+yn, portSize,  portSize, 1);
                    		}
					if (!applet.gif_flag && applet.zoom < 3 && prefixV.size() >= i) g.drawString((String)prefixV.elementAt(i-1), x+width+3, y+j1+portSize);

		
			j1=j1+portSize;
	    		}
		}
		others(c,g,others,x,y, 'v');
	      } else {
		// At zoom 4 only one double-size square shows the worst code among all parts.
		displayWorstStatus(c,portStatus, diskStatus, otherStatus, g,x+width/2-portSize, y+1, portSize+portSize,  portSize+portSize);
              }
          } else if (NodeType == 'h') {
		if (applet.gif_flag) { 	
			g.drawImage(img, x,y, width,height, applet);
			g.setColor(getColor(c));
		} else { 
			ty=1;
			g.setColor(new Color(r, g1, b));
			g.fillRect(x+1,y+1, width-1,height-1);
			g.setColor(getColor(c));
			g.drawRect(x,y, width,height);
			g.drawRect(x-1,y-1,   width+2,height+2);
		}
	     g.setFont(VertexApplet.smallFont);
	     int j1=0;
	     if (applet.zoom < 4) {
	      	 for (int i=0; i<max1; i++) {
		    int st = -2;
		    try { st = portStatus[i]; } catch (Exception e) { }
			// A -1 port is skipped here as in portOffset, so the drawn rows match the computed
			// offsets.
			if (st == -1) continue;
                    	Point3 pt3 = portOffset(i, 0,0,0,null,null,portStatus, null);
			if (pt3.x != -1) {
			  g.drawRect(x+pt3.x, y+pt3.y, portSize,  pt3.h);
			  if (pt3.x == 0) ax =  portSize+2;
			  else {
			  	ax= width-portSize-portSize-3;
					// Single-digit numbers shift 3 pixels right to line up with two-digit ones.
					if (i < 10) ax=ax+3;
			  }
			  if (applet.zoom < 2 && !applet.gif_flag) g.drawString(""+i,x+ax,y+pt3.y+pt3.h);
    		    	  displayStatus(c,portStatus,g,i, x+pt3.x, y+pt3.y, portSize,  pt3.h, 1);
               	        }
	     	 }
		 others(c,g,others,x,y,'v');
	      } else {
	       displayWorstStatus(c,portStatus, diskStatus, otherStatus, g,x+width/2-portSize, y+1, portSize+portSize,  portSize+portSize);
              }
        } else if (NodeType == 'x') {
		g.setColor(new Color(255,255,255));
		g.fillRect(x+1,y+1, width-1,height-1);
		g.setColor(new Color(250,0,0));
		g.drawRect(x, y, width, height);
		g.drawString(label2, x+3, y+height-2);
        } else if (NodeType == 's') {
		Color c_port;
		c_port = new Color(r, g1, b);
	    if (applet.gif_flag) {
			g.drawImage(img, x,y,width,height, applet);
		} else {
		g.setColor(c_port);
		g.fillRect(x+1,y+1, width-1,height-1);
		g.setColor(getColor(c));
		g.drawRect(x,y, width,height);
                }
		g.setFont(VertexApplet.smallFont);
		if (applet.zoom < 4) {
			others(c,g,others,x,y,orientation);
			if (zones.indexOf(":") >= 0 || zones.substring(0, 1).equals("Z")) {
			  // Zone formats are drawn by portOffset in drawing mode, which needs a positive x.
			  portOffset(OFF, x,y,width,g,c,portStatus,fm1);
		    } else {
			  // ax holds the highest port number from calculateSize, so every port from OFF up to
			  // it is tried.
			  for (int i = OFF; i <= ax; i++) {
                    		Point3 pt3 = portOffset(i, 0,0,0,g,null,null, null);
				if (pt3.x != -1) {
			  	  if (!applet.gif_flag) g.drawRect(x+pt3.x, y+pt3.y, portSize, pSize);
    		    	  	  displayStatus(c,portStatus,g,i, x+pt3.x, y+pt3.y, portSize,  pSize, 1);
				  if (applet.zoom < 2 && !applet.gif_flag) {
				     String label1 = ""+i;
				    System.out.println("port "+i+"="+portInfo.size());
				     if (i < portInfo.size()) {
				  	String lab = (String)portInfo.elementAt(i);
				  	if (lab.length() > 0 && lab.substring(0, 1).equals("<")) label1 = lab.substring(1, Math.min(6, lab.length()));
				     }
					if (i < 0) { 
						g.drawString(i+"",x+pt3.x+portSize+3, y+pt3.y+pSize);
                    			} else {
						// The number is right-aligned just left of the port square.
						g.drawString(i+"",x+pt3.x-fm1.stringWidth(""+i)-1, y+pt3.y+pSize);
                                   }
				   }
                   		 }
                 	   }
		      }
		} else {
		  displayWorstStatus(c,portStatus, diskStatus, otherStatus, g,x+width/2-portSize, y+1, portSize+portSize,  portSize+portSize);
               }
	}
        if (!testInfo.equals("")) {
		g.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		// testInfo holds three comma-separated integers. Each positive one is printed on a black
		// strip under the node, first in white, then green, then light red; "3,0,1" shows "3" then
		// "1".
		Vector v = iValues(testInfo, ",");
		int r1=0; int g2=0; int b2=0;
		try {
			r1 = Integer.parseInt((String)v.elementAt(0));
			g2 = Integer.parseInt((String)v.elementAt(1));
			b2 = Integer.parseInt((String)v.elementAt(2));
		} catch (Exception e) {
			System.out.println("testinfo: "+label+","+label2+","+label3);
		}
		if (r1 > 0 || g2 > 0 || b2 > 0) {
		   int y1 = y+height+fm.getHeight()-2;
		   int x1 = x+2;
		   int rlen = 0; int glen=0; int blen=0;
		   if (r1 > 0) rlen = fm.stringWidth(""+r1)+4;
		   if (g2 > 0) glen = fm.stringWidth(""+g2)+4;
		   if (b2 > 0) blen = fm.stringWidth(""+b2)+3;
		   g.setColor(Color.black);
		   g.fillRect(x, y1+2, rlen+glen+blen+3, fm.getHeight());
		   if (r1 > 0) {
		     g.setColor(Color.white);
		     g.drawString(r1+"", x1, y1+fm.getHeight());
		     x1 = x1+rlen;
                   }
		   if (g2 > 0) {
		     g.setColor(Color.green);
		     g.drawString(g2+"", x1, y1+fm.getHeight());
		     x1 = x1+glen;
                   }
		   if (b2 > 0) {
		     g.setColor(new Color(255,100,100));
		    g.drawString(b2+"", x1, y1+fm.getHeight());
		    x1 = x1+blen;
                  }
		   g.setColor(Color.black);
	         }
           }
	g.setFont(f);
	g.setColor(Color.black);
	if (NodeType != 'x') {
	   // name goes above the icon and label2 below it. ty adds a pixel for the framed non-image
	   // 'h' box and at zoom 4.
	   if (name.length() > 0)
	   g.drawString(name, x, y-2-ty);
	   if (label2.length() > 0) {
	     	if (applet.zoom > 3) ty++;
		g.drawString(label2, x, y+height+fm.getHeight()-2+ty);
           }
        }
	// The device named by applet.circleDevice gets a gray ring three port squares out.
	if (label.equals(applet.circleDevice)) {
		g.setColor(Color.gray);
	   	g.drawOval(x-pSize*3, y-pSize*3, width+pSize*6, height+pSize*6);
       }
    } else {
       // A hollow node is a white disc of radius size with an outline in the node colour.
       g.setColor(Color.white);
       g.fillArc(x - size, y - size, diamSolid, diamSolid, 0, 360);
       g.setColor(getColor(color));
       g.drawArc(x - size, y - size, diamHollow, diamHollow, 0, 360);
    }
    g.setFont(f);
  }

 public void set_wh(int a, int b) {
  // In horizontal layout switch ports run along the top and bottom, so the two dimensions swap.
  if (orientation == 'h') {		    
		height=a;
		width=b;
  } else {
		height=b;
		width=a;
	}
 }
 /**
  * Draws one square for each character of parts, centred along the bottom edge, or along the right
  * edge when orientation is 'h'. Square i takes otherStatus[i].
  */
 public void others(Color c, Graphics g, String parts, int x, int y, char orientation) {
	int yn = 0;
	int len = parts.length();
	int portSize1 = portSize+1;
        if (orientation == 'h') yn = height/2-len*portSize1/2;
        else yn = width/2-len*portSize1/2;
	for (int i=0; i<len; i++) {
	   int y1 = 0; int y2=0;
	   int xn = 0;
	   if (orientation == 'h') {
		xn = x+width-portSize1;
		y2=y+yn;
		y1=y2+portSize1-1;
		yn=yn+portSize1;
           } else {
		xn = x+yn;
		y2 = y+height-portSize1;
		y1=y+height-1;
		yn=yn+portSize1;
           }
           int space=0;
	   if (!applet.gif_flag) {
	   	if (orientation == 'h') g.drawRect(xn, y2, portSize1,  portSize1);
	   	else {
			g.drawRect(xn, y2-1, portSize1,  portSize1+1);
               		space=-1;
                }
	    }
	    displayStatus(c,otherStatus,g,i, xn, y2+space, portSize1,  portSize1-space, 0);
		if (applet.zoom < 2 && !applet.gif_flag) g.drawString(parts.substring(i, i+1), xn+1, y1);
	}
    }

 /**
  * Takes the highest code across all three arrays. At 2 or more it paints a black-framed light red
  * box, at 1 yellow, at 0 green; at -1 or -2 nothing is drawn, though the code is still returned.
  */
 public int displayWorstStatus(Color c, int[] port, int[] disk, int[] others, Graphics g, int x, int y, int w, int h) {
      int worst_port = -2;
      for (int i=0; i<port.length; i++) {
	 if (port[i] > worst_port) worst_port = port[i];
       }
      for (int i=0; i<disk.length; i++) {
	 if (disk[i] > worst_port) worst_port = disk[i];
       }
      for (int i=0; i<others.length; i++) {
	 if (others[i] > worst_port) worst_port = others[i];
       }

	    int k = worst_port;
	    if (k >= 2){
		g.setColor(Color.black);
		g.drawRect(x, y, w, h);
		g.setColor(new Color(255,120,120));
		g.fillRect(x+1, y+1, w-1,h-1);
	     } else if (k == 1){
		g.setColor(Color.black);
		g.drawRect(x, y, w, h);
		g.setColor(Color.yellow);
		g.fillRect(x+1, y+1, w-1,h-1);
	     } else if (k == 0){
		g.setColor(Color.black);
		g.drawRect(x, y, w, h);
		g.setColor(Color.green);
		g.fillRect(x+1, y+1, w-1,h-1);
	    }
	    g.setColor(getColor(c));
	   return worst_port;
 }
  public int displayStatus(Color c, int[] status, Graphics g, int k, int x, int y, int w, int h, int line) {
      // An index past the end draws nothing and returns -2.
      if (k >= status.length) {
	       return -2;
      }
      // Very small boxes are widened to 4×4 so the marks stay visible.
      if (w <= 2) {
		w=4;
		h=4;
       }
      int k2 = status[k];
      // -1 draws a black cross, unless images are shown.
      if (k2 == -1 && !applet.gif_flag) {
		g.setColor(Color.black);
		g.drawLine(x+2, y+2, x+w-2,y+h-2);
		g.drawLine(x+w-2, y+2, x+2,y+h-2);
      } else {
	    if (k2 == 2 || k2 == 3){
		g.setColor(new Color(255,120,120));
		g.fillRect(x+1, y+1, w-1,h-1);
	    } else if (k2 == 1){
		g.setColor(Color.yellow);
		g.fillRect(x+1, y+1, w-1,h-1);
	    } else if (k2 == 0){
		g.setColor(Color.green);
		g.fillRect(x+1, y+1, w-1,h-1);
	    }
	}
	    g.setColor(getColor(c));
	    if (line == 1) {
	    	if (k2 == 1){
			g.drawLine(x+w-2, y+2, x+2, y+h-2);			
		} else if (k2 == 0){
			g.drawLine(x+2, y+h/2, x+w-2, y+h/2);
		} else if (k2 == 2){
			g.drawLine(x+(w/2), y+2, x+(w/2), y+h-2);
		} else if (k2 == 3){
			g.drawLine(x+(w/2), y+2, x+(w/2), y+h-2);
		}
	     }
	   return k2;
 }

 /**
  * Returns without drawing when k is past the end of v; the node colour is restored afterwards.
  */
 public void displayCounters(Vector v, Graphics g, int k, int x, int y, int w, int h) {
      if (k >= v.size()) {
	       return;
      }
      int k2 = 0;
      try {
      String m= (String)v.elementAt(k);
      Vector v1 = iValues(m, "/");
      for (int i=0; i<v1.size(); i++) {
       }
      if (k2 > 0){
		g.setColor(Color.red);
		g.fillRect(x+2, y+1, w-3,h-1);
	    } else if (k2 < 0){
		g.setColor(Color.black);
		g.drawLine(x, y, x+w,y+h);
		g.drawLine(x+w, y, x,y+h);
       }
      } catch (Exception e) { }
      g.setColor(getColor(color));
}

   private void readObject(ObjectInputStream in)
       throws IOException, ClassNotFoundException {
   }

  /**
   * Tokenizes only when the separator appears after the first character, otherwise returning the
   * whole text as one element. StringTokenizer drops empty tokens, so "a,,b" gives [a,b] while
   * ",a" stays [",a"].
   */
  public static Vector  iValuesNU(String t, String s) {
    Vector v = new Vector();
    try {
      if (t.indexOf(s) > 0) {
	StringTokenizer st = new StringTokenizer(t, s);
	while (st.hasMoreTokens()) {
	  String line2 = st.nextToken();
	  v.addElement(line2);
	}
      } else v.addElement(t);
    } catch (Exception e) {
      System.out.println("failed to iValues "+t+" "+e);
    }
    return v;
  }
  /**
   * Every split in this class goes through VertexApplet.parseData.
   */
  public static Vector  iValues(String t, String s) {
	return VertexApplet.parseData(t, s);
  }

  public String toString() {
    String ret = "(Node " + String.valueOf(hashCode());
    ret = ret + " " + position;
    ret = ret + " " + String.valueOf(solid);
    ret = ret + " " + super.toString() + " ";
    return ret + " )";
  }
  /**
   * Builds a pipe-separated record: number, "v", type and size, status, port and disk codes, the
   * label without its "type:" prefix, x, y, port texts, disk text and enclosure text. Switches
   * report size as "max1,max2".
   */
  public String toC() {
    String size;
    if (NodeType == 's') size = max1+","+max2;
    else size = ""+max1;
    String label = this.label;
    int x = this.label.indexOf(":");
    if (x > 0) label = this.label.substring(x+1);
    return number+"|v|"+NodeType+","+size+"|"+status+"|"+iVectorToString(portStatus)+"|"+iVectorToString(diskStatus)+"|"+label+"|"+position.x+"|"+position.y+"|"+String.join(",", portInfo)+"|"+diskInfo+"|"+encInfo;
  }
  /**
   * Short record with the full label, including any "type:" prefix.
   */
  public String toC2() {
    return number+"|v|"+NodeType+"|"+label+"|"+position.x+"|"+position.y;

  }
    /**
     * Example [0,2,-1] gives "0,2,-1"; an empty array gives "".
     */
    String iVectorToString(int[] v) {
	String ret = "";
	for (int i=0; i<v.length; i++) {
	   if (i == 0) ret = ""+v[i];
	   else ret=ret+","+v[i];
        }
	  return ret;
    }
  /**
   * Writes only position, solid and loop, in that order.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
	    out.writeObject(position);
	    out.writeBoolean(solid);
	    out.writeInt(loop);
  }

	/**
	 * Compares the start of label with s ignoring case; label must be at least as long as s, or
	 * substring throws.
	 */
	public boolean category(String s) {
		String s1 = label.substring(0, s.length());
		if (s1.equalsIgnoreCase(s)) return true;
		return false;
	}

}
