/*
 * JUnit tests that run the Dew applet as a page visitor would, through AppletViewer, against a
 * SupervisorServer that serves a fresh temporary copy of stubs/data on a free port. Before each
 * test, serve() builds that state and start() opens the page; close() disposes every window and
 * stops the server afterwards. Some tests call close() and serve() in the middle to restart with
 * clean files. The helpers find components by walking each window's component tree, and they read
 * and change Swing state only on the event thread through onEdt. waitFor polls a condition until
 * it holds or WAIT runs out, and most tests chain click, window and warned to step through dialogs
 * in the order a user would.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Starts Dew as a user does, through stubs/AppletViewer on pages of stubs/SupervisorServer. */
public class DewTest
{
	/**
	 * Runs once, when the class loads, so the property is set before any test opens a FileDialog;
	 * saveAs can only find the name field as an AWT TextField.
	 */
	static
	{
		// an AWT file dialog that the tests can fill in, rather than a native one
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");
	}

	/**
	 * Milliseconds. waitFor uses it, and so do awaitStarted and awaitDocument, so every single
	 * wait fails after 20 s.
	 */
	static final long WAIT = 20000;
	/** Class Rooms (Cold room 1 and 2); engine 0 off with Rooms, engine 1 off with no class. */
	static final String SETTINGS = "\nDEVMAP|1|001 TH probe|2|002 Cold room 1|3|003 Cold room 2|4|004 XH50|\n"
			+ "CLASS|0|Rooms|2|0|0|1|2\nDCLIST|4|4\nOFFSLIST|0.50|1.00\nOTHERCLASS|0|0|\n"
			+ "TIMES|25|\nREGULATION|0.5|1|267|0|1|267|1|0|0|1|9|0|0|0|0|0|0|0|0|0|\n"
			+ "TIMES1|10|\nREGULATION1|0|1|267|0|1|267|1|0|-1|1|9|0|0|0|0|0|0|0|0|0|\n";

	/**
	 * A new temporary directory for each test. The server reads and writes its files, and write,
	 * file, page and saveAs all resolve names against it.
	 */
	File data;
	SupervisorServer server;
	/**
	 * Free when serve() probes it. start() and page() build their URLs from it.
	 */
	int port;
	/**
	 * Set by start(), which also casts the started applet into dew; tests that open a second
	 * viewer keep it in a local instead.
	 */
	AppletViewer viewer;
	Dew dew;

	/**
	 * The order matters: copy the data, find a port, then start the server, so the server sees the
	 * files from its first request.
	 */
	@Before
	public void serve() throws Exception
	{
		data = Files.createTempDirectory("dew").toFile();
		// Needs stubs/data to exist, because listFiles gives null for a missing directory and the
		// loop would then throw.
		for (File f : new File("stubs/data").listFiles())
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		// Binding port 0 makes the system pick a free port. The socket closes at the end of the
		// block, so the server can bind the same number.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		server = new SupervisorServer(port, data);
	}

	@After
	public void close() throws Exception
	{
		// Disposing on the event thread covers the applet frames and every dialog left open,
		// including those of a second viewer, so no window leaks into the next test's searches.
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
		server.stop();
	}

	// ---- helpers

	void write(String file, String text) throws Exception
	{
		// Creates or overwrites the file. Tests call it before start() so the applet loads these
		// settings.
		Files.write(new File(data, file).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	String file(String name) throws Exception
	{
		// Reads back what the applet or server saved, for the assertions on saved content.
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	/** The sample page served from host, with params given as name, value (null drops it). */
	String page(String host, String... params) throws Exception
	{
		// The template page always comes from stubs/www, but the copy is written into data and
		// loaded as a file URL.
		String html = new String(Files.readAllBytes(new File("stubs/www/dew.html").toPath()), StandardCharsets.UTF_8);
		// The codebase attribute points the applet at host:port even though the page itself is a
		// file.
		html = html.replace("<applet ", "<applet codebase=\"http://" + host + ":" + port + "/\" ");
		// Params must come in name/value pairs; an odd count reads past the end of the array and
		// throws.
		for (int i = 0; i < params.length; i += 2)
		{
			// The regex drops an existing param only if it matches this exact layout, newline
			// included. The name goes into the pattern unescaped, so it should hold only letters,
			// digits and hyphens.
			html = html.replaceAll("<param name=\"" + params[i] + "\" value=\"[^\"]*\">\n", "");
			// For example, page("localhost", "USER", "guest") drops any USER line and inserts
			// <param name="USER" value="guest"> just before </applet>; a null value leaves the
			// param out entirely.
			if (params[i + 1] != null) html = html.replace("</applet>", "<param name=\"" + params[i] + "\" value=\"" + params[i + 1] + "\">\n</applet>");
		}
		// createTempFile gives each call its own name, so pages built within one test don't
		// overwrite each other.
		File f = File.createTempFile("page", ".html", data);
		Files.write(f.toPath(), html.getBytes(StandardCharsets.UTF_8));
		return f.toURI().toString();
	}

	Dew start() throws Exception
	{
		return start("http://localhost:" + port + "/dew.html");
	}

	Dew start(String url) throws Exception
	{
		// open() returns before init() has run. awaitStarted then blocks until both init() and
		// start() have returned on the applet thread.
		viewer = AppletViewer.open(url);
		return dew = (Dew) viewer.awaitStarted(WAIT);
	}

	/**
	 * Swing state must be read and set on the event thread. invokeAndWait blocks the caller until
	 * the callable is done, so this must never be called from the event thread itself.
	 */
	static <T> T onEdt(Callable<T> c) throws Exception
	{
		AtomicReference<T> r = new AtomicReference<T>();
		// Holds what the callable threw so the caller gets that same exception back, not one
		// wrapped by invokeAndWait.
		AtomicReference<Exception> x = new AtomicReference<Exception>();
		EventQueue.invokeAndWait(() -> {
			try
			{
				r.set(c.call());
			}
			catch (Exception e)
			{
				x.set(e);
			}
		});
		if (x.get() != null) throw x.get();
		return r.get();
	}

	/**
	 * The condition is checked before the deadline, so one that already holds returns at once.
	 * Otherwise it polls every 50 ms and fails with AssertionError once WAIT is exceeded.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception
	{
		long end = System.currentTimeMillis() + WAIT;
		while (!onEdt(done))
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/**
	 * Depth-first, with root itself first if it matches.
	 */
	static <T extends Component> List<T> all(Component root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) found.add(type.cast(root));
		// A JMenu keeps its items in a popup rather than as children, so getMenuComponents is
		// needed for click to reach menu items. Components that aren't containers end the
		// recursion.
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
		for (Component c : children)
			found.addAll(all(c, type));
		return found;
	}

	static String texts(Window w)
	{
		// A dialog's title comes first; other windows start empty. Labels, buttons (menus
		// included) and text components then follow in tree order, one per line, giving window and
		// showing a single string to search.
		StringBuilder s = new StringBuilder(w instanceof Dialog ? ((Dialog) w).getTitle() : "");
		for (Component c : all(w, Component.class))
			if (c instanceof JLabel) s.append('\n').append(((JLabel) c).getText());
			else if (c instanceof AbstractButton) s.append('\n').append(((AbstractButton) c).getText());
			else if (c instanceof JTextComponent) s.append('\n').append(((JTextComponent) c).getText());
		return s.toString();
	}

	/** The newest showing window whose title or texts hold text, or null. */
	static Window showing(String text)
	{
		// Each match overwrites the last, so the result is the last matching window in the order
		// getWindows lists them.
		Window found = null;
		for (Window w : Window.getWindows())
			if (w.isShowing() && texts(w).contains(text)) found = w;
		return found;
	}

	/** Waits for a window that holds text. */
	static Window window(String text) throws Exception
	{
		// Waits first, then looks the window up again on the event thread to return it.
		waitFor(() -> showing(text) != null);
		return onEdt(() -> showing(text));
	}

	/** Clicks, as a user does, the newest showing button or menu item that carries the command. */
	static void click(String command) throws Exception
	{
		click(null, command);
	}

	/** The same, among the windows of one applet's frame (all when it is null). */
	static void click(Window frame, String command) throws Exception
	{
		// Only the frame itself and windows it owns directly count when frame is given. The last
		// matching button found wins.
		AtomicReference<AbstractButton> found = new AtomicReference<AbstractButton>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && (frame == null || w == frame || w.getOwner() == frame)) for (AbstractButton b : all(w, AbstractButton.class))
					if (command.equals(b.getActionCommand()) && !(b instanceof JMenu)) found.set(b);
			return found.get() != null;
		});
		// invokeLater is used instead of invokeAndWait because the click may open a modal dialog,
		// which would otherwise block the test thread until that dialog closed.
		EventQueue.invokeLater(() -> found.get().doClick(0));
	}

	/** Waits for the warning that holds text and closes it. */
	static void warned(String text) throws Exception
	{
		// Returns only once no showing window holds the text any more, so the next step doesn't
		// see the old warning.
		window(text);
		click("justContWarn");
		waitFor(() -> showing(text) == null);
	}

	/** Types a path into the name field of the file dialog that opens, and presses enter. */
	File saveAs(String name) throws Exception
	{
		AtomicReference<TextField> field = new AtomicReference<TextField>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof FileDialog && w.isShowing()) for (TextField t : all(w, TextField.class))
					if (t.getText().equals(((FileDialog) w).getFile())) field.set(t); // the field offers the suggested name
			return field.get() != null;
		});
		File f = new File(data, name);
		// Queued rather than awaited, since the FileDialog is modal. The ActionEvent stands for
		// pressing Enter in the field.
		EventQueue.invokeLater(() -> {
			field.get().setText(f.getPath());
			field.get().dispatchEvent(new ActionEvent(field.get(), ActionEvent.ACTION_PERFORMED, f.getPath()));
		});
		// A missing file has length 0, so this waits until the applet has written something to the
		// chosen path.
		waitFor(() -> f.length() > 0);
		return f;
	}

	/**
	 * The unchecked cast lets choose pass any item to setSelectedItem. Positions follow tree
	 * order, which is what tests mean by combo 0, 1 and so on.
	 */
	@SuppressWarnings("unchecked")
	static List<JComboBox<Object>> combos(Window w)
	{
		List<JComboBox<Object>> list = new ArrayList<JComboBox<Object>>();
		for (JComboBox<?> c : all(w, JComboBox.class))
			list.add((JComboBox<Object>) c);
		return list;
	}

	static void choose(Window w, int combo, Object item) throws Exception
	{
		onEdt(() -> {
			// On a non-editable combo, an item missing from the list leaves the selection as it
			// was. A real change fires the combo's action listeners, as a user's choice would.
			combos(w).get(combo).setSelectedItem(item);
			return null;
		});
	}

	/** The log table, once its window shows. */
	static JTable table() throws Exception
	{
		AtomicReference<JTable> found = new AtomicReference<JTable>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !all(w, JTable.class).isEmpty()) found.set(all(w, JTable.class).get(0));
			return found.get() != null;
		});
		return found.get();
	}

	/** Chooses a class in the delete window and asks to delete it. */
	static void askToDelete(String name) throws Exception
	{
		// Opens the delete window, picks the class by its name and asks; tests then confirm with
		// delete or back out with deleteAbort.
		click("delClass");
		choose(window("Choose the class to delete"), 0, name);
		click("deleteConfirm");
	}

	static void type(JTextField field, String text) throws Exception
	{
		// The second, empty round trip goes through the FIFO event queue after anything the
		// setText queued. By the time it returns, any clearing of a bad entry has already happened
		// and the field can be read.
		onEdt(() -> {
			field.setText(text);
			return null;
		});
		onEdt(() -> null); // the input check clears a bad entry later on the event queue
	}

	Window engine(int n) throws Exception
	{
		// n counts from 0, so operParam1 opens the window of the engine whose menu item reads
		// Engine 2.
		click("operParam" + n);
		return window("Dew point engine parameters");
	}

	static void closeBox(Window w) throws Exception
	{
		// WINDOW_CLOSING is what the title-bar close button sends. It is queued because the
		// handler may open a modal question.
		EventQueue.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
	}

	// ---- one test a job

	@Test
	public void startBuildsTheWindowAndTakesTheLock() throws Exception
	{
		start();
		assertEquals("Dew point control", dew.mainJDialog.getTitle());
		JMenuBar bar = dew.mainJDialog.getJMenuBar();
		assertEquals(3, bar.getMenuCount());
		assertEquals("Project", bar.getMenu(0).getText());
		assertEquals("Classes", bar.getMenu(1).getText());
		assertEquals("Operation", bar.getMenu(2).getText());
		assertEquals(2, bar.getMenu(2).getItemCount());
		assertEquals("Engine 2", bar.getMenu(2).getItem(1).getText());
		assertEquals("Dew point control started", ((JLabel) dew.getComponent(0)).getText());
		// A lock request made as guest is expected to name admin as the current holder while this
		// applet runs.
		assertTrue(server.lock("Lguest|x|y").startsWith("LOCK|admin|"));
		// a browser leaving the page stops and destroys the applet: its threads end too
		viewer.showDocument(new URL("http://localhost:" + port + "/closew.html"));
		assertFalse(dew.appletRunning);
	}

	@Test
	public void loadFillsClassesAndEngines() throws Exception
	{
		// Changes only engine 0's REGULATION fields, so the selections asserted below can come
		// only from this line.
		write("dewdata.applet", SETTINGS.replace("REGULATION|0.5|1|267|0|1|267|1|0|", "REGULATION|0.5|2|268|3|1|267|1|1|"));
		start();
		Window w = engine(0);
		// Combo positions in the engine window: class, device, probe, the humidity source and its
		// measure.
		List<JComboBox<Object>> c = combos(w);
		assertEquals("Rooms", c.get(0).getSelectedItem());
		assertEquals("002 Cold room 1", c.get(1).getSelectedItem());
		assertEquals("Evaporator", c.get(2).getSelectedItem());
		assertEquals("001 TH probe", c.get(3).getSelectedItem());
		assertEquals("Humidity", c.get(4).getSelectedItem());
		assertEquals("25", dew.runTime[0].getText());
		assertEquals("0.5", dew.inp_setoffset[0].getText());
		assertEquals("1", dew.inp_minset[0].getText());
		assertEquals("9", dew.inp_maxset[0].getText());
		assertTrue(texts(w).contains("Enabled"));
		assertEquals("10", dew.runTime[1].getText());
	}

	@Test
	public void createClass() throws Exception
	{
		start();
		click("newClass");
		choose(window("Class name"), 0, "Controller");
		Window w = window("003 Cold room 2");
		assertFalse(texts(w).contains("TH probe"));
		click("contDev");
		// With an empty name, contDev is refused first; with a name but no device ticked, it is
		// refused as wrong data.
		warned("Enter a class name");
		type(dew.windowName, "Rooms");
		click("contDev");
		warned("Missing or wrong data");
		click("selAll");
		waitFor(() -> dew.windowCBS[0].isSelected() && dew.windowCBS[1].isSelected());
		click("deselAll");
		waitFor(() -> !dew.windowCBS[0].isSelected() && !dew.windowCBS[1].isSelected());
		onEdt(() -> {
			dew.windowCBS[0].setSelected(true);
			dew.cb_setsLists[0].setSelectedItem("Night setpoint");
			dew.cb_offsetsLists[0].setText("1");
			return null;
		});
		click("contDev");
		// classesList4 holds another entry before the classes, so one class gives a count of 2
		// with the class at index 1.
		waitFor(() -> dew.classesList4[1].getItemCount() == 2);
		assertEquals("Rooms", dew.classesList4[1].getItemAt(1));
		assertEquals("Rooms", dew.classesList2.getItemAt(0));
		// 5 is the sp_idx that deviceDataOfBothModels finds for "Night setpoint", and the typed
		// offset 1 is stored as "1.00".
		assertEquals(5, dew.devClasses[0].sets[0]);
		assertEquals("1.00", dew.devClasses[0].offsets[0]);
		// a device in another class is shown disabled
		click("newClass");
		choose(window("Class name"), 0, "Controller");
		window("003 Cold room 2");
		// Device 0 now belongs to Rooms, so a new class shows it disabled while device 1 stays
		// selectable.
		waitFor(() -> !dew.windowCBS[0].isEnabled() && dew.windowCBS[1].isEnabled());
	}

	@Test
	public void editClass() throws Exception
	{
		write("dewdata.applet", SETTINGS);
		start();
		click("editClass");
		window("Choose the class to edit");
		click("newClass");
		window("003 Cold room 2");
		// Editing Rooms shows its two member devices, at positions 1 and 2, already ticked.
		assertTrue(onEdt(() -> dew.windowCBS[1].isSelected() && dew.windowCBS[2].isSelected()));
		onEdt(() -> {
			dew.windowCBS[2].setSelected(false);
			dew.windowName.setText("Room 1");
			return null;
		});
		click("contDev");
		waitFor(() -> "Room 1".equals(dew.classesList4[0].getSelectedItem()));
		// Unticking one of the two members leaves a single device in the class.
		assertEquals(1, dew.devClasses[0].dispNr);
		assertEquals("Room 1", dew.classesList2.getItemAt(0));
	}

	@Test
	public void deleteClass() throws Exception
	{
		// Rooms is cut to one device and a second class, Spare, is added with device 2, so there
		// is one class that no engine uses.
		write("dewdata.applet", SETTINGS.replace("CLASS|0|Rooms|2|0|0|1|2", "CLASS|0|Rooms|1|0|0|1")
				+ "CLASS|1|Spare|1|0|0|2\nDCLIST|4\nOFFSLIST|0.00\n");
		start();
		askToDelete("Spare");
		window("Delete the class Spare?");
		click("deleteAbort");
		waitFor(() -> showing("Delete the class Spare?") == null);
		assertEquals(2, dew.classesList2.getItemCount());
		askToDelete("Spare");
		click("delete");
		waitFor(() -> dew.classesList2.getItemCount() == 1);
		// The engine's class list loses Spare but keeps its extra entry plus Rooms.
		assertEquals(2, dew.classesList4[0].getItemCount());
		assertEquals(null, dew.devClasses[1]);
	}

	@Test
	public void engineParametersCancelRestoresAndCloseKeeps() throws Exception
	{
		write("dewdata.applet", SETTINGS);
		start();
		Window w = engine(0);
		assertTrue(texts(w).contains("Disabled"));
		assertTrue(texts(w).contains("(%rH)"));
		type(dew.runTime[0], "30");
		// operRealCanc is expected to put back the value shown when the window opened.
		click("operRealCanc");
		waitFor(() -> !w.isShowing());
		assertEquals("25", dew.runTime[0].getText());
		assertFalse(dew.has_changed);
		Window w2 = engine(0);
		type(dew.runTime[0], "30");
		// Closing through the title bar keeps the typed 30 and marks the settings changed.
		closeBox(w2);
		waitFor(() -> !w2.isShowing());
		assertEquals("30", dew.runTime[0].getText());
		assertTrue(dew.has_changed);
		// a change of the control mode alone is a change too
		click("saveAll");
		warned("The settings have been saved");
		Window w3 = engine(0);
		click("cb1");
		waitFor(() -> dew.dtype_cb1[0].isSelected());
		click("operCanc");
		waitFor(() -> !w3.isShowing());
		assertTrue(dew.has_changed);
	}

	@Test
	public void startAndStopAnEngine() throws Exception
	{
		write("dewdata.applet", SETTINGS);
		start();
		engine(0);
		click("operStartMot");
		window("Enabled");
		assertTrue(dew.engineIsOn[0]);
		// Engine 0's MATH line carries 0 in its third field while the engine runs and 2 once it is
		// stopped.
		assertTrue(file("dewpcntl.spv").contains("MATH|DEW0|1500|0|0|"));
		// Against SETTINGS, the eighth REGULATION value of engine 0 goes from 0 to 1 when the
		// engine starts.
		assertTrue(file("dewdata.applet").contains("REGULATION|0.5|1|267|0|1|267|1|1|0|"));
		click("operStopMot");
		window("Disabled");
		assertFalse(dew.engineIsOn[0]);
		assertTrue(file("dewpcntl.spv").contains("MATH|DEW0|1500|2|0|"));
	}

	@Test
	public void saveWritesSettingsScriptAndTime() throws Exception
	{
		start();
		click("saveAll");
		window("The settings have been saved");
		assertTrue(file("dewdata.applet").contains("DEVMAP|1|001 TH probe|2|002 Cold room 1|3|003 Cold room 2|4|004 XH50|"));
		assertTrue(file("dewpcntl.spv").contains("VAR|TEMP1|0|267,1,0,0,0\nVAR|HUMI1|0|267,1,0,0,0\nMATH|DEW1|3600|2|-1|"));
		// dewmodify holds a bare number that the save writes.
		assertTrue(Long.parseLong(file("dewmodify")) > 1700000000L);
		// a site whose devices are all XH50s leaves the humidity device list empty
		close();
		serve();
		// USEDIN set to 3 for devices 0 to 2 makes the first three devices XH50 units.
		start(page("localhost", "USEDIN-0", "3", "USEDIN-1", "3", "USEDIN-2", "3"));
		click("saveAll");
		window("The settings have been saved");
		assertTrue(file("dewpcntl.spv").contains("MATH|DEW1|"));
	}

	@Test
	public void liveResultsShowTheReading() throws Exception
	{
		start();
		// Readings arrive some time after start(), hence the wait before the text is read.
		waitFor(() -> dew.resultText[0].getText().contains("Dew point=12.1"));
		assertTrue(dew.resultText[0].getText().contains("Temperature=21.5"));
		assertTrue(dew.resultText[0].getText().contains("Humidity=55.0"));
		assertTrue(texts(engine(0)).contains("Dew point=12.1"));
	}

	@Test
	public void logsShowChosenRecordsAndExport() throws Exception
	{
		// The codebase uses the machine's host name rather than localhost.
		start(page(InetAddress.getLocalHost().getHostName()));
		click("openLogs");
		window("Log type");
		click("logCanc");
		waitFor(() -> showing("Log type") == null);
		click("openLogs");
		Window w = window("Log type");
		// Sets the start of the log range field by field before the log type is chosen.
		type(dew.from_a, "11");
		type(dew.from_b, "12");
		type(dew.from_c, "2026");
		type(dew.from_d, "0");
		type(dew.from_e, "0");
		choose(w, 0, "Math results");
		click("logOk");
		JTable t = table();
		assertEquals(2, t.getRowCount());
		assertEquals("DEW0", t.getValueAt(0, 1));
		assertEquals("Dew point 1.7", t.getValueAt(1, 2));
		click("expLogs");
		// The export goes through the AWT file dialog, and the saved HTML must hold rows beyond
		// the two asserted above.
		assertTrue(new String(Files.readAllBytes(saveAs("dewlog.html").toPath())).contains("<td>Dew point 2.9</td>"));
		click("closeLogs");
		waitFor(() -> !t.isShowing());
	}

	@Test
	public void inputChecksClearBadEntries() throws Exception
	{
		start();
		// Each pair shows one rule: run time rejects 0 and "-" but keeps 12. Min and max keep "-"
		// and "1." as partial numbers, and the offset rejects a letter.
		type(dew.runTime[0], "0");
		assertEquals("", dew.runTime[0].getText());
		type(dew.runTime[0], "-");
		assertEquals("", dew.runTime[0].getText());
		type(dew.runTime[0], "12");
		assertEquals("12", dew.runTime[0].getText());
		type(dew.inp_minset[0], "-");
		assertEquals("-", dew.inp_minset[0].getText());
		type(dew.inp_maxset[0], "1.");
		assertEquals("1.", dew.inp_maxset[0].getText());
		type(dew.inp_setoffset[0], "x");
		assertEquals("", dew.inp_setoffset[0].getText());
		// The from day rejects 32 while the to day keeps 31, and the to minutes reject 60.
		type(dew.from_a, "32");
		assertEquals("", dew.from_a.getText());
		type(dew.to_a, "31");
		assertEquals("31", dew.to_a.getText());
		type(dew.to_e, "60");
		assertEquals("", dew.to_e.getText());
		// The 26-letter name is cut to 25 characters, so the final "z" is lost.
		type(dew.windowName, "abcdefghijklmnopqrstuvwxyz");
		assertEquals("abcdefghijklmnopqrstuvwxy", dew.windowName.getText());
	}

	@Test(timeout = 120000)
	public void secondUserReadsOnlyAndLeavesWhenTheWriterSaves() throws Exception
	{
		// Sets a known save marker before the writer starts, so the writer's later save changes
		// it.
		write("dewmodify", "1000");
		Dew writer = start();
		AppletViewer reader = AppletViewer.open(page("localhost", "USER", "guest"));
		// The read-only warning shows while the reader is still starting, which is why
		// awaitStarted comes only after okperm.
		Window warning = window("The settings are being edited by admin now");
		assertTrue(texts(warning).contains("You have read-only access"));
		click("okperm");
		Dew guest = (Dew) reader.awaitStarted(WAIT);
		assertTrue(guest.isReadOnly);
		for (AbstractButton b : all(guest.mainJDialog, AbstractButton.class))
			if (b.getActionCommand().matches("newClass|delClass|saveAll")) assertFalse(b.isEnabled());
		// Both applets carry saveAll, so the click is limited to the writer's dialog and the
		// windows it owns.
		click(writer.mainJDialog, "saveAll");
		window("The settings have been saved");
		click("justContWarn");
		// the reader's lock refresh, every 60 s, sees the new save time
		long end = System.currentTimeMillis() + 80000;
		while (showing("Please exit and open the page again") == null && System.currentTimeMillis() < end)
			Thread.sleep(500);
		click("exitAppReal");
		assertTrue(reader.awaitDocument(WAIT).toString().endsWith("/closew.html"));
		// After the reader leaves, the writer is still expected to hold the lock.
		assertTrue(server.lock("Lguest|x|y").startsWith("LOCK|admin|"));
	}

	@Test
	public void exitAsksWhenChangedThenReleasesTheLock() throws Exception
	{
		write("dewdata.applet", SETTINGS);
		start();
		Window w = engine(1);
		type(dew.runTime[1], "15");
		// operCanc keeps the change, so closing the main window asks about unsaved changes.
		click("operCanc");
		waitFor(() -> !w.isShowing());
		closeBox(dew.mainJDialog);
		window("There are unsaved changes. Exit anyway?");
		click("noexit");
		waitFor(() -> showing("There are unsaved changes. Exit anyway?") == null);
		click("exitApp");
		window("There are unsaved changes. Exit anyway?");
		click("exitAppReal");
		assertEquals("http://localhost:" + port + "/closew.html", viewer.awaitDocument(WAIT).toString());
		// Once the writer has left, a lock request as guest is expected to succeed.
		assertTrue(server.lock("Lguest|x|y").startsWith("OK|"));
	}

	// ---- the rules the jobs rest on

	@Test
	public void deviceDataOfBothModels() throws Exception
	{
		start();
		// Device index 1 is "002 Cold room 1" from the default page.
		Dew.DispData room = dew.devData[1];
		assertEquals(2, room.analNR);
		assertEquals("Evaporator", room.labels_orig[1].getText());
		assertEquals("\u00b0C", room.labels_um[1].getText());
		assertEquals(2, room.spNR);
		assertEquals(5, room.sp_idx[1]);
		assertEquals("Night setpoint", room.sp_orig[1].getText());
		assertEquals(2, room.pbNR);
		assertEquals(3, room.pb_idx[1]);
		assertEquals("002 Cold room 1", room.nomeDisp_orig);
		close();
		serve();
		// Replaces AN-VALS-1 and drops AN-VALS-2 and AN-VALS-3, so this model has one setpoint,
		// with index 7, and no third kind of value.
		start(page("localhost", "XWEB", "500", "AN-VALS-1", "P|2|Air|\u00b0C|S|7|Setpoint|\u00b0C", "AN-VALS-2", null, "AN-VALS-3", null));
		room = dew.devData[1];
		assertEquals(2, room.analNR);
		assertEquals("Setpoint", room.labels_orig[1].getText());
		assertEquals(1, room.spNR);
		assertEquals(7, room.sp_idx[0]);
		assertEquals("Setpoint", room.sp_orig[0].getText());
		assertEquals(0, room.pbNR);
		// With this page the Operation menu offers a single engine.
		assertEquals(1, dew.mainJDialog.getJMenuBar().getMenu(2).getItemCount());
	}

	@Test
	public void saveWritesEachEngineAsItsStateSays() throws Exception
	{
		// Keeps SETTINGS up to the first TIMES line and appends four engines, which ENGINENR 4
		// makes the applet read.
		write("dewdata.applet", SETTINGS.substring(0, SETTINGS.indexOf("TIMES|"))
				+ "TIMES|25|\nREGULATION|0.5|2|268|2|1|267|1|1|0|1|9|0|0|0|0|0|0|0|0|0|\n"
				+ "TIMES1|10|\nREGULATION1|0|4|270|0|1|267|1|1|0|5|5|1|0|0|0|0|0|0|0|0|\n"
				+ "TIMES2|10|\nREGULATION2|0|1|267|0|1|267|1|0|0|1|9|0|0|0|0|0|0|0|0|0|\n"
				+ "TIMES3|10|\nREGULATION3|0|1|267|0|1|267|1|1|-1|1|9|0|0|0|0|0|0|0|0|0|\n");
		start(page("localhost", "ENGINENR", "4"));
		click("saveAll");
		window("The settings have been saved");
		String spv = file("dewpcntl.spv");
		assertTrue(spv.contains("CLASS|0|0|268,2,4,0.50,0,1|269,2,4,1.00,0,1|\n"));
		assertTrue(spv.contains("VAR|TEMP0|0|268,1,2,0,0\nVAR|HUMI0|0|267,1,1,0,0\n"));
		// The interval is TIMES times 60: 25 gives 1500, and 10 gives 600 in the lines below.
		assertTrue(spv.contains("MATH|DEW0|1500|0|0|0|9.00|1.00|0.5|(243.12* (((LOG10(HUMI0)-2)/0.4343)+((17.62*TEMP0)/(243.12+TEMP0))) )/"));
		assertTrue(spv.contains("VAR|XHST1|0|270,1,0,0,0\nMATH|DEW1|600|2|0|0|5.00|5.00|0.00|(XHST1*1.0)\n"));
		assertTrue(spv.contains("MATH|DEW2|600|2|0|"));
		assertTrue(spv.contains("MATH|DEW3|600|2|-1|"));
		String applet = file("dewdata.applet");
		assertTrue(applet.contains("TIMES|25|\nREGULATION|0.5|2|268|2|1|267|1|1|0|1|9|0|"));
		assertTrue(applet.contains("TIMES3|10|\nREGULATION3|0|1|267|0|1|267|1|1|-1|1|9|0|"));
	}

	@Test
	public void saveWritesTheChosenProbeAndLoadSelectsIt() throws Exception
	{
		start();
		Window w = engine(0);
		List<JComboBox<Object>> c = combos(w);
		onEdt(() -> {
			c.get(1).setSelectedItem("002 Cold room 1");
			c.get(2).setSelectedItem("Evaporator");
			return null;
		});
		click("operCanc");
		waitFor(() -> !w.isShowing());
		click("saveAll");
		window("The settings have been saved");
		assertTrue(file("dewpcntl.spv").contains("VAR|TEMP0|0|268,1,3,0,0"));
		assertTrue(file("dewdata.applet").contains("REGULATION|0|2|268|3|"));
		close();
		// Unlike serve(), this keeps the same data directory, so the restarted applet loads what
		// was just saved.
		server = new SupervisorServer(port, data);
		start();
		assertEquals("Evaporator", combos(engine(0)).get(2).getSelectedItem());
	}

	@Test
	public void loadGoesOnPastAnXH50EngineWithMoreXH50Devices() throws Exception
	{
		// The file has no DEVMAP or CLASS lines; loading must still reach engine 1's settings
		// after an engine 0 line that uses XH50 devices.
		write("dewdata.applet", "REGULATION|0|1|267|0|3|269|2|0|-1|0|0|1|0|0|0|0|0|0|0|0|\nTIMES1|25|\n"
				+ "REGULATION1|0.5|3|269|2|3|269|2|0|-1|1|9|0|0|0|0|0|0|0|0|0|\n");
		start(page("localhost", "USEDIN-0", "3", "USEDIN-1", "3"));
		assertEquals("25", dew.runTime[1].getText());
		assertEquals("0.5", dew.inp_setoffset[1].getText());
		assertEquals("1", dew.inp_minset[1].getText());
		assertEquals("9", dew.inp_maxset[1].getText());
	}

	@Test
	public void loadReportsChangedAndMissingClassMembers() throws Exception
	{
		// Device 2 is renamed and device 3 becomes 9, while Rooms still lists three members, so
		// two of them no longer match.
		write("dewdata.applet", SETTINGS.replace("002 Cold room 1|3|003 Cold room 2", "002 Old room|9|009 Gone")
				.replace("CLASS|0|Rooms|2|0|0|1|2", "CLASS|0|Rooms|3|0|0|1|2|3"));
		// Opened directly rather than through start(), because the report shows before start()
		// returns and awaitStarted would time out.
		viewer = AppletViewer.open("http://localhost:" + port + "/dew.html");
		Window report = window("The device 002 Old room has changed or is gone (class Rooms)");
		assertTrue(texts(report).contains("The device 009 Gone has changed or is gone (class Rooms)"));
		click("errExport");
		assertTrue(new String(Files.readAllBytes(saveAs("report.txt").toPath())).contains("009 Gone"));
		click("justContWarn");
		dew = (Dew) viewer.awaitStarted(WAIT);
		// Only two members stay in the class after the report.
		assertEquals(2, dew.devClasses[0].dispNr);
		assertEquals(1, dew.devClasses[0].dispositivi[0]);
		assertEquals(3, dew.devClasses[0].dispositivi[1]);
		click("exitApp");
		// Dropping members at load counts as a change, so exiting asks first.
		window("There are unsaved changes. Exit anyway?");
	}

	@Test
	public void startingAnEngineIsRefusedOnBadValues() throws Exception
	{
		// Engine 1 is marked running with status 0, which makes the class clash below possible.
		write("dewdata.applet", SETTINGS.replace("REGULATION1|0|1|267|0|1|267|1|0|-1|", "REGULATION1|0|1|267|0|1|267|1|1|0|"));
		start();
		engine(0);
		// A minimum equal to the maximum of 9 is refused.
		type(dew.inp_minset[0], "9");
		click("operStartMot");
		warned("Missing or wrong data");
		type(dew.inp_minset[0], "1");
		type(dew.runTime[0], "");
		click("operStartMot");
		warned("Missing or wrong data");
		type(dew.runTime[0], "25");
		onEdt(() -> {
			// Index 0 is the entry before the classes, which the start check treats as wrong.
			dew.classesList4[0].setSelectedIndex(0);
			return null;
		});
		click("operStartMot");
		warned("Missing or wrong data");
		onEdt(() -> {
			dew.classesList4[0].setSelectedIndex(1);
			return null;
		});
		click("operStartMot");
		warned("The class is used by another running engine");
		assertFalse(dew.engineIsOn[0]);
		// closing the window of a running engine checks its values too
		click("operRealCanc");
		Window w = engine(1);
		// A maximum of 0 below the minimum is refused on closing, and the window stays open.
		type(dew.inp_maxset[1], "0");
		click("operCanc");
		warned("Missing or wrong data");
		assertTrue(w.isShowing());
	}

	@Test
	public void deletingAUsedClassIsRefusedAndEditAfterDeleteEditsTheChosenOne() throws Exception
	{
		// Rooms keeps one device and an engine uses it; Spare is empty; Third holds device 2, so
		// deleting Spare shifts Third's place in the lists.
		write("dewdata.applet", SETTINGS.replace("CLASS|0|Rooms|2|0|0|1|2", "CLASS|0|Rooms|1|0|0|1")
				+ "CLASS|1|Spare|0|0|0\nDCLIST\nOFFSLIST\nCLASS|2|Third|1|0|0|2\nDCLIST|4\nOFFSLIST|0.00\n");
		start();
		askToDelete("Rooms");
		click("delete");
		warned("The class is used by an engine");
		assertEquals(3, dew.classesList2.getItemCount());
		askToDelete("Spare");
		click("delete");
		waitFor(() -> dew.classesList2.getItemCount() == 2);
		click("editClass");
		choose(window("Choose the class to edit"), 0, "Third");
		click("newClass");
		window("004 XH50");
		onEdt(() -> {
			dew.windowName.setText("Third room");
			return null;
		});
		click("contDev");
		// After the deletion Third sits at index 1 of classesList2, yet the edit must land on
		// devClasses[2] and leave Rooms alone.
		waitFor(() -> "Third room".equals(dew.classesList2.getItemAt(1)));
		assertEquals("Third room", dew.devClasses[2].className);
		assertEquals("Rooms", dew.devClasses[0].className);
		assertEquals("Rooms", dew.classesList4[0].getSelectedItem());
	}

	@Test
	public void statusTextInXH50ModeAndOnError() throws Exception
	{
		// Changes the value right after engine 0's maximum of 9 from 0 to 1, switching that
		// engine's status text to XH50 mode.
		write("dewdata.applet", SETTINGS.replace("|0|1|9|0|0|0|0|0|0|0|0|0|\nTIMES1", "|0|1|9|1|0|0|0|0|0|0|0|0|\nTIMES1"));
		start();
		waitFor(() -> dew.resultText[1].getText().length() > 0 && dew.resultText[0].getText().length() > 0);
		assertTrue(dew.resultText[0].getText().endsWith(":\nDew point=12.1"));
		assertTrue(dew.resultText[0].getText().startsWith("Class: Rooms"));
		// Engine 1 has no class and an error, and its whole status line is compared exactly.
		assertEquals("Class: No class selected   -   Error (2 - Reading error)\nTemperature (no link) ", dew.resultText[1].getText());
	}

	@Test
	public void logTableColoursByKind() throws Exception
	{
		start();
		click("openLogs");
		click("logOk");
		JTable t = table();
		// The default log choice, with no fields typed, gives six rows.
		assertEquals(6, t.getRowCount());
		// prepareRenderer is called on the event thread, so the colours are those the table would
		// paint.
		Component date = onEdt(() -> t.prepareRenderer(t.getCellRenderer(0, 0), 0, 0));
		// The mask drops the alpha byte, so only the RGB value is compared.
		assertEquals(0xAABFD1, date.getBackground().getRGB() & 0xFFFFFF);
		assertEquals(0x000000, date.getForeground().getRGB() & 0xFFFFFF);
		Component command = onEdt(() -> t.prepareRenderer(t.getCellRenderer(0, 1), 0, 1));
		assertEquals(0xC1E7BC, command.getBackground().getRGB() & 0xFFFFFF);
		Component math = onEdt(() -> t.prepareRenderer(t.getCellRenderer(1, 2), 1, 2));
		assertEquals(0x009999, math.getBackground().getRGB() & 0xFFFFFF);
		assertEquals(0xFFFFFF, math.getForeground().getRGB() & 0xFFFFFF);
	}
}
