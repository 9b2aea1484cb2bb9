import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.StringTokenizer;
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
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.DocumentListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Applet that opens its own full-screen frame. It takes a write lock through dew_lock.cgi, or
 * falls back to read-only. It also polls dew_load.cgi every 30 s to show per-engine temperature,
 * humidity and dew-point results.
 */
public class Dew extends Applet implements ItemListener,ActionListener,DocumentListener,WindowListener{

/* settings read at startup */
/* ************************ */

	public String myLang="en";
	/**
	 * Filled one slot per response line of getlang.cgi, in the order the lines arrive. Every fixed
	 * index used below depends on that line order. If the server sends more than 120 lines, the
	 * loop throws, the exception is caught, and the extra lines are dropped.
	 */
	public String[] langStrings=new String[120];
	public int permissions = 1;  // 0 = read, 1 = read+write
	public int total_engines = 5;
	public int model = 5000;

/* variables */
/* ********* */

	public int MAX_ASPIRAS = 5;
	public boolean isReadOnly = false;
	public JComboBox logType = new JComboBox();
	public JTextPane errorsTA=new JTextPane();
	public StyledDocument doc;
	public Style style1,style2;

	public boolean appletRunning=true;

	/* gui */
	public JFrame mainJDialog;
   private Color blu_scuro   = new Color(0x9DB5CD);
   private Color blu_chiaro  = new Color(0x6593B1);

	/**
	 * Slots 0..devDatanr-1 hold the devices read from the UIDDISP-i parameters. devDatanr counts
	 * them.
	 */
	public DispData[] devData = new DispData[MAX_DISPOSITIVOS];
	public int devDatanr = 0;

	/**
	 * Per-engine readings, indexed 0..MAX_ASPIRAS-1. Only the status thread writes them, and it
	 * overwrites them on every poll.
	 */
	public String[] lv_humi=new String[MAX_ASPIRAS];
	public String[] lv_temp=new String[MAX_ASPIRAS];
	public int[] err_humi=new int[MAX_ASPIRAS];
	public int[] err_temp=new int[MAX_ASPIRAS];
	public String[] lv_dewp=new String[MAX_ASPIRAS];
	
   public Dimension screenSize = (Toolkit.getDefaultToolkit ()).getScreenSize ();
	
   /**
    * One combo per engine. Loops run up to MAX_ASPIRAS, so each of these arrays needs at least
    * MAX_ASPIRAS elements.
    */
   private JComboBox[] deviceList = {new JComboBox(),new JComboBox(),new JComboBox(),new JComboBox(),new JComboBox()};
   private JComboBox[] deviceList_h = {new JComboBox(),new JComboBox(),new JComboBox(),new JComboBox(),new JComboBox()};
	private JComboBox deviceType = new JComboBox();;
	public JTextField windowName = new JTextField(26);
	public Font appBoldFont;
	public Font appFont;
	public Font appFontSmall;

   public JDialog permWarning;
	public long lastModTime = 0;
	public Dew mySelf=this;
	public JLabel deleteJLabel;
	public JLabel dellabel;
	private JLabel stateJLabel=new JLabel("                                         ",JLabel.CENTER);
	
	/* os */
	public String sysname = "";
	public String line_separator="";
	private JMenuBar mb = new JMenuBar();
	private JMenu fileJMenu,operJMenu,tools;
	private int screenX=800, screenY=600;

	private GridLayout gr_lo_0_1 = new GridLayout(0,1);

	public JDialog waitWindow2;
	public String timeZone = "";
	public String strPort="";
	public String myPathPrefix="";

	public JButton delEditJButton;

	public JDialog opclassWindow;
	public JDialog delclassWindow,delclassWindowConfirm;

	public JComboBox classesList2=new JComboBox();
	public JComboBox classesList3=new JComboBox();
	public JComboBox[] classesList4={new JComboBox(),new JComboBox(),new JComboBox(),new JComboBox(),new JComboBox()};

	public JTextField[] runTime={
		new JTextField(4),
		new JTextField(4),
		new JTextField(4),
		new JTextField(4),
		new JTextField(4)
	};

	public JTextField[] inp_setoffset={
		new JTextField(4),
		new JTextField(4),
		new JTextField(4),
		new JTextField(4),
		new JTextField(4)
	};
	
	public JTextField[] inp_minset={
		new JTextField(4),
		new JTextField(4),
		new JTextField(4),
		new JTextField(4),
		new JTextField(4)
	};

	public JTextField[] inp_maxset={
		new JTextField(4),
		new JTextField(4),
		new JTextField(4),
		new JTextField(4),
		new JTextField(4)
	};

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

	public JCheckBox[] dtype_cb1={new JCheckBox(),new JCheckBox(),new JCheckBox(),new JCheckBox(),new JCheckBox()};
	public JCheckBox[] dtype_cb2={new JCheckBox(),new JCheckBox(),new JCheckBox(),new JCheckBox(),new JCheckBox()};
	public ButtonGroup[] dtype_grp={new ButtonGroup(),new ButtonGroup(),new ButtonGroup(),new ButtonGroup(),new ButtonGroup()};
	public JLabel udm1=new JLabel("",JLabel.LEFT);
	public JLabel udm2=new JLabel("",JLabel.LEFT);

	public JTextPane[] resultText={new JTextPane(),new JTextPane(),new JTextPane(),new JTextPane(),new JTextPane()};

	/**
	 * Reads applet parameters, fetches the localized strings and takes or checks the edit lock. It
	 * then builds the frame, menus and dialogs and starts the lock-refresh and status threads.
	 * Most widgets take their text from langStrings, so the language fetch must run before any of
	 * them is built.
	 */
	public void init(){
		if(getParameter("pathPrefix")!=null) myPathPrefix=getParameter("pathPrefix");

		/* error window */
		/* ************ */

		errorsTA.setForeground(Color.black);
		errorsTA.setEditable(false);
		errorsTA.setText("");
		doc=(StyledDocument)errorsTA.getDocument();
		style1=doc.addStyle("rosso",null);
		style2=doc.addStyle("nero",null);
		StyleConstants.setBold(style1,true);
		StyleConstants.setBold(style2,true);

		StyleConstants.setForeground(style1,Color.RED);
		StyleConstants.setForeground(style2,Color.BLACK);

		// A non-numeric PERM keeps permissions at 1 and write access, but forces one engine.
		// ENGINENR below can still override that engine count.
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
		// Model 500 always gets a single engine, whatever ENGINENR said, because this runs after
		// ENGINENR.
		if (model==500) total_engines=1;

		// Only negative counts become 1. A count of 0 passes through and still yields the "engine
		// 1" menu item.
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

		// getPort() gives -1 when the code base URL names no port, so nothing is appended. Port
		// 8080 gives ":8080" in every CGI URL.
		int port = getCodeBase().getPort();
		if (port>0) strPort=":"+port;

		/* Get the necessary parameter informazions */
		/* **************************************** */

		if (getParameter("TimeZone") != null) timeZone = getParameter("TimeZone");
		else timeZone = "CET";

		// PATCH FOR DAYLIGHT SAVINGS TIME //

		boolean isFound = false;
		Date d = new Date();
		String[] ids = TimeZone.getAvailableIDs();
		int idx = ids.length-1;

		// IDs are scanned from last to first, and the first zone whose short name (DST-aware for
		// the current date) equals the parameter wins. With no match, timeZone keeps the raw
		// parameter value.
		while(isFound == false && idx >= 0) {
			TimeZone timezone = TimeZone.getTimeZone(ids[idx]);
			if(timezone.getDisplayName(timezone.inDaylightTime(d),TimeZone.SHORT).equals(timeZone) == true) {
				isFound = true;
				int y = timezone.getRawOffset();

				// Example: a raw offset of 3600000 ms gives hr=1 and mn=0, and hr=2 while DST is
				// in effect. An offset of -12600000 gives hr=-3 and mn=30. The GMT string is only
				// printed, then replaced by the zone ID.
				int hr = (int) (y / (1000*60*60));
				int mn = Math.abs((int) (y / (1000*60))) % 60;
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

			// The request body is the language code followed by the wanted keys, all joined with
			// "|". The answer comes back one string per line.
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
				// The response is decoded explicitly as UTF-8, regardless of the platform default
				// charset.
				InputStreamReader fstream=new InputStreamReader(mux.getInputStream(),encoding);
				BufferedReader wparms=new BufferedReader(fstream);
				int LvPos = 0;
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
			// The third log type is selected by default.
			logType.setSelectedIndex(2);

		/* Window creation */
		/* *************** */

		screenX = (int) screenSize.width;
		screenY = (int) screenSize.height;

		mainJDialog=new JFrame(langStrings[0]);
		mainJDialog.addWindowListener(this);
		// Closing the window does nothing by itself. The WindowListener registered above decides
		// what happens.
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

		// Devices must be numbered contiguously from 0, because the loop stops at the first
		// missing UIDDISP-i. ADRDISP-i and UIDDISP-i must parse as integers.
		for(int i=0;getParameter("UIDDISP-"+i)!=null;i++){
	 		String pospad="";
			lg=getParameter("ADRDISP-"+i).length();
			// Pads the address to three digits for display, so "7" becomes "007". Addresses of
			// three or more digits are left as they are.
			for(int j=0;j<(3-lg);j++) pospad=pospad+"0";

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

			for(int j=0;j<MAX_ASPIRAS;j++){

				// Devices with USEDIN equal to 3 stay in devData but are left out of the combos. A
				// combo position therefore need not equal the devData index.
				if (getParameter("USEDIN-"+i)==null || Integer.parseInt(getParameter("USEDIN-"+i))!=3){
					deviceList[j].addItem(pospad+getParameter("ADRDISP-"+i)+" "+getParameter("NOMEDISP-"+i));
					deviceList_h[j].addItem(pospad+getParameter("ADRDISP-"+i)+" "+getParameter("NOMEDISP-"+i));
				}
			}
			devDatanr++;
		}

		// The two fixed entries always come first. After them come the distinct non-null
		// typologies, in device order.
		deviceType.addItem(langStrings[77]);
		deviceType.addItem(langStrings[11]);

		for(int i=0;i<devDatanr;i++){

			boolean esiste=false;
			// Check if a type is already present
			for(int srst=0;srst<deviceType.getItemCount();srst++){
				if(((String)deviceType.getItemAt(srst)).equals(devData[i].typology)) esiste=true;
			}
			if(esiste==false && devData[i].typology!=null) deviceType.addItem(devData[i].typology);
		}

		deviceType.addItemListener(this);

		// Prepara le due checkbox

		for(int i=0;i<MAX_ASPIRAS;i++){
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
			// The second box is selected by default, so results show temperature, humidity and dew
			// point, not just the dew point.
			dtype_cb2[i].setSelected(true);
		}

    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		mainJDialog.setResizable(false);
		mainJDialog.setBounds(0, 0, (int)(screenSize.width),(int)(screenSize.height));
		mainJDialog.getContentPane().setLayout(new GridBagLayout());
	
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
		// Only a writer asks for the lock, sending "L" plus USER|FROM|FROMNAME. A reply starting
		// with LOCK switches to read-only. Its second field names the holder, and a TIME= field
		// records the lock time.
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
				// An empty reply makes readLine return null. The resulting exception is caught
				// below and write access is kept.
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
				wparms.close();
		  }catch(Exception exc){
			   System.err.println("Check lock: "+exc);
	     }
		}

	// periodic lock refresh

	new Thread(){
		// The mode letter is fixed when the thread starts. It refreshes every 60 s when read-only
		// and every 90 s when writing.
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
							StringTokenizer sp=new StringTokenizer(tmps,"|");
	
							long tmpLockTime=0;
	
							try{
								for(;sp.hasMoreTokens();){
									String tmpToken=sp.nextToken();
									if(tmpToken.startsWith("TIME=")){
										tmpLockTime=Long.parseLong(tmpToken.substring(5));
										// If no time was known at startup, the first TIME= seen
										// becomes the baseline.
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
									permButton.setActionCommand("exitAppReal"); permButton.addActionListener(mySelf);
									permButton.setFont(appFont);
									permPanel.add(permButton);

				        	permWarning.getContentPane().add(permPanel);
				        	permWarning.setBounds((screenSize.width/2)-160,(screenSize.height/2)-70, 320, 140);
									permWarning.setVisible(true);
								}
							}
							wparms.close();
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

		// The "locked by" warning appears only for users who had write permission but lost the
		// lock. PERM=0 users get no dialog.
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

	// Create and delete are disabled in read-only mode. Edit and logs stay available.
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

	// One item per engine up to total_engines. Labels count from 1, while action commands count
	// from 0.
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

	// Data is loaded before the status thread starts, so the class selections the thread reads are
	// in place first.
	loadAll();

	/* Start tracking */
	/* ************** */

	// lanciato il thread
	new Thread(){
		// Each response line is split on "|". The last character of field 1 is the engine digit,
		// so "HUMI3" gives index 3. An index of MAX_ASPIRAS or above, or a line with fewer fields,
		// throws. That ends the current poll only, and the next poll runs 30 s later.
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
							if(split[1].startsWith("HUMI")==true){
								lv_humi[index]=split[4];
								err_humi[index]=Integer.parseInt(split[5]);
							}
							if(split[1].startsWith("TEMP")==true){
								lv_temp[index]=split[4];
								err_temp[index]=Integer.parseInt(split[5]);
							}
							// XHST lines carry the temperature in field 4 and put field 0 in the
							// humidity slot, with its error cleared.
							if(split[1].startsWith("XHST")==true){
								lv_temp[index]=split[4];
								err_temp[index]=Integer.parseInt(split[5]);
								lv_humi[index]=split[0];
								err_humi[index]=0;
							}
							// DEW lines use whatever lv_temp and lv_humi hold at that moment.
							// Those values are current only if the HUMI/TEMP lines came earlier in
							// the same response.
							if(split[1].startsWith("DEW")==true){
								lv_dewp[index]=split[6];
								String prefix1=langStrings[18]+": "+(String)classesList4[index].getSelectedItem()+"   -   ";
	
								// A status of 0 means a valid reading. Field 5 is epoch seconds,
								// scaled to milliseconds, so 1000 becomes 1000000.
								if(Integer.parseInt(split[4])==0){

									String dateOfReading=createMyDate(Long.parseLong(split[5])*1000);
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
									int errorCode=Integer.parseInt(split[4]);
									String suffix1="";
									// Codes 1, 3 and 4 share one message and code 2 has its own.
									// Any other code gets no text.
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

									if(err_temp[index]!=0){
										String mstr="";
										// Codes other than 1, 2, 3 and 99 leave the detail text
										// empty.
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
				}catch(Exception e){
					System.err.println("Error in status refresh (no worries) "+e);
				}
            // The sleep also runs after a failed poll, so errors never cause a tight retry loop.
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
	// The state label changes only after the frame is shown. A modal warning shown earlier delays
	// this point until it is closed.
	stateJLabel.setText(langStrings[23]);
}

}
