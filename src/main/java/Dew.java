/*
 * Runs an applet that configures and monitors up to five dew-point regulation engines through CGI
 * scripts on the applet's own host. init reads applet parameters, loads the UI text table, takes
 * or observes an edit lock, builds menus and dialogs, calls loadAll to restore classes and engine
 * settings, and starts threads that refresh the lock and poll engine status. actionPerformed and
 * itemStateChanged dispatch user actions over shared per-engine components indexed by engine
 * number, with lastEngineWorking naming the engine in use. saveAll writes the configuration that
 * loadAll parses, so their field orders must stay in step.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

@SuppressWarnings(value = "serial")
public class Dew extends Applet implements ItemListener, ActionListener, DocumentListener, WindowListener
{

	/*visual text strings upload */

	public String myLang = "en";
	/**
	 * Upper bound on UI text lines read from getlang.cgi. A reply with more lines throws inside
	 * the read loop in init; the catch there logs it and the lines already stored are kept.
	 */
	public static final int MAX_LANG_STRINGS = 120;
	/**
	 * Indexed by the line position of the getlang.cgi reply, and read everywhere by fixed index.
	 * Entries that the reply does not reach stay null.
	 */
	public String[] langStrings = new String[MAX_LANG_STRINGS];

	/**
	 * Set from the PERM parameter and 1 when it is absent. 0 makes the session read-only; 1
	 * combined with a lock held elsewhere makes init show the lock-owner notice.
	 */
	public int permissions = 1;
	/**
	 * Number of engines shown in the menu and written by saveAll. init forces 1 for model 500 and
	 * caps it at MAX_ASPIRAS.
	 */
	public int total_engines = 5;
	/**
	 * From the XWEB parameter. The value 500 switches DispData to its four-field analog layout,
	 * skips setpoint and probe strings, and limits init to one engine.
	 */
	public int model = 5000;
	/**
	 * Size of every per-engine array and combo set; the five-element initialisers below and the
	 * five-way source checks in itemStateChanged assume it stays 5.
	 */
	public int MAX_ASPIRAS = 5;
	/**
	 * Engine whose parameters are being edited. The device-list branch of itemStateChanged and
	 * updateUDM act on this row, whatever list fired, so code that triggers them sets it first.
	 */
	public int lastEngineWorking = 0;
	/**
	 * Run flag per engine, set by the start and stop buttons and by REGULATION lines in loadAll,
	 * and written out by saveAll as the on/off field and the script state.
	 */
	public boolean[] engineIsOn = new boolean[] { false, false, false, false, false };
	/**
	 * When true, editing controls are disabled, lock refreshes use the R command, and exit
	 * releases with X instead of U.
	 */
	public boolean isReadOnly = false;

	private float automaticDef = 2;

	/**
	 * A named device class held as parallel arrays over positions 0..dispNr-1: the devData index
	 * of each member, its setpoint index (an sp_idx value) and its offset text.
	 */
	protected class DispClass
	{
		int[] dispositivi = new int[MAX_DISPOSITIVOS];
		int dispNr;
		String className;
		int[] sets = new int[MAX_DISPOSITIVOS];
		String[] offsets = new String[MAX_DISPOSITIVOS];

		/**
		 * Stores the caller's arrays by reference. Callers build fresh arrays for each class, and
		 * loadAll later replaces sets and offsets when the DCLIST and OFFSLIST lines that follow a
		 * CLASS line are read.
		 */
		public DispClass(String className, int[] dispositivi, int dispNr, int[] sets, String[] offsets)
		{
			this.className = className;
			this.dispositivi = dispositivi;
			this.sets = sets;
			this.offsets = offsets;
			this.dispNr = dispNr;
		}
	}

	/**
	 * Capacity of devData and of each class's member arrays; device parameter groups beyond this
	 * count would not fit in devData.
	 */
	private static int MAX_DISPOSITIVOS = 250;
	/**
	 * Number of devClasses slots; a class slot read from the saved file has to be below this.
	 */
	private static int MAX_CLASSES = 100;
	/**
	 * Per-device capacity for analog, setpoint and probe entries in DispData.
	 */
	private static int MAX_ANALS = 64;
	private static int MAX_DIGIS = 128;
	private static int MAX_ERR = 255;
	/**
	 * Chooses the log kind to request. Its index plus 1 is sent as HOWLOG, and init preselects the
	 * third entry.
	 */
	public JComboBox logType = new JComboBox();
	/**
	 * Collects device-mismatch messages from loadAll in the red style1; shown inside the load
	 * warning and saved to a file through errExport.
	 */
	public JTextPane errorsTA = new JTextPane();
	/**
	 * Set by loadAll when a stored class refers to a device that is renamed or no longer present;
	 * it opens the warning dialog at the end of loadAll.
	 */
	public boolean haserrorsTA = false;
	public StyledDocument doc;
	public Style style1;
	public Style style2;
	/**
	 * Default file name for the save dialog: the error-report name after loadAll reports
	 * mismatches, the log name once the log viewer offers export.
	 */
	public String suggestedExportFile = "";
	public Color colorHeader = new Color(14443);
	public Font appFont_cell = new Font("times", Font.BOLD, 12);
	/**
	 * Query suffix built by logOk from GSTART, GEND and HOWLOG and reused by expLogs, so an export
	 * repeats the query of the table last shown.
	 */
	public String logQuery = "";
	/**
	 * Colour codes per log cell, filled together with the table data in logOk and read by
	 * MyRenderer_cell with the same row and column.
	 */
	int[][] clr_set;
	public FlowLayout flol_left = new FlowLayout(FlowLayout.LEFT);
	/**
	 * Cleared on exit or destroy. The lock and status threads test it each cycle and end after
	 * their current sleep.
	 */
	public boolean appletRunning = true;
	public JFrame mainJDialog;
	/**
	 * Marks unsaved changes so exitApp asks before leaving; saveAll clears it.
	 */
	public boolean has_changed = false;
	public JDialog warnJDialog;
	public JDialog warnJDialog2;
	private Color blu_scuro_bg = Color.GRAY.brighter();
	private Color blu_scuro = new Color(0x9DB5CD);
	private Color blu_chiaro = new Color(0x6593B1);

	/**
	 * Devices parsed from the UIDDISP/ADRDISP parameter groups, in parameter order. Class members
	 * and the saved CLASS lines refer to positions in this array.
	 */
	public DispData[] devData = new DispData[MAX_DISPOSITIVOS];
	public int devDatanr = 0; // no. of device datas

	/**
	 * Engine row that enableXH50 and disableXH50 rebuild; the callers set it to the same engine as
	 * lastEngineWorking.
	 */
	public int whichOneParam_glob = 0;

	/**
	 * Latest humidity, temperature and dew-point readings per engine, kept as the text received
	 * from the status poll.
	 */
	public String[] lv_humi = new String[MAX_ASPIRAS];
	public String[] lv_temp = new String[MAX_ASPIRAS];
	/**
	 * Per-engine sensor error codes from the status poll. 0 means no error; 1, 2, 3 and 99 have
	 * their own messages in the status text.
	 */
	public int[] err_humi = new int[MAX_ASPIRAS];
	public int[] err_temp = new int[MAX_ASPIRAS];
	public String[] lv_dewp = new String[MAX_ASPIRAS];

	/**
	 * Class slots. Deleting a class nulls its slot without compacting, so every loop skips nulls
	 * and getClassNR maps list positions to slots.
	 */
	public DispClass[] devClasses = new DispClass[MAX_CLASSES];
	/**
	 * One past the highest slot used, not the number of live classes.
	 */
	public int classesnr = 0; // no. of device classes
	public JFrame mF = new JFrame();
	/**
	 * Set by changedUpdate to the field being validated; the deferred clear reads this field when
	 * it runs.
	 */
	JTextField tf;
	public Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	public JDialog devicesWin;
	/**
	 * Decides whether contDev replaces the class in editingClassWhich or appends a new one; reset
	 * by contDev, cancDev, enddelClass and any window closing.
	 */
	public boolean editingClass = false; //tells wether the class is being edited
	/**
	 * Per-engine device selectors. deviceList and setList pick the device and probe written as the
	 * TEMP side by saveAll, the _h lists the HUMI side. Items read "NNN name" with a three-digit
	 * address.
	 */
	private JComboBox[] deviceList = new JComboBox[] { new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(),
			new JComboBox() };
	private JComboBox[] setList = new JComboBox[] { new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox() };
	private JComboBox[] deviceList_h = new JComboBox[] { new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(),
			new JComboBox() };
	private JComboBox[] setList_h = new JComboBox[] { new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox() };
	/**
	 * Device-type filter of the class editor: two fixed entries, the second of which lists every
	 * device, followed by each distinct device typology.
	 */
	private JComboBox deviceType = new JComboBox();
	/**
	 * Class name entry, cut to 25 characters by changedUpdate and again by contDev.
	 */
	public JTextField windowName = new JTextField(26);
	/**
	 * devClasses slot of the class being edited.
	 */
	public int editingClassWhich = 0;
	/**
	 * Number of rows in the current device-selection dialog; it bounds windowIndexes, windowCBS,
	 * cb_setsLists and cb_offsetsLists.
	 */
	public int totalIndexes = 0;

	public Font appBoldFont;
	public Font appFont;
	public Font appFontSmall;
	/**
	 * Maps a row of the device-selection dialog to its devData index.
	 */
	public int[] windowIndexes = new int[MAX_DISPOSITIVOS];
	public JCheckBox[] windowCBS = new JCheckBox[MAX_DISPOSITIVOS];
	public JComboBox[] cb_setsLists = new JComboBox[MAX_DISPOSITIVOS];
	public JTextField[] cb_offsetsLists = new JTextField[MAX_DISPOSITIVOS];

	public JDialog permWarning;

	/**
	 * Modification time last reported by the lock service in a TIME= field; in read-only mode a
	 * different value ends the session through a notice.
	 */
	public long lastModTime = 0;
	/**
	 * Reference to this applet for anonymous classes, where this names the inner object.
	 */
	public Dew mySelf = this;
	public JLabel deleteJLabel;
	public JLabel dellabel;
	private JLabel stateJLabel = new JLabel("                                         ", JLabel.CENTER);
	/**
	 * Second reference to this applet for anonymous classes.
	 */
	private Dew myself = this;
	public String sysname = "";
	/**
	 * Line ending for messages added to errorsTA, chosen from the os.name property so exported
	 * reports suit the platform.
	 */
	public String line_separator = "";

	private JMenuBar mb = new JMenuBar();
	private JMenu fileJMenu, perfJMenu, operJMenu, tools;
	private JDialog waitWindow;
	/**
	 * Screen size, overwritten in init before any dialog is sized from it.
	 */
	private int screenX = 800;
	private int screenY = 600;
	private GridLayout gr_lo_0_1 = new GridLayout(0, 1);
	public JDialog waitWindow2;
	/**
	 * Zone ID used to build and format timestamps; init resolves the TimeZone parameter, CET by
	 * default, to a zone ID.
	 */
	public String timeZone = "";
	/**
	 * ":port" when the code base has an explicit port, else empty; inserted into every server URL.
	 */
	public String strPort = "";

	/**
	 * Path from the pathPrefix parameter placed before /cgi-bin in every server URL.
	 */
	public String myPathPrefix = "";

	/**
	 * Action button of delclassWindow; delClass and editClass change its text and command so one
	 * dialog serves both deleting and editing.
	 */
	public JButton delEditJButton;

	//selection of the windows
	public JDialog classWindow;
	public JDialog opclassWindow;
	public JDialog delclassWindow;
	public JDialog delclassWindowConfirm;
	/**
	 * classesList2 position of the class being replaced by contDev.
	 */
	private int editingWhichIndex = 0;
	/**
	 * Class name lists kept in the same order. classesList2 drives delete and edit, classesList3
	 * the operation dialog, and each classesList4 entry is one engine's class selector with a
	 * placeholder at index 0, so its positions are one higher.
	 */
	public JComboBox classesList = new JComboBox();
	public JComboBox classesList2 = new JComboBox();
	public JComboBox classesList3 = new JComboBox();
	public JComboBox[] classesList4 = new JComboBox[] { new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox() };

	// setoffset, min max, run time
	public JTextField[] runTime = new JTextField[]
	{ new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4) };
	/**
	 * Offset, min and max are checked as floats while typed; runTime must be a positive integer.
	 * saveAll fills empty ones with defaults.
	 */
	public JTextField[] inp_setoffset = new JTextField[]
	{ new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4) };
	public JTextField[] inp_minset = new JTextField[]
	{ new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4) };
	public JTextField[] inp_maxset = new JTextField[]
	{ new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4) };
	/**
	 * Snapshot of one engine's parameter fields taken when its dialog opens; operRealCanc restores
	 * it and operCanc compares against it to set has_changed.
	 */
	public String sav1, sav3, sav4, sav5, sav6, sav7, sav8, sav9, sav10;
	public int savInt1, savInt2, savInt3, savInt4, savInt5;
	public boolean savBool1, savB1;

	// from to by dates
	public JTextField from_a = new JTextField(2);
	/**
	 * Day, month, year, hour and minute of the log range; changedUpdate limits them to 1-31, 1-12,
	 * 1-2999, 0-23 and 0-59.
	 */
	public JTextField from_b = new JTextField(2);
	public JTextField from_c = new JTextField(4);
	public JTextField from_d = new JTextField(2);
	public JTextField from_e = new JTextField(2);
	public JTextField to_a = new JTextField(2);
	public JTextField to_b = new JTextField(2);
	public JTextField to_c = new JTextField(4);
	public JTextField to_d = new JTextField(2);
	public JTextField to_e = new JTextField(2);

	public JDialog logWin;
	public JDialog logWin2;

	// data requested
	public JLabel jl1 = new JLabel();
	public JLabel jl2 = new JLabel();
	public JLabel jl3 = new JLabel();
	public JLabel jl4 = new JLabel();
	/**
	 * Per-engine mode pair sharing a ButtonGroup: dtype_cb1 selects the one-device mode saved as
	 * dtype 1 (enableXH50), dtype_cb2 the separate temperature and humidity devices (disableXH50).
	 */
	public JCheckBox[] dtype_cb1 = new JCheckBox[]
	{ new JCheckBox(), new JCheckBox(), new JCheckBox(), new JCheckBox(), new JCheckBox() };
	public JCheckBox[] dtype_cb2 = new JCheckBox[]
	{ new JCheckBox(), new JCheckBox(), new JCheckBox(), new JCheckBox(), new JCheckBox() };
	public ButtonGroup[] dtype_grp = new ButtonGroup[]
	{ new ButtonGroup(), new ButtonGroup(), new ButtonGroup(), new ButtonGroup(), new ButtonGroup() };

	// units of measure
	public JLabel udm1 = new JLabel("", JLabel.LEFT);
	public JLabel udm2 = new JLabel("", JLabel.LEFT);
	public JLabel udm3 = new JLabel("", JLabel.LEFT);
	public JLabel udm4 = new JLabel("", JLabel.LEFT);
	public JLabel udm5 = new JLabel("", JLabel.LEFT);

	/**
	 * Per-engine status text shown at the bottom of the parameter dialog and rewritten by the
	 * status thread.
	 */
	public JTextPane[] resultText = new JTextPane[]
	{ new JTextPane(), new JTextPane(), new JTextPane(), new JTextPane(), new JTextPane() };
	JScrollPane vsplog;

	public JDialog paramWindow;
	public JDialog exitWindow;




	public void windowClosed(WindowEvent e)
	{
	}

	/**
	 * Closing the parameter dialog goes through operCanc's checks, so invalid values leave it open
	 * behind a warning; the main window goes through exitApp; any other window is just hidden.
	 * editingClass is cleared first, so closing the class editor abandons an edit.
	 */
	public void windowClosing(WindowEvent e)
	{
		// alt-f4
		editingClass = false;

		if (e.getWindow() == paramWindow)
		{
			actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "operCanc"));
			return;
		}
		else if (e.getWindow() == mainJDialog)
			this.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "exitApp"));
		else
		{
			e.getWindow().setVisible(false);
		}
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowOpened(WindowEvent e)
	{
	}

	/**
	 * Insertions and removals go through the same validation as attribute changes.
	 */
	public void insertUpdate(DocumentEvent e)
	{
		changedUpdate(e);
	}

	public void removeUpdate(DocumentEvent e)
	{
		changedUpdate(e);
	}

	public void changedUpdate(DocumentEvent e)
	{

		int tip = 0; //0 positive int, 1 float, 2 hex, 4 int within filtro1..filtro2

		int filtro1 = 0;
		int filtro2 = 0;

		// The class-name field is cut back to 25 characters later on the event queue, because a
		// document cannot be changed from inside its own listener notification.
		if (windowName.getDocument() == e.getDocument())
		{
			if (windowName.getText().length() > 25)
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						windowName.setText(windowName.getText().substring(0, 25));
					}
				});
			return;
		}
		else
			for (int i = 0; i < MAX_ASPIRAS; i++)
			{
				// Run time accepts only positive integers; for example "0" or "-5" is cleared.
				if (runTime[i].getDocument() == e.getDocument())
				{
					tf = runTime[i];
					tip = 0;
				}
				if (inp_setoffset[i].getDocument() == e.getDocument())
				{
					tf = inp_setoffset[i];
					tip = 1;
				}
				if (inp_minset[i].getDocument() == e.getDocument())
				{
					tf = inp_minset[i];
					tip = 1;
				}
				if (inp_maxset[i].getDocument() == e.getDocument())
				{
					tf = inp_maxset[i];
					tip = 1;
				}

			}
		// Offset fields of the device-selection dialog; only the first totalIndexes belong to the
		// dialog now open.
		for (int i = 0; i < totalIndexes; i++)
		{
			if (cb_offsetsLists[i] != null)
			{
				if (cb_offsetsLists[i].getDocument() == e.getDocument())
				{
					tf = cb_offsetsLists[i];
					tip = 1;
				}
			}
		}
		// calendar fields
		if (from_a.getDocument() == e.getDocument())
		{
			// Ranges are checked per field only: day 31 with month 2 passes here, and the lenient
			// calendar in logOk rolls it into the next month.
			tf = from_a;
			tip = 4;
			filtro1 = 1;
			filtro2 = 31;
		}
		if (to_a.getDocument() == e.getDocument())
		{
			tf = to_a;
			tip = 4;
			filtro1 = 1;
			filtro2 = 31;
		}

		if (from_b.getDocument() == e.getDocument())
		{
			tf = from_b;
			tip = 4;
			filtro1 = 1;
			filtro2 = 12;
		}
		if (to_b.getDocument() == e.getDocument())
		{
			tf = to_b;
			tip = 4;
			filtro1 = 1;
			filtro2 = 12;
		}

		if (from_c.getDocument() == e.getDocument())
		{
			tf = from_c;
			tip = 4;
			filtro1 = 1;
			filtro2 = 2999;
		}
		if (to_c.getDocument() == e.getDocument())
		{
			tf = to_c;
			tip = 4;
			filtro1 = 1;
			filtro2 = 2999;
		}

		if (from_d.getDocument() == e.getDocument())
		{
			tf = from_d;
			tip = 4;
			filtro1 = 0;
			filtro2 = 23;
		}
		if (to_d.getDocument() == e.getDocument())
		{
			tf = to_d;
			tip = 4;
			filtro1 = 0;
			filtro2 = 23;
		}

		if (from_e.getDocument() == e.getDocument())
		{
			tf = from_e;
			tip = 4;
			filtro1 = 0;
			filtro2 = 59;
		}
		if (to_e.getDocument() == e.getDocument())
		{
			tf = to_e;
			tip = 4;
			filtro1 = 0;
			filtro2 = 59;
		}

		// An empty field is accepted, so the user can delete and type again.
		if (tf != null) if (!(tf.getText().length() < 1))
			try
			{
				// For tip 1 a trailing "0" is appended before parsing so partial entries survive:
				// "-" becomes "-0" and "1." becomes "1.0", both valid floats. tip 2 does the same
				// for integers.
				if (tip == 0)
				{
					// A parse failure and a value of 0 or less both end in the catch below.
					if (Integer.parseInt(tf.getText()) <= 0) throw (new Exception());
				}
				else if (tip == 1)
					Float.parseFloat(tf.getText() + "0");
				else if (tip == 2)
					Integer.parseInt(tf.getText() + "0");
				else if (tip == 4)
				{
					// Example: from_b = "13" gives 13 above the limit 12, so the field is cleared.
					int val = Integer.parseInt(tf.getText());
					if (val < filtro1 || val > filtro2) throw (new Exception());
				}
			}
			catch (Exception ex)
			{
				// invalid input: clear the field
				EventQueue.invokeLater(new Runnable()
				{
					// Runs after the notification has finished; clearing fires another event,
					// which accepts the now empty text.
					public void run()
					{
						tf.setText("");
					}
				});
			}
	}

	/**
	 * Formats an epoch-millisecond time in the timeZone zone. DATE_TYPE is fixed at 0, so the
	 * day-first branch runs: day 5, MONTH 2, hour 7 and minute 4 give "05/03/<year> 07:04".
	 */
	public String createMyDate(long time)
	{
		String result = "";
		int DATE_TYPE = 0;
		GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
		date.setTime(new Date(time));
		if (DATE_TYPE == 0)
		{
			int day = date.get(Calendar.DAY_OF_MONTH);
			result += (day < 10) ? "0" : "";
			result += day + "/";
			// Calendar.MONTH counts from 0, hence the 1 added before padding.
			int month = 1 + date.get(Calendar.MONTH);
			result += (month < 10) ? "0" : "";
			result += month + "/";
			result += date.get(Calendar.YEAR);
		}
		else
		{
			int month = 1 + date.get(Calendar.MONTH);
			result += (month < 10) ? "0" : "";
			result += month + "/";
			int day = date.get(Calendar.DAY_OF_MONTH);
			result += (day < 10) ? "0" : "";
			result += day + "/";
			result += date.get(Calendar.YEAR);
		}
		result += " ";
		int hour = date.get(Calendar.HOUR_OF_DAY);
		result += ((hour < 10) ? "0" : "") + hour + ":";
		int minutes = date.get(Calendar.MINUTE);
		result += ((minutes < 10) ? "0" : "") + minutes + "";
		return result;
	}

	/**
	 * Runs once at start and builds state in order: parameters, UI text, lock, menus and dialogs,
	 * the stored configuration, then the status thread. Later steps read langStrings and the flags
	 * set by earlier ones, so the order matters.
	 */
	public void init(){
		if(getParameter("pathPrefix")!=null) myPathPrefix=getParameter("pathPrefix");

		/* error window */
		/* ************ */

		errorsTA.setForeground(Color.black);
		errorsTA.setEditable(false);
		errorsTA.setText("");
		// Styles for the error pane: style1 bold red for mismatch messages, style2 bold black.
		doc=(StyledDocument)errorsTA.getDocument();
		style1=doc.addStyle("rosso",null);
		style2=doc.addStyle("nero",null);
		StyleConstants.setBold(style1,true);
		StyleConstants.setBold(style2,true);

		StyleConstants.setForeground(style1,Color.RED);
		StyleConstants.setForeground(style2,Color.BLACK);

		// PERM 0 makes the session read-only and any other number leaves it editable; a
		// non-numeric value is logged, keeps it editable and also cuts the engine count to one.
		if (getParameter("PERM")!=null){
			try{
				permissions = Integer.parseInt(getParameter("PERM"));	
				if (permissions==0) isReadOnly=true; else isReadOnly=false;
			}catch(Exception exc){
				System.err.println("Invalid PERMissions");
					isReadOnly=false;
				total_engines=1;
			}
		}

		// Validation listeners for the class name and the per-engine fields; see changedUpdate.
		windowName.getDocument().addDocumentListener(this);

		for(int i=0;i<MAX_ASPIRAS;i++) {
			runTime[i].getDocument().addDocumentListener(this);
			inp_setoffset[i].getDocument().addDocumentListener(this);
			inp_minset[i].getDocument().addDocumentListener(this);
			inp_maxset[i].getDocument().addDocumentListener(this);
		}

		if (getParameter("ENGINENR")!= null){
			try{
				total_engines = Integer.parseInt(getParameter("ENGINENR"));
			}catch(Exception exc){
				System.err.println("Invalid Engine NR");
			}
		}

		if (getParameter("XWEB")!= null){
			try{
				model = Integer.parseInt(getParameter("XWEB"));
			}catch(Exception exc){
				System.err.println("Invalid XWEB Model");
			}
		}
		// Model 500 allows a single engine whatever ENGINENR says.
		if (model==500) total_engines=1;

		// Clamping example: ENGINENR 9 becomes 5 and -2 becomes 1, while 0 passes both checks
		// unchanged.
		if(total_engines<0) total_engines=1;
		if(total_engines>MAX_ASPIRAS) total_engines=MAX_ASPIRAS;

		/* messages, language and data init */
		/* ******************************** */

		if (getParameter("LANGSTR")!=null) myLang=getParameter("LANGSTR");

		if (myLang.equals("jp") || myLang.equals("Japanese")){
			appBoldFont = new Font("Default", Font.BOLD, 12);
			appFont     = new Font("Default", Font.BOLD, 12);
			appFontSmall= new Font("Default", Font.BOLD, 11);
		}else{
			appBoldFont = new Font("arial", Font.BOLD, 12);
			appFont     = new Font("arial", Font.BOLD, 12);
			appFontSmall= new Font("arial", Font.BOLD, 11);
		}

		// getPort returns -1 when the URL has no explicit port, so only a real port is added to
		// the server URLs.
		int port = getCodeBase().getPort();
		if (port>0) strPort=":"+port;

		/* Get the necessary parameter informazions */
		/* **************************************** */

		if (getParameter("TimeZone") != null) timeZone = getParameter("TimeZone");
		else timeZone = "CET";

		// PATCH FOR DAYLIGHT SAVINGS TIME //

		boolean isFound = false;
		// The loop scans the available zone IDs from the last one and stops at the first whose
		// short display name, taking daylight time at this moment into account, equals the
		// parameter. If nothing matches, timeZone keeps the parameter text, and
		// TimeZone.getTimeZone treats an unknown ID as GMT.
		Date d = new Date();
		String[] ids = TimeZone.getAvailableIDs();
		int idx = ids.length-1;

		while(isFound == false && idx >= 0) {
			TimeZone timezone = TimeZone.getTimeZone(ids[idx]);
			if(timezone.getDisplayName(timezone.inDaylightTime(d),TimeZone.SHORT).equals(timeZone) == true) {
				isFound = true;
				// Raw offset in milliseconds: 3600000 gives hr 1 and mn 0, and hr rises by one
				// while daylight time is in effect. The GMT string built from it is only logged.
				int y = timezone.getRawOffset();

				int hr = y / (1000*60*60);
				int mn = Math.abs(y / (1000*60)) % 60;
				if(timezone.inDaylightTime(d) == true) {
					hr ++;
				}

				String h = "";
				String m = "";

				if(hr >= 0) h = "+";
				if(hr <  0) h = "-";
				if(hr >-9 || hr < 9) h += "0";
				h += (Math.abs(hr));
				if(mn < 9) { m = "0"; }else { m = ""; }
				m += mn;
				timeZone = "GMT" + h+":"+m;

				System.err.println("Pre modifica: "+timeZone);

				// The stored value is the zone ID itself, so later calendars follow that zone's
				// own daylight rules.
				timeZone = ids[idx];
				System.err.println("Timezone (including DST) converted to: "+timeZone);
			}
			idx--;
		}

		// INTERNAZIONALIZATION //

		try{
			URL mr;
			URLConnection mux;
			PrintWriter xx;
			String tmp;

			// Posts the language and the list of text keys to getlang.cgi; each line of the reply
			// becomes the next langStrings entry, in reply order.
			mr=new URL("http://"+getCodeBase().getHost()+strPort+myPathPrefix+"/cgi-bin/getlang.cgi");
			mux=mr.openConnection();
			mux.setDoOutput(true);
			xx=new PrintWriter(mux.getOutputStream());
			xx.println(
				"LANGTEXT="+myLang+"|"+
				"applet-dew|"+
				"DIATITLE|"+
				"LAST_RESULT|"+
				"MENU_OPERATION|"+
				"MI_SAVE|"+
				"LOADING|"+
				"MI_EXIT|"+
				"RESULT_ERROR|"+
				"MI_PARAMETER|"+
				"TEMP_RESULT|"+
				"WAIT_DIA|"+
				"WAIT_MSG|"+
				"SEL_ALL|"+
				"HUMI_RESULT|"+
				"SET_RESULT|"+
				"SET_STATE|"+
				"MI_CCLASS|"+
				"MI_ECLASS|"+
				"MI_DCLASS|"+
				"DEST_CLASS|"+
				"TEMP_CTRL|"+
				"VC_CLASS|"+
				"TEMP_PROBE|"+
				"DV_CLASS|"+
				"DEW_STARTED|"+
				"ACQ_ONLY|"+ 
				"VC_SHOW|"+
				"CANCEL_BUT|"+
				"DEL_DIA|"+
				"YES_BUT|"+
				"NO_BUT|"+
				"DEL_TXT|"+
				"DELETE_BUT|"+
				"HUMI_CTRL|"+
				"MENU_PROJECT|"+
				"HUMI_PROBE|"+
				"MENU_CLASS|"+
				"TBL_DEVICE|"+
				"DELETECL|"+
				"CONST_SET_OFF|"+
				"MIN_SET|"+
				"MAX_SET|"+
				"NO_MIN_MAX|"+
				"BUT_CLOSE|"+
				"DIA_PARAMETERS|"+
				"ENG_PARAMS|"+ 
				"EDIT_TXT|"+
				"EDIT_BUT|"+
				"CDEF_NAME|"+
				"CDEF_TYPE|"+
				"PARAM_EXECINT|"+ 
				"BUT_SALL|"+
				"BUT_DALL|"+
				"BUT_APPL|"+
				"BUT_CREA|"+
				"CHANG1|"+
				"CHANG2|"+
				"CHANG3|"+
				"CHANG4|"+
				"BUT_CONTINUE|"+
				"WARNWIN|"+
				"ENGINE_ACTIVE|"+
				"ENGINE_DISABLED|"+
				"ERR_NOCLASSNAME|"+
				"JVMPERMISS|"+
				"PARAM_BUT_ENABLE|"+
				"PARAM_BUT_DISABLE|"+
				"CONFIRM_EXIT|"+
				"CONFIRM_EXIT_2|"+
				"PAR_ENG1|"+
				"PAR_ENG2|"+
				"PAR_ENG3|"+
				"PAR_ENG4|"+
				"PAR_ENG5|"+
				"DSALRUSED|"+
				"CLASSUSED|"+
				"SAVEDMSG|"+
				"ERRINSDATA|"+
				"NOCLASSSEL|"+
				"ERRDATAREAD|"+
				"ERRDATAMATH|"+
				"WARN_CHANGERO|"+
				"WARN_MUSTEXIT|"+
				"LOCK_MSG_1|"+
				"LOCK_MSG_2|"+
				"LOCK_READO|"+
				"ERR_NODATA|"+
				"ERR_NOLINK|"+
				"ERR_DEVOFF|"+
				"ERR_UNKNOWN|"+
				"SYSLOGS|"+
				"LOGSFROM|"+
				"LOGSTO|"+
				"LOGSSHOW|"+
				"LOGCMD|"+
				"LOGMATH|"+
				"LOGCMDMATH|"+
				"LOGTYPE|"+
				"ERREXPORT|"+
				"ERRFILE|"+
				"XH50CHECKBOX|"+
				"ALTROCHECKBOX|"+
				"XH50LABEL|"+
				"CTRLDEV|"+
				"CLALRUSED|"); 
				xx.close();

				// Read the answer as UTF-8
				Charset encoding = Charset.forName("UTF-8");
				InputStreamReader fstream=new InputStreamReader(mux.getInputStream(),encoding);
				BufferedReader wparms=new BufferedReader(fstream);
				int LvPos = 0;
				// A reply longer than MAX_LANG_STRINGS lines throws here and the catch keeps what
				// was read; on any failure the remaining entries stay null.
				while((tmp=wparms.readLine())!=null){
					langStrings[LvPos++]=tmp;
				}
				wparms.close();
			}catch(Exception e){
				System.err.println(e);
			}
	
			/* log types */

			logType.addItem(langStrings[93]);
			logType.addItem(langStrings[94]);
			logType.addItem(langStrings[95]);
			// The third log type is preselected; the chosen index plus 1 becomes HOWLOG.
			logType.setSelectedIndex(2);

		/* Window creation */
		/* *************** */

		screenX = screenSize.width;
		screenY = screenSize.height;

		mainJDialog=new JFrame(langStrings[0]);
		mainJDialog.addWindowListener(this);
		// Closing is routed through windowClosing, which runs exitApp and may ask before leaving.
		mainJDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		fileJMenu = new JMenu(langStrings[33]);
		operJMenu = new JMenu(langStrings[2]);
		tools = new JMenu(langStrings[35]);

		if ( System.getProperty("os.name").indexOf("Windows") != -1 ) {
			line_separator = "\r\n";
		}else {
			line_separator = "\n";
		}
		
		if (getParameter("SYSNAME")!=null) sysname=getParameter("SYSNAME");

		/* Layout, colour and window size */
		/* ****************************** */

		setLayout(new GridLayout(1,1));
		setBackground(blu_chiaro);
		setForeground(Color.black);

		stateJLabel.setForeground(Color.black);
		stateJLabel.setFont(appFont);
		stateJLabel.setText(langStrings[4]);
		add(stateJLabel);

		/* Load data */
		/* ********* */

		int lg;

		// Reads device groups UIDDISP-0, UIDDISP-1 and so on up to the first missing index. Each
		// group needs ADRDISP and NOMEDISP; a missing address or a numeric field that does not
		// parse throws out of init.
		for(int i=0;getParameter("UIDDISP-"+i)!=null;i++){
	 		String pospad="";
			// The address is left-padded to three characters, so ADRDISP 7 shows as "007 name";
			// later code reads the first three characters back as the address.
			lg=getParameter("ADRDISP-"+i).length();
			for(int j=0;j<(3-lg);j++) pospad=pospad+"0";

				// DispData takes the address (ADRDISP) as uid and UIDDISP as realuid.
				devData[i]=new DispData(
					Integer.parseInt(getParameter("ADRDISP-"+i)),
					getParameter("NOMEDISP-"+i),
					getParameter("TYPEDISP-"+i),
					Integer.parseInt(getParameter("UIDDISP-"+i)),
					getParameter("AN-VALS-"+i),
					getParameter("ALM-VALS-"+i),
					getParameter("ALM-LAB-"+i),
					getParameter("SP-VALS-"+i),
					getParameter("SP-ACTIVE-"+i),
					getParameter("PB-VALS-"+i)
				);

			// Devices with USEDIN 3 are left out of both default selectors; enableXH50 lists only
			// those.
			for(int j=0;j<MAX_ASPIRAS;j++){

				if (getParameter("USEDIN-"+i)==null || Integer.parseInt(getParameter("USEDIN-"+i))!=3){
					deviceList[j].addItem(pospad+getParameter("ADRDISP-"+i)+" "+getParameter("NOMEDISP-"+i));
					deviceList_h[j].addItem(pospad+getParameter("ADRDISP-"+i)+" "+getParameter("NOMEDISP-"+i));
				}
			}
			// devDatanr counts the groups read and is also the next free devData slot.
			devDatanr++;
		}

		// The two fixed entries come first; the class editor treats the second as showing all
		// devices.
		deviceType.addItem(langStrings[77]);
		deviceType.addItem(langStrings[11]);

		// Adds each distinct non-null typology once, after the fixed entries.
		for(int i=0;i<devDatanr;i++){

			boolean esiste=false;
			// Check if a type is already present
			for(int srst=0;srst<deviceType.getItemCount();srst++){
				if(deviceType.getItemAt(srst).equals(devData[i].typology)) esiste=true;
			}
			if(esiste==false && devData[i].typology!=null) deviceType.addItem(devData[i].typology);
		}

		deviceType.addItemListener(this);

		// Prepara le due checkbox

		for(int i=0;i<MAX_ASPIRAS;i++){
			// Device lists refill their probe lists through itemStateChanged. Each engine's two
			// mode checkboxes share a ButtonGroup, start in the second mode and switch the open
			// parameter dialog through the cb1 and cb2 commands.
			deviceList[i].addItemListener(this);
			deviceList_h[i].addItemListener(this);
			dtype_cb1[i].setText(langStrings[99]);
			dtype_cb1[i].setBackground(blu_scuro);
			dtype_cb2[i].setText(langStrings[100]);
			dtype_cb2[i].setBackground(blu_scuro);
			dtype_grp[i].add(dtype_cb1[i]);
			dtype_grp[i].add(dtype_cb2[i]);
			dtype_cb1[i].setActionCommand("cb1");
			dtype_cb2[i].setActionCommand("cb2");
			dtype_cb1[i].addActionListener(this);
			dtype_cb2[i].addActionListener(this);
			dtype_cb2[i].setSelected(true);
		}

    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		mainJDialog.setResizable(false);
		mainJDialog.setBounds(0, 0, screenSize.width, screenSize.height);
		mainJDialog.getContentPane().setLayout(new GridBagLayout());
	
		// Date fields of the log dialog are range-checked as they are typed.
		from_a.getDocument().addDocumentListener(this);
		from_b.getDocument().addDocumentListener(this);
		from_c.getDocument().addDocumentListener(this);
		from_d.getDocument().addDocumentListener(this);
		from_e.getDocument().addDocumentListener(this);
		to_a.getDocument().addDocumentListener(this);
		to_b.getDocument().addDocumentListener(this);
		to_c.getDocument().addDocumentListener(this);
		to_d.getDocument().addDocumentListener(this);
		to_e.getDocument().addDocumentListener(this);

		// lock

		String locker="";
		// An editable session asks dew_lock.cgi for the lock with an L request. A reply starting
		// LOCK means another session holds it: this one turns read-only, takes the holder from the
		// second field and lastModTime from a TIME= field, e.g. "LOCK|holder|TIME=1234".
		if(!isReadOnly){
			try{
				URL mr;
				URLConnection mux;
				PrintWriter xx;

				mr=new URL("http://"+getCodeBase().getHost()+strPort+myPathPrefix+"/cgi-bin/dew_lock.cgi");
				mux=mr.openConnection();
				mux.setDoOutput(true);
				xx=new PrintWriter(mux.getOutputStream());
				xx.println("L"+getParameter("USER")+"|"+getParameter("FROM")+"|"+getParameter("FROMNAME"));
				xx.close();
				BufferedReader wparms=new BufferedReader(new InputStreamReader(mux.getInputStream()));
				String tmps=wparms.readLine();
				wparms.close();
				// A missing reply line makes startsWith throw; the outer catch logs it and the
				// session stays editable.
				if(tmps.startsWith("LOCK")==true){
					isReadOnly=true;
					StringTokenizer sp=new StringTokenizer(tmps,"|");
					sp.nextToken();
					locker=sp.nextToken();
					try{
						for(;sp.hasMoreTokens();){
							String tmpToken=sp.nextToken();
							if(tmpToken.startsWith("TIME=")){
								lastModTime=Long.parseLong(tmpToken.substring(5));
							}
					   }
					}catch(Exception forig){
						System.err.println(forig);
					}
				}
		  }catch(Exception exc){
			   System.err.println("Check lock: "+exc);
	     }
		}

	// periodic lock refresh

	new Thread(){
		// Keeps the lock alive by repeating the request every 90 seconds when editable or 60 when
		// read-only; the command letter is fixed when the thread starts. In read-only mode a TIME=
		// value different from lastModTime opens a modal notice whose only button exits.
		public void run(){
			String k="L";
			if(isReadOnly) k="R";

			while(appletRunning){
				try{
					if(isReadOnly) sleep(60000);
					else sleep(90000);
					if(appletRunning){
						try{
							URL mr;
							URLConnection mux;
							PrintWriter xx;

							mr=new URL("http://"+getCodeBase().getHost()+strPort+myPathPrefix+"/cgi-bin/dew_lock.cgi");
							mux=mr.openConnection();
							mux.setDoOutput(true);
							xx=new PrintWriter(mux.getOutputStream());
							xx.println(k+getParameter("USER")+"|"+getParameter("FROM")+"|"+getParameter("FROMNAME"));
							xx.close();
							BufferedReader wparms=new BufferedReader(new InputStreamReader(mux.getInputStream()));
							String tmps=wparms.readLine();
							wparms.close();
							StringTokenizer sp=new StringTokenizer(tmps,"|");
	
							long tmpLockTime=0;
	
							try{
								for(;sp.hasMoreTokens();){
									String tmpToken=sp.nextToken();
									if(tmpToken.startsWith("TIME=")){
										tmpLockTime=Long.parseLong(tmpToken.substring(5));
										// The first TIME value seen becomes the baseline when init
										// had none.
										if(lastModTime==0) lastModTime=tmpLockTime;
									}
							   }
							}catch(Exception forig){
								System.err.println(forig);
							}
	
							if(isReadOnly){
								// controllo modifica
	
								if(tmpLockTime!=lastModTime){
									permWarning=new JDialog(mainJDialog,langStrings[59],true);
									permWarning.getContentPane().setBackground(blu_scuro);
									permWarning.setForeground(Color.black);
									permWarning.getContentPane().setLayout(new GridLayout(0,1));
									JLabel permLabel2 = new JLabel(langStrings[80],JLabel.CENTER);
									permLabel2.setFont(appFont);
									permWarning.getContentPane().add(permLabel2);
									JLabel permLabel3 = new JLabel(langStrings[81],JLabel.CENTER);
									permLabel3.setFont(appFont);
									permWarning.getContentPane().add(permLabel3);

									JPanel permPanel = new JPanel();
									permPanel.setBackground(blu_scuro);
									JButton permButton = new JButton(langStrings[58]);
									permButton.setForeground(Color.black);	permButton.setBackground(blu_scuro);
									// The button sends exitAppReal to this applet, which releases
									// the lock and leaves without a save prompt.
									permButton.setActionCommand("exitAppReal"); permButton.addActionListener(mySelf);
									permButton.setFont(appFont);
									permPanel.add(permButton);

				        	permWarning.getContentPane().add(permPanel);
				        	permWarning.setBounds((screenSize.width/2)-160,(screenSize.height/2)-70, 320, 140);
									permWarning.setVisible(true);
								}
							}
					  }catch(Exception exc){
						   System.err.println("Force data error: "+exc);
			      }
					}
				}catch(Exception e){
				}
			}
		}
	}.start();

	// announce read-only access to the lock service

	if(isReadOnly){
		// A read-only viewer registers itself with an R request; the reply line is read and
		// discarded.
		try{
			URL mr;
			URLConnection mux;
			PrintWriter xx;

			mr=new URL("http://"+getCodeBase().getHost()+strPort+myPathPrefix+"/cgi-bin/dew_lock.cgi");
			mux=mr.openConnection();
			mux.setDoOutput(true);
			xx=new PrintWriter(mux.getOutputStream());
			xx.println("R"+getParameter("USER")+"|"+getParameter("FROM")+"|"+getParameter("FROMNAME"));
			xx.close();
			BufferedReader wparms=new BufferedReader(new InputStreamReader(mux.getInputStream()));
			wparms.readLine();
			wparms.close();
	   }catch(Exception exc){
		   System.err.println("Force data error: "+exc);
		 }

		// Shown only when read-only mode came from a lock held elsewhere with permissions 1, which
		// is also the default without PERM; the label names the holder from the lock reply.
		if(permissions==1){
			/* warning window */
			permWarning=new JDialog(mainJDialog,langStrings[59],true);
			permWarning.getContentPane().setBackground(blu_scuro);
			permWarning.setForeground(Color.black);
			permWarning.getContentPane().setLayout(new GridLayout(0,1));
			JLabel permLabel1 = new JLabel(langStrings[82] + " " + locker + " " + langStrings[83],JLabel.CENTER);
			permLabel1.setFont(appFont);
			permWarning.getContentPane().add(permLabel1);
			JLabel permLabel2 = new JLabel(langStrings[84],JLabel.CENTER);
			permLabel2.setFont(appFont);
			permWarning.getContentPane().add(permLabel2);

			JPanel permPanel = new JPanel();
			permPanel.setBackground(blu_scuro);
			JButton permButton = new JButton(langStrings[58]);
			permButton.setForeground(Color.black);
			permButton.setBackground(blu_scuro);
			permButton.setActionCommand("okperm");
			permButton.addActionListener(this);
			permButton.setFont(appFont);
			permPanel.add(permButton);

			permWarning.getContentPane().add(permPanel);
			permWarning.setBounds((screenSize.width/2)-160,(screenSize.height/2)-70, 320, 140);
			permWarning.setVisible(true);
		}
	}

	// Menu items carry command strings for actionPerformed. Creating, deleting and saving are
	// disabled when read-only, while editing stays available so classes can be viewed with their
	// controls disabled.
	JMenuItem menuItem = new JMenuItem(langStrings[15]);
	menuItem.setActionCommand("newClass");
	menuItem.addActionListener(this);
	if(isReadOnly == true) menuItem.setEnabled(false);
		tools.add(menuItem);

	menuItem = new JMenuItem(langStrings[16]);
	menuItem.setActionCommand("editClass");
	menuItem.addActionListener(this);
	tools.add(menuItem);

	menuItem = new JMenuItem(langStrings[17]);
	menuItem.setActionCommand("delClass");
	menuItem.addActionListener(this);
	if(isReadOnly == true) menuItem.setEnabled(false);
	tools.add(menuItem);

	menuItem = new JMenuItem(langStrings[3]);
	menuItem.setActionCommand("saveAll");
	menuItem.addActionListener(this);
	fileJMenu.add(menuItem);
	if(isReadOnly == true) menuItem.setEnabled(false);
	
	fileJMenu.addSeparator();

	menuItem = new JMenuItem(langStrings[89]);
	menuItem.setActionCommand("openLogs");
	menuItem.addActionListener(this);
	fileJMenu.add(menuItem);

	fileJMenu.addSeparator();

	menuItem = new JMenuItem(langStrings[5]);
	menuItem.setActionCommand("exitApp");
	menuItem.addActionListener(this);
	fileJMenu.add(menuItem);

	// One parameter item per engine up to total_engines; the digit after operParam is the engine
	// index, starting at 0.
	menuItem = new JMenuItem(langStrings[68] + " 1");
	menuItem.setActionCommand("operParam0");
	menuItem.addActionListener(this);
	operJMenu.add(menuItem);
	if(total_engines >= 2) {
		menuItem = new JMenuItem(langStrings[68] + " 2");
		menuItem.setActionCommand("operParam1");
		menuItem.addActionListener(this);
		operJMenu.add(menuItem);
	}
	if(total_engines >= 3) {
		menuItem = new JMenuItem(langStrings[68] + " 3");
		menuItem.setActionCommand("operParam2");
		menuItem.addActionListener(this);
		operJMenu.add(menuItem);
	}
	if(total_engines >= 4) {
		menuItem = new JMenuItem(langStrings[68] + " 4");
		menuItem.setActionCommand("operParam3");
		menuItem.addActionListener(this);
		operJMenu.add(menuItem);
	}
	if(total_engines >= 5) {
		menuItem = new JMenuItem(langStrings[68] + " 5");
		menuItem.setActionCommand("operParam4");
		menuItem.addActionListener(this);
		operJMenu.add(menuItem);
	}

	mb.add(fileJMenu);
	mb.add(tools);
	mb.add(operJMenu);

	mainJDialog.setJMenuBar(mb);

	/* Wait window */
	/* *********** */

	waitWindow2 = new JDialog(mainJDialog,langStrings[9],false);
	waitWindow2.getContentPane().setBackground(blu_chiaro);
	waitWindow2.getContentPane().setForeground(Color.black);
	waitWindow2.setBounds(
		((screenX)/2)-170,
		((screenY)/2)-70,
		340,
		163
	);
	waitWindow2.getContentPane().setLayout(gr_lo_0_1);
	JLabel waitJLabel2 = new JLabel(langStrings[10],JLabel.CENTER);
	waitWindow2.getContentPane().add(waitJLabel2);

		/* Operation class selector */
		/* ************************ */

		opclassWindow = new JDialog(mainJDialog,langStrings[21],true);
		// Modal dialogs are built once here and shown later; setVisible(true) on a modal dialog
		// blocks the caller until the dialog is hidden.
		opclassWindow.setBounds(
			(screenSize.width/2)-275,(screenSize.height/2)-85,
			550, 170
		);
		opclassWindow.setResizable(false);
		opclassWindow.getContentPane().setLayout(new GridBagLayout());
		opclassWindow.setFont(appFont);
		opclassWindow.getContentPane().setBackground(blu_scuro);
		opclassWindow.getContentPane().setForeground(Color.black);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx=0;
		gridBagConstraints1.gridy=0;
		gridBagConstraints1.gridwidth = 3;
		gridBagConstraints1.gridheight = 1;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.WEST; 
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 0.0;

		JLabel operJLabel = new JLabel(langStrings[21],JLabel.CENTER);
		operJLabel.setFont(appFont);
		opclassWindow.getContentPane().add(operJLabel,gridBagConstraints1);
		gridBagConstraints1.gridy++;
		JPanel tmpPanel=new JPanel();
		tmpPanel.setBackground(blu_scuro);
		JLabel destClassJLabel=new JLabel(langStrings[22]+":");
		destClassJLabel.setFont(appFont);
		tmpPanel.add(destClassJLabel);
		classesList3.setFont(appFont);
		classesList3.setBackground(blu_scuro);
	 	classesList3.setForeground(Color.BLACK);
		tmpPanel.add(classesList3);

		opclassWindow.getContentPane().add(tmpPanel,gridBagConstraints1);
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.CENTER; 
		gridBagConstraints1.gridx=0;
		gridBagConstraints1.gridy++;
		gridBagConstraints1.gridwidth = 3;
		gridBagConstraints1.weightx = 1.0;
		tmpPanel=new JPanel();
		tmpPanel.setBackground(blu_scuro);
		JButton tmpButton = new JButton(langStrings[25]);
		tmpButton.setActionCommand("opCalc");
		tmpButton.addActionListener(this);
	 	tmpPanel.add(tmpButton);
		tmpButton = new JButton(langStrings[26]);
		tmpButton.setActionCommand("opEnd");
		tmpButton.addActionListener(this);
	 	tmpPanel.add(tmpButton);
		opclassWindow.getContentPane().add(tmpPanel,gridBagConstraints1);

	/* Delete class window */
	/* ******************* */

	delclassWindowConfirm=new JDialog(mainJDialog,langStrings[27],true);
	// Confirmation dialog; deleteConfirm replaces the placeholder label with the chosen class name
	// before showing it.
	delclassWindowConfirm.setBounds((screenSize.width/2)-225,(screenSize.height/2)-60,450,120);
	delclassWindowConfirm.getContentPane().setLayout(new GridLayout(0,1));
	delclassWindowConfirm.getContentPane().setBackground(blu_scuro);
	delclassWindowConfirm.getContentPane().setForeground(Color.black);
	dellabel=new JLabel("Delete Class                                       ?",JLabel.CENTER);
	dellabel.setFont(appFont);
	delclassWindowConfirm.getContentPane().add(dellabel);
	JPanel p2=new JPanel();
	p2.setBackground(blu_scuro);
	JButton b2=new JButton(langStrings[28]);
	b2.setActionCommand("delete");
	b2.addActionListener(this);
 	p2.add(b2);
	b2=new JButton(langStrings[29]);
	b2.setActionCommand("deleteAbort");
	b2.addActionListener(this);
 	p2.add(b2);
	delclassWindowConfirm.getContentPane().add(p2);

	/* Must select... */

	delclassWindow=new JDialog(mainJDialog,langStrings[17],true);
	// Shared by delete and edit; delClass and editClass set its label, title and button command
	// before showing it.
	delclassWindow.setBounds((screenSize.width/2)-250,(screenSize.height/2)-70,500,140);
	delclassWindow.getContentPane().setLayout(new GridLayout(0,1));
	delclassWindow.getContentPane().setBackground(blu_scuro);
	delclassWindow.getContentPane().setForeground(Color.black);
	deleteJLabel=new JLabel(langStrings[30],JLabel.CENTER);
	deleteJLabel.setFont(appFont);
	delclassWindow.getContentPane().add(deleteJLabel);
	JPanel p3=new JPanel();
	p3.setBackground(blu_scuro);
	p3.add(classesList2);
	delEditJButton = new JButton(langStrings[31]);
	delEditJButton.setActionCommand("deleteConfirm");
	delEditJButton.addActionListener(this);
	p3.add(delEditJButton);
	JButton tmpJButton=new JButton(langStrings[26]);
	tmpJButton.setActionCommand("enddelClass");
	tmpJButton.addActionListener(this);
	p3.add(tmpJButton);
	delclassWindow.getContentPane().add(p3);

	// Loads the stored configuration only after all lists and dialogs exist, since it fills the
	// class lists and the per-engine fields.
	loadAll();

	/* Start tracking */
	/* ************** */

	// lanciato il thread
	new Thread(){
		// Polls dewpcntl.sta through dew_load.cgi. Each reply line is split on "|"; field 1 ends
		// in the engine digit, e.g. HUMI2 targets engine 2, and only that last digit is read. A
		// malformed line throws and ends the pass; the catch logs it and the next pass follows the
		// sleep.
		public void run(){
			while(appletRunning){
				try{
					URL mr;
					URLConnection mux;
					PrintWriter xx;

					mr=new URL("http://"+getCodeBase().getHost()+strPort+myPathPrefix+"/cgi-bin/dew_load.cgi");
					mux=mr.openConnection();
					mux.setDoOutput(true);
					xx=new PrintWriter(mux.getOutputStream());
					xx.println("dewpcntl.sta");
					xx.close();
					BufferedReader mri=new BufferedReader(new InputStreamReader(mux.getInputStream()));

					String tmps;

					while((tmps=mri.readLine())!=null){
						String[] split=tmps.split("\\|");
						int index=0;

						if(split[0]!=null && split[1]!=null){
							index=Integer.parseInt(""+split[1].charAt(split[1].length()-1));
							// HUMI and TEMP lines carry the value in field 4 and an error code in
							// field 5.
							if(split[1].startsWith("HUMI")==true){
								lv_humi[index]=split[4];
								err_humi[index]=Integer.parseInt(split[5]);
							}
							if(split[1].startsWith("TEMP")==true){
								lv_temp[index]=split[4];
								err_temp[index]=Integer.parseInt(split[5]);
							}
							// XHST lines come from the one-device mode: temperature from field 4
							// with its code, humidity from field 0 with no error.
							if(split[1].startsWith("XHST")==true){
								lv_temp[index]=split[4];
								err_temp[index]=Integer.parseInt(split[5]);
								lv_humi[index]=split[0];
								err_humi[index]=0;
							}
							// DEW lines: field 6 is the dew point, field 4 a status and field 5
							// the reading time in epoch seconds, multiplied by 1000 for
							// createMyDate.
							if(split[1].startsWith("DEW")==true){
								lv_dewp[index]=split[6];
								String prefix1=langStrings[18]+": "+classesList4[index].getSelectedItem()+"   -   ";
	
								if(Integer.parseInt(split[4])==0){

									String dateOfReading=createMyDate(Long.parseLong(split[5])*1000);
									// The one-device mode shows only the dew point; the other mode
									// adds temperature and humidity with the units currently in
									// udm1 and udm2.
									if(dtype_cb1[index].isSelected()){
										resultText[index].setText(
											prefix1+
											" ("+dateOfReading+"):\n"+langStrings[13]+"="+lv_dewp[index]
										);
									}else{
										resultText[index].setText(
											prefix1+
											" ("+dateOfReading+"):\n"+
											langStrings[8]+"="+lv_temp[index]+" "+udm1.getText()+
											"   "+langStrings[12]+"="+lv_humi[index]+" "+udm2.getText()+
											"   "+langStrings[13]+"="+lv_dewp[index]
										);
									}
								}else{
									// Status codes 1, 3 and 4 share one suffix and 2 has another;
									// other codes show only the number.
									int errorCode=Integer.parseInt(split[4]);
									String suffix1="";
									switch(errorCode){
										case 1:
										case 3:
										case 4:
											suffix1=" - "+langStrings[79];
											break;
										case 2:
											suffix1=" - "+langStrings[78];
											break;
									}
									String suffix2="";

									// Sensor codes 1, 2, 3 and 99 map to their own texts, other
									// codes to an empty name. In the one-device mode the
									// temperature error carries the same label as the dew-point
									// value.
									if(err_temp[index]!=0){
										String mstr="";
										if(err_temp[index]==1) mstr=langStrings[85];
										else if(err_temp[index]==2) mstr=langStrings[86];
										else if(err_temp[index]==3) mstr=langStrings[87];
										else if(err_temp[index]==99) mstr=langStrings[88];
										if(dtype_cb1[index].isSelected()) suffix2+=langStrings[13]+" ("+mstr+") ";
										else suffix2+=langStrings[8]+" ("+mstr+") ";
									}

									if(err_humi[index]!=0){
										if(err_temp[index]!=0) suffix2+="  -  ";
										String mstr="";
										if(err_humi[index]==1) mstr=langStrings[85];
										else if(err_humi[index]==2) mstr=langStrings[86];
										else if(err_humi[index]==3) mstr=langStrings[87];
										else if(err_humi[index]==99) mstr=langStrings[88];
										suffix2+=langStrings[12]+" ("+mstr+") ";
									}

									resultText[index].setText(prefix1+langStrings[6]+" ("+errorCode+suffix1+")\n"+suffix2);
								}
							}
						}
					}
					mri.close();
				}catch(Exception e){
					System.err.println("Error in status refresh (no worries) "+e);
				}
            // The sleep also follows a failed pass, so repeated errors do not make the loop spin.
            try{
                Thread.sleep(30000);
            }catch(Exception ee){
            }
			}
		}
	}.start();

	/* show the main window */
	/* ******************** */

	mainJDialog.setVisible(true);
	// Replaces the loading text once the main window is shown.
	stateJLabel.setText(langStrings[23]);
}


/*
 * Display-device handling: refreshing the unit-of-measure labels and
 * switching the device selectors between the XH50 mode and the default mode.
 */
  public void updateUDM() {
    // Clears all five unit labels, then fills udm1 and udm2 for engine lastEngineWorking only.
    udm1.setText("");
    udm2.setText("");
    udm3.setText("");
    udm4.setText("");
    udm5.setText("");

    int numFunz = lastEngineWorking;
  
    try
    {
      String  um = "";
      int i,j;
      // Finds the device by the three-digit prefix of the selected item, then the analog entry
      // whose label equals the selected probe text; a unit C shows as "(C)". Any failure, such as
      // no selection, leaves the label empty.
      int uid = Integer.parseInt(((String)deviceList[numFunz].getSelectedItem()).substring(0,3));
    
      // Both loops stop at the first unit found.
      for(i=0; um.equals("") && i<devDatanr; i++)
        if(devData[i].uid == uid)
          for(j=0; um.equals("") && j<devData[i].analNR; j++)
          {
            if(devData[i].labels_orig[j].getText().equals(setList[numFunz].getSelectedItem()))
            {
              um = devData[i].labels_um[j].getText();
            }
          }

      if(!um.equals("")) udm1.setText("(" + um + ")");
    }
    catch (Exception e) {} 



    try
    {
      String  um = "";
      int i,j;
      // Same lookup for the humidity-side selectors, into udm2.
      int uid = Integer.parseInt(((String)deviceList_h[numFunz].getSelectedItem()).substring(0,3));
    
      for(i=0; um.equals("") && i<devDatanr; i++)
        if(devData[i].uid == uid)
          for(j=0; um.equals("") && j<devData[i].analNR; j++)
          {
            if(devData[i].labels_orig[j].getText().equals(setList_h[numFunz].getSelectedItem()))
            {
              um = devData[i].labels_um[j].getText();
            }
          }

      if(!um.equals("")) udm2.setText("(" + um + ")");
    }
    catch (Exception e) {}
  }


  /**
   * Switches engine whichOneParam_glob to the one-device mode: hides the second-device rows and
   * units and refills deviceList with just the USEDIN 3 devices. Adding the first item selects it
   * and fires itemStateChanged, which refills the probe list of row lastEngineWorking, so callers
   * set both to the same engine.
   */
  public void enableXH50() {
    jl1.setText(langStrings[101]);
    jl2.setVisible(false);
    jl3.setVisible(false);
    jl4.setVisible(false);
    udm1.setVisible(false);
    udm2.setVisible(false);
    setList[whichOneParam_glob].setVisible(false);
    deviceList_h[whichOneParam_glob].setVisible(false);
    setList_h[whichOneParam_glob].setVisible(false);

    int n_disp = 0;
    deviceList[whichOneParam_glob].removeAllItems();
    // Same padding as init: ADRDISP 12 becomes "012".
    while (getParameter("UIDDISP-" + n_disp) != null) {
      String s = "";
      int num = getParameter("ADRDISP-" + n_disp).length();
      for (int i = 0; i < 3 - num; i++)
        s += "0";

      if ( getParameter("USEDIN-" + n_disp) != null &&
        Integer.parseInt(getParameter("USEDIN-" + n_disp)) == 3)
        deviceList[whichOneParam_glob].addItem(s +
          getParameter("ADRDISP-" + n_disp) +
          " " +
          getParameter("NOMEDISP-" + n_disp));
      n_disp++;
    }
    deviceList[whichOneParam_glob].revalidate();
  }

  /**
   * Reverse of enableXH50: shows the second-device rows and lists every device whose USEDIN is
   * absent or not 3.
   */
  public void disableXH50() {
    jl1.setText(langStrings[19] + ": " );
    jl2.setVisible(true);
    jl3.setVisible(true);
    jl4.setVisible(true);
    udm1.setVisible(true);
    udm2.setVisible(true);
    setList[whichOneParam_glob].setVisible(true);
    deviceList_h[whichOneParam_glob].setVisible(true);
    setList_h[whichOneParam_glob].setVisible(true);

    int n_disp = 0;
    deviceList[whichOneParam_glob].removeAllItems();
    while (getParameter("UIDDISP-" + n_disp) != null) {
      String s = "";
      int num = getParameter("ADRDISP-" + n_disp).length();
      for (int i = 0; i < 3 - num; i++)
        s += "0";

      if ( getParameter("USEDIN-" + n_disp) == null ||
        Integer.parseInt(getParameter("USEDIN-" + n_disp)) != 3)
        deviceList[whichOneParam_glob].addItem(s +
          getParameter("ADRDISP-" + n_disp) +
          " " +
          getParameter("NOMEDISP-" + n_disp));
      n_disp++;
    }
    deviceList[whichOneParam_glob].revalidate();
  }

	/**
	 * Dispatches every button, menu and checkbox command by its command string. Several branches
	 * call it again with a new event to chain steps, e.g. exitApp to exitAppReal, and Start or
	 * Stop to operParam.
	 */
	public void actionPerformed(ActionEvent e) {
		// Hides the wait dialog, asks the applet context to show closew.html on the applet host
		// and drops the reference.
		if (e.getActionCommand()=="evmw") {
			waitWindow.setVisible(false);
			try {
				getAppletContext().showDocument(
						new URL(
								"http://"+getCodeBase().getHost()
								 + strPort + "/closew.html"
								));
			}
			catch(Exception eeee) {}
			waitWindow=null;
			return;
		}
		// The mode checkboxes rebuild the open parameter dialog for the one-device or two-device
		// layout.
		if (e.getActionCommand()=="cb1") {
			enableXH50();
			paramWindow.repaint();
		}
		else if(e.getActionCommand()=="cb2") {
			disableXH50();
			paramWindow.repaint();
		}
		else if(e.getActionCommand()=="errExport") {
			// Saves the error pane text to a file picked in a save dialog; getFile returns null
			// when the dialog is cancelled. A write failure opens a modal notice.
			FileDialog fd=new FileDialog(mainJDialog,langStrings[117],FileDialog.SAVE);
			fd.setFile(suggestedExportFile);
			fd.show();
			String file=fd.getFile();
			String path=fd.getDirectory();
			if(file!=""&&file!=null) {
				try {
					FileWriter lfile=new FileWriter(path+file);
					lfile.write(errorsTA.getText());
					lfile.close();
				}
				catch(Exception ex) {
					System.err.println("Cannot write to file:"+ex);
					warnJDialog2 = new JDialog(mainJDialog, langStrings[59], true);
					warnJDialog2.getContentPane().setBackground(blu_scuro);
					warnJDialog2.setForeground(Color.black);
					warnJDialog2.getContentPane().setLayout(new GridLayout(0, 1));
					JLabel jl = new JLabel(langStrings[97], SwingConstants.CENTER);
					jl.setFont(appFont);
					warnJDialog2.getContentPane().add(jl);
					JPanel jpp = new JPanel();
					jpp.setBackground(blu_scuro);
					JButton jb = new JButton(langStrings[58]);
					jb.setActionCommand("justContWarn");
					jb.addActionListener(this);
					jb.setFont(appFont);
					jpp.add(jb);
					warnJDialog2.getContentPane().add(jpp);
					warnJDialog2.setBounds(screenSize.width / 2 - 150,
						screenSize.height / 2 - (104) / 2, 300, 100 + 4);
					warnJDialog2.setVisible(true);
				}
			}
		}
		else if (e.getActionCommand()=="closeLogs"){
			logWin2.setVisible(false);
		}
		else if(e.getActionCommand()=="expLogs") {
			// Re-runs the last logOk query without SMAL and writes each reply line plus "\n" to
			// the chosen file; a fetch failure is logged but the file is still closed, so it may
			// be empty.
			FileDialog fd=new FileDialog(mainJDialog,langStrings[117],FileDialog.SAVE);
			fd.setFile(suggestedExportFile);
			fd.show();
			String file=fd.getFile();
			String path=fd.getDirectory();
			if(file!=""&&file!=null) {
				try {
					FileWriter lfile=new FileWriter(path+file);
					try {
						URL url=new URL("http://" + getCodeBase().getHost()
							+ strPort + myPathPrefix
							+ "/cgi-bin/superv_makelog.cgi?NREC=10000&LANG="+myLang+"&DEVLOG=1"
							+ logQuery);
						URLConnection dew_connection = url.openConnection(); 
						Charset charset=Charset.forName("UTF-8");
						InputStreamReader reg = new InputStreamReader(dew_connection.getInputStream(),charset);
						BufferedReader dew_in = new BufferedReader (reg);
						String linea = "";
						while ((linea = dew_in.readLine()) != null) {
							lfile.write(linea+"\n");
						}
						dew_in.close();
					}
					catch (Exception ex) {
						System.err.println("Error catching logs for save: "+ex);
					}
					lfile.close();
				}
				catch(Exception ex) {
					System.err.println("Cannot write to file:"+ex);
					warnJDialog2 = new JDialog(mainJDialog, langStrings[59], true);
					warnJDialog2.getContentPane().setBackground(blu_scuro);
					warnJDialog2.setForeground(Color.black);
					warnJDialog2.getContentPane().setLayout(new GridLayout(0, 1));
					JLabel jl = new JLabel(langStrings[97], SwingConstants.CENTER);
					jl.setFont(appFont);
					warnJDialog2.getContentPane().add(jl);
					JPanel jpp = new JPanel();
					jpp.setBackground(blu_scuro);
					JButton jb = new JButton(langStrings[58]);
					jb.setActionCommand("justContWarn");
					jb.addActionListener(this);
					jb.setFont(appFont);
					jpp.add(jb);
					warnJDialog2.getContentPane().add(jpp);
					warnJDialog2.setBounds(screenSize.width / 2 - 150,
						screenSize.height / 2 - (104) / 2, 300, 100 + 4);
					warnJDialog2.setVisible(true);
				}
			}
		}
		else if(e.getActionCommand()=="openLogs") {
			// Builds a new modal range dialog each time, hiding any older one; the date fields and
			// logType are shared fields, so their values carry over between openings.
			GridBagConstraints c = new GridBagConstraints();
			FlowLayout flol=new FlowLayout();flol.setHgap(0);
			
			if(logWin!=null)logWin.setVisible(false);
			logWin = new JDialog(mainJDialog, langStrings[89], true);
			logWin.setBounds(screenSize.width / 2 - 350 / 2,
			screenSize.height / 2 - (180) / 2, 350, 180);
			logWin.setResizable(false);
			logWin.getContentPane().setLayout(new GridBagLayout());
			logWin.setFont(appFont);
			logWin.getContentPane().setBackground(blu_scuro);
			logWin.getContentPane().setForeground(Color.black);
			// A fixed label width keeps the From and To rows aligned.
			Dimension d1=new Dimension(56,14);
			c.gridx = 0;c.gridy = 0;c.gridwidth = 1;c.gridheight = 1;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.WEST;
			c.weightx = 0.0;c.weighty = 0;
			c.anchor = GridBagConstraints.WEST;
			
			JPanel pa=new JPanel();
			pa.setBackground(blu_scuro);
			pa.setLayout(flol);
			JLabel janna=new JLabel(langStrings[90]);
			janna.setPreferredSize(d1);
			janna.setMinimumSize(d1);
			pa.add(janna);
			pa.add(from_a);from_a.setFont(appFont);
			pa.add(new JLabel("/",SwingConstants.CENTER));
			pa.add(from_b);from_b.setFont(appFont);
			pa.add(new JLabel("/",SwingConstants.CENTER));
			pa.add(from_c);from_c.setFont(appFont);
			pa.add(new JLabel(" ",SwingConstants.CENTER));
			pa.add(from_d);from_d.setFont(appFont);
			pa.add(new JLabel(":",SwingConstants.CENTER));
			pa.add(from_e);from_e.setFont(appFont);
			pa.add(new JLabel("    "));	
			logWin.getContentPane().add(pa,c);c.gridy++;
			JPanel pa2=new JPanel();
			pa2.setBackground(blu_scuro);
			pa2.setLayout(flol);
			JLabel jlato=new JLabel(langStrings[91]);
			jlato.setPreferredSize(d1);
			jlato.setMinimumSize(d1);
			pa2.add(jlato);
			to_a.setFont(appFont);
			pa2.add(to_a);
			pa2.add(new JLabel("/",SwingConstants.CENTER));
			to_b.setFont(appFont);
			pa2.add(to_b);
			pa2.add(new JLabel("/",SwingConstants.CENTER));
			to_c.setFont(appFont);
			pa2.add(to_c);
			pa2.add(new JLabel(" ",SwingConstants.CENTER));
			to_d.setFont(appFont);
			pa2.add(to_d);
			pa2.add(new JLabel(":",SwingConstants.CENTER));
			to_e.setFont(appFont);
			pa2.add(to_e);
			pa2.add(new JLabel("    "));	
			logWin.getContentPane().add(pa2,c);c.gridy++;
			
			c.anchor = GridBagConstraints.CENTER;

			JPanel pa3=new JPanel();
			pa3.setBackground(blu_scuro);
			pa3.add(new JLabel(langStrings[96]));
			pa3.add(logType);
			logWin.getContentPane().add(pa3,c);c.gridy++;
			c.anchor = GridBagConstraints.CENTER;
			JPanel pa4=new JPanel();
			pa4.setBackground(blu_scuro);
			JButton jbb=new JButton(langStrings[92]);
			jbb.addActionListener(this);jbb.setActionCommand("logOk");
			pa4.add(jbb);
			jbb=new JButton(langStrings[26]);
			jbb.addActionListener(this);jbb.setActionCommand("logCanc");
			pa4.add(jbb);
			logWin.getContentPane().add(pa4,c);
			logWin.setVisible(true);
		}
		else if(e.getActionCommand()=="logCanc") {
			logWin.setVisible(false);
		}
		else if (e.getActionCommand() == "logOk") {
			// The wait dialog shows at once while the query, download and table building run on a
			// new thread; the finished window is shown through invokeLater.
			waitWindow2.setVisible(true);
				Thread t1=new Thread() {
				public void run() {
					logQuery="";
					logWin.setVisible(false);
					// Both bounds start from the current time and get day, month, year, hour and
					// minute from the fields, keeping seconds and milliseconds from now. Fields 5,
					// 3, Y, 14, 30 set day 5, MONTH 2 and 14:30, sent as epoch seconds. Any empty
					// or invalid field drops that bound.
					GregorianCalendar cal1 = new GregorianCalendar(TimeZone.
						getTimeZone(timeZone));
					GregorianCalendar cal2 = new GregorianCalendar(TimeZone.
						getTimeZone(timeZone));
					cal1.setTime(new Date());
					try {
					cal1.set(Calendar.DAY_OF_MONTH,
					Integer.parseInt(from_a.getText()));
					cal1.set(Calendar.MONTH, Integer.parseInt(from_b.getText()) - 1);
					cal1.set(Calendar.YEAR, Integer.parseInt(from_c.getText()));
					cal1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(from_d.getText()));
					cal1.set(Calendar.MINUTE, Integer.parseInt(from_e.getText()));
					logQuery+="&GSTART=" + (cal1.getTime().getTime() / 1000);
					}
					catch(Exception ex) {}
					try {
						cal2.setTime(new Date());
						cal2.set(Calendar.DAY_OF_MONTH,
							Integer.parseInt(to_a.getText()));
						cal2.set(Calendar.MONTH, Integer.parseInt(to_b.getText()) - 1);
						cal2.set(Calendar.YEAR, Integer.parseInt(to_c.getText()));
						cal2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(to_d.getText()));
						cal2.set(Calendar.MINUTE, Integer.parseInt(to_e.getText()));
						logQuery+="&GEND=" + (cal2.getTime().getTime() / 1000);
					}
					catch(Exception ex) {}
					// HOWLOG is 1, 2 or 3 for the three log types.
					logQuery+="&HOWLOG="+(logType.getSelectedIndex()+1);
					if(logWin2!=null){logWin2.setVisible(false);logWin2.removeAll();}
					logWin2=new JDialog(mF,langStrings[89],false);
					logWin2.getContentPane().setBackground(blu_chiaro);
					logWin2.getContentPane().setForeground(Color.black);
					logWin2.setBounds(0,screenSize.height/2-300,screenSize.width,600);
					logWin2.getContentPane().setLayout(new GridBagLayout());
					logWin2.setResizable(false);
					String[] columnNames;
					Object[][] data;
					int dati_caricati=0,rx=0,ry=0;
					JTable jt1=new JTable();
					String modifica="";
					try {
						URL url1 = new URL("http://" + getCodeBase().getHost()
							+ strPort+myPathPrefix
							+ "/cgi-bin/superv_makelog.cgi?SMAL=1&NREC=10000&LANG="+myLang+"&DEVLOG=1"
							+ logQuery);
						URLConnection dew_connection = url1.openConnection();
						dew_connection.setDoOutput(false);
						String linea = "";
						Charset charset=Charset.forName("UTF-8");
						InputStreamReader reg = new InputStreamReader(dew_connection.getInputStream(),charset);
						BufferedReader dew_in = new BufferedReader (reg);
						//prima riga: numero righe, un valore ignorato, numero colonne, poi i nomi delle colonne
						linea=dew_in.readLine();
						StringTokenizer st=new StringTokenizer(linea,"|");
						// Example header "20|x|3|Time|A|B": 20 rows, the second number skipped, 3
						// columns named Time, A and B.
						rx=Integer.parseInt(st.nextToken());
						ry=Integer.parseInt(st.nextToken());

						ry=Integer.parseInt(st.nextToken());
						columnNames=new String[ry];
						for(int ii=0;ii<ry;ii++)
						{
							columnNames[ii]=st.nextToken();
						}
						// The second line is a notice shown in red under the table when it is
						// longer than 2 characters.
						modifica=dew_in.readLine();
						data = new Object[rx][ry];
						clr_set=new int[rx][ry];
						// Each data line holds a value and a colour code per column, e.g.
						// "12.5|258|..."; lines beyond the announced row count are ignored, and a
						// pair that fails to read leaves an empty cell with colour code 0.
						while ((linea = dew_in.readLine()) != null) {
							if(dati_caricati<rx) {
								StringTokenizer st2=new StringTokenizer(linea,"|");
								for(int ii=0;ii<ry;ii++)
									try {
										data[dati_caricati][ii]=st2.nextToken();
										clr_set[dati_caricati][ii]=Integer.parseInt(st2.nextToken());
									}
								catch(Exception e)
								{
									data[dati_caricati][ii]="";
								}
								dati_caricati++;
							}
						}
						dew_in.close();
						// Cells cannot be edited.
						jt1=new JTable(data,columnNames) {
							public boolean isCellEditable(int rowIndex, int mColIndex) {
								return false;
						}};
					}
					catch(Exception e2) {System.err.println("Error catching logs: "+e2);ry=0;}
					jt1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
					jt1.removeEditor(); // off editing single cells
					// Column 0 gets a fixed 146-pixel width; when the load failed and the table
					// has no column, the exception is swallowed.
					try {
					jt1.getColumnModel().getColumn(0).setHeaderRenderer(new MyRenderer(colorHeader,Color.WHITE));
					TableColumn tc=jt1.getColumnModel().getColumn(0);
					tc.setMinWidth(146);
					tc.setResizable(false);
					tc.setMaxWidth(146);			
					jt1.getColumnModel().getColumn(0).setCellRenderer(new Dew.MyRenderer_cell());
					}
					catch(Exception e2){}
					// Other columns split the screen width evenly after reserving 155 pixels, or
					// 170 when more than 31 rows were loaded. Example: width 1280 and 5 columns
					// give (1280-155)/4 = 281 pixels each.
					int wwa=155;
					if(dati_caricati>31)wwa=170;
					// With ry 0 after a failed load this loop is skipped.
					for(int h=1;h<ry;h++) {
						jt1.getColumnModel().getColumn(h).setHeaderRenderer(new MyRenderer(colorHeader,Color.WHITE));
						TableColumn tc=jt1.getColumnModel().getColumn(h);
						tc.setMinWidth((screenSize.width-wwa)/(ry-1));
						tc.setResizable(false);
						tc.setMaxWidth((screenSize.width-wwa)/(ry-1));
						jt1.getColumnModel().getColumn(h).setCellRenderer(new Dew.MyRenderer_cell());
					}
					logWin2.getContentPane().setBackground(colorHeader);
					GridBagConstraints gc=new GridBagConstraints();
					gc.gridx = 0;
					gc.gridy = 0;
					gc.gridwidth = 1;
					gc.gridheight = 1;
					gc.fill = GridBagConstraints.HORIZONTAL;
					gc.anchor = GridBagConstraints.CENTER;
					gc.weightx = 1;
					gc.weighty = 0;
					// The header is added by hand because the table sits inside a panel rather
					// than directly in a scroll pane viewport, where it would be added
					// automatically.
					logWin2.getContentPane().add(jt1.getTableHeader(), gc);//aggiunge il testa
					JPanel p=new JPanel();
					p.setLayout(new BorderLayout());
					p.add(jt1,BorderLayout.CENTER);
					jt1.getTableHeader().setReorderingAllowed(false);
					if(vsplog!=null)vsplog.removeAll();
					vsplog=new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

					JPanel pvp=new JPanel();
					pvp.setBackground(blu_scuro);
					JPanel pvp2=new JPanel();
					GridBagConstraints gc2 = new GridBagConstraints();
					pvp2.setLayout(new GridBagLayout());
					pvp2.setBackground(blu_scuro);
					gc2.gridx = 0;
					gc2.gridy = 1;
					gc2.gridwidth = 1;
					gc2.gridheight = 1;
					gc2.fill = GridBagConstraints.BOTH;
					gc2.anchor = GridBagConstraints.CENTER;
					gc2.weightx = 1.0;
					gc2.weighty = 1;
					pvp2.add(p,gc2);
					vsplog.setSize(990,600);
					vsplog.getViewport().add(pvp2);
					logWin2.getContentPane().add(vsplog,gc2);
					if(modifica.length()>2) {
						gc2.gridx = 0;
						gc2.gridy = 2;
						gc2.gridwidth = 1;
						gc2.gridheight = 1;
						gc2.fill = GridBagConstraints.HORIZONTAL;
						gc2.anchor = GridBagConstraints.CENTER;
						gc2.weightx = 1.0;
						gc2.weighty = 0;
						JLabel jln=new JLabel(modifica,SwingConstants.CENTER);
						jln.setBackground(Color.WHITE);
						jln.setForeground(Color.RED);
						jln.setOpaque(true);
						logWin2.getContentPane().add(jln,gc2);
					}
					gc2.gridx = 0;
					gc2.gridy++;
					gc2.gridwidth = 1;
					gc2.gridheight = 1;
					gc2.fill = GridBagConstraints.HORIZONTAL;
					gc2.anchor = GridBagConstraints.CENTER;
					gc2.weightx = 1.0;
					gc2.weighty = 0;
					JPanel pb2=new JPanel();
					pb2.setBackground(blu_scuro);
					// Export is offered only when the code base host is neither localhost nor
					// 127.*.
					if(!getCodeBase().getHost().startsWith("localhost")&&!getCodeBase().getHost().startsWith("127.")) {
					JButton jb=new JButton(langStrings[97]);
						jb.setActionCommand("expLogs");suggestedExportFile="dewlog.html";
						jb.addActionListener(mySelf);
						pb2.add(jb);}
					JButton jb=new JButton(langStrings[42]);
					jb.setActionCommand("closeLogs");
					jb.addActionListener(mySelf);
					pb2.add(jb);
					logWin2.getContentPane().add(pb2,gc2);
					// Final steps run on the event thread: scroll to the top, hide the wait
					// dialog, show the log window.
					EventQueue.invokeLater(new Runnable() {
						public void run() {
								vsplog.getVerticalScrollBar().setMinimum(0);
								vsplog.getVerticalScrollBar().setMaximum(100);
								vsplog.getVerticalScrollBar().setValue(0);
							
							waitWindow2.setVisible(false);
							logWin2.setVisible(true);
							vsplog.revalidate();
							logWin2.repaint();
							}
					});
				}
			};
			t1.start();
		}
		else if (e.getActionCommand() == "opEnd") {
			opclassWindow.setVisible(false);
		}
		else if (e.getActionCommand().startsWith("operParam")) {
			// The engine index follows the 9-character prefix, e.g. operParam3 gives 3; it becomes
			// both lastEngineWorking and whichOneParam_glob.
			int limport=Integer.parseInt(e.getActionCommand().substring(9));
			lastEngineWorking=limport;
			whichOneParam_glob=limport;
			resultText[limport].setEditable(false);
			resultText[limport].setBackground(Color.LIGHT_GRAY);
			// Snapshot for Cancel and for the change check in operCanc.
			sav1=inp_setoffset[limport].getText();
			sav3=inp_minset[limport].getText();
			sav4=inp_maxset[limport].getText();
			savInt1=deviceList[limport].getSelectedIndex();
			savInt2=setList[limport].getSelectedIndex();
			savInt3=deviceList_h[limport].getSelectedIndex();
			savInt4=setList_h[limport].getSelectedIndex();
			savInt5=classesList4[limport].getSelectedIndex();
			sav8=runTime[limport].getText();
			savB1=dtype_cb1[limport].isSelected();
			updateUDM();
			// A fresh modal dialog is built on each opening and the engine's shared field
			// components move into it, since a Swing component has only one parent. setVisible at
			// the end blocks until the dialog is hidden.
			paramWindow = new JDialog(mainJDialog,
									  langStrings[43],
									  true);
			paramWindow.setBounds(screenSize.width / 2 - (320 + 300) / 2,
											screenSize.height / 2 - (500) / 2,
											320 + 300, 500);
			paramWindow.setResizable(false);
			paramWindow.getContentPane().setLayout(new GridLayout(0, 1));
			// The close box goes through windowClosing, which runs operCanc's checks.
			paramWindow.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			paramWindow.addWindowListener(this);
			paramWindow.setFont(appFont);
			paramWindow.getContentPane().setBackground(blu_scuro);
			paramWindow.getContentPane().setForeground(Color.black);
			JLabel jli=new JLabel(langStrings[44], SwingConstants.CENTER);
			jli.setFont(appFont);
			paramWindow.getContentPane().add(jli);//titolo
			
			JPanel p = new JPanel();
			p.setBackground(blu_scuro);
			JLabel ip = new JLabel(langStrings[14]+": ", SwingConstants.LEFT);
			ip.setFont(appFont);
			p.add(ip);
			JLabel ip2;
			// Green running text or red stopped text, from engineIsOn.
			if(engineIsOn[limport])
			{
				ip2=new JLabel(langStrings[60],SwingConstants.LEFT);
				ip2.setForeground(Color.GREEN.darker());
			}
			else
			{
				ip2=new JLabel(langStrings[61],SwingConstants.LEFT);
				ip2.setForeground(Color.RED);
			}
			ip2.setFont(appFont);
			p.add(ip2);
			paramWindow.getContentPane().add(p);
			
			
			JPanel jpp3=new JPanel(new GridLayout(1,0));
			jpp3.setBackground(blu_scuro);
			JLabel jl_rt=new JLabel(langStrings[49]+": ",SwingConstants.RIGHT);
			jpp3.add(jl_rt);
			JPanel prm_left_305=new JPanel(flol_left);prm_left_305.setBackground(blu_scuro);
			prm_left_305.add(runTime[limport]);
			if(isReadOnly)runTime[limport].setEnabled(false);
			jpp3.add(prm_left_305);
			paramWindow.getContentPane().add(jpp3);
			
			JPanel jpp4=new JPanel(new GridLayout(1,0));
			jpp4.setBackground(blu_scuro);
			JLabel jlui=new JLabel(langStrings[18]+": ",SwingConstants.RIGHT);
			jpp4.add(jlui);
			JPanel prm_left_278=new JPanel(flol_left);prm_left_278.setBackground(blu_scuro);
			prm_left_278.add(classesList4[limport]);
			if(isReadOnly)classesList4[limport].setEnabled(false);
			jpp4.add(prm_left_278);
			paramWindow.getContentPane().add(jpp4);//classe
			
			JPanel jpp_x=new JPanel(new GridLayout(1,0));
			jpp_x.setBackground(blu_scuro);
			JLabel jl_x=new JLabel(langStrings[102],SwingConstants.RIGHT);
			jpp_x.add(jl_x);
			JPanel prm_left_x=new JPanel(flol_left);prm_left_x.setBackground(blu_scuro);
			prm_left_x.add(dtype_cb1[limport]);prm_left_x.add(dtype_cb2[limport]);
			if(isReadOnly){dtype_cb1[limport].setEnabled(false);dtype_cb2[limport].setEnabled(false);}
			int tmp_idx=deviceList[limport].getSelectedIndex();
			int tmp_sp=setList[limport].getSelectedIndex();
			
			jpp_x.add(prm_left_x);
			paramWindow.getContentPane().add(jpp_x);
			
			JPanel jpp=new JPanel(new GridLayout(1,0));
			jpp.setBackground(blu_scuro);
			jl1=new JLabel(langStrings[19]+": ",SwingConstants.RIGHT);
			jpp.add(jl1);
			JPanel prm_left_21=new JPanel(flol_left);prm_left_21.setBackground(blu_scuro);
			prm_left_21.add(deviceList[limport]);if(isReadOnly)deviceList[limport].setEnabled(false);
			jpp.add(prm_left_21);
			paramWindow.getContentPane().add(jpp);//dispositivo
			
			JPanel jpp2=new JPanel(new GridLayout(1,0));
			jpp2.setBackground(blu_scuro);
			jl2=new JLabel(langStrings[21]+": ",SwingConstants.RIGHT);
			jpp2.add(jl2);
			JPanel prm_left_350=new JPanel(flol_left);prm_left_350.setBackground(blu_scuro);
			prm_left_350.add(setList[limport]);if(isReadOnly)setList[limport].setEnabled(false);
			
			prm_left_350.add(udm1);
			jpp2.add(prm_left_350);
			paramWindow.getContentPane().add(jpp2);//settaggio
			// Removing before adding keeps exactly one registration of this listener however often
			// the dialog is opened.
			setList[limport].removeItemListener(this);
			setList[limport].addItemListener(this);
			
			JPanel jpp5=new JPanel(new GridLayout(1,0));
			jpp5.setBackground(blu_scuro);
			jl3=new JLabel(langStrings[32]+": ",SwingConstants.RIGHT);
			jpp5.add(jl3);
			JPanel prm_left_21_h=new JPanel(flol_left);prm_left_21_h.setBackground(blu_scuro);
			prm_left_21_h.add(deviceList_h[limport]);if(isReadOnly)deviceList_h[limport].setEnabled(false);
			jpp5.add(prm_left_21_h);
			paramWindow.getContentPane().add(jpp5);//dispositivo
			jpp5=new JPanel(new GridLayout(1,0));
			jpp5.setBackground(blu_scuro);
			jl4=new JLabel(langStrings[34]+": ",SwingConstants.RIGHT);
			jpp5.add(jl4);
			JPanel prm_left_350_h=new JPanel(flol_left);prm_left_350_h.setBackground(blu_scuro);
			prm_left_350_h.add(setList_h[limport]);if(isReadOnly)setList_h[limport].setEnabled(false);
			
			prm_left_350_h.add(udm2);
			jpp5.add(prm_left_350_h);
			paramWindow.getContentPane().add(jpp5);//settaggio
			setList_h[limport].removeItemListener(this);
			setList_h[limport].addItemListener(this);
			
			//offset del settaggio
			JPanel jpp2o=new JPanel(new GridLayout(1,0));
			jpp2o.setBackground(blu_scuro);
			JLabel jl2o=new JLabel(langStrings[38]+": ",SwingConstants.RIGHT);
			jpp2o.add(jl2o);
			JPanel pprm_left_insset=new JPanel(flol_left);pprm_left_insset.setBackground(blu_scuro);
			pprm_left_insset.add(inp_setoffset[limport]);if(isReadOnly)inp_setoffset[limport].setEnabled(false);
			
			jpp2o.add(pprm_left_insset);
			paramWindow.getContentPane().add(jpp2o);
			
			//valore minimo
			JPanel jpp2mi=new JPanel(new GridLayout(1,0));
			jpp2mi.setBackground(blu_scuro);
			JLabel jl2mi=new JLabel(langStrings[39]+": ",SwingConstants.RIGHT);
			jpp2mi.add(jl2mi);
			JPanel pprm_left_insmin=new JPanel(flol_left);pprm_left_insmin.setBackground(blu_scuro);
			
			pprm_left_insmin.add(inp_minset[limport]);if(isReadOnly)inp_minset[limport].setEnabled(false);
			
			jpp2mi.add(pprm_left_insmin);
			paramWindow.getContentPane().add(jpp2mi);
			
			//valore massimo
			JPanel jpp2ma=new JPanel(new GridLayout(1,0));
			jpp2ma.setBackground(blu_scuro);
			JLabel jl2ma=new JLabel(langStrings[40]+": ",SwingConstants.RIGHT);
			jpp2ma.add(jl2ma);
			JPanel pprm_left_insmax=new JPanel(flol_left);pprm_left_insmax.setBackground(blu_scuro);
			
			pprm_left_insmax.add(inp_maxset[limport]);if(isReadOnly)inp_maxset[limport].setEnabled(false);
			
			jpp2ma.add(pprm_left_insmax);
			paramWindow.getContentPane().add(jpp2ma);
			
			JPanel pr2=new JPanel();
			pr2.setBackground(blu_scuro);
			JButton jrr=new JButton(langStrings[64]);
			jrr.setActionCommand("operStartMot");
			jrr.addActionListener(this);
			if(isReadOnly)jrr.setEnabled(false);
			pr2.add(jrr);
			jrr=new JButton(langStrings[65]);
			jrr.setActionCommand("operStopMot");jrr.addActionListener(this);
			if(isReadOnly)jrr.setEnabled(false);
			pr2.add(jrr);
			jrr=new JButton(langStrings[42]);
			jrr.setActionCommand("operCanc");jrr.addActionListener(this);
			pr2.add(jrr);
			jrr=new JButton(langStrings[26]);
			jrr.setActionCommand("operRealCanc");jrr.addActionListener(this);
			pr2.add(jrr);
			paramWindow.getContentPane().add(pr2);
			
			JPanel resp=new JPanel();
			GridBagConstraints gbc = new GridBagConstraints();
			resp.setLayout(new GridBagLayout());
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.weightx = 1;
			gbc.weighty = 1;
			resp.setBackground(blu_scuro);
			resp.add(resultText[limport],gbc);
			paramWindow.getContentPane().add(resp);
			// Applies the stored mode layout; both modes rebuild this engine's deviceList from the
			// applet parameters.
			if(dtype_cb1[limport].isSelected())enableXH50();else disableXH50();
			// The device and probe selections are read before the dialog is built and set again
			// afterwards, so they are kept across the rebuild.
			try {deviceList[limport].setSelectedIndex(tmp_idx);setList[limport].setSelectedIndex(tmp_sp);} catch(Exception ee){System.err.println(ee);}
			paramWindow.setVisible(true);
		} else if (e.getActionCommand() == "operRealCanc") {
			// Cancel hides the dialog and restores the snapshot. The mode is restored first
			// because it rebuilds deviceList; the saved selection indexes are applied after it.
			int limport=lastEngineWorking;
			paramWindow.setVisible(false);
			if(savB1)
				{
					dtype_cb1[limport].setSelected(true);
					enableXH50();
				}
				else
				{
					dtype_cb2[limport].setSelected(true);
					disableXH50();
				}
			inp_setoffset[limport].setText(sav1);
			inp_minset[limport].setText(sav3);
			inp_maxset[limport].setText(sav4);
			deviceList[limport].setSelectedIndex(savInt1);
			setList[limport].setSelectedIndex(savInt2);
			deviceList_h[limport].setSelectedIndex(savInt3);
			setList_h[limport].setSelectedIndex(savInt4);
			classesList4[limport].setSelectedIndex(savInt5);
			runTime[limport].setText(sav8);
		} else if (e.getActionCommand() == "operCanc") {
			// Close: read-only sessions just close. Otherwise a running engine needs numeric min,
			// max and offset with min below max, a positive run time, at least one device and a
			// real class, index 0 being the placeholder. Example: min 5 and max 5 fail. Stopped
			// engines skip these checks.
			int limport=lastEngineWorking;
			if(isReadOnly){paramWindow.setVisible(false);return;}
			boolean controlli_falliti = false;
			try {
				Float fl1 = Float.parseFloat(inp_minset[limport].getText());
				Float fl2 = Float.parseFloat(inp_maxset[limport].getText());
				Float.parseFloat(inp_setoffset[limport].getText());
				if(fl1>=fl2)controlli_falliti=true;
				int tmp_runT=Integer.parseInt(runTime[limport].getText());
				if(tmp_runT<=0)controlli_falliti=true;
			}
			catch(Exception eee) {controlli_falliti=true;}
			if (engineIsOn[limport] && (controlli_falliti 
					|| inp_setoffset[limport].getText().length()<1
					|| inp_minset[limport].getText().length()<1
					|| inp_maxset[limport].getText().length()<1
					|| inp_minset[limport].getText().equals(inp_maxset[limport].getText())
					|| deviceList[limport].getItemCount()<=0
					|| classesList4[limport].getSelectedIndex()==0
					)) {
				warnJDialog = new JDialog(paramWindow, langStrings[59], true);
				warnJDialog.setBackground(blu_scuro);
				warnJDialog.setForeground(Color.black);
				warnJDialog.getContentPane().setBackground(blu_scuro);
				warnJDialog.getContentPane().setForeground(Color.black);
				warnJDialog.getContentPane().setLayout(new GridLayout(0, 1));
				warnJDialog.getContentPane().add(new JLabel(langStrings[76], SwingConstants.CENTER));
				JPanel jpp = new JPanel();
				jpp.setBackground(blu_scuro);
				jpp.setForeground(Color.black);
				JButton jb = new JButton(langStrings[58]);
				jb.setForeground(Color.black);
				jb.setBackground(blu_scuro);
				jb.setActionCommand("justContWarn");
				jb.addActionListener(this);
				jpp.add(jb);
				warnJDialog.getContentPane().add(jpp);
				warnJDialog.setBounds(screenSize.width / 2 - 200, screenSize.height / 2 - (100 / 2),
									  400, 100);
				warnJDialog.setVisible(true);
				return;
			}
			// Two running engines may not use the same class; the same class on a stopped engine
			// is allowed.
			for(int ni=0;ni<total_engines;ni++)//controllo classi uguali con motori accesi
			{
				if(ni!=limport && classesList4[limport].getSelectedIndex()==classesList4[ni].getSelectedIndex())
				{
					if(engineIsOn[limport] && engineIsOn[limport]==engineIsOn[ni])
					{
						warnJDialog = new JDialog(paramWindow, langStrings[59], true);
						warnJDialog.setBackground(blu_scuro);
						warnJDialog.setForeground(Color.black);
						warnJDialog.getContentPane().setBackground(blu_scuro);
						warnJDialog.getContentPane().setForeground(Color.black);
						warnJDialog.getContentPane().setLayout(new GridLayout(0, 1));
						warnJDialog.getContentPane().add(new JLabel(langStrings[103], SwingConstants.CENTER));
						JPanel jpp = new JPanel();
						jpp.setBackground(blu_scuro);
						jpp.setForeground(Color.black);
						JButton jb = new JButton(langStrings[58]);
						jb.setForeground(Color.black);
						jb.setBackground(blu_scuro);
						jb.setActionCommand("justContWarn");
						jb.addActionListener(this);
						jpp.add(jb);
						warnJDialog.getContentPane().add(jpp);
						warnJDialog.setBounds(screenSize.width / 2 - 200, screenSize.height / 2 - (100 / 2),
											  400, 100);
						warnJDialog.setVisible(true);
						return;
					}
				}
			}
			// Any difference from the opening snapshot marks the configuration as changed for the
			// exit prompt.
			if(!sav1.equals(inp_setoffset[limport].getText())
			|| !sav3.equals(inp_minset[limport].getText())
			|| !sav4.equals(inp_maxset[limport].getText())
			|| savInt1!=deviceList[limport].getSelectedIndex()
			|| !sav8.equals(runTime[limport].getText())
			|| savInt3!=deviceList_h[limport].getSelectedIndex()
			|| savInt4!=setList_h[limport].getSelectedIndex()
			|| savInt5!=classesList4[limport].getSelectedIndex()
			|| savInt2!=setList[limport].getSelectedIndex()
			|| savB1!=dtype_cb1[limport].isSelected())
			{
				has_changed=true;
			}
			paramWindow.setVisible(false);
		} else if (e.getActionCommand() == "operStartMot") {
			// Start: the same checks as Close except the offset, applied whether or not the engine
			// runs; then an engine already running is left alone, and a class used by another
			// running engine is refused.
			int limport=lastEngineWorking;
			boolean controlli_falliti = false;
			try {
				Float fl1 = Float.parseFloat(inp_minset[limport].getText());
				Float fl2 = Float.parseFloat(inp_maxset[limport].getText());
				if(fl1>=fl2)controlli_falliti=true;
				int tmp_runT=Integer.parseInt(runTime[limport].getText());
				if(tmp_runT<=0)controlli_falliti=true;
			}
			catch(Exception eee) {controlli_falliti=true;}
			if (controlli_falliti
					|| inp_minset[limport].getText().length()<1
					|| inp_maxset[limport].getText().length()<1
					|| inp_minset[limport].getText().equals(inp_maxset[limport].getText())
					|| deviceList[limport].getItemCount()<=0
					|| classesList4[limport].getSelectedIndex()==0
					) {
				warnJDialog = new JDialog(paramWindow, langStrings[59], true);
				warnJDialog.setBackground(blu_scuro);
				warnJDialog.setForeground(Color.black);
				warnJDialog.getContentPane().setBackground(blu_scuro);
				warnJDialog.getContentPane().setForeground(Color.black);
				warnJDialog.getContentPane().setLayout(new GridLayout(0, 1));
				warnJDialog.getContentPane().add(new JLabel(langStrings[76], SwingConstants.CENTER));
				JPanel jpp = new JPanel();
				jpp.setBackground(blu_scuro);
				jpp.setForeground(Color.black);
				JButton jb = new JButton(langStrings[58]);
				jb.setForeground(Color.black);
				jb.setBackground(blu_scuro);
				jb.setActionCommand("justContWarn");
				jb.addActionListener(this);
				jpp.add(jb);
				warnJDialog.getContentPane().add(jpp);
				warnJDialog.setBounds(screenSize.width / 2 - 200, screenSize.height / 2 - (100 / 2),
									  400, 100);
				warnJDialog.setVisible(true);
				return;
			}
			
			if (engineIsOn[limport])return;
			
			for(int ni=0;ni<total_engines;ni++)//controllo classi uguali con motori accesi
			{
				if(ni!=limport && classesList4[limport].getSelectedIndex()==classesList4[ni].getSelectedIndex())
				{
					if(true == engineIsOn[ni]) {
						warnJDialog = new JDialog(paramWindow, langStrings[59], true);
						warnJDialog.setBackground(blu_scuro);
						warnJDialog.setForeground(Color.black);
						warnJDialog.getContentPane().setBackground(blu_scuro);
						warnJDialog.getContentPane().setForeground(Color.black);
						warnJDialog.getContentPane().setLayout(new GridLayout(0, 1));
						warnJDialog.getContentPane().add(new JLabel(langStrings[103], SwingConstants.CENTER));
						JPanel jpp = new JPanel();
						jpp.setBackground(blu_scuro);
						jpp.setForeground(Color.black);
						JButton jb = new JButton(langStrings[58]);
						jb.setForeground(Color.black);
						jb.setBackground(blu_scuro);
						jb.setActionCommand("justContWarn");
						jb.addActionListener(this);
						jpp.add(jb);
						warnJDialog.getContentPane().add(jpp);
						warnJDialog.setBounds(screenSize.width / 2 - 200, screenSize.height / 2 - (100 / 2),
											  400, 100);
						warnJDialog.setVisible(true);
						return;
					}
				}
			}
			
			// The dialog is hidden, the flag set, the configuration saved and the dialog reopened
			// to show the new state. run() is called directly, so this happens on the calling
			// thread before the branch returns.
			paramWindow.setVisible(false);
			engineIsOn[limport]=true;
			Thread thrr = new Thread() {
				public void run() {
					saveAll();
					actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
													  "operParam"+lastEngineWorking));
				}
			};
			thrr.run();
		} else if (e.getActionCommand() == "operStopMot") {
			// Stop does nothing for a stopped engine; otherwise it clears the flag, saves and
			// reopens the dialog the same way as Start.
			int limport=lastEngineWorking;
			whichOneParam_glob=limport;
			
			if (!engineIsOn[limport])
				return;
			else {
				paramWindow.setVisible(false);
				engineIsOn[limport]=false;
				Thread thrr = new Thread() {
					public void run() {
						saveAll();
						actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
														  "operParam"+lastEngineWorking));
					}
				};
				thrr.run();
			}
		} else if (e.getActionCommand() == "okperm") {
			permWarning.setVisible(false);
		} else if (e.getActionCommand() == "newClass") {
			// Reached from the edit dialog's button with editingClass set, or from the menu to
			// create a class. The devices window is built by calling itemStateChanged directly,
			// which also covers the case where setSelectedIndex changes nothing and fires no
			// event.
			if (delclassWindow != null) {
				delclassWindow.setVisible(false);
			}
			
			if (editingClass) {
				//load for editing
				try {
					// Index 1 of deviceType lists every device, so all members of the edited class
					// are visible.
					editingClassWhich = getClassNR_fromName( (String)
						classesList2.getSelectedItem());
					deviceType.setSelectedIndex(1);
					windowName.setText(devClasses[editingClassWhich].className);
					// The handler is called directly to refresh the device window for the chosen
					// type.
					ItemEvent itemEvent = new ItemEvent(deviceType, ItemEvent.ITEM_STATE_CHANGED, deviceType, ItemEvent.SELECTED);
					itemStateChanged(itemEvent);
				}
				catch (Exception eee) {
					// On failure the edit is abandoned and the form reset.
					System.err.println("pre edit:"+eee);
					if (classesList2.getItemCount() > 0) {
						deviceType.setSelectedIndex(0);
						windowName.setText("");
					}
					editingClass = false;
				}
			}
			else {
				deviceType.setSelectedIndex(0);
				windowName.setText("");
				ItemEvent itemEvent = new ItemEvent(deviceType, ItemEvent.ITEM_STATE_CHANGED, deviceType, ItemEvent.SELECTED);
				itemStateChanged(itemEvent);
			}
		} else if(e.getActionCommand()=="justContWarn")
		{
			if (warnJDialog != null)
				warnJDialog.setVisible(false);
			if (warnJDialog2 != null)
				warnJDialog2.setVisible(false);
		} else if (e.getActionCommand() == "deleteAbort") {
			delclassWindowConfirm.setVisible(false);
		} else if (e.getActionCommand() == "deleteConfirm") {
			// Puts the chosen class name into the confirmation text and swaps the selection dialog
			// for the confirmation.
			dellabel.setText(langStrings[37] + " " +
				 devClasses[getClassNR_fromName( (String)
					classesList2.getSelectedItem())].className + "?");
			delclassWindow.setVisible(false);
			delclassWindowConfirm.setVisible(true);
		} else if (e.getActionCommand() == "delete") {
			// A class selected by any engine's class list cannot be deleted; both dialogs close
			// and a modal notice explains.
			for (int tt = 0; tt < MAX_ASPIRAS; tt++) {
				if (classesList2.getSelectedItem().equals(
					classesList4[tt].getSelectedItem())) {
					delclassWindowConfirm.setVisible(false);
					delclassWindow.setVisible(false);
					warnJDialog = new JDialog(mainJDialog, langStrings[59], true);
					warnJDialog.setBackground(blu_scuro);
					warnJDialog.setForeground(Color.black);
					warnJDialog.getContentPane().setBackground(blu_scuro);
					warnJDialog.getContentPane().setForeground(Color.black);
					warnJDialog.getContentPane().setLayout(new GridLayout(0, 1));
					warnJDialog.getContentPane().add(new JLabel(langStrings[74],
						SwingConstants.CENTER));
					JPanel jpp = new JPanel();
					jpp.setBackground(blu_scuro);
					jpp.setForeground(Color.black);
					JButton jb = new JButton(langStrings[58]);
					jb.setForeground(Color.black);
					jb.setBackground(blu_scuro);
					jb.setActionCommand("justContWarn");
					jb.addActionListener(this);
					jpp.add(jb);
					warnJDialog.getContentPane().add(jpp);
					warnJDialog.setBounds(screenSize.width / 2 - 200,
										  screenSize.height / 2 - (100 / 2),
										  400, 100);
					warnJDialog.setVisible(true);
					return;
				}
			}
			// Deletion nulls the slot and removes the item at the same position from every list.
			// classesList4 positions are one higher because of the placeholder, so removing index
			// 2 removes index 3 there. classesList2 goes last because its selection supplies the
			// index.
			int class1 = getClassNR_fromName( (String) classesList2.getSelectedItem());
			devClasses[class1] = null;
			classesList.removeItemAt(classesList2.getSelectedIndex());
			classesList3.removeItemAt(classesList2.getSelectedIndex());
			for (int tt = 0; tt < MAX_ASPIRAS; tt++) {
				classesList4[tt].removeItemAt(classesList2.getSelectedIndex() + 1);
			}
			classesList2.removeItemAt(classesList2.getSelectedIndex());
			delclassWindowConfirm.setVisible(false);
			delclassWindow.setVisible(false);
			has_changed=true;
		} else if (e.getActionCommand() == "delClass") {

			// Sets the shared selection dialog up for deleting.
			editingClass = false;
			deleteJLabel.setText(langStrings[30]);
			delEditJButton.setText(langStrings[31]);
			delEditJButton.setActionCommand("deleteConfirm");
			delclassWindow.setTitle(langStrings[17]);
			delclassWindow.setVisible(true);
		} else if (e.getActionCommand() == "selectClass") {
			// Routes a classesList selection event through itemStateChanged, then shows
			// classWindow.
			ItemEvent itemEvent = new ItemEvent(classesList, ItemEvent.ITEM_STATE_CHANGED, classesList, ItemEvent.SELECTED);
			itemStateChanged(itemEvent);
			classWindow.setVisible(true);
		} else if (e.getActionCommand() == "enddelClass") {
			editingClass = false;
			delclassWindow.setVisible(false);
		} else if (e.getActionCommand() == "contDev") {
			// Finishing the class editor needs a name first.
			if(windowName.getText().length()<1)
			{
				warnJDialog = new JDialog(devicesWin, langStrings[59], true);
				warnJDialog.setBackground(blu_scuro);
				warnJDialog.setForeground(Color.black);
				warnJDialog.getContentPane().setBackground(blu_scuro);
				warnJDialog.getContentPane().setForeground(Color.black);
				warnJDialog.getContentPane().setLayout(new GridLayout(0,1));
				warnJDialog.getContentPane().add(new JLabel(langStrings[62],SwingConstants.CENTER));
				JPanel jpp=new JPanel();
				jpp.setBackground(blu_scuro);
				jpp.setForeground(Color.black);
				JButton jb=new JButton(langStrings[58]);
				jb.setForeground(Color.black);
				jb.setBackground(blu_scuro);
				jb.setActionCommand("justContWarn");
				jb.addActionListener(this);
				jpp.add(jb);
				warnJDialog.getContentPane().add(jpp);
				warnJDialog.setBounds(screenSize.width/2-200,screenSize.height/2-(100/2),400,100);
				warnJDialog.setVisible(true);
				return;
			}
			// Collects the checked rows: ints holds devData indexes, sps the device's sp_idx for
			// the chosen setpoint (-1 when it cannot be read) and old_sps the offsets.
			int inC=0;
			int[] ints=new int[MAX_DISPOSITIVOS];
			int[] sps=new int[MAX_DISPOSITIVOS];
			String[] old_sps=new String[MAX_DISPOSITIVOS];
			for(int h=0;h<totalIndexes;h++) {
				if (windowCBS[h].isSelected()) {
					int what_sp;
					ints[inC] = windowIndexes[h];
					try {
						// Offsets are normalised in the field as well: empty becomes "0.00", "2,5"
						// becomes "2.5" and "3" becomes "3.00".
						if(cb_offsetsLists[h].getText().equals("")){cb_offsetsLists[h].setText("0.00");}
						cb_offsetsLists[h].setText(cb_offsetsLists[h].getText().replace(',', '.'));
						if(cb_offsetsLists[h].getText().indexOf(".")==-1)
						{
							cb_offsetsLists[h].setText(cb_offsetsLists[h].getText() + ".00");
						}
						old_sps[inC] = cb_offsetsLists[h].getText();
						what_sp = devData[ints[inC]].sp_idx[cb_setsLists[h].getSelectedIndex()];
					}
					catch (Exception eex) {
						what_sp =  -1;
					}
					sps[inC] = what_sp;
					inC++;
				}
				}
				// At least one device must be checked.
				if(inC==0)
				{
					warnJDialog = new JDialog(devicesWin, langStrings[59], true);
					warnJDialog.setBackground(blu_scuro);
					warnJDialog.setForeground(Color.black);
					warnJDialog.getContentPane().setBackground(blu_scuro);
					warnJDialog.getContentPane().setForeground(Color.black);
					warnJDialog.getContentPane().setLayout(new GridLayout(0,1));
					warnJDialog.getContentPane().add(new JLabel(langStrings[76],SwingConstants.CENTER));
					JPanel jpp=new JPanel();
					jpp.setBackground(blu_scuro);
					jpp.setForeground(Color.black);
					JButton jb=new JButton(langStrings[58]);
					jb.setForeground(Color.black);
					jb.setBackground(blu_scuro);
					jb.setActionCommand("justContWarn");
					jb.addActionListener(this);
					jpp.add(jb);
					warnJDialog.getContentPane().add(jpp);
					warnJDialog.setBounds(screenSize.width/2-200,screenSize.height/2-(100/2),400,100);
					warnJDialog.setVisible(true);
					return;
				}
				if(devicesWin!=null)devicesWin.setVisible(false);
				//tolgo i listeners mentre aggiorno le liste delle classi
		classesList.removeActionListener(this);
classesList2.removeActionListener(this);
classesList3.removeActionListener(this);
for(int tes=0;tes<MAX_ASPIRAS;tes++)classesList4[tes].removeActionListener(this);
		if(windowName.getText().length()>25)windowName.setText(windowName.getText().substring(0,25));
		// Editing writes the class into the slot found from the classesList2 position (getClassNR
		// skips empty slots) and swaps its name in each list: the new name is inserted after the
		// old one and the old one removed, so it keeps its position. Engine class selections are
		// restored by index.
		if(editingClass) {
			editingClassWhich=getClassNR(classesList2.getSelectedIndex());
			devClasses[editingClassWhich]=new DispClass(windowName.getText(),ints,inC,sps,old_sps);
			editingWhichIndex=classesList2.getSelectedIndex();
			classesList.insertItemAt(devClasses[editingClassWhich].className,editingWhichIndex+1);
			classesList.removeItemAt(editingWhichIndex);
			classesList2.insertItemAt(devClasses[editingClassWhich].className,editingWhichIndex+1);
			classesList2.removeItemAt(editingWhichIndex);
			classesList3.insertItemAt(devClasses[editingClassWhich].className,editingWhichIndex+1);
			classesList3.removeItemAt(editingWhichIndex);
			for(int tes=0;tes<MAX_ASPIRAS;tes++)
			{
				int selo=classesList4[tes].getSelectedIndex();
				classesList4[tes].insertItemAt(devClasses[editingClassWhich].className,editingWhichIndex+1+1);
				classesList4[tes].removeItemAt(editingWhichIndex+1);
				classesList4[tes].setSelectedIndex(selo);
			}
			
		} else {
			// A new class takes slot classesnr and is appended to every list, keeping the lists in
			// slot order.
			devClasses[classesnr] = new DispClass(windowName.getText(), ints, inC,sps,old_sps);
			classesList. addItem(devClasses[classesnr].className);
			classesList2.addItem(devClasses[classesnr].className);
			classesList3.addItem(devClasses[classesnr].className);
			for(int tes=0;tes<MAX_ASPIRAS;tes++)classesList4[tes].addItem(devClasses[classesnr].className);
			classesnr++;
		}
				classesList. addActionListener(this);
classesList2.addActionListener(this);
classesList3.addActionListener(this);
for(int tes=0;tes<MAX_ASPIRAS;tes++)classesList4[tes].addActionListener(this);
				has_changed=true;
				editingClass=false;
				
			} else if (e.getActionCommand() == "editClass") {
				// Sets the shared selection dialog up for editing; its button then sends newClass
				// with editingClass true.
				deleteJLabel.setText(langStrings[45]);
				delEditJButton.setText(langStrings[46]);
				delEditJButton.setActionCommand("newClass");
				editingClass=true;
				delclassWindow.setTitle(langStrings[16]);
				delclassWindow.setVisible(true);
			} else if (e.getActionCommand() == "cancDev") {
				if(devicesWin!=null)devicesWin.setVisible(false);
				editingClass=false;
			} else if (e.getActionCommand() == "selAll") {
				// Only enabled rows change, so rows locked by another class, by read-only mode or
				// for lacking setpoints keep their state.
				for(int h=0;h<totalIndexes;h++){
					if(windowCBS[h].isEnabled()){
						windowCBS[h].setSelected(true);
					}
				}
			} else if (e.getActionCommand() == "deselAll") {
				for(int h=0;h<totalIndexes;h++){
					if(windowCBS[h].isEnabled()){
						windowCBS[h].setSelected(false);
					}
				}
			} else if (e.getActionCommand() == "exitApp") {
				// Unsaved changes in an editable session bring a modal prompt; otherwise the exit
				// proceeds at once.
				if(has_changed&&!isReadOnly) {
					exitWindow = new JDialog(mainJDialog, langStrings[66], true);
					exitWindow.getContentPane().setBackground(blu_chiaro);
					exitWindow.getContentPane().setForeground(Color.black);
					exitWindow.setBounds(screenX/2-200,screenY/2-50,400,100);
					exitWindow.getContentPane().setLayout(gr_lo_0_1);
					JLabel jl=new JLabel(langStrings[67],SwingConstants.CENTER);
					exitWindow.getContentPane().add(jl);
					Panel p=new Panel();
					JButton jb=new JButton(langStrings[26]);
					jb.setActionCommand("noexit");
					jb.addActionListener(this);
					p.add(jb);
					JButton jb2=new JButton(langStrings[5]);
					jb2.setActionCommand("exitAppReal");
					jb2.addActionListener(this);
					p.add(jb2);
					exitWindow.getContentPane().add(p);
					exitWindow.setVisible(true);
				}
				else
				{
					appletRunning=false;
					actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
						"exitAppReal"));
				}
			}
			else if (e.getActionCommand() == "noexit") {
				if(exitWindow!=null)
					exitWindow.setVisible(false);
			} else if (e.getActionCommand() == "exitAppReal") {
			// Stops the threads, releases the lock with U (or X for a read-only viewer), hides the
			// main window and asks the applet context to show closew.html.
			appletRunning=false;
			if(exitWindow!=null)
				exitWindow.setVisible(false);
			//rilascio blocco
			String o="U";if(isReadOnly)
				o="X";
			try {
				URL url=new URL("http://" + getCodeBase().getHost()
					 + strPort+ myPathPrefix
					 + "/cgi-bin/dew_lock.cgi");
				URLConnection dew_connection = url.openConnection();
				dew_connection.setDoOutput(true);
				PrintWriter out = new PrintWriter(dew_connection.getOutputStream());
				out.println(o+getParameter("USER")+"|"+getParameter("FROM")+"|"+getParameter("FROMNAME"));
				out.close();
				BufferedReader dew_in = new BufferedReader(new InputStreamReader(dew_connection.
					getInputStream()));
				dew_in.close();
			} catch (Exception ed) {System.err.println("Delete lock error: "+ed);
			}
				mainJDialog.setVisible(false);
				
				try{
					
					
					getAppletContext().showDocument(new URL
						("http://" + getCodeBase().getHost()+ strPort +"/closew.html"));
					
					
				}
				catch(Exception aaax){}
				
				
				
			} else if(e.getActionCommand() == "saveAll"){
				// Saves, then shows a modal confirmation; saveAll only logs its errors, so the
				// message appears in every case.
				if(isReadOnly)return;
				saveAll();
				warnJDialog = new JDialog(mainJDialog, langStrings[3], true);
				warnJDialog.setBackground(blu_scuro);
				warnJDialog.setForeground(Color.black);
				warnJDialog.getContentPane().setBackground(blu_scuro);
				warnJDialog.getContentPane().setForeground(Color.black);
				warnJDialog.getContentPane().setLayout(new GridLayout(0,1));
				warnJDialog.getContentPane().add(new JLabel(langStrings[75],SwingConstants.CENTER));
				JPanel jpp=new JPanel();
				jpp.setBackground(blu_scuro);
				jpp.setForeground(Color.black);
				JButton jb=new JButton(langStrings[58]);
				jb.setForeground(Color.black);
				jb.setBackground(blu_scuro);
				jb.setActionCommand("justContWarn");
				jb.addActionListener(this);
				jpp.add(jb);
				warnJDialog.getContentPane().add(jpp);
				warnJDialog.setBounds(screenSize.width/2-200,screenSize.height/2-(100/2),400,100);
				warnJDialog.setVisible(true);
			} else if(e.getActionCommand() == "loadAll"){
				// Reloads the stored configuration through the same path as init.
				loadAll();
			}
			
		}

    /**
     * Writes three records to dew_save.cgi, each request starting with the record name:
     * dewdata.applet with the device map, classes and engine settings that loadAll reads back;
     * dewpcntl.spv, the controller script of classes, variables and dew-point expressions; and
     * dewmodify, the save time. Empty fields are filled with defaults in place first.
     */
    public void saveAll() {
        // Save the data to the server
        String filetext, tmp;
        int i, n, c, a, dismatch_a, dismatch_b, setpointA, setpointB, posA, posB, realuid_a, realuid_b;
        int aspirazione_on_off, math_state;
        String newline = "\n";

        // has_changed is set just before the check, so the first record is always written and the
        // flag ends cleared.
        has_changed = true;
        a = 0;
        dismatch_a = -1;
        dismatch_b = -1;
        setpointA = -1;
        setpointB = -1;
        posA = -1;
        posB = -1;
        if (has_changed) {
            has_changed = false;
            // device map, classes and regulation settings (dewdata.applet)
            String mytext = "";
            // The text starts with an empty line, then DEVMAP address and name pairs in devData
            // order; CLASS lines list devData positions, which loadAll turns back into addresses
            // through this map.
            mytext = mytext + newline + "DEVMAP|";
            for (i = 0; i < devDatanr; i++) {
                mytext = mytext + devData[i].uid;
                mytext = mytext + "|";
                mytext = mytext + devData[i].nomeDisp_orig;
                mytext = mytext + "|";
            }
            mytext = mytext + "\n";
            for (i = 0; i < classesnr; i++) {
                if (devClasses[i] != null) {
                    if (devClasses[i].className.equals(classesList4[a].getSelectedItem())) {
                        c = i;
                    }
                    // Per class: CLASS|slot|name|count|0|0|positions, then DCLIST with setpoint
                    // indexes, OFFSLIST with offsets and a fixed OTHERCLASS line. Slots come out
                    // in increasing order, which loadAll relies on to attach DCLIST and OFFSLIST
                    // to the class just read.
                    mytext = mytext + "CLASS|" + i + "|";
                    mytext = mytext + devClasses[i].className;
                    mytext = mytext + "|";
                    mytext = mytext + devClasses[i].dispNr;
                    mytext = mytext + "|";
                    mytext = mytext + "0|0";
                    for (n = 0; n < (devClasses[i].dispNr); n++) {
                        mytext = mytext + "|";
                        mytext = mytext + devClasses[i].dispositivi[n];
                    }
                    mytext = mytext + "\n";

                    mytext = mytext + "DCLIST";
                    for (n = 0; n < devClasses[i].dispNr; n++) {
                        mytext = mytext + "|";
                        mytext = mytext + devClasses[i].sets[n];
                    }
                    mytext = mytext + "\n";

                    mytext = mytext + "OFFSLIST";
                    for (n = 0; n < devClasses[i].dispNr; n++) {
                        mytext = mytext + "|";
                        mytext = mytext + devClasses[i].offsets[n];
                    }
                    mytext = mytext + "\n";

                    mytext = mytext + "OTHERCLASS|0|0|";
                    mytext = mytext + "\n";
                }
            }

            for (a = 0; (a < MAX_ASPIRAS) && (a < total_engines); a++) {
                // c becomes the slot of the class named in the engine's class list, or -1 when the
                // placeholder or an unknown name is selected.
                c = -1;
                for (i = 0; i < classesnr; i++) {
                    if (devClasses[i] != null) {
                        if (devClasses[i].className.equals(classesList4[a].getSelectedItem())) {
                            c = i;
                        }
                    }
                }
                // setpoints
                try {
                    // The device address is the three-digit prefix of the selected item; no
                    // selection or a bad prefix gives -1.
                    dismatch_a = Integer.parseInt(((String) deviceList[a].getSelectedItem()).substring(0, 3));
                } catch (Exception ex) {
                    dismatch_a = -1;
                }
                try {
                    setpointA = setList[a].getSelectedIndex();
                } catch (Exception ex) {
                    setpointA = -1;
                }
                try {
                    dismatch_b = Integer.parseInt(((String) deviceList_h[a].getSelectedItem()).substring(0, 3));
                } catch (Exception ex) {
                    dismatch_b = -1;
                }
                setpointB = setList_h[a].getSelectedIndex();

                tmp = "";
                // Engine 0 has no suffix and later engines their index: TIMES, TIMES1, REGULATION2
                // and so on.
                if (a > 0) {
                    tmp = tmp + a;
                }
                posA = -1;
                posB = -1;
                realuid_a = -1;
                realuid_b = -1;
                aspirazione_on_off = 0;
                if (engineIsOn[a] == true) {
                    aspirazione_on_off = 1;
                }
                if (runTime[a].getText().length() < 1) {
                    // An empty run time becomes 60 in the field itself.
                    runTime[a].setText("60");
                }
                mytext = mytext + "TIMES" + tmp + "|" + runTime[a].getText() + "|\n";
                // Resolves both addresses to their devData position and unique id; an address not
                // present leaves -1.
                for (i = 0; i < devDatanr; i++) {
                    if (devData[i].uid == dismatch_a) {
                        posA = i;
                        realuid_a = devData[i].realuid;
                    }
                    if (devData[i].uid == dismatch_b) {
                        posB = i;
                        realuid_b = devData[i].realuid;
                    }
                }
                // The combo index is mapped to the device's own probe index through pb_idx;
                // when the device is not found or the index is out of range, the raw combo index
                // (or -1) is written unchanged.
                if (posA != -1 && setpointA >= 0 && setpointA < devData[posA].pbNR) {
                    setpointA = devData[posA].pb_idx[setpointA];
                }
                if (posB != -1 && setpointB >= 0 && setpointB < devData[posB].pbNR) {
                    setpointB = devData[posB].pb_idx[setpointB];
                }
                if (inp_setoffset[a].getText().length() < 1) {
                    inp_setoffset[a].setText("0");
                }
                if (inp_minset[a].getText().length() < 1) {
                    inp_minset[a].setText("0.00");
                }
                if (inp_maxset[a].getText().length() < 1) {
                    inp_maxset[a].setText("0.00");
                }
                int dtype = 0;
                if (dtype_cb1[a].isSelected()) {
                    dtype = 1;
                }
                // Field order must match the REGULATION parser in loadAll: offset; address, unique
                // id and probe of each side; run flag; class slot; min; max; mode; then eight
                // zeros.
                mytext = mytext + "REGULATION" + tmp + "|" + inp_setoffset[a].getText() + "|" + dismatch_a + "|" + realuid_a + "|" + setpointA + "|" + dismatch_b + "|" + realuid_b + "|" + setpointB + "|" + aspirazione_on_off + "|"
                        + c + "|" + inp_minset[a].getText() + "|" + inp_maxset[a].getText() + "|" + dtype + "|0|0|0|0|0|0|0|0|";
                mytext = mytext + "\n";

            }
            try {
                URL url = new URL("http://" + this.getCodeBase().getHost() + strPort + myPathPrefix + "/cgi-bin/dew_save.cgi");
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                Charset utf8 = Charset.forName("UTF-8");
                // Sent as UTF-8, matching the UTF-8 reader in loadAll, so class and device names
                // keep non-ASCII characters.
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), utf8);
                PrintWriter Pout = new PrintWriter(out);
                Pout.println("dewdata.applet");
                Pout.print(mytext);
                Pout.close();

                BufferedReader bufReader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream())
                );
                // The reply is opened and closed unread; opening it completes the request.
                bufReader.close();
            }
            catch (Exception e) {
                System.err.println("Save error: " + e);
            }
        }

        // controller script (dewpcntl.spv)
        filetext = "";
        // Script class lines list each member as uniqueid,2,setpoint,offset,0,1 separated by "|".
        for (i = 0; i < classesnr; i++) {
            if (devClasses[i] != null) {
                filetext = filetext + "CLASS|" + i + "|0|";
                for (n = 0; n < devClasses[i].dispNr; n++) {
                    filetext = filetext + devData[devClasses[i].dispositivi[n]].realuid + ",2," + devClasses[i].sets[n] + "," + devClasses[i].offsets[n] + ",0,1|";
                }
                filetext = filetext + "\n";
            }
        }
        // The script pass repeats the per-engine lookups of the first record; empty min and max
        // default to "0" here, though the first record has already filled them.
        for (a = 0; (a < MAX_ASPIRAS) && (a < total_engines); a++) {
            c = -1;
            for (i = 0; i < classesnr; i++) {
                if (devClasses[i] != null) {
                    if (devClasses[i].className.equals(classesList4[a].getSelectedItem())) {
                        c = i;
                    }
                }
            }

            // setpoints
            try {
                dismatch_a = Integer.parseInt(((String) deviceList[a].getSelectedItem()).substring(0, 3));
            } catch (Exception ex) {
                dismatch_a = -1;
            }
            try {
                setpointA = setList[a].getSelectedIndex();
            } catch (Exception ex) {
                setpointA = -1;
            }
            try {
                dismatch_b = Integer.parseInt(((String) deviceList_h[a].getSelectedItem()).substring(0, 3));
            } catch (Exception ex) {
                dismatch_b = -1;
            }
            setpointB = setList_h[a].getSelectedIndex();

            tmp = "";
            if (a > 0) {
                tmp = tmp + a;
            }

            posA = -1;
            posB = -1;
            realuid_a = -1;
            realuid_b = -1;
            if (runTime[a].getText().length() < 1) {
                runTime[a].setText("60");
            }
            for (i = 0; i < devDatanr; i++) {
                if (devData[i].uid == dismatch_a) {
                    posA = i;
                    realuid_a = devData[i].realuid;
                }
                if (devData[i].uid == dismatch_b) {
                    posB = i;
                    realuid_b = devData[i].realuid;
                }
            }
            if (posA != -1 && setpointA >= 0 && setpointA < devData[posA].pbNR) {
                setpointA = devData[posA].pb_idx[setpointA];
            }
            if (posB != -1 && setpointB >= 0 && setpointB < devData[posB].pbNR) {
                setpointB = devData[posB].pb_idx[setpointB];
            }
            if (inp_setoffset[a].getText().length() < 1) {
                inp_setoffset[a].setText("0");
            }
            if (inp_minset[a].getText().length() < 1) {
                inp_minset[a].setText("0");
            }
            if (inp_maxset[a].getText().length() < 1) {
                inp_maxset[a].setText("0");
            }
            // One-device mode: a single XHST variable on the device's first probe index (-1 and
            // state 2 without a device) and a DEW expression that reads it unchanged.
            if (dtype_cb1[a].isSelected()) {
                math_state = 0;
                int pbnr;
                if (posA != -1) {
                    pbnr = devData[posA].pb_idx[0];
                } else {
                    pbnr = -1;
                    math_state = 2;
                }
                filetext = filetext + "VAR|XHST" + a + "|0|" + realuid_a + ",1," + pbnr + ",0,0\n";

                // math_state 2 is written when min equals max, the engine is stopped, no class is
                // chosen or, in this mode, no device was found; otherwise 0.
                if (inp_minset[a].getText().equals(inp_maxset[a].getText()) || engineIsOn[a] == false) {
                    math_state = 2;
                }
                String a_min = inp_minset[a].getText();
                // Values without a decimal point get ".00", e.g. "5" becomes "5.00".
                if (a_min.indexOf(".") == -1) {
                    a_min = a_min + ".00";
                }
                String a_max = inp_maxset[a].getText();
                if (a_max.indexOf(".") == -1) {
                    a_max = a_max + ".00";
                }
                String a_s_off = inp_setoffset[a].getText();
                if (a_s_off.indexOf(".") == -1) {
                    a_s_off = a_s_off + ".00";
                }
                if (c == -1) {
                    math_state = 2;
                }
                // The interval is the run-time field times 60, e.g. 5 gives 300.
                filetext = filetext + "MATH|DEW" + a + "|" + (Integer.parseInt(runTime[a].getText()) * 60) + "|" + math_state + "|"
                        + c + "|0|" + a_max + "|" + a_min + "|" + a_s_off + "|(XHST" + a + "*1.0)\n";
            } else {
                // Separate temperature and humidity variables feed the dew point expression; the
                // probe indexes used are the pb_idx-mapped ones from above.
                filetext = filetext + "VAR|TEMP" + a + "|0|" + realuid_a + ",1," + setpointA + ",0,0\n";
                filetext = filetext + "VAR|HUMI" + a + "|0|" + realuid_b + ",1," + setpointB + ",0,0\n";

                math_state = 0;
                if (inp_minset[a].getText().equals(inp_maxset[a].getText()) || engineIsOn[a] == false) {
                    math_state = 2;
                }
                String a_min = inp_minset[a].getText();
                if (a_min.indexOf(".") == -1) {
                    a_min = a_min + ".00";
                }
                String a_max = inp_maxset[a].getText();
                if (a_max.indexOf(".") == -1) {
                    a_max = a_max + ".00";
                }
                String a_s_off = inp_setoffset[a].getText();
                if (a_s_off.indexOf(".") == -1) {
                    a_s_off = a_s_off + ".00";
                }
                if (c == -1) {
                    math_state = 2;
                }
                // dew point (Magnus formula) from TEMP and HUMI
                filetext = filetext + "MATH|DEW" + a + "|" + (Integer.parseInt(runTime[a].getText()) * 60) + "|" + math_state + "|"
                        + c + "|0|" + a_max + "|" + a_min + "|" + a_s_off + "|(243.12* (((LOG10(HUMI" + a + ")-2)/0.4343)+((17.62*TEMP" + a + ")/(243.12+TEMP" + a + "))) )/(17.62-(((LOG10(HUMI" + a + ")-2)/0.4343)+((17.62*TEMP" + a + ")/(243.12+TEMP" + a + "))))\n";
            }
        }

        try {
            URL url = new URL("http://" + this.getCodeBase().getHost() + strPort + myPathPrefix + "/cgi-bin/dew_save.cgi");
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            // Written with the platform default encoding, unlike the UTF-8 first record.
            PrintWriter Pout = new PrintWriter(conn.getOutputStream());
            Pout.println("dewpcntl.spv");
            Pout.print(filetext);
            Pout.close();

            BufferedReader bufReader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream())
            );
            bufReader.close();
        }
        catch (Exception e) {
            System.err.println("Save error: " + e);
        }
        // modification timestamp (seconds, UTC)
        try {
            // Whole epoch seconds; the UTC calendar does not change the value, since epoch time
            // carries no zone.
            GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            date.setTime(new Date());
            URL url = new URL("http://" + this.getCodeBase().getHost() + strPort + myPathPrefix + "/cgi-bin/dew_save.cgi");
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            PrintWriter Pout = new PrintWriter(conn.getOutputStream());
            Pout.println("dewmodify");
            Pout.print("" + (date.getTime().getTime() / 1000));
            Pout.close();

            BufferedReader bufReader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream())
            );
            bufReader.close();
        }
        catch (Exception e) {
            System.err.println("Write to spvmodify: " + e);
        }
    }

    /**
     * Reacts only to selections. A deviceType selection rebuilds the class editor window; a
     * device-list selection refills the probe list of row lastEngineWorking; a probe selection
     * refreshes the unit labels.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            if (e.getItemSelectable() == deviceType) {
                int a = 0;

                // Any previous dialog is disposed before a new one replaces the reference, so
                // repeated selections do not stack windows.
                if (devicesWin != null) devicesWin.dispose();
                devicesWin = new JDialog(mainJDialog, langStrings[57], true);
                devicesWin.addWindowListener(this);
                devicesWin.setBackground(blu_scuro);
                devicesWin.setForeground(Color.black);

                JScrollPane devicesScrollPane = new JScrollPane();
                JPanel Jdlp = new JPanel();
                Jdlp.setBackground(blu_scuro);
                JPanel Jdlp2 = new JPanel();
                devicesWin.getContentPane().setLayout(new GridBagLayout());
                GridBagConstraints gridB = new GridBagConstraints();


                Jdlp2.setLayout(new GridBagLayout());
                Jdlp2.setBackground(blu_scuro);

                gridB.gridx = 0;
                gridB.gridwidth = 1;
                gridB.gridheight = 1;
                gridB.fill = GridBagConstraints.HORIZONTAL;
                gridB.anchor = GridBagConstraints.NORTH;
                gridB.weightx = 1;
                gridB.weighty = 0;

                for (int i = 0; i < devDatanr; i++) {


                    // A row appears for each device of the chosen typology, or for every device
                    // when the show-all entry is chosen.
                    if ((devData[i].typology != null && devData[i].typology.equals(deviceType.getSelectedItem())) || deviceType.getSelectedItem().equals(langStrings[11])) {
                        boolean cbPreselected = false;
                        int spIdx = -1;
                        String offsetField = "";


                        // When editing, members of the class are checked, and the setpoint list is
                        // set to the entry whose sp_idx equals the stored value, along with the
                        // stored offset.
                        if (editingClass) {
                            for (int classLoop = 0; classLoop < devClasses[editingClassWhich].dispNr; classLoop++) {
                                if (devClasses[editingClassWhich].dispositivi[classLoop] == i) {
                                    cbPreselected = true;

                                    for (int spLoop = 0; spLoop < devData[i].spNR; spLoop++) {
                                        if (devClasses[editingClassWhich].sets[classLoop] == devData[i].sp_idx[spLoop]) {
                                            spIdx = spLoop;
                                            offsetField = devClasses[editingClassWhich].offsets[classLoop];

                                        }
                                    }

                                }
                            }


                        }

                        // Row a holds the checkbox in column 0, the setpoint list in 1 and the
                        // offset field in 2; windowIndexes maps a back to devData.
                        windowCBS[a] = new JCheckBox(devData[i].nomeDisp_orig, cbPreselected);
                        windowCBS[a].setBackground(blu_scuro);
                        windowCBS[a].setForeground(Color.black);

                        gridB.gridy = a;
                        gridB.gridx = 0;
                        gridB.weightx = 1;
                        Jdlp2.add(windowCBS[a], gridB);

                        windowIndexes[a] = i;


                        gridB.gridx = 1;
                        gridB.weightx = 0;

                        cb_setsLists[a] = new JComboBox();

                        for (int spScanner = 0; spScanner < devData[i].spNR; spScanner++) {
                            cb_setsLists[a].addItem(devData[i].sp_orig[spScanner].getText());
                        }

                        if (spIdx != -1) cb_setsLists[a].setSelectedIndex(spIdx);
                        Jdlp2.add(cb_setsLists[a], gridB);

                        gridB.gridx++;
                        cb_offsetsLists[a] = new JTextField(5);
                        if (offsetField != null && !offsetField.equals("")) cb_offsetsLists[a].setText(offsetField);
                        else cb_offsetsLists[a].setText("0.00");
                        // Offsets are checked as floats while typed.
                        cb_offsetsLists[a].getDocument().addDocumentListener(this);

                        // A device already in another class is unchecked and locked, so a device
                        // belongs to at most one class; the edited class is skipped so its own
                        // members stay selectable.
                        for (int dcClass = 0; dcClass < classesnr; dcClass++) {
                            if (!(editingClass) || dcClass != editingClassWhich) {
                                if (devClasses[dcClass] != null) {
                                    for (int devloop = 0; devloop < devClasses[dcClass].dispNr; devloop++) {
                                        if (devClasses[dcClass].dispositivi[devloop] == i) {
                                            windowCBS[a].setEnabled(false);
                                            windowCBS[a].setSelected(false);
                                            cb_setsLists[a].setEnabled(false);
                                            cb_offsetsLists[a].setEnabled(false);

                                        }
                                    }
                                }


                            }


                        }
                        // In read-only mode every row is locked.
                        if (isReadOnly) {
                            windowCBS[a].setEnabled(false);
                            cb_setsLists[a].setEnabled(false);
                            cb_offsetsLists[a].setEnabled(false);
                        }

                        // Devices without setpoints cannot join a class.
                        if (devData[i].spNR == 0) {
                            windowCBS[a].setEnabled(false);
                            windowCBS[a].setSelected(false);
                            cb_setsLists[a].setEnabled(false);
                            cb_offsetsLists[a].setEnabled(false);
                        }

                        Jdlp2.add(cb_offsetsLists[a], gridB);

                        a++;


                    }

                }

                // A filler row with weight 1 takes the spare height and pushes the rows to the
                // top.
                gridB.gridx = 0;
                gridB.gridy = a;
                gridB.weightx = 0;
                gridB.weighty = 1;
                JPanel fillerPanel = new JPanel();
                fillerPanel.setBackground(blu_scuro);
                Jdlp2.add(fillerPanel, gridB);

                // Row count used by contDev, selAll and deselAll.
                totalIndexes = a;
                devicesScrollPane.setSize(350, 350);
                devicesScrollPane.getViewport().add(Jdlp2);
                Jdlp2.revalidate();


                Jdlp.setLayout(new GridLayout(2, 2));
                Jdlp.setFont(appBoldFont);
                Jdlp.add(new JLabel(langStrings[47]));
                Jdlp.add(windowName);
                windowName.setForeground(Color.black);
                if (editingClass) {
                    windowName.setText(devClasses[editingClassWhich].className);
                }

                gridB.gridx = 0;
                gridB.gridy = 0;
                gridB.gridwidth = 2;
                gridB.gridheight = 1;
                gridB.fill = GridBagConstraints.HORIZONTAL;
                gridB.anchor = GridBagConstraints.CENTER;
                gridB.weightx = 1;
                gridB.weighty = 0;
                devicesWin.getContentPane().add(Jdlp, gridB);

                Jdlp.add(new JLabel(langStrings[48]));
                Jdlp.add(deviceType);
                deviceType.setForeground(Color.black);
                gridB.gridy = 1;
                devicesWin.getContentPane().add(Jdlp, gridB);

                gridB.gridy = 2;
                gridB.fill = GridBagConstraints.BOTH;
                gridB.weighty = 1;
                devicesWin.getContentPane().add(devicesScrollPane, gridB);

                devicesWin.getContentPane().setBackground(blu_scuro);

                JPanel buttonsFramePanel = new JPanel();
                buttonsFramePanel.setBackground(blu_scuro);
                buttonsFramePanel.setLayout(new GridLayout(2, 2, 0, 0));

                JButton Jb1 = new JButton(langStrings[50]);
                Jb1.setForeground(Color.black);
                Jb1.setBackground(blu_scuro);
                Jb1.setActionCommand("selAll");
                Jb1.addActionListener(this);
                if (isReadOnly) Jb1.setEnabled(false);
                buttonsFramePanel.add(Jb1);

                JButton Jb2 = new JButton(langStrings[51]);
                Jb2.setForeground(Color.black);
                Jb2.setBackground(blu_scuro);
                Jb2.setActionCommand("deselAll");
                Jb2.addActionListener(this);
                if (isReadOnly) Jb2.setEnabled(false);
                buttonsFramePanel.add(Jb2);

                JButton Jb3;

                if (editingClass) Jb3 = new JButton(langStrings[52]);
                else Jb3 = new JButton(langStrings[53]);
                Jb3.setForeground(Color.black);
                Jb3.setBackground(blu_scuro);

                Jb3.setActionCommand("contDev");
                Jb3.addActionListener(this);
                if (isReadOnly) Jb3.setEnabled(false);
                buttonsFramePanel.add(Jb3);

                JButton Jb4 = new JButton(langStrings[26]);
                Jb4.setForeground(Color.black);
                Jb4.setBackground(blu_scuro);
                Jb4.setActionCommand("cancDev");
                Jb4.addActionListener(this);
                buttonsFramePanel.add(Jb4);


                gridB.gridx = 0;
                gridB.gridy = 6;
                gridB.gridwidth = 2;
                gridB.gridheight = 1;
                gridB.fill = GridBagConstraints.HORIZONTAL;
                gridB.weightx = 1;
                gridB.weighty = 0;
                devicesWin.getContentPane().add(buttonsFramePanel, gridB);

                devicesWin.setBounds(screenSize.width / 2 - 245, screenSize.height / 2 - (550 / 2), 490, 550);
                devicesWin.repaint();

                // Shown later on the event thread because the dialog is modal and would otherwise
                // block this handler, which may itself run inside a setSelectedIndex call.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        devicesWin.setVisible(true);
                    }
                });

            } else if ((e.getItemSelectable() == deviceList[0]
                    || e.getItemSelectable() == deviceList[1]
                    || e.getItemSelectable() == deviceList[2]
                    || e.getItemSelectable() == deviceList[3]
                    || e.getItemSelectable() == deviceList[4])
                    && e.getStateChange() == ItemEvent.SELECTED) {
                // The row refilled is lastEngineWorking, not the list that fired. Items are the
                // probe labels of the device whose address is the item prefix, e.g. "012 name"
                // gives 12.
                int urKey = lastEngineWorking;


                int uid = Integer.parseInt(((String) deviceList[urKey].getSelectedItem()).substring(0, 3));
                setList[urKey].removeAllItems();
                for (int a = 0; a < devDatanr; a++) {
                    if (devData[a].uid == uid) {
                        for (int i = 0; i < devData[a].pbNR; i++) {
                            setList[urKey].addItem(devData[a].pb_orig[i].getText());
                        }
                    }
                }
                updateUDM();
                setList[urKey].revalidate();
                if (paramWindow != null) paramWindow.repaint();
            } else if ((e.getItemSelectable() == deviceList_h[0]
                    || e.getItemSelectable() == deviceList_h[1]
                    || e.getItemSelectable() == deviceList_h[2]
                    || e.getItemSelectable() == deviceList_h[3]
                    || e.getItemSelectable() == deviceList_h[4])
                    && e.getStateChange() == ItemEvent.SELECTED) {
                // Same for the humidity-side lists, into setList_h.
                int urKey = lastEngineWorking;


                int uid = Integer.parseInt(((String) deviceList_h[urKey].getSelectedItem()).substring(0, 3));
                setList_h[urKey].removeAllItems();
                for (int a = 0; a < devDatanr; a++) {
                    if (devData[a].uid == uid) {
                        for (int i = 0; i < devData[a].pbNR; i++) {
                            setList_h[urKey].addItem(devData[a].pb_orig[i].getText());
                        }
                    }
                }
                updateUDM();
                setList_h[urKey].revalidate();
                if (paramWindow != null) paramWindow.repaint();
            } else if ((e.getItemSelectable() == setList[0]
                    || e.getItemSelectable() == setList[1]
                    || e.getItemSelectable() == setList[2]
                    || e.getItemSelectable() == setList[3]
                    || e.getItemSelectable() == setList[4]
                    || e.getItemSelectable() == setList_h[0]
                    || e.getItemSelectable() == setList_h[1]
                    || e.getItemSelectable() == setList_h[2]
                    || e.getItemSelectable() == setList_h[3]
                    || e.getItemSelectable() == setList_h[4]
            ) && e.getStateChange() == ItemEvent.SELECTED) {
                // A probe change only updates the unit labels.
                updateUDM();
                if (paramWindow != null) paramWindow.repaint();

            } else if (e.getItemSelectable() == classesList) {
                if (classesList.getSelectedIndex() > -1) {
                }
            }
        }
    }


    /**
     * Returns the first slot whose class name equals the argument, or 0 when none does, the same
     * result as a match in slot 0.
     */
    public int getClassNR_fromName(String nameToFind) {
        int retresult = 0;
        for (int classScan = 0; classScan < classesnr; classScan++) {
            if (devClasses[classScan] != null) {
                if (nameToFind.equals(devClasses[classScan].className)) {
                    retresult = classScan;
                    break;
                }
            }
        }
        return retresult;
    }

    // Maps the position among the non-empty classes to the slot index in devClasses
    public int getClassNR(int rifs) {
        int a = 0;
        int scanned = 0;


        // Example: slots [A, null, B] and rifs 1: a counts 1, 2, 3 while scanned reaches 2 at slot
        // 2, so a-1 = 2 is returned.
        for (int classScan = 0; scanned < (rifs + 1) && classScan < classesnr; classScan++) {
            a++;
            if (devClasses[classScan] != null) scanned++;

        }
        a--;
        return a;
    }


	/**
	 * Rebuilds the class lists and engine settings from dewdata.applet and reports device
	 * mismatches in errorsTA.
	 */
	public void loadAll() {

		haserrorsTA = false;
		int i;

		URLConnection file = null;
		int x;

		// Selecting index 1 then 0 makes index 0 a real change where a list has two or more items;
		// a one-item list throws at index 1, which is ignored, and the explicit handler calls
		// below cover it.
		for (i = 0; i < MAX_ASPIRAS; i++) {
			try {
				deviceList[i].setSelectedIndex(1);
			} catch (Exception e) {
			}
		}
		for (i = 0; i < MAX_ASPIRAS; i++) {
			try {
				deviceList[i].setSelectedIndex(0);
			} catch (Exception e) {
			}
		}

		for (i = 0; i < MAX_ASPIRAS; i++) {
			try {
				deviceList_h[i].setSelectedIndex(1);
			} catch (Exception e) {
			}
		}
		for (i = 0; i < MAX_ASPIRAS; i++) {
			try {
				deviceList_h[i].setSelectedIndex(0);
			} catch (Exception e) {
			}
		}

		// The handler fills the probe lists of row lastEngineWorking, so each row is named first.
		for (i = 0; i < MAX_ASPIRAS; i++) {
			lastEngineWorking = i;
			try {
				this.itemStateChanged(new ItemEvent(deviceList[i],
						ItemEvent.ITEM_STATE_CHANGED, deviceList[i],
						ItemEvent.SELECTED));
			} catch (Exception e) {
			}
		}

		for (i = 0; i < MAX_ASPIRAS; i++) {
			lastEngineWorking = i;
			try {
				this.itemStateChanged(new ItemEvent(deviceList_h[i],
						ItemEvent.ITEM_STATE_CHANGED, deviceList[i],
						ItemEvent.SELECTED));
			} catch (Exception e) {
			}
		}

		// Leggo il file
		int has_more_lines = 1;
		// Requests dewdata.applet through dew_load.cgi and reads it as UTF-8; the class lists are
		// emptied first and each classesList4 gets its placeholder back at index 0.
		try {
			file = new URL("http://" + getCodeBase().getHost() + strPort
					+ myPathPrefix + "/cgi-bin/dew_load.cgi")
					.openConnection();
			file.setDoOutput(true);
			PrintWriter out = new PrintWriter(file.getOutputStream());
			out.println("dewdata.applet");
			out.close();
			Charset inputCharset = Charset.forName("UTF-8");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					file.getInputStream(), inputCharset));
			String riga;

			// Leggo tutto
			has_more_lines = 1;
			classesnr = 0;
			classesList.removeAllItems();
			classesList2.removeAllItems();
			classesList3.removeAllItems();
			for (i = 0; i < MAX_ASPIRAS; i++) {
				classesList4[i].removeAllItems();
				classesList4[i].addItem(langStrings[77]);
			}
			mainJDialog.getContentPane().removeAll();
			int nrdevmaps = 0;
			// DEVMAP pairs in file order: devmaps holds each saved address, devmapsS its saved
			// display name.
			int devmaps[] = new int[MAX_DISPOSITIVOS];
			String devmapsS[] = new String[MAX_DISPOSITIVOS];
			while ((riga = reader.readLine()) != null && has_more_lines == 1) {
				StringTokenizer st = new StringTokenizer(riga, "|");
				if (st.hasMoreTokens()) {
					String tk = st.nextToken();
					// TIMES<n>|runtime: the engine comes from the suffix, none meaning 0; an
					// unreadable run time becomes 240.
					if (tk.startsWith("TIMES")) {
						int engineid = 0;
						try {
							if (tk.length() > 5) {
								engineid = Integer.parseInt(tk.substring(5));
							}
						} catch (Exception e) {
							engineid = 0;
						}
						int t;
						try {
							t = Integer.parseInt(st.nextToken());
						} catch (Exception e) {
							System.err.println(e);
							t = 240;
						}
						runTime[engineid].setText("" + t);
					} else if (tk.startsWith("DEVMAP")) {
						while (st.hasMoreTokens()) {
							devmaps[nrdevmaps] = Integer
									.parseInt(st.nextToken());
							devmapsS[nrdevmaps++] = st.nextToken();
						}
					} else if (tk.startsWith("REGULATION")) {

						// REGULATION<n>: fields in the order saveAll writes them. The unique ids
						// are read and discarded, and devices are found again by address.
						int engineid = 0;
						try {
							if (tk.length() > 10) {
								engineid = Integer.parseInt(tk.substring(10));
							}
						} catch (Exception e) {
							engineid = 0;
						}

						System.err.println("Loading engine " + engineid);
						lastEngineWorking = engineid;

						// Offset

						inp_setoffset[engineid].setText(st.nextToken());

						// I dispositivi

						int muid = Integer.parseInt(st.nextToken());
						Integer.parseInt(st.nextToken());
						int muidp = Integer.parseInt(st.nextToken());
						int huid = Integer.parseInt(st.nextToken());
						Integer.parseInt(st.nextToken());
						int huidp = Integer.parseInt(st.nextToken());
						if (Integer.parseInt(st.nextToken()) == 1) {
							engineIsOn[engineid] = true;
						} else {
							engineIsOn[engineid] = false;
						}

						int done = 0;
						// The saved class slot becomes the position of that class name in this
						// engine's list; -1 selects the placeholder. CLASS lines come earlier in
						// the file, so the names are already listed.
						int clasid = Integer.parseInt(st.nextToken());
						if (clasid == -1) {
							clasid = 0;
						} else {
							for (i = 0; done == 0
									&& i < classesList4[engineid].getItemCount(); i++) {
								try {
									if (classesList4[engineid].getItemAt(i)
											.equals(devClasses[clasid].className)) {
										clasid = i;
										done = 1;
									}
								} catch (Exception e) {
									System.err.println("Fe:" + e);
								}
							}
						}
						try {
							classesList4[engineid].setSelectedIndex(clasid);
						} catch (Exception e) {
							System.err.println("zc4 here:" + e);
						}
						inp_minset[engineid].setText(st.nextToken());
						inp_maxset[engineid].setText(st.nextToken());
						int dtype = Integer.parseInt(st.nextToken());
						// Applying the mode first rebuilds this engine's deviceList before the
						// saved device is chosen; whichOneParam_glob and lastEngineWorking both
						// name this engine here.
						if (dtype == 1) {
							whichOneParam_glob = engineid;
							dtype_cb1[engineid].setSelected(true);
							this.enableXH50();
						} else {
							whichOneParam_glob = engineid;
							dtype_cb2[engineid].setSelected(true);
							this.disableXH50();
						}
						// Padded like the list items, e.g. 7 gives "007"; a saved -1 becomes
						// "00-1", matches no item, and the default selection stays.
						String strKey = "";
						if (muid < 100) {
							strKey += "0";
						}
						if (muid < 10) {
							strKey += "0";
						}
						strKey += muid;
						String strKey2 = "";
						if (huid < 100) {
							strKey2 += "0";
						}
						if (huid < 10) {
							strKey2 += "0";
						}
						strKey2 += huid;
						// Forces a selection event, then calls the handler directly so the probe
						// lists are filled even when no event fired.
						try {
							deviceList[engineid].setSelectedIndex(1);
						} catch (Exception e) {
						}
						try {
							deviceList[engineid].setSelectedIndex(0);
						} catch (Exception e) {
						}
						try {
							this.itemStateChanged(new ItemEvent(
									deviceList[engineid],
									ItemEvent.ITEM_STATE_CHANGED,
									deviceList[engineid], ItemEvent.SELECTED));
						} catch (Exception e) {
						}
						try {
							deviceList_h[engineid].setSelectedIndex(1);
						} catch (Exception e) {
						}
						try {
							deviceList_h[engineid].setSelectedIndex(0);
						} catch (Exception e) {
						}
						try {
							this.itemStateChanged(new ItemEvent(
									deviceList_h[engineid],
									ItemEvent.ITEM_STATE_CHANGED,
									deviceList_h[engineid], ItemEvent.SELECTED));
						} catch (Exception e) {
						}
						// Each list is scanned with its own item count. Each item needs at
						// least 3 characters or substring throws and aborts the load.
						for (i = 0; i < deviceList[engineid].getItemCount(); i++) {

							// Selecting the matching item fires the item handler, which refills
							// setList with that device's probes before the probe is chosen below.
							if (((String) deviceList[engineid].getItemAt(i))
									.substring(0, 3)
									.equals(strKey)) {
								try {
									deviceList[engineid].setSelectedIndex(i);
								} catch (Exception e) {
									System.err.println(i + " OFF ZA=" + e);
								}
							}
						}
						for (i = 0; i < deviceList_h[engineid].getItemCount(); i++) {

							if (((String) deviceList_h[engineid].getItemAt(i))
									.substring(0, 3)
									.equals(strKey2)) {
								try {
									deviceList_h[engineid].setSelectedIndex(i);
								} catch (Exception e) {
									System.err.println(i + " OFF ZZ=" + e);
								}
							}
						}

						// Trovo l'indice del dispositivo nella lista

						int mdv = -1;
						int hdv = -1;

						// Finds the devData positions of both saved addresses.
						for (i = 0; i < devDatanr; i++) {
							if (devData[i].uid == muid) {
								mdv = i;
							}
							if (devData[i].uid == huid) {
								hdv = i;
							}
						}

						// The saved probe is a pb_idx value; it is matched to that probe's label,
						// and the list item with the same text is selected.
						if (mdv != -1) {
							for (i = 0; i < devData[mdv].pbNR; i++) {
								if (devData[mdv].pb_idx[i] == muidp) {
									try {
										for (x = 0; x < setList[engineid]
												.getItemCount(); x++) {
											if (setList[engineid]
													.getItemAt(x)
													.equals(devData[mdv].pb_orig[i]
															.getText())) {
												System.err
														.println("Setting to "
																+ x);
												setList[engineid]
														.setSelectedIndex(x);
											}
										}
									} catch (Exception e) {
										System.err.println("OFF2=" + e);
									}
								}
							}
						}
						if (hdv != -1) {
							for (i = 0; i < devData[hdv].pbNR; i++) {
								if (devData[hdv].pb_idx[i] == huidp) {
									try {
										for (x = 0; x < setList_h[engineid]
												.getItemCount(); x++) {
											if (setList_h[engineid]
													.getItemAt(x)
													.equals(devData[hdv].pb_orig[i]
															.getText())) {
												System.err
														.println("Setting 2 to "
																+ x);
												setList_h[engineid]
														.setSelectedIndex(x);
											}
										}
									} catch (Exception e) {
										System.err.println("OFF2=" + e);
									}
								}
							}
						}

					} else {
						// CLASS|slot|name|count|0|0|positions: each position indexes the DEVMAP
						// list, giving the saved address and name, which are looked up in the
						// current devData by address.
						if (tk.equals("CLASS")) {
							int clId = Integer.parseInt(st.nextToken());
							String clName = st.nextToken();
							int cldevs = Integer.parseInt(st.nextToken());
							Integer.parseInt(st.nextToken());
							Integer.parseInt(st.nextToken());
							int alldevids[] = new int[MAX_DISPOSITIVOS];
							int alldevi = 0;
							while (st.hasMoreTokens()) {
								alldevids[alldevi] = Integer.parseInt(st
										.nextToken());
								if (nrdevmaps > 0) {
									int devIdx = devmaps[alldevids[alldevi]];
									String devName = devmapsS[alldevids[alldevi]];
									int fidx = -1;
									for (int z = 0; fidx == -1
											&& z < devDatanr; z++) {
										if (devData[z].uid == devIdx) {
											fidx = z;
										}
										// Same address with a different name keeps the device but
										// is reported in red in errorsTA.
										if (devData[z].uid == devIdx
												&& !devName
														.equals(devData[z].nomeDisp_orig)) {
											doc.insertString(
													doc.getLength(),
													langStrings[54]
															+ " "
															+ devName
															+ " "
															+ langStrings[55]
															+ " "
															+ langStrings[56]
															+ " ("
															+ langStrings[20]
															+ " " + clName + ")"
															+ line_separator,
													style1);
											has_changed = true;
											haserrorsTA = true;
										}
									}
									if (fidx != -1) {
										alldevids[alldevi] = fidx;
									}
									if (fidx == -1) {
										// Dispositivo non trovato: lo segnalo e lo tolgo dalla classe
										System.err.println("Dispositivo "
												+ devName + " changed");
										doc.insertString(
												doc.getLength(),
												langStrings[54]
														+ " "
														+ devName
														+ " "
														+ langStrings[55]
														+ " "
														+ langStrings[56]
														+ " ("
														+ langStrings[20]
														+ " " + clName + ")"
														+ line_separator,
												style1);
										// The count and the write position step back, so the next
										// position overwrites this one. Example: saved positions 0
										// and 1 with the second device gone leave a class of one
										// device.
										cldevs--;
										has_changed = true;
										alldevi--;
										haserrorsTA = true;
									}
								}
								alldevi++;
							}
							int clsets[] = new int[MAX_DISPOSITIVOS];
							String clofs[] = new String[MAX_DISPOSITIVOS];
							// Setpoints and offsets start empty; the DCLIST and OFFSLIST lines
							// that follow replace them.
							devClasses[clId] = new DispClass(clName,
									alldevids, cldevs, clsets, clofs);
							classesList.addItem(clName);
							classesList2.addItem(clName);
							classesList3.addItem(clName);
							for (i = 0; i < MAX_ASPIRAS; i++) {
								classesList4[i].addItem(clName);
							}
							// classesnr becomes one past the highest slot read, so slots never
							// written stay null.
							if (clId >= classesnr) {
								classesnr = clId + 1;
							}
						} else if (tk.equals("DCLIST")) {
							int listidx = 0;
							int sets[] = new int[MAX_DISPOSITIVOS];
							while (st.hasMoreTokens()) {
								sets[listidx++] = Integer.parseInt(st
										.nextToken());
							}
							// Attaches to slot classesnr-1, the class just read, because saveAll
							// writes slots in increasing order.
							devClasses[classesnr - 1].sets = sets;
						} else if (tk.equals("OFFSLIST")) {
							int listidx = 0;
							String offsets[] = new String[MAX_DISPOSITIVOS];
							while (st.hasMoreTokens()) {
								offsets[listidx++] = st.nextToken();
							}
							devClasses[classesnr - 1].offsets = offsets;
						}
					}
				}
			}
			reader.close();
			// Units are refreshed for the engine loaded last.
			this.updateUDM();
		} catch (Exception e) {
			System.err.println("Error in load");
			System.err.println(e);
		}
		// Mismatches open a modal report with the error pane, an OK button and an export button
		// whose default file name is DPC-error.txt.
		if (haserrorsTA) {
			String intext = langStrings[57];

			warnJDialog = new JDialog(mainJDialog, langStrings[59], true);

			warnJDialog.getContentPane().setBackground(blu_scuro);
			warnJDialog.setForeground(Color.black);
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			warnJDialog.getContentPane().setLayout(gridbag);

			JScrollPane jScrollPane1 = new JScrollPane(
					ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPane1.getViewport().add(errorsTA);
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.NORTH;
			c.weightx = 1.0;
			c.weighty = 1.0;
			warnJDialog.getContentPane().add(jScrollPane1, c);

			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTH;
			c.weightx = 1.0;
			c.weighty = 0.0;
			warnJDialog.getContentPane().add(
					new JLabel(" ", SwingConstants.CENTER),
					c);

			c.gridy = 2;
			warnJDialog.getContentPane().add(
					new JLabel(intext, SwingConstants.CENTER),
					c);

			c.gridy = 3;
			warnJDialog.getContentPane().add(
					new JLabel(" ", SwingConstants.CENTER),
					c);

			c.gridy = 4;
			JPanel bb = new JPanel();
			bb.setBackground(blu_scuro);
			JButton b1 = new JButton(langStrings[58]);
			b1.setForeground(Color.black);
			b1.setBackground(blu_scuro);
			b1.setActionCommand("justContWarn");
			b1.addActionListener(this);
			bb.add(b1);
			JButton b2 = new JButton(langStrings[97]);
			b2.setForeground(Color.black);
			b2.setBackground(blu_scuro);
			b2.setActionCommand("errExport");
			b2.addActionListener(this);
			bb.add(b2);
			suggestedExportFile = "DPC-error.txt";
			warnJDialog.getContentPane().add(bb, c);
			warnJDialog.setBounds(screenSize.width / 2 - 390, screenSize.height
					/ 2 - 180, 780, 360);
			warnJDialog.setVisible(true);
		}
	}


    /**
     * One device parsed from its applet parameters: an address-prefixed display name, analog
     * entries with units, setpoints with their indexes and probes with theirs, each kept as
     * parallel arrays with a count.
     */
    protected class DispData {

        public int realuid;
        public int uid;
        public String typology;
        public String nomeDisp_orig;
        public JTextField nomeDisp;

        public JCheckBox labels_orig[] = new JCheckBox[MAX_ANALS];
        public JLabel labels_um[] = new JLabel[MAX_ANALS];
        public int analNR = 0;

        public int sp_idx[] = new int[MAX_ANALS];
        public JLabel sp_orig[] = new JLabel[MAX_ANALS];
        public JLabel sp_um[] = new JLabel[MAX_ANALS];
        public int spNR = 0;
        public String sp_rx[] = new String[MAX_ANALS];
        public String sp_dv[] = new String[MAX_ANALS];
        public String sp_graph[] = new String[MAX_ANALS];
        public boolean sp_active[] = new boolean[MAX_ANALS];

        public int pb_idx[] = new int[MAX_ANALS];
        public JLabel pb_orig[] = new JLabel[MAX_ANALS];
        public int pbNR = 0;

        /**
         * Parses "|"-separated parameter strings; tokens must come in complete groups, or
         * nextToken throws out of the constructor.
         */
        public DispData(int idx, String nome, String typology, int realuid, String anal, String pG, String SPTeorici, String sp, String SPMinMax, String probe) {
            StringTokenizer s;

            this.typology = typology;
            this.realuid = realuid;

            // uid is the device address; the display name pads it to three digits, e.g. 12 and
            // name N give "012 N", the same text as the combo items.
            uid = idx;
            nomeDisp_orig = "";

            if (uid < 100) {
                nomeDisp_orig = nomeDisp_orig + "0";
            }
            if (uid < 10) {
                nomeDisp_orig = nomeDisp_orig + "0";
            }
            nomeDisp_orig = nomeDisp_orig + uid + " " + nome;
            spNR = 0;

            // Other models: the analog string is label|unit pairs.
            if (model != 500) {
                if (anal != null) {
                    s = new StringTokenizer(anal, "|");
                    while (s.hasMoreTokens()) {
                        labels_orig[analNR] = new JCheckBox(s.nextToken());
                        labels_um[analNR] = new JLabel(s.nextToken());
                        analNR++;
                    }
                }
            } else {
                // Model 500: groups of type|index|label|unit; type S entries also become setpoints
                // using the given index.
                if (anal != null) {
                    String type;
                    String NR;
                    s = new StringTokenizer(anal, "|");
                    while (s.hasMoreTokens()) { //le sonde di tipo "S" diventano anche setpoint
                        type = s.nextToken();
                        NR = s.nextToken();
                        labels_orig[analNR] = new JCheckBox(s.nextToken());
                        labels_um[analNR] = new JLabel(s.nextToken());
                        if(type.equals("S")){
                            sp_orig[spNR] = new JLabel(labels_orig[analNR].getText());//associo il labels_orig
                            sp_idx[spNR] = Integer.parseInt(NR);//associo l'indice della sonda
                            sp_graph[spNR] = sp_idx[spNR] + "";
                            sp_rx[spNR] = "0";
                            sp_dv[spNR] = "0";
                            sp_active[spNR] = true;
                            spNR++;
                        }
                        analNR++;
                    }
                }
            }

            // Setpoints: groups of label|index|rx|dv|graph. Model 500 skips this and the probe
            // string, so its pbNR stays 0.
            if (model != 500) {
                if (sp != null) {
                    s = new StringTokenizer(sp, "|");
                    while (s.hasMoreTokens()) {
                        sp_orig[spNR] = new JLabel(s.nextToken());
                        sp_idx[spNR] = Integer.parseInt(s.nextToken());
                        sp_rx[spNR] = s.nextToken();
                        sp_dv[spNR] = s.nextToken();
                        sp_graph[spNR] = s.nextToken();
                        sp_active[spNR] = true;
                        spNR++;
                    }
                }
            }

            if (model != 500) {
                if (probe != null) {
                    s = new StringTokenizer(probe, "|");
                    // Probes: label|index pairs; the index is what saveAll writes and loadAll
                    // matches.
                    while (s.hasMoreTokens()) {
                        pb_orig[pbNR] = new JLabel(s.nextToken());
                        pb_idx[pbNR] = Integer.parseInt(s.nextToken());
                        pbNR++;
                    }
                }
            }
        }
    }

    //setta il colore del background e del foreground della cella secondo clr_set
    public class MyRenderer_cell extends DefaultTableCellRenderer {

        /**
         * Colours a log cell from clr_set at the same row and column: bits 8-15 pick the
         * foreground, 0 black or 1 white, and bits 0-7 pick a background from the cases below.
         * Example: 0x0103 gives white text on case 3. Codes with no case set no colour here.
         */
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Component c = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
            int tmp_code = 0;

            tmp_code =  ((clr_set[row][column] & 0xFF00) >> 8);

            switch (tmp_code) {    //ci sono 2 colori di foreground

                case 0:
                    c.setForeground(Color.BLACK);
                    break;

                case 0x1:
                    c.setForeground(Color.WHITE);
                    break;
            }
            tmp_code =  (clr_set[row][column] & 0xFF);

            switch (tmp_code) {
                case 0://6593B1
                    c.setBackground(new Color(0x6593B1));
                    break;

                case 0x1://A0A0A0
                    c.setBackground(new Color(0xA0A0A0));
                    break;

                case 0x2://C0C000
                    c.setBackground(new Color(0xC0C000));
                    break;

                case 0x3://00C000
                    c.setBackground(new Color(0x00C000));
                    break;

                case 0x4://009999
                    c.setBackground(new Color(0x009999));
                    break;

                case 0x5://A0A0A0
                    c.setBackground(new Color(0xA0A0A0));
                    break;

                case 0x6://00C000
                    c.setBackground(new Color(0x00C000));
                    break;

                case 0x7://00B200
                    c.setBackground(new Color(0x00B200));
                    break;

                case 0x8://C00000
                    c.setBackground(new Color(0xC00000));
                    break;

                case 0x9://FFFF00
                    c.setBackground(new Color(0xFFFF00));
                    break;

                case 0xA://FFC800
                    c.setBackground(new Color(0xFFC800));
                    break;

                case 0xB:
                    c.setBackground(new Color(0xAABFD1));
                    break;

                case 0xC:
                    c.setBackground(new Color(0xBCD3E7));
                    break;

                case 0xD:
                    c.setBackground(new Color(0xC1E7BC));
                    break;

                case 0xE:
                    c.setBackground(new Color(0xB0D1AA));
                    break;

                case 0xF:
                    c.setBackground(new Color(0xFF8000));
                    break;

                case 0x10:
                    c.setBackground(new Color(0xCC0000));
                    break;

                case 0x11:
                    c.setBackground(new Color(0xFF8000));
                    break;

                case 0x12:
                    c.setBackground(new Color(0xCC6600));
                    break;
            }

            c.setFont(appFont_cell);
            return c;
        }
    }

    //renderizza una tebella (tutte tranne l'header che ha diversa renderizzazione)
    public class MyRenderer extends DefaultTableCellRenderer {

        Color background;
        Color foreground;

        /**
         * Fixed colours given at construction; logOk uses it for the header cells.
         */
        public MyRenderer(Color b, Color f) {
            background = b;
            foreground = f;
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Component c = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);

            c.setFont(appFont);
            c.setBackground(background);
            c.setForeground(foreground);
            return c;
        }
    }

    public class MyRenderer_header extends DefaultTableCellRenderer {

        /**
         * Sets the cell font and a one-pixel grey line border.
         */
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Component c = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);

            c.setFont(appFont_cell);
            this.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
            return c;
        }
    }

    /**
     * The host ends the applet: the lock-refresh and status threads stop at their next wake-up.
     */
    public void destroy() {
        appletRunning = false;
    }

    public String getAppletInfo() {
        return "Dew Point applet for Example Corp\n" + "by Jane Roe 2008\n";
    }

}
