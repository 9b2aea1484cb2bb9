import java.applet.Applet;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentListener;

/*
 * Display-device handling: refreshing the unit-of-measure labels and
 * switching the device selectors between the XH50 mode and the default mode.
 */
public class Dew extends Applet implements ItemListener, ActionListener, DocumentListener, WindowListener
{
  public String[] langStrings = new String[120];

  public int lastEngineWorking = 0;

  public DispData[] devData = new DispData[MAX_DISPOSITIVOS];
  public int devDatanr = 0;

  public int whichOneParam_glob = 0;

  private JComboBox[] deviceList = { new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox() };
  private JComboBox[] setList = { new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox() };
  private JComboBox[] deviceList_h = { new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox() };
  private JComboBox[] setList_h = { new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox() };
  public JLabel jl1 = new JLabel(), jl2 = new JLabel(), jl3 = new JLabel(), jl4 = new JLabel();
  public JLabel udm1 = new JLabel("",SwingConstants.LEFT),udm2 = new JLabel("",SwingConstants.LEFT),udm3 = new JLabel("",SwingConstants.LEFT),udm4 = new JLabel("",SwingConstants.LEFT),udm5 = new JLabel("",SwingConstants.LEFT);

  /**
   * All five unit labels are cleared first, but only udm1 and udm2 are refilled, from the main and
   * the _h selector pairs of slot lastEngineWorking.
   */
  public void updateUDM() {
    udm1.setText("");
    udm2.setText("");
    udm3.setText("");
    udm4.setText("");
    udm5.setText("");

    int numFunz = lastEngineWorking;
  
    // Any failure here, including no selection or an empty list, is swallowed and only skips this
    // label; the second lookup still runs.
    try
    {
      String  um = "";
      int i,j;
      // The first three characters of the selected device entry must be its zero-padded address,
      // as built in enableXH50/disableXH50; a shorter or non-numeric entry throws and leaves udm1
      // empty.
      int uid = Integer.parseInt(((String)deviceList[numFunz].getSelectedItem()).substring(0,3));
    
      // Both loops stop at the first match, so the first device with this uid and the first label
      // equal to the selected set entry supply the unit.
      for(i=0; um.equals("") && i<devDatanr; i++)
        if(devData[i].uid == uid)
          for(j=0; um.equals("") && j<devData[i].analNR; j++)
          {
            if(devData[i].labels_orig[j].getText().equals((String)setList[numFunz].getSelectedItem()))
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
      int uid = Integer.parseInt(((String)deviceList_h[numFunz].getSelectedItem()).substring(0,3));
    
      for(i=0; um.equals("") && i<devDatanr; i++)
        if(devData[i].uid == uid)
          for(j=0; um.equals("") && j<devData[i].analNR; j++)
          {
            if(devData[i].labels_orig[j].getText().equals((String)setList_h[numFunz].getSelectedItem()))
            {
              um = devData[i].labels_um[j].getText();
            }
          }

      if(!um.equals("")) udm2.setText("(" + um + ")");
    }
    catch (Exception e) {}
  }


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
    // Parameters are read with consecutive indexes from 0; the first missing UIDDISP ends the
    // list, so a gap hides every later device.
    while (getParameter("UIDDISP-" + n_disp) != null) {
      String s = "";
      // ADRDISP must be present whenever UIDDISP is; the address is left-padded to three digits,
      // e.g. "7" becomes "007", so updateUDM can parse the first three characters.
      int num = getParameter("ADRDISP-" + n_disp).length();
      for (int i = 0; i < 3 - num; i++)
        s += "0";

      // XH50 mode lists only devices whose USEDIN is 3; a non-numeric USEDIN throws.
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

      // The complement of enableXH50: devices without USEDIN or with a value other than 3.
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
}
