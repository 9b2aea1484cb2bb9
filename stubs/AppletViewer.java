/*
 * Stand-in for the browser's applet host. It reads the page, creates the class that the
 * <applet> tag names, hands it the page's parameters through an AppletStub, shows it in a window
 * of the tag's size and calls init() and start(), as a browser does. showDocument ends the applet
 * as a browser leaving the page does. Usage: java AppletViewer <page URL>
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({ "deprecation", "removal" })
public class AppletViewer implements AppletStub, AppletContext
{
	static final Pattern TAG = Pattern.compile("<(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	static final Pattern ATTRIBUTE = Pattern.compile("(\\w[\\w-]*)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	final URL page;
	final Map<String, String> tag = new HashMap<String, String>();
	final Map<String, String> params = new HashMap<String, String>();
	final CountDownLatch started = new CountDownLatch(1);
	final CountDownLatch left = new CountDownLatch(1);
	URL codeBase;
	Applet applet;
	Frame frame;
	volatile boolean active;
	volatile URL document;

	AppletViewer(URL page) throws Exception
	{
		this.page = page;
		String html;
		try (InputStream in = page.openStream())
		{
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = TAG.matcher(html);
		while (m.find())
		{
			Map<String, String> attributes = new HashMap<String, String>();
			Matcher a = ATTRIBUTE.matcher(m.group(2));
			while (a.find())
				attributes.put(a.group(1).toLowerCase(), a.group(3) != null ? a.group(3) : a.group(4) != null ? a.group(4) : a.group(5));
			if (m.group(1).equalsIgnoreCase("applet")) tag.putAll(attributes);
			else params.put(attributes.get("name"), attributes.get("value"));
		}
		codeBase = tag.containsKey("codebase") ? new URL(page, tag.get("codebase")) : new URL(page, ".");
	}

	/** Opens the page and starts its applet; init() and start() run on the applet's own thread. */
	public static AppletViewer open(String url) throws Exception
	{
		final AppletViewer viewer = new AppletViewer(new URL(url));
		viewer.applet = (Applet) Class.forName(viewer.tag.get("code").replaceAll("\\.class$", "")).getDeclaredConstructor().newInstance();
		viewer.applet.setStub(viewer);
		viewer.frame = new Frame(viewer.page.toString());
		viewer.frame.add(viewer.applet);
		viewer.frame.pack();
		viewer.frame.setSize(Integer.parseInt(viewer.tag.get("width")) + viewer.frame.getInsets().left + viewer.frame.getInsets().right,
				Integer.parseInt(viewer.tag.get("height")) + viewer.frame.getInsets().top + viewer.frame.getInsets().bottom);
		viewer.frame.setVisible(true);
		new Thread("applet")
		{
			public void run()
			{
				viewer.applet.init();
				viewer.active = true;
				viewer.applet.start();
				viewer.started.countDown();
			}
		}.start();
		return viewer;
	}

	/** The applet once init() and start() have returned. */
	public Applet awaitStarted(long millis) throws InterruptedException
	{
		if (!started.await(millis, TimeUnit.MILLISECONDS)) throw new IllegalStateException("applet not started in " + millis + " ms");
		return applet;
	}

	/** The document that the applet asked the host to show, which ended it. */
	public URL awaitDocument(long millis) throws InterruptedException
	{
		if (!left.await(millis, TimeUnit.MILLISECONDS)) throw new IllegalStateException("no document shown in " + millis + " ms");
		return document;
	}

	public static void main(String[] args) throws Exception
	{
		open(args[0]).left.await();
		System.exit(0);
	}

	public boolean isActive()
	{
		return active;
	}

	public URL getDocumentBase()
	{
		return page;
	}

	public URL getCodeBase()
	{
		return codeBase;
	}

	public String getParameter(String name)
	{
		return params.get(name);
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize(int width, int height)
	{
		applet.setSize(width, height);
	}

	public void showDocument(URL url)
	{
		active = false;
		applet.stop();
		applet.destroy();
		frame.dispose();
		document = url;
		left.countDown();
	}

	// The target is ignored here and the applet always ends. A browser may show the document in
	// another window and keep the page.
	public void showDocument(URL url, String target)
	{
		showDocument(url);
	}

	public AudioClip getAudioClip(URL url)
	{
		return null;
	}

	// Gives null in this stub, where a browser returns an image loaded from url.
	public Image getImage(URL url)
	{
		return null;
	}

	public Applet getApplet(String name)
	{
		return null;
	}

	public Enumeration<Applet> getApplets()
	{
		return Collections.enumeration(Collections.<Applet> emptyList());
	}

	public void showStatus(String status)
	{
	}

	public void setStream(String key, InputStream stream)
	{
	}

	public InputStream getStream(String key)
	{
		return null;
	}

	public Iterator<String> getStreamKeys()
	{
		return Collections.<String> emptyIterator();
	}
}
