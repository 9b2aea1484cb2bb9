import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

@SuppressWarnings(value = "serial")
public class Dew extends Applet implements ItemListener, ActionListener, DocumentListener, WindowListener {

    public String[] langStrings = new String[120];
    public int lastEngineWorking = 0;
    public boolean isReadOnly = false;

    public JFrame mainJDialog;


    private Color blu_scuro = new Color(0x9db5cd);

    public DispData devData[] = new DispData[MAX_DISPOSITIVOS];
    public int devDatanr = 0;

    public DispClass[] devClasses = new DispClass[MAX_CLASSES];
    public int classesnr = 0;
    public Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    public JDialog devicesWin;
    public boolean editingClass = false;

    private JComboBox[] deviceList = {new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox()};
    private JComboBox[] setList = {new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox()};

    private JComboBox[] deviceList_h = {new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox()};
    private JComboBox[] setList_h = {new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox()};
    private JComboBox deviceType = new JComboBox();

    public JTextField windowName = new JTextField(26);

    public int editingClassWhich = 0;

    public int totalIndexes = 0;
    public Font appBoldFont;

    public int windowIndexes[] = new int[MAX_DISPOSITIVOS];
    public JCheckBox windowCBS[] = new JCheckBox[MAX_DISPOSITIVOS];
    public JComboBox cb_setsLists[] = new JComboBox[MAX_DISPOSITIVOS];
    public JTextField cb_offsetsLists[] = new JTextField[MAX_DISPOSITIVOS];
    public JComboBox classesList = new JComboBox();
    public JDialog paramWindow;


    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            if (e.getItemSelectable() == deviceType) {
                int a = 0;

                // Any previous dialog is hidden before a new one replaces the reference, so
                // repeated selections do not stack windows.
                if (devicesWin != null) devicesWin.setVisible(false);
                devicesWin = new JDialog(mainJDialog, langStrings[57], true);
                devicesWin.addWindowListener(this);
                devicesWin.setBackground(blu_scuro);
                devicesWin.setForeground(Color.black);

                JScrollPane someScrollBarPane = new JScrollPane();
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


                    // A device is listed when its typology equals the selected type, or when the
                    // selected entry is langStrings[11], which lists every device regardless of
                    // typology.
                    if ((devData[i].typology != null && devData[i].typology.equals(deviceType.getSelectedItem())) || deviceType.getSelectedItem().equals(langStrings[11])) {
                        int pre_classChooser = 0;
                        float pre_eccOffset = 0;
                        float pre_eccOffset_recCalc = 0;
                        boolean cbPreselected = false;
                        int spIdx = -1;
                        String offsetField = "";


                        if (editingClass) {
                            // When editing, a device already in the edited class starts checked,
                            // and its stored set id is mapped back to a position in the device's
                            // sp_idx so the combo can preselect it. If the id is not found, spIdx
                            // stays -1 and the combo keeps its default selection.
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

                        // Rows are packed by counter a, not by device index i; windowIndexes[a]
                        // keeps the mapping back to devData.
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
                        // An empty or null stored offset shows as "0.00".
                        if (offsetField != null && !offsetField.equals("")) cb_offsetsLists[a].setText(offsetField);
                        else cb_offsetsLists[a].setText("0.00");
                        cb_offsetsLists[a].getDocument().addDocumentListener(this);

                        // A device that belongs to any other class is shown disabled and
                        // unchecked, so each device sits in at most one class. The class being
                        // edited is skipped so its own members stay selectable.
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
                                        // The read-only lock is applied only inside this member
                                        // loop, so it takes effect only when some other non-empty
                                        // class exists.
                                        if (isReadOnly) {
                                            windowCBS[a].setEnabled(false);
                                            cb_setsLists[a].setEnabled(false);
                                            cb_offsetsLists[a].setEnabled(false);
                                        }
                                    }
                                }


                            }


                        }

                        // A device with no sets cannot be chosen, because there would be no set to
                        // store for it.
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

                // This filler row takes all vertical weight, which keeps the device rows packed at
                // the top of the scroll pane.
                gridB.gridx = 0;
                gridB.gridy = a;
                gridB.weightx = 0;
                gridB.weighty = 1;
                JPanel someLilPanel2 = new JPanel();
                someLilPanel2.setBackground(blu_scuro);
                Jdlp2.add(someLilPanel2, gridB);

                // totalIndexes is the number of rows just built; windowCBS, cb_setsLists,
                // cb_offsetsLists and windowIndexes are meaningful only below it.
                totalIndexes = a;
                someScrollBarPane.setSize(350, 350);
                someScrollBarPane.getViewport().add(Jdlp2);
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
                // The same Jdlp panel is added again at gridy 1 below. A component has only one
                // parent, so the second add moves it and the panel ends up in row 1.
                devicesWin.getContentPane().add(Jdlp, gridB);

                Jdlp.add(new JLabel(langStrings[48]));
                Jdlp.add(deviceType);
                deviceType.setForeground(Color.black);
                gridB.gridy = 1;
                devicesWin.getContentPane().add(Jdlp, gridB);

                gridB.gridy = 2;
                gridB.fill = GridBagConstraints.BOTH;
                gridB.weighty = 1;
                devicesWin.getContentPane().add(someScrollBarPane, gridB);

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

                // The confirm button label depends on whether a class is being edited or created;
                // both send "contDev".
                if (editingClass) Jb3 = new JButton(langStrings[52]);
                else Jb3 = new JButton(langStrings[53]);
                Jb3.setForeground(Color.black);
                Jb3.setBackground(blu_scuro);

                Jb3.setActionCommand("contDev");
                Jb3.addActionListener(this);
                // In read-only mode only cancel stays usable.
                if (isReadOnly) Jb3.setEnabled(false);
                buttonsFramePanel.add(Jb3);

                JButton Jb4 = new JButton(langStrings[26]);
                Jb4.setForeground(Color.black);
                Jb4.setBackground(blu_scuro);
                Jb4.setActionCommand("cancDev");
                Jb4.addActionListener(this);
                buttonsFramePanel.add(Jb4);


                gridB.gridx = 0;
                // Rows 3 to 5 are empty, so the buttons sit directly under the scroll pane.
                gridB.gridy = 6;
                gridB.gridwidth = 2;
                gridB.gridheight = 1;
                gridB.fill = GridBagConstraints.HORIZONTAL;
                gridB.weightx = 1;
                gridB.weighty = 0;
                devicesWin.getContentPane().add(buttonsFramePanel, gridB);

                // The window is centred: 490 by 550, offset by half of each size from the screen
                // centre.
                devicesWin.setBounds(screenSize.width / 2 - 245, screenSize.height / 2 - (550 / 2), 490, 550);
                devicesWin.repaint();

                // Shown after the current event finishes; the dialog is modal, so showing it here
                // would block the item-event handler until the window closes.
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
                int spCat = 0;

                // The row is taken from lastEngineWorking, not from which combo fired the event,
                // so lastEngineWorking must be set to that combo's row beforehand.
                int urKey = lastEngineWorking;


                // The selected entry must start with a three-digit number; a shorter or
                // non-numeric prefix throws from substring or parseInt. That number is matched
                // against devData uid.
                int spIdx = Integer.parseInt(((String) deviceList[urKey].getSelectedItem()).substring(0, 3));
                int spIdx2 = 0;
                setList[urKey].removeAllItems();
                for (int a = 0; a < devDatanr; a++) {
                    if (devData[a].uid == spIdx) {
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
                int spCat = 0;

                int urKey = lastEngineWorking;


                // Same three-digit prefix rule as the non-_h lists; the row again comes from
                // lastEngineWorking.
                int spIdx = Integer.parseInt(((String) deviceList_h[urKey].getSelectedItem()).substring(0, 3));
                int spIdx2 = 0;
                setList_h[urKey].removeAllItems();
                for (int a = 0; a < devDatanr; a++) {
                    if (devData[a].uid == spIdx) {
                        for (int i = 0; i < devData[a].pbNR; i++) {
                            setList_h[urKey].addItem(devData[a].pb_orig[i].getText());
                        }
                    }
                }
                updateUDM();
                // This revalidates setList, not setList_h, for the row.
                setList[urKey].revalidate();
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
                int spCat = 0;


                updateUDM();
                if (paramWindow != null) paramWindow.repaint();

            } else if (e.getItemSelectable() == classesList) {
                if (classesList.getSelectedIndex() > -1) {
                }
            }
        }
    }


    /**
     * Returns the slot of the first class whose name equals nameToFind. It returns 0 both when
     * slot 0 matches and when nothing matches, so a miss is indistinguishable from slot 0. A null
     * nameToFind throws once a non-null slot is reached.
     */
    public int getClassNR_fromName(String nameToFind) {
        int retresult = 0;
        int someIndex = 0;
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


        // Stops once rifs+1 non-null slots are passed. Example: slots [A, null, B], rifs 1 gives
        // a=3 after the loop, then 2 after the decrement, the slot of B. With rifs beyond the
        // count, the result is the last slot, classesnr-1; with classesnr 0 it is -1.
        for (int classScan = 0; scanned < (rifs + 1) && classScan < classesnr; classScan++) {
            a++;
            if (devClasses[classScan] != null) scanned++;

        }
        a--;
        return a;
    }

}
