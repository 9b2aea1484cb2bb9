import java.applet.Applet;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

public class Dew extends Applet implements ItemListener, ActionListener, DocumentListener, WindowListener {

    // GLOBALS
    public int total_engines = 5;
    public int MAX_ASPIRAS = 5;
    public boolean[] engineIsOn = {false, false, false, false, false};
    public boolean has_changed = false;
    public DispData[] devData = new DispData[MAX_DISPOSITIVOS];
    public int devDatanr = 0;
    public DispClass[] devClasses = new DispClass[MAX_CLASSES];
    public int classesnr = 0;
    private JComboBox[] deviceList = {new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox()};
    private JComboBox[] setList = {new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox()};
    private JComboBox[] deviceList_h = {new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox()};
    private JComboBox[] setList_h = {new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox()};
    public String strPort = "";
    public String myPathPrefix = "";
    public JComboBox[] classesList4 = {new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox(), new JComboBox()};
    public JTextField[] runTime = {new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4)};
    public JTextField[] inp_setoffset = {new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4)};
    public JTextField[] inp_minset = {new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4)};
    public JTextField[] inp_maxset = {new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4), new JTextField(4)};
    public JCheckBox[] dtype_cb1 = {new JCheckBox(), new JCheckBox(), new JCheckBox(), new JCheckBox(), new JCheckBox()};

    public void saveAll() {
        // Save the data to the server
        String filetext, tmp;
        int i, n, c, a, dismatch_a, dismatch_b, setpointA, setpointB, posA, posB, realuid_a, realuid_b;
        int aspirazione_on_off, math_state;
        String newline = "\n";

        // Set unconditionally, so the applet data block below is always rebuilt and sent on every
        // call.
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
            // DEVMAP is one line of alternating uid and original name pairs, each followed by "|".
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
                    if (devClasses[i].className.equals((String) classesList4[a].getSelectedItem())) {
                        c = i;
                    }
                    mytext = mytext + "CLASS|" + i + "|";
                    mytext = mytext + devClasses[i].className;
                    mytext = mytext + "|";
                    mytext = mytext + devClasses[i].dispNr;
                    mytext = mytext + "|";
                    // The two zero fields keep CLASS lines at a fixed column layout before the
                    // device list.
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

            // One REGULATION and one TIMES line per engine, capped by both MAX_ASPIRAS and
            // total_engines since the per-engine widget arrays hold five entries.
            for (a = 0; (a < MAX_ASPIRAS) && (a < total_engines); a++) {
                c = -1;
                // The last class whose name equals the engine's selected class wins; c stays -1
                // when none matches, and -1 is written as the class field.
                for (i = 0; i < classesnr; i++) {
                    if (devClasses[i] != null) {
                        if (devClasses[i].className.equals((String) classesList4[a].getSelectedItem())) {
                            c = i;
                        }
                    }
                }
                // setpoints
                try {
                    // The device uid is read from the first three characters of the combo label,
                    // e.g. "012 Sensor" gives 12; any parse failure or empty selection leaves -1,
                    // which matches no devData uid.
                    dismatch_a = Integer.parseInt(((String) deviceList[a].getSelectedItem()).substring(0, 3));
                } catch (Exception ex) {
                    dismatch_a = -1;
                }
                try {
                    setpointA = setList[a].getSelectedIndex();
                } catch (Exception ex) {
                    setpointA = -1;
                }
                // Unlike the first device list, this parse has no try, so a missing selection or a
                // label shorter than three characters throws out of saveAll before anything is
                // sent.
                dismatch_b = Integer.parseInt(((String) deviceList_h[a].getSelectedItem()).substring(0, 3));
                setpointB = setList_h[a].getSelectedIndex();

                tmp = "";
                // Engine 0 gets bare keys (TIMES, REGULATION); later engines get the index
                // appended, e.g. TIMES2, REGULATION2.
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
                // Blank fields are filled back into the widgets, so the defaults become visible to
                // the user and are reused by the second pass.
                if (runTime[a].getText().length() < 1) {
                    runTime[a].setText("60");
                }
                mytext = mytext + "TIMES" + tmp + "|" + runTime[a].getText() + "|\n";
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
                // The combo index is mapped to the device's own setpoint index through sp_idx;
                // when the device is not found or the index is out of range, the raw combo index
                // (or -1) is written unchanged.
                if (posA != -1 && setpointA >= 0 && setpointA < devData[posA].spNR) {
                    setpointA = devData[posA].sp_idx[setpointA];
                }
                if (posB != -1 && setpointB >= 0 && setpointB < devData[posB].spNR) {
                    setpointB = devData[posB].sp_idx[setpointB];
                }
                if (inp_setoffset[a].getText().length() < 1) {
                    inp_setoffset[a].setText("0");
                }
                // This pass defaults min/max to "0.00" while the controller pass below defaults to
                // "0"; whichever pass runs first on an empty field fixes what the widget keeps.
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
                // The field order here is positional for the reader of dewdata.applet; the
                // trailing eight zeros pad the line to its fixed width.
                mytext = mytext + "REGULATION" + tmp + "|" + inp_setoffset[a].getText() + "|" + dismatch_a + "|" + realuid_a + "|" + setpointA + "|" + dismatch_b + "|" + realuid_b + "|" + setpointB + "|" + aspirazione_on_off + "|"
                        + c + "|" + inp_minset[a].getText() + "|" + inp_maxset[a].getText() + "|" + dtype + "|0|0|0|0|0|0|0|0|";
                mytext = mytext + "\n";

            }
            try {
                URL url = new URL("http://" + this.getCodeBase().getHost() + strPort + myPathPrefix + "/cgi-bin/dew_save.cgi");
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                Charset utf8 = Charset.forName("UTF-8");
                // The applet data is sent as UTF-8 so device and class names survive; the later
                // two posts use the platform default charset.
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), utf8);
                PrintWriter Pout = new PrintWriter(out);
                // The first line names the target file for dew_save.cgi; the rest of the body is
                // the file content.
                Pout.println("dewdata.applet");
                Pout.print(mytext);
                Pout.close();

                // Opening the input stream makes URLConnection actually send the request and wait
                // for the reply; the reply itself is discarded.
                BufferedReader bufReader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream())
                );
                bufReader.close();
            }
            catch (Exception e) {
                System.err.println("Save error: " + e);
            }
        }

        // controller script (dewpcntl.spv)
        filetext = "";
        for (i = 0; i < classesnr; i++) {
            if (devClasses[i] != null) {
                filetext = filetext + "CLASS|" + i + "|0|";
                for (n = 0; n < devClasses[i].dispNr; n++) {
                    // dispositivi entries are used directly as indexes into devData, so each must
                    // be below devDatanr.
                    filetext = filetext + devData[devClasses[i].dispositivi[n]].realuid + ",2," + devClasses[i].sets[n] + "," + devClasses[i].offsets[n] + ",0,1|";
                }
                filetext = filetext + "\n";
            }
        }
        for (a = 0; (a < MAX_ASPIRAS) && (a < total_engines); a++) {
            c = -1;
            for (i = 0; i < classesnr; i++) {
                if (devClasses[i] != null) {
                    if (devClasses[i].className.equals((String) classesList4[a].getSelectedItem())) {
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
            // Same unguarded parse as in the first pass; a throw here ends saveAll after
            // dewdata.applet was posted, so dewpcntl.spv and dewmodify are not sent.
            dismatch_b = Integer.parseInt(((String) deviceList_h[a].getSelectedItem()).substring(0, 3));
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
            if (posA != -1 && setpointA >= 0 && setpointA < devData[posA].spNR) {
                setpointA = devData[posA].sp_idx[setpointA];
            }
            if (posB != -1 && setpointB >= 0 && setpointB < devData[posB].spNR) {
                setpointB = devData[posB].sp_idx[setpointB];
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
            if (dtype_cb1[a].isSelected()) {
                math_state = 0;
                int pbnr;
                // In XHST mode the value comes from the first pb_idx entry of device A; without a
                // device the VAR points at -1 and the MATH line is disabled.
                if (posA != -1) {
                    pbnr = devData[posA].pb_idx[0];
                } else {
                    pbnr = -1;
                    math_state = 2;
                }
                filetext = filetext + "VAR|XHST" + a + "|0|" + realuid_a + ",1," + pbnr + ",0,0\n";

                // State 2 is written when min equals max, the engine is off, or, below, when no
                // class matched.
                if (inp_minset[a].getText().equals(inp_maxset[a].getText()) || engineIsOn[a] == false) {
                    math_state = 2;
                }
                String a_min = inp_minset[a].getText();
                // Values without a decimal point get ".00", e.g. "5" becomes "5.00"; "5.5" is left
                // as is.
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
                // Run time is entered in minutes and written in seconds, e.g. 60 becomes 3600;
                // non-numeric text throws here and stops the rest of the save.
                filetext = filetext + "MATH|DEW" + a + "|" + (Integer.parseInt(runTime[a].getText()) * 60) + "|" + math_state + "|"
                        + c + "|0|" + a_max + "|" + a_min + "|" + a_s_off + "|(XHST" + a + "*1.0)\n";
            } else {
                // Separate temperature and humidity variables feed the dew point expression; the
                // setpoint indexes used are the sp_idx-mapped ones from above.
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
            // Seconds since the epoch; the UTC calendar does not change the value, since Date time
            // is already zone independent.
            GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            date.setTime(new Date());
            URL url = new URL("http://" + this.getCodeBase().getHost() + strPort + myPathPrefix + "/cgi-bin/dew_save.cgi");
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            PrintWriter Pout = new PrintWriter(conn.getOutputStream());
            Pout.println("dewmodify");
            // Integer division truncates to whole seconds.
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
}
