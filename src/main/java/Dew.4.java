import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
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
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

public class Dew extends Applet implements ItemListener,ActionListener,DocumentListener,WindowListener{

	public String myLang="en";

	public String []langStrings= new String[120];
	public int total_engines=5;
	public int MAX_ASPIRAS=5;
	public int lastEngineWorking=0;
	//in this array each element is a boolean, that tells if that aspirator is running
	public boolean []engineIsOn={false,false,false,false,false};

	public boolean isReadOnly=false;
	private static int MAX_DISPOSITIVOS=250;

	public JComboBox logType=new JComboBox();
	public JTextPane errorsTA=new JTextPane();
	public String suggestedExportFile="";
	public java.awt.Color colorHeader=new Color(14443);
	public String stuff="";
	int clr_set[][];
	
	public FlowLayout flol_left=new FlowLayout(FlowLayout.LEFT);
	
	public boolean appletRunning=true;

	public JFrame mainJDialog;
	public boolean has_changed=false;
	public JDialog warnJDialog,
			warnJDialog2;

	private Color blu_scuro=new Color(10335693);
	private Color blu_chiaro=new Color(6656945);
	
	public DispData[] devData= new DispData[MAX_DISPOSITIVOS];
	
	public int whichOneParam_glob=0;
	public DispClass[] devClasses=new DispClass[MAX_CLASSES];
	public int classesnr=0;
	
	public Font appFont;
	public JFrame mF=new JFrame();
	
	public java.awt.Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize(); 
	
	public JDialog devicesWin,opclassWindow,
			logWin,logWin2;
	
	public boolean editingClass=false;
	
	private JComboBox[] deviceList={new JComboBox(),
								new JComboBox(),
								new JComboBox(),
								new JComboBox(),
								new JComboBox()};
	private JComboBox[] setList={new JComboBox(),
						    new JComboBox(),
						    new JComboBox(),
						    new JComboBox(),
						    new JComboBox()};
	private JComboBox[] deviceList_h={new JComboBox(),
								new JComboBox(),
								new JComboBox(),
								new JComboBox(),
								new JComboBox()};
	private JComboBox[] setList_h={new JComboBox(),
						    new JComboBox(),
						    new JComboBox(),
						    new JComboBox(),
						    new JComboBox()};
	private JComboBox deviceType=new JComboBox();
	public JTextField windowName=new JTextField(26);
	public int editingClassWhich=0;
	public int totalIndexes=0;
	public int [] windowIndexes=new int[MAX_DISPOSITIVOS];
	public JCheckBox []windowCBS=new JCheckBox[MAX_DISPOSITIVOS];
	public JComboBox[] cb_setsLists=new JComboBox[MAX_DISPOSITIVOS];
	public JTextField[] cb_offsetsLists=new JTextField[MAX_DISPOSITIVOS];
	public JDialog permWarning;
	public Dew mySelf=this;

	public JLabel deleteJLabel,dellabel;
	private JDialog waitWindow;
	private int screenX=800,screenY=600;
	private GridLayout gr_lo_0_1=new GridLayout(0,1);
	public JDialog waitWindow2;
	public String timeZone="";
	public String strPort="";
	public String myPathPrefix="";
	public JButton delEditJButton;
	public JDialog classWindow;
	public JDialog delclassWindow;
	public JDialog delclassWindowConfirm;
	private int editingWhichIndex=0;
	public JComboBox classesList=new JComboBox(),
					classesList2=new JComboBox(),
					classesList3=new JComboBox();
	public JComboBox[] classesList4={new JComboBox(),
			new JComboBox(),
			new JComboBox(),
			new JComboBox(),
			new JComboBox()};
	
	public JTextField[] runTime={new JTextField(4),
			new JTextField(4),
			new JTextField(4),
			new JTextField(4),
			new JTextField(4)};
	public JTextField[] inp_setoffset={new JTextField(4),
						new JTextField(4),
						new JTextField(4),
						new JTextField(4),
						new JTextField(4)};
	public JTextField[] inp_minset={new JTextField(4),
						new JTextField(4),
						new JTextField(4),
						new JTextField(4),
						new JTextField(4)};
	public JTextField[] inp_maxset={new JTextField(4),
						new JTextField(4),
						new JTextField(4),
						new JTextField(4),
						new JTextField(4)};
	public String sav1;
	public String sav3;
	public String sav4;
	public String sav8;
	public int savInt1;
	public int savInt2;
	public int savInt3;
	public int savInt4;
	public int savInt5;
	public boolean savB1;

	public JTextField from_a=new JTextField(2);
	public JTextField from_b=new JTextField(2);
	public JTextField from_c=new JTextField(4);
	
	public JTextField from_d=new JTextField(2);
	public JTextField from_e=new JTextField(2);
	
	public JTextField to_a=new JTextField(2);
	public JTextField to_b=new JTextField(2);
	public JTextField to_c=new JTextField(4);
	
	public JTextField to_d=new JTextField(2);
	public JTextField to_e=new JTextField(2);
	
	public void actionPerformed(ActionEvent e) {
		// Commands are matched with == on string identity. This only works because every command
		// is set from a string literal in this class, so a command built at run time would fall
		// through. The "operParam" commands are the exception and use startsWith.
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
		if (e.getActionCommand()=="cb1") {
			enableXH50();
			paramWindow.repaint();
		}
		else if(e.getActionCommand()=="cb2") {
			disableXH50();
			paramWindow.repaint();
		}
		else if(e.getActionCommand()=="errExport") {
			FileDialog fd=new FileDialog(mainJDialog,langStrings[117],FileDialog.SAVE);
			fd.setFile(suggestedExportFile);
			fd.show();
			String file=fd.getFile();
			String path=fd.getDirectory();
			// getFile returns null when the save dialog is cancelled, and then nothing is written.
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
			FileDialog fd=new FileDialog(mainJDialog,langStrings[117],FileDialog.SAVE);
			fd.setFile(suggestedExportFile);
			fd.show();
			String file=fd.getFile();
			String path=fd.getDirectory();
			if(file!=""&&file!=null) {
				try {
					FileWriter lfile=new FileWriter(path+file);
					try {
						// The export asks for the same log, without SMAL=1, using the filter
						// parameters from the last "logOk".
						URL url=new URL("http://" + getCodeBase().getHost()
							+ strPort + myPathPrefix
							+ "/cgi-bin/superv_makelog.cgi?NREC=10000&LANG="+myLang+"&DEVLOG=1"
							+ stuff);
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
					// The file is closed even if fetching the log failed, which leaves it empty or
					// only partly written.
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
			GridBagConstraints c = new GridBagConstraints();
			FlowLayout flol=new FlowLayout();flol.setHgap(0);
			
			// Any earlier range dialog is hidden before a new one replaces it.
			if(logWin!=null)logWin.setVisible(false);
			logWin = new JDialog(mainJDialog, langStrings[89], true);
			logWin.setBounds(screenSize.width / 2 - 350 / 2,
			screenSize.height / 2 - (180) / 2, 350, 180);
			logWin.setResizable(false);
			logWin.getContentPane().setLayout(new GridBagLayout());
			logWin.setFont(appFont);
			logWin.getContentPane().setBackground(blu_scuro);
			logWin.getContentPane().setForeground(Color.black);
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
			// The log is fetched on a separate thread while the wait window is shown, so the
			// dialog setup does not run on the event thread.
			waitWindow2.setVisible(true);
				Thread t1=new Thread() {
				public void run() {
					stuff="";
					long l1=0,l2=0;
					logWin.setVisible(false);
					GregorianCalendar cal1 = new GregorianCalendar(TimeZone.
						getTimeZone(timeZone));
					GregorianCalendar cal2 = new GregorianCalendar(TimeZone.
						getTimeZone(timeZone));
					cal1.setTime(new Date());
					try {
					// The calendar starts at the current time, so any field not set here, such as
					// seconds, comes from now.
					cal1.set(Calendar.DAY_OF_MONTH,
					Integer.parseInt(from_a.getText()));
					// Calendar months run from zero, so a typed 3 is stored as index 2.
					cal1.set(Calendar.MONTH, Integer.parseInt(from_b.getText()) - 1);
					cal1.set(Calendar.YEAR, Integer.parseInt(from_c.getText()));
					cal1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(from_d.getText()));
					cal1.set(Calendar.MINUTE, Integer.parseInt(from_e.getText()));
					// The server receives the time in whole seconds since the epoch. If any field
					// fails to parse, GSTART is left out entirely, and the same applies to GEND
					// below.
					stuff+="&GSTART=" + (cal1.getTime().getTime() / (long) 1000);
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
						stuff+="&GEND=" + (cal2.getTime().getTime() / (long) 1000);
					}
					catch(Exception ex) {}
					// HOWLOG is numbered from 1, one more than the combo box index.
					stuff+="&HOWLOG="+(logType.getSelectedIndex()+1);
					if(logWin2!=null){logWin2.setVisible(false);logWin2.removeAll();}
					logWin2=new JDialog(mF,langStrings[89],false);
					logWin2.getContentPane().setBackground(blu_chiaro);
					logWin2.getContentPane().setForeground(Color.black);
					logWin2.setBounds(0,screenSize.height/2-300,screenSize.width,600);
					logWin2.getContentPane().setLayout(new GridBagLayout());
					logWin2.setResizable(false);
					String[] columnNames;
					Object[][] data;
					int valX=10000;
					int dati_caricati=0,ret=0,rx=0,ry=0;
					JTable jt1=new JTable();
					String modifica="";
					try {
						URL url1 = new URL("http://" + getCodeBase().getHost()
							+ strPort+myPathPrefix
							+ "/cgi-bin/superv_makelog.cgi?SMAL=1&NREC=10000&LANG="+myLang+"&DEVLOG=1"
							+ stuff);
						URLConnection dew_connection = url1.openConnection();
						dew_connection.setDoOutput(false);
						String linea = "";
						Charset charset=Charset.forName("UTF-8");
						InputStreamReader reg = new InputStreamReader(dew_connection.getInputStream(),charset);
						BufferedReader dew_in = new BufferedReader (reg);
						//prima riga: numero righe, un valore ignorato, numero colonne, poi i nomi delle colonne
						linea=dew_in.readLine();
						StringTokenizer st=new StringTokenizer(linea,"|");
						rx=Integer.parseInt(st.nextToken());
						ry=Integer.parseInt(st.nextToken());

						ry=Integer.parseInt(st.nextToken());
						columnNames=new String[ry];
						for(int ii=0;ii<ry;ii++)
						{
							columnNames[ii]=st.nextToken();
						}
						// The second line is a message. If it is longer than 2 characters it is
						// shown in red under the table.
						modifica=dew_in.readLine();
						data = new Object[rx][ry];
						clr_set=new int[rx][ry];
						while ((linea = dew_in.readLine()) != null) {
							// Rows beyond the announced count are read but discarded.
							if(dati_caricati<rx) {
								StringTokenizer st2=new StringTokenizer(linea,"|");
								for(int ii=0;ii<ry;ii++)
									try {
										// Each cell takes two tokens, a value followed by an
										// integer colour code stored in clr_set. If a pair is
										// missing or the code does not parse, the cell shows "".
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
						jt1=new JTable(data,columnNames) {
							public boolean isCellEditable(int rowIndex, int mColIndex) {
								return false;
						}};
					}
					catch(Exception e2) {System.err.println("Error catching logs: "+e2);ry=0;}
					jt1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
					jt1.removeEditor(); // off editing single cells
					try {
					jt1.getColumnModel().getColumn(0).setHeaderRenderer(new MyRenderer(colorHeader,Color.WHITE));
					TableColumn tc=jt1.getColumnModel().getColumn(0);
					// The first column is fixed at 146 pixels.
					tc.setMinWidth(146);
					tc.setResizable(false);
					tc.setMaxWidth(146);			
					jt1.getColumnModel().getColumn(0).setCellRenderer(new Dew.MyRenderer_cell());
					}
					catch(Exception e2){}
					int wwa=155;
					// When more than 31 rows are loaded, 15 more pixels are held back from the
					// column widths.
					if(dati_caricati>31)wwa=170;
					for(int h=1;h<ry;h++) {
						jt1.getColumnModel().getColumn(h).setHeaderRenderer(new MyRenderer(colorHeader,Color.WHITE));
						TableColumn tc=jt1.getColumnModel().getColumn(h);
						// Columns after the first share the remaining screen width equally. For
						// example, a 1280 screen with wwa 155 and 6 columns gives (1280-155)/5 =
						// 225 pixels each.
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
						JPanel jp=new JPanel();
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
					// The export button is offered only when the applet is not served from
					// localhost or a 127. address.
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
					// The table is built on the worker thread, and the final showing and scrolling
					// are handed to the Swing event thread.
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
			// The engine index follows the 9-character prefix "operParam", so "operParam3" gives
			// 3. It indexes every per-engine array, which hold 5 entries.
			int limport=Integer.parseInt(e.getActionCommand().substring(9));
			lastEngineWorking=limport;
			String nuovaLB="";
			if(limport>0)nuovaLB=new StringBuffer().append("").append(limport).toString();
			whichOneParam_glob=limport;
			resultText[limport].setEditable(false);
			resultText[limport].setBackground(Color.LIGHT_GRAY);
			// These values are a snapshot of the engine's fields taken before the dialog opens.
			// "operRealCanc" restores them, and "operCanc" compares against them to decide whether
			// anything changed.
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
			paramWindow = new JDialog(mainJDialog,
									  langStrings[43],
									  true);
			paramWindow.setBounds(screenSize.width / 2 - (320 + 300) / 2,
											screenSize.height / 2 - (500) / 2,
											320 + 300, 500);
			paramWindow.setResizable(false);
			paramWindow.getContentPane().setLayout(new GridLayout(0, 1));
			paramWindow.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			paramWindow.addWindowListener(this);
			paramWindow.setFont(appFont);
			paramWindow.getContentPane().setBackground(blu_scuro);
			paramWindow.getContentPane().setForeground(Color.black);
			JLabel jli=new JLabel(langStrings[44], SwingConstants.CENTER);
			jli.setFont(appFont);
			paramWindow.getContentPane().add(jli);//titolo
			
			JPanel p = new JPanel();JPanel pa = new JPanel();
			p.setBackground(blu_scuro);
			JLabel ip = new JLabel(langStrings[14]+": ", SwingConstants.LEFT);
			ip.setFont(appFont);
			p.add(ip);
			JLabel ip2;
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
			if(dtype_cb1[limport].isSelected())enableXH50();else disableXH50();
			// The device selection is read before the dialog is built and set again afterwards, so
			// it is kept across the rebuild.
			try {deviceList[limport].setSelectedIndex(tmp_idx);} catch(Exception ee){System.err.println(ee);}
			paramWindow.setVisible(true);
		} else if (e.getActionCommand() == "operRealCanc") {
			int i = 0;
			int limport=lastEngineWorking;
			paramWindow.setVisible(false);
			// The radio choice is restored first so that the matching enable or disable state is
			// applied before the saved values are put back.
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
			int i = 0;
			int limport=lastEngineWorking;
			if(isReadOnly){paramWindow.setVisible(false);return;}
			boolean controlli_falliti = false;
			try {
				Float fl1 = Float.parseFloat(inp_minset[limport].getText());
				Float fl2 = Float.parseFloat(inp_maxset[limport].getText());
				// The offset is parsed only to make a non-numeric value fail the checks.
				Float fl3= Float.parseFloat(inp_setoffset[limport].getText());
				// The minimum must be strictly below the maximum, and the run time must be a
				// positive integer.
				if(fl1>=fl2)controlli_falliti=true;
				int tmp_runT=Integer.parseInt(runTime[limport].getText());
				if(tmp_runT<=0)controlli_falliti=true;
			}
			catch(Exception eee) {controlli_falliti=true;}
			// The fields are checked only while the engine is on. A stopped engine can be closed
			// with incomplete values.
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
			for(int ni=0;ni<total_engines;ni++)//controllo classi uguali con motori accesi
			{
				if(ni!=limport && classesList4[limport].getSelectedIndex()==classesList4[ni].getSelectedIndex())
				{
					// This blocks only when both this engine and the other engine using the same
					// class are on.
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
			// has_changed is set only if some field differs from the snapshot taken when the
			// dialog opened.
			if(!sav1.equals(inp_setoffset[limport].getText())
			|| !sav3.equals(inp_minset[limport].getText())
			|| !sav4.equals(inp_maxset[limport].getText())
			|| savInt1!=deviceList[limport].getSelectedIndex()
			|| !sav8.equals(runTime[limport].getText())
			|| savInt3!=deviceList_h[limport].getSelectedIndex()
			|| savInt4!=setList_h[limport].getSelectedIndex()
			|| savInt5!=classesList4[limport].getSelectedIndex()
			|| savInt2!=setList[limport].getSelectedIndex())
			{
				has_changed=true;
			}
			paramWindow.setVisible(false);
		} else if (e.getActionCommand() == "operStartMot") {
			int i = 0;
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
			
			// Starting an engine that is already running does nothing after validation.
			if (engineIsOn[limport])return;
			
			for(int ni=0;ni<total_engines;ni++)//controllo classi uguali con motori accesi
			{
				if(ni!=limport && classesList4[limport].getSelectedIndex()==classesList4[ni].getSelectedIndex())
				{
					// Two running engines may not share a class.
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
			
			paramWindow.setVisible(false);
			engineIsOn[limport]=true;
			Thread thrr = new Thread() {
				public void run() {
					// The engine flag was already set to true above, so the saved state includes
					// the new on state.
					saveAll();
					actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
													  "operParam"+lastEngineWorking));
				}
			};
			// run() executes on the calling thread, not a new one. saveAll finishes before the
			// parameter dialog for the same engine is rebuilt and shown again.
			thrr.run();
		} else if (e.getActionCommand() == "operStopMot") {
			int i = 0;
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
				// As with start, this runs synchronously on the calling thread. It saves with the
				// engine flag already cleared, then reopens the dialog.
				thrr.run();
			}
		} else if (e.getActionCommand() == "okperm") {
			permWarning.setVisible(false);
		} else if (e.getActionCommand() == "newClass") {
			if (delclassWindow != null) {
				delclassWindow.setVisible(false);
			}
			
			if (editingClass) {
				//load for editing
				try {
					editingClassWhich = getClassNR_fromName( (String)
						classesList2.getSelectedItem());
					deviceType.setSelectedIndex(1);
					windowName.setText(devClasses[editingClassWhich].className);
					// 701 is ItemEvent.ITEM_STATE_CHANGED. The handler is called directly to
					// refresh the device window for the chosen type.
					ItemEvent itemEvent = new ItemEvent(deviceType, 701, deviceType, 1);
					itemStateChanged(itemEvent);
				}
				catch (Exception eee) {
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
				ItemEvent itemEvent = new ItemEvent(deviceType, 701, deviceType, 1);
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
			dellabel.setText(langStrings[37] + " " +
				 devClasses[getClassNR_fromName( (String)
					classesList2.getSelectedItem())].className + "?");
			delclassWindow.setVisible(false);
			delclassWindowConfirm.setVisible(true);
		} else if (e.getActionCommand() == "delete") {
			// A class that is still assigned to any engine cannot be deleted. The warning is shown
			// and nothing is removed.
			for (int tt = 0; tt < MAX_ASPIRAS; tt++) {
				if ( ( (String) classesList2.getSelectedItem()).equals( (String)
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
			int class1 = getClassNR_fromName( (String) classesList2.getSelectedItem());
			// Only the slot is cleared. classesnr is not decremented, so new classes keep
			// appending after the highest slot ever used.
			devClasses[class1] = null;
			classesList.removeItemAt(classesList2.getSelectedIndex());
			classesList3.removeItemAt(classesList2.getSelectedIndex());
			for (int tt = 0; tt < MAX_ASPIRAS; tt++) {
				// classesList4 has one extra entry at index 0 ahead of the class names, so its
				// positions are shifted by one compared with classesList2. The validation treats
				// index 0 as "no class selected".
				classesList4[tt].removeItemAt(classesList2.getSelectedIndex() + 1);
			}
			// classesList2 is changed last because its selected index is the position used to
			// remove entries from all the other lists.
			classesList2.removeItemAt(classesList2.getSelectedIndex());
			delclassWindowConfirm.setVisible(false);
			delclassWindow.setVisible(false);
			has_changed=true;
		} else if (e.getActionCommand() == "delClass") {

			editingClass = false;
			deleteJLabel.setText(langStrings[30]);
			delEditJButton.setText(langStrings[31]);
			delEditJButton.setActionCommand("deleteConfirm");
			delclassWindow.setTitle(langStrings[17]);
			delclassWindow.setVisible(true);
		} else if (e.getActionCommand() == "selectClass") {
			ItemEvent itemEvent = new ItemEvent(classesList, 701, classesList, 1);
			itemStateChanged(itemEvent);
			classWindow.setVisible(true);
		} else if (e.getActionCommand() == "enddelClass") {
			editingClass = false;
			delclassWindow.setVisible(false);
		} else if (e.getActionCommand() == "contDev") {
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
			int inC=0;
			int[] ints=new int[MAX_DISPOSITIVOS];
			int[] sps=new int[MAX_DISPOSITIVOS];
			String[] old_sps=new String[MAX_DISPOSITIVOS];
			// ints, sps and old_sps are filled in step for the selected devices only. inC is the
			// count of entries used.
			for(int h=0;h<totalIndexes;h++) {
				if (windowCBS[h].isSelected()) {
					int what_sp;
					ints[inC] = windowIndexes[h];
					try {
						// Offsets are normalised before they are stored. An empty field becomes
						// "0.00", a comma becomes a point ("1,5" becomes "1.5"), and a whole
						// number gets ".00" added ("3" becomes "3.00").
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
						// -1 marks a device whose selected set could not be mapped through sp_idx.
						what_sp =  -1;
					}
					sps[inC] = what_sp;
					inC++;
				}
				}
				// A class needs at least one selected device.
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
		// Class names are limited to 25 characters.
		if(windowName.getText().length()>25)windowName.setText(windowName.getText().substring(0,25));
		if(editingClass) {
			editingClassWhich=getClassNR(classesList2.getSelectedIndex());
			devClasses[editingClassWhich]=new DispClass(windowName.getText(),ints,inC,sps,old_sps);
			editingWhichIndex=classesList2.getSelectedIndex();
			// Inserting after the old entry and then removing the old one replaces the name in
			// place, so the entry keeps its position in the list.
			classesList.insertItemAt(devClasses[editingClassWhich].className,editingWhichIndex+1);
			classesList.removeItemAt(editingWhichIndex);
			classesList2.insertItemAt(devClasses[editingClassWhich].className,editingWhichIndex+1);
			classesList2.removeItemAt(editingWhichIndex);
			classesList3.insertItemAt(devClasses[editingClassWhich].className,editingWhichIndex+1);
			classesList3.removeItemAt(editingWhichIndex);
			for(int tes=0;tes<MAX_ASPIRAS;tes++)
			{
				int selo=classesList4[tes].getSelectedIndex();
				// The position is shifted by one more here because of the leading extra entry in
				// classesList4.
				classesList4[tes].insertItemAt(devClasses[editingClassWhich].className,editingWhichIndex+1+1);
				classesList4[tes].removeItemAt(editingWhichIndex+1);
				// The insert and remove can move the selection, so each engine's previous choice
				// is put back.
				classesList4[tes].setSelectedIndex(selo);
			}
			
		} else {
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
				// Confirmation is asked only when there are unsaved changes and the applet is not
				// read-only. Otherwise it exits straight away.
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
				out.println(o+(String)getParameter("USER")+"|"+(String)getParameter("FROM")+"|"+(String)getParameter("FROMNAME"));
				out.close();
				// The reply is opened and closed without being read, only so that the request
				// completes.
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
				// Saving is ignored in read-only mode.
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
				loadAll();
			}
			
		}
	}
