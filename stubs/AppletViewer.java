/*
 * Stand-in for a browser's applet host, which this machine cannot run. It reads one HTML page's
 * <applet code=... width=... height=...> tag and its <param name=... value=...> tags, hands them to
 * the applet through AppletStub and AppletContext, and shows the applet in a Frame with a status
 * line under it. showStatus and showDocument are also printed, as "status <text>" and
 * "showDocument <url>".
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer extends Frame implements AppletStub, AppletContext {

    static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    public final URL page;
    public final Applet applet;
    public final Label status = new Label();
    public final ArrayList<URL> documents = new ArrayList<>();
    final Map<String, String> params = new HashMap<>();

    public static void main(String[] args) throws Exception {
        new AppletViewer(new File(args[0]).toURI().toURL(), Files.readString(Path.of(args[0]))).run();
    }

    public AppletViewer(URL page, String html) throws Exception {
        super(page.toString());
        this.page = page;
        Matcher tag = Pattern.compile("<(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
        Map<String, String> appletTag = null;
        while (tag.find()) {
            Map<String, String> attributes = attributes(tag.group(2));
            if (tag.group(1).equalsIgnoreCase("applet")) appletTag = attributes;
            else params.put(attributes.get("name"), attributes.get("value"));
        }
        applet = (Applet) Class.forName(appletTag.get("code").replaceFirst("\\.class$", ""))
                .getDeclaredConstructor().newInstance();
        applet.setStub(this);
        Dimension size = new Dimension(Integer.parseInt(appletTag.get("width")), Integer.parseInt(appletTag.get("height")));
        applet.setSize(size);
        applet.setPreferredSize(size);
        add(applet, BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                dispose();
            }
        });
    }

    static Map<String, String> attributes(String text) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            map.put(m.group(1).toLowerCase(), value.replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&amp;", "&"));
        }
        return map;
    }

    public void run() {
        applet.init();
        pack();
        setVisible(true);
        applet.start();
    }

    // AppletStub
    public boolean isActive() {
        return isShowing();
    }

    public URL getDocumentBase() {
        return page;
    }

    /**
     * Gives the page URL rather than the directory holding the applet, as the applet API
     * describes; a name such as name.gif resolved against it still lands in the page's folder.
     */
    public URL getCodeBase() {
        return page;
    }

    /**
     * Names must match exactly here, unlike Applet.getParameter, whose name argument is
     * case-insensitive.
     */
    public String getParameter(String name) {
        return params.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setPreferredSize(new Dimension(width, height));
        pack();
    }

    // AppletContext
    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    /**
     * Always null, whatever the name, whereas a browser returns the named applet on the page.
     */
    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        System.out.println("showDocument " + url);
        documents.add(url);
    }

    /**
     * The target is ignored; every document goes to the same list.
     */
    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    public void showStatus(String text) {
        System.out.println("status " + text);
        status.setText(text);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
