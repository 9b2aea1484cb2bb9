import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

public class Dew extends Applet implements ItemListener, ActionListener, DocumentListener, WindowListener
{

	/*visual text strings upload */

	public String myLang = "en";
	/**
	 * Size of langStrings, the table of display texts.
	 */
	public static final int MAX_LANG_STRINGS = 120;
	public String[] langStrings = new String[MAX_LANG_STRINGS];

	public int permissions = 1;
	public int total_engines = 5;
	public int model = 5000;
	public int MAX_ASPIRAS = 5;
	public int lastEngineWorking = 0;
	/**
	 * One flag for each engine. It has MAX_ASPIRAS entries to match the per-engine arrays and
	 * widgets below.
	 */
	public boolean[] engineIsOn = new boolean[] { false, false, false, false, false };
	public boolean isReadOnly = false;

	private float automaticDef = 2;

	/**
	 * A device class. dispNr is the count of entries in use in dispositivi, sets and offsets. The
	 * constructor stores the given arrays themselves, not copies, so the caller must not reuse
	 * them.
	 */
	protected class DispClass
	{
		int[] dispositivi = new int[MAX_DISPOSITIVOS];
		int dispNr;
		String className;
		int[] sets = new int[MAX_DISPOSITIVOS];
		String[] offsets = new String[MAX_DISPOSITIVOS];

		public DispClass(String classNAME, int[] arrayDEISPS, int totlALLdisps, int[] SETstart, String[] OFFSETstart)
		{
			this.className = classNAME;
			this.dispositivi = arrayDEISPS;
			this.sets = SETstart;
			this.offsets = OFFSETstart;
			this.dispNr = totlALLdisps;
		}
	}

	private static int MAX_DISPOSITIVOS = 250;
	private static int MAX_CLASSES = 100;
	private static int MAX_ANALS = 64;
	private static int MAX_DIGIS = 128;
	private static int MAX_ERR = 255;
	public JComboBox logType = new JComboBox();
	public JTextPane errorsTA = new JTextPane();
	public boolean haserrorsTA = false;
	public StyledDocument doc;
	public Style style1;
	public Style style2;
	public String suggestedExportFile = "";
	public Color colorHeader = new Color(14443);
	public Font appFont_cell = new Font("times", Font.BOLD, 12);
	public String stuff = "";
	int[][] clr_set;
	public FlowLayout flol_left = new FlowLayout(FlowLayout.LEFT);
	public boolean appletRunning = true;
	public JFrame mainJDialog;
	public boolean has_changed = false;
	public JDialog warnJDialog;
	public JDialog warnJDialog2;
	private Color blu_scuro_bg = Color.GRAY.brighter();
	private Color blu_scuro = new Color(0x9DB5CD);
	private Color blu_chiaro = new Color(0x6593B1);

	public DispData[] devData = new DispData[MAX_DISPOSITIVOS];
	public int devDatanr = 0; // no. of device datas

	public int whichOneParam_glob = 0;

	/**
	 * Per-engine readings. These arrays are sized by MAX_ASPIRAS when the object is built, so
	 * changing MAX_ASPIRAS later does not resize them.
	 */
	public String[] lv_humi = new String[MAX_ASPIRAS];
	public String[] lv_temp = new String[MAX_ASPIRAS];
	public int[] err_humi = new int[MAX_ASPIRAS];
	public int[] err_temp = new int[MAX_ASPIRAS];
	public String[] lv_dewp = new String[MAX_ASPIRAS];

	public DispClass[] devClasses = new DispClass[MAX_CLASSES];
	public int classesnr = 0; // no. of device classes
	public JFrame mF = new JFrame();
	JTextField tf;
	public Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	public JDialog devicesWin;
	public boolean editingClass = false; //tells wether the class is being edited
	/**
	 * There are five combo boxes for each engine row. The count must match MAX_ASPIRAS, because
	 * the loops index these arrays up to it.
	 */
	private JComboBox[] deviceList = new JComboBox[] { new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(),
			new JComboBox() };
	private JComboBox[] setList = new JComboBox[] { new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox() };
	private JComboBox[] deviceList_h = new JComboBox[] { new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(),
			new JComboBox() };
	private JComboBox[] setList_h = new JComboBox[] { new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox() };
	private JComboBox deviceType = new JComboBox();
	public JTextField windowName = new JTextField(26);
	public int editingClassWhich = 0;
	public int totalIndexes = 0;

	public Font appBoldFont;
	public Font appFont;
	public Font appFontSmall;
	public int[] windowIndexes = new int[MAX_DISPOSITIVOS];
	public JCheckBox[] windowCBS = new JCheckBox[MAX_DISPOSITIVOS];
	public JComboBox[] cb_setsLists = new JComboBox[MAX_DISPOSITIVOS];
	public JTextField[] cb_offsetsLists = new JTextField[MAX_DISPOSITIVOS];

	public JDialog permWarning;

	public long lastModTime = 0;
	public Dew mySelf = this;
	public JLabel deleteJLabel;
	public JLabel dellabel;
	private JLabel stateJLabel = new JLabel("                                         ", JLabel.CENTER);
	private Dew myself = this;
	public String sysname = "";
	public String line_separator = "";

	private JMenuBar mb = new JMenuBar();
	private JMenu fileJMenu, perfJMenu, operJMenu, tools;
	private JDialog waitWindow;
	private int screenX = 800;
	private int screenY = 600;
	private GridLayout gr_lo_0_1 = new GridLayout(0, 1);
	public JDialog waitWindow2;
	public String timeZone = "";
	public String strPort = "";

	public String myPathPrefix = "";

	public JButton delEditJButton;

	//selection of the windows
	public JDialog classWindow;
	public JDialog opclassWindow;
	public JDialog delclassWindow;
	public JDialog delclassWindowConfirm;
	private int editingWhichIndex = 0;
	public JComboBox classesList = new JComboBox();
	public JComboBox classesList2 = new JComboBox();
	public JComboBox classesList3 = new JComboBox();
	public JComboBox[] classesList4 = new JComboBox[] { new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox() };

	// setoffset, min max, run time
	public JTextField[] runTime = new JTextField[]
	{ new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4) };
	public JTextField[] inp_setoffset = new JTextField[]
	{ new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4) };
	public JTextField[] inp_minset = new JTextField[]
	{ new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4) };
	public JTextField[] inp_maxset = new JTextField[]
	{ new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4) };
	public String sav1, sav3, sav4, sav5, sav6, sav7, sav8, sav9, sav10;
	public int savInt1, savInt2, savInt3, savInt4, savInt5;
	public boolean savBool1, savB1;

	// from to by dates
	public JTextField from_a = new JTextField(2);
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

	public JTextPane[] resultText = new JTextPane[]
	{ new JTextPane(), new JTextPane(), new JTextPane(), new JTextPane(), new JTextPane() };
	JScrollPane vsplog;

	public JDialog paramWindow;
	public JDialog exitWindow;




	public void windowClosed(WindowEvent e)
	{
	}

	/**
	 * Closing the parameter window acts like pressing cancel ("operCanc") and closing the main
	 * frame acts like "exitApp". Any other window is only hidden, not disposed, so it can be shown
	 * again. editingClass is reset for every window.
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
	 * Insertions and removals are handled the same way as attribute changes.
	 */
	public void insertUpdate(DocumentEvent e)
	{
		changedUpdate(e);
	}

	public void removeUpdate(DocumentEvent e)
	{
		changedUpdate(e);
	}

	/**
	 * Validates the numeric input fields as they are typed in and clears a field whose text is
	 * invalid. insertUpdate and removeUpdate both come here. The field is matched by its document,
	 * and if several checks match, the last one wins. If no field matches, tf keeps the field from
	 * an earlier event and that field is checked again.
	 */
	public void changedUpdate(DocumentEvent e)
	{

		int tip = 0; //0 positive int, 1 float, 2 hex, 4 int within filtro1..filtro2

		int filtro1 = 0;
		int filtro2 = 0;

		if (windowName.getDocument() == e.getDocument())
		{
			// Caps the name at 25 characters. The cut is deferred to the event queue because the
			// document cannot be changed while it is notifying listeners.
			if (windowName.getText().length() > 25)
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						windowName.setText(windowName.getText().substring(0, 25));
					}
				});
			// The name field needs no numeric check, so it returns before the shared tf/tip
			// handling below.
			return;
		}
		else
			for (int i = 0; i < MAX_ASPIRAS; i++)
			{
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
		// Only the first totalIndexes offset fields are checked. Null slots are skipped because
		// windowCBS-style arrays are filled only up to the current window.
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

		// Empty text is accepted so a field can be cleared while typing. For float (tip 1) and hex
		// (tip 2) a "0" is appended before parsing, so partial input such as "-" or "1." still
		// parses ("-" becomes "-0", "1." becomes "1.0"). Int fields (tip 0) must parse to a value
		// above zero, so "0" and "-" are rejected.
		if (tf != null) if (!(tf.getText().length() < 1))
			try
			{
				if (tip == 0)
				{
					if (Integer.parseInt(tf.getText()) <= 0) throw (new Exception());
				}
				else if (tip == 1)
					Float.parseFloat(tf.getText() + "0");
				else if (tip == 2)
					Integer.parseInt(tf.getText() + "0");
				else if (tip == 4)
				{
					int val = Integer.parseInt(tf.getText());
					if (val < filtro1 || val > filtro2) throw (new Exception());
				}
			}
			catch (Exception ex)
			{
				// invalid input: clear the field
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						tf.setText("");
					}
				});
			}
	}

	/**
	 * Formats an epoch-millisecond time in the timeZone zone as "dd/MM/yyyy HH:mm" with a 24-hour
	 * clock. For example, day 5, month index 2, year 2020, 9:07 gives "05/03/2020 09:07". If
	 * timeZone is not an ID TimeZone knows, getTimeZone falls back to GMT.
	 */
	public String createMyDate(long time)
	{
		String result = "";
		int DATE_TYPE = 0;
		GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
		date.setTime(new Date(time));
		// DATE_TYPE is fixed at 0, so only the day-first branch runs. The else branch would give
		// "MM/dd/yyyy".
		if (DATE_TYPE == 0)
		{
			int day = date.get(Calendar.DAY_OF_MONTH);
			result += (day < 10) ? "0" : "";
			result += day + "/";
			// Calendar.MONTH counts from 0, so 1 is added to get a month from 1 to 12.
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

}
