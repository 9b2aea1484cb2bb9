import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.StringTokenizer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentListener;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

public class Dew extends Applet implements ItemListener, ActionListener, DocumentListener, WindowListener {

	// Init di tutte le lingue

	public String[] langStrings = new String[120];
	
	public int MAX_ASPIRAS = 5;

	private static int MAX_DISPOSITIVOS = 250;

	public JTextPane errorsTA = new JTextPane();
	public boolean haserrorsTA = false;
	public StyledDocument doc;
	public Style style1;
	public String suggestedExportFile = "";
	public JFrame mainJDialog;
	public boolean has_changed = false;

	// Per quando faccio il caricamento della pagina

	public JDialog warnJDialog;

	// Un po' di colori

	private Color blu_scuro = new Color(0x9DB5CD);

	// Tutti i dati dei dispositivi

	public DispData devData[] = new DispData[MAX_DISPOSITIVOS];
	public int devDatanr = 0;
	public int whichOneParam_glob = 0;

	// E tutte le classi

	public DispClass devClasses[] = new DispClass[MAX_CLASSES];
	public int classesnr = 0;
	public Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

	// I nomi
	private JComboBox deviceList[] = { new JComboBox(), new JComboBox(),
			new JComboBox(), new JComboBox(), new JComboBox() };
	private JComboBox setList[] = { new JComboBox(), new JComboBox(),
			new JComboBox(), new JComboBox(), new JComboBox() };

	private JComboBox deviceList_h[] = { new JComboBox(), new JComboBox(),
			new JComboBox(), new JComboBox(), new JComboBox() };
	private JComboBox setList_h[] = { new JComboBox(), new JComboBox(),
			new JComboBox(), new JComboBox(), new JComboBox() };

	public String line_separator = "";

	public String strPort = "";
	public String myPathPrefix = "";

	public JComboBox classesList = new JComboBox();
	public JComboBox classesList2 = new JComboBox();
	public JComboBox classesList3 = new JComboBox();
	public JComboBox classesList4[] = { new JComboBox(), new JComboBox(),
			new JComboBox(), new JComboBox(), new JComboBox() };

	public JTextField runTime[] = { new JTextField(4), new JTextField(4),
			new JTextField(4), new JTextField(4), new JTextField(4) };
	public JTextField inp_setoffset[] = { new JTextField(4),
			new JTextField(4), new JTextField(4), new JTextField(4),
			new JTextField(4) };
	public JTextField inp_minset[] = { new JTextField(4), new JTextField(4),
			new JTextField(4), new JTextField(4), new JTextField(4) };
	public JTextField inp_maxset[] = { new JTextField(4), new JTextField(4),
			new JTextField(4), new JTextField(4), new JTextField(4) };

	public JCheckBox dtype_cb1[] = { new JCheckBox(), new JCheckBox(),
			new JCheckBox(), new JCheckBox(), new JCheckBox() };
	public JCheckBox dtype_cb2[] = { new JCheckBox(), new JCheckBox(),
			new JCheckBox(), new JCheckBox(), new JCheckBox() };

	public int lastEngineWorking = 0;
	public boolean engineIsOn[] = { false, false, false, false, false };

	protected class DispClass {
		int dispositivi[] = new int[MAX_DISPOSITIVOS];
		int sets[] = new int[MAX_DISPOSITIVOS];
		String offsets[] = new String[MAX_DISPOSITIVOS];
		String className;
		int dispNr;

		public DispClass(String cn, int dispx[], int dispNr2, int setsx[],
				String offsetsx[]) {
			this.className = cn;
			this.dispositivi = dispx;
			this.sets = setsx;
			this.offsets = offsetsx;
			this.dispNr = dispNr2;
		}
	}

	public void loadAll() {

		int p = 0;
		haserrorsTA = false;
		int i;

		URLConnection file = null;
		int x;

		// Selecting index 1 and then 0 makes the combo fire a selection change even when it
		// already showed index 0. The try/catch covers combos with fewer than two items.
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

		for (i = 0; i < MAX_ASPIRAS; i++) {
			try {
				this.itemStateChanged(new ItemEvent(deviceList[i],
						ItemEvent.ITEM_STATE_CHANGED, deviceList[i],
						ItemEvent.SELECTED));
			} catch (Exception e) {
			}
		}

		// The event's item is deviceList[i], not deviceList_h[i], so any handler that reads the
		// item sees the first combo.
		for (i = 0; i < MAX_ASPIRAS; i++) {
			try {
				this.itemStateChanged(new ItemEvent(deviceList_h[i],
						ItemEvent.ITEM_STATE_CHANGED, deviceList[i],
						ItemEvent.SELECTED));
			} catch (Exception e) {
			}
		}

		// Leggo il file
		int has_more_lines = 1;
		int aspira = 0;
		try {
			// The URL is built from the applet's code base host, then strPort and myPathPrefix, so
			// strPort has to include its leading colon when it is set.
			file = new URL("http://" + getCodeBase().getHost() + strPort
					+ myPathPrefix + "/cgi-bin/dew_load.cgi")
					.openConnection();
			file.setDoOutput(true);
			PrintWriter out = new PrintWriter(file.getOutputStream());
			// The request body is the single line "dewdata.applet". Closing the writer sends it
			// before the reply is read.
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
				// langStrings[77] is always entry 0 of each classesList4 combo, so class i read
				// from the file sits at combo index i+1.
				classesList4[i].addItem(langStrings[77]);
			}
			mainJDialog.getContentPane().removeAll();
			int devnr = 0;
			int nrdevmaps = 0;
			int devmaps[] = new int[MAX_DISPOSITIVOS];
			String devmapsS[] = new String[MAX_DISPOSITIVOS];
			// has_more_lines is never cleared, so only end of stream ends the loop.
			while ((riga = reader.readLine()) != null && has_more_lines == 1) {
				StringTokenizer st = new StringTokenizer(riga, "|");
				if (st.hasMoreTokens()) {
					String tk = st.nextToken();
					// TIMES<n>|t sets the run time of engine n. A missing or bad engine suffix
					// falls back to engine 0, and a bad time falls back to 240. n must be below
					// MAX_ASPIRAS or runTime throws.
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
						// DEVMAP tokens come in uid/name pairs. An odd count makes nextToken
						// throw, which aborts the load.
						while (st.hasMoreTokens()) {
							devmaps[nrdevmaps] = Integer
									.parseInt(st.nextToken());
							devmapsS[nrdevmaps++] = st.nextToken();
						}
					} else if (tk.startsWith("REGULATION")) {

						// REGULATION<n> holds fields in a fixed order: offset, muid, skipped,
						// muidp, huid, skipped, huidp, on flag, class id, min, max, param flag.
						// Reordering these reads shifts every field after the change.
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

						int exists = 0;
						int done = 0;
						int clasid = Integer.parseInt(st.nextToken());
						if (clasid == -1) {
							clasid = 0;
						} else {
							// The file's class id is mapped to a combo index by matching names. If
							// no name matches, clasid keeps the raw file id.
							for (i = 0; done == 0
									&& i < classesList4[engineid].getItemCount(); i++) {
								try {
									if (((String) classesList4[engineid].getItemAt(i))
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
						int pion = Integer.parseInt(st.nextToken());
						if (pion == 1) {
							// whichOneParam_glob is set before enableXH50/disableXH50 runs, so
							// those calls act on this engine.
							whichOneParam_glob = engineid;
							dtype_cb1[engineid].setSelected(true);
							this.enableXH50();
						} else {
							whichOneParam_glob = engineid;
							dtype_cb2[engineid].setSelected(true);
							this.disableXH50();
						}
						String strKey = "";
						// Pads uids to three digits to match the list prefix, e.g. 7 gives "007"
						// and 42 gives "042". Uids of 1000 or more give longer keys that never
						// match a 3-character prefix.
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
						// Resets both combos and replays the selection event so the set lists are
						// rebuilt for the default device before the stored device is searched.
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
						// Both lists are scanned with deviceList's item count. Each item needs at
						// least 3 characters or substring throws and aborts the load.
						for (i = 0; i < deviceList[engineid].getItemCount(); i++) {

							if (((String) deviceList[engineid].getItemAt(i))
									.substring(0, 3)
									.equals(strKey + "")) {
								try {
									deviceList[engineid].setSelectedIndex(i);
								} catch (Exception e) {
									System.err.println(i + " OFF ZA=" + e);
								}
							}

							if (((String) deviceList_h[engineid].getItemAt(i))
									.substring(0, 3)
									.equals(strKey2 + "")) {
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

						// A later entry with the same uid overwrites an earlier one, so the last
						// match wins.
						for (i = 0; i < devDatanr; i++) {
							if (devData[i].uid == muid) {
								mdv = i;
							}
							if (devData[i].uid == huid) {
								hdv = i;
							}
						}

						if (mdv != -1) {
							for (i = 0; i < devData[mdv].pbNR; i++) {
								if (devData[mdv].pb_idx[i] == muidp) {
									try {
										// The set combo is matched by the visible text of pb_orig
										// whose pb_idx equals the stored set id.
										for (x = 0; x < setList[engineid]
												.getItemCount(); x++) {
											if (((String) setList[engineid]
													.getItemAt(x))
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
											if (((String) setList_h[engineid]
													.getItemAt(x))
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
						if (tk.equals("CLASS")) {
							int clIDND = Integer.parseInt(st.nextToken());
							String clID = st.nextToken();
							int cldevs = Integer.parseInt(st.nextToken());
							Integer.parseInt(st.nextToken());
							Integer.parseInt(st.nextToken());
							int alldevids[] = new int[MAX_DISPOSITIVOS];
							int alldevi = 0;
							while (st.hasMoreTokens()) {
								alldevids[alldevi] = Integer.parseInt(st
										.nextToken());
								// When a device map exists, each class member is translated from
								// map position to its index in devData. A member whose stored name
								// differs from nomeDisp_orig is reported but kept. A member with
								// no uid match is reported and dropped.
								if (nrdevmaps > 0) {
									// The token is used directly as an index into devmaps, so it
									// must be below nrdevmaps.
									int devIdx = devmaps[alldevids[alldevi]];
									String devName = devmapsS[alldevids[alldevi]];
									int fidx = -1;
									for (int z = 0; fidx == -1
											&& z < devDatanr; z++) {
										if (devData[z].uid == devIdx) {
											fidx = z;
										}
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
															+ " " + clID + ")"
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
														+ " " + clID + ")"
														+ line_separator,
												style1);
										// Dropping a member decrements both cldevs and alldevi, so
										// the next token overwrites this slot. Example: members
										// 3,9,4 with 9 missing leave [3',4'] and cldevs one lower.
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
							// A new class gets empty sets/offsets arrays. The DCLIST and OFFSLIST
							// lines that follow replace them.
							devClasses[clIDND] = new DispClass(clID,
									alldevids, cldevs, clsets, clofs);
							classesList.addItem(clID);
							classesList2.addItem(clID);
							classesList3.addItem(clID);
							for (i = 0; i < MAX_ASPIRAS; i++) {
								classesList4[i].addItem(clID);
							}
							// classesnr tracks the highest class id plus one, not how many CLASS
							// lines were read.
							if (clIDND >= classesnr) {
								classesnr = clIDND + 1;
							}
						} else if (tk.equals("DCLIST")) {
							int listidx = 0;
							int sets[] = new int[MAX_DISPOSITIVOS];
							while (st.hasMoreTokens()) {
								sets[listidx++] = Integer.parseInt(st
										.nextToken());
							}
							// DCLIST and OFFSLIST apply to devClasses[classesnr - 1]. That is only
							// the class just read if CLASS lines arrive in ascending id order. A
							// DCLIST before any CLASS indexes -1 and aborts the load.
							devClasses[classesnr - 1].sets = sets;
						} else if (tk.equals("OFFSLIST")) {
							int listidx = 0;
							String ofssZ[] = new String[MAX_DISPOSITIVOS];
							while (st.hasMoreTokens()) {
								ofssZ[listidx++] = st.nextToken();
							}
							devClasses[classesnr - 1].offsets = ofssZ;
						}
					}
				}
			}
			this.updateUDM();
		} catch (Exception e) {
			System.err.println("Error in load");
			System.err.println(e);
		}
		// Shown after the load, even after a failure, whenever a device mismatch was written into
		// doc. The dialog is modal, so this call blocks until it is closed.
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
			// The two buttons are dispatched by actionPerformed through the justContWarn and
			// errExport commands. suggestedExportFile supplies the default name for the export.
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
			// Centres a 780x360 dialog on the screen size captured when the applet was created.
			warnJDialog.setBounds(screenSize.width / 2 - 390, screenSize.height
					/ 2 - 180, 780, 360);
			warnJDialog.setVisible(true);
		}
	}

}
