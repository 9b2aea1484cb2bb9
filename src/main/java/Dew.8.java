import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;

public class Dew extends Applet implements ItemListener,
        ActionListener, DocumentListener, WindowListener {

    public int model = 5000;

    private static int MAX_DISPOSITIVOS = 250;
    private static int MAX_ANALS = 64;

    public Font appFont_cell = new Font("times", Font.BOLD, 12);
    /**
     * Indexed as [row][column] by MyRenderer_cell. Each value packs the foreground code in bits
     * 8-15 and the background code in bits 0-7.
     */
    int[][] clr_set;//per ogni dispositivo e per ogni analogico metto le insformazioni di colore:
    //es. clr= 0x 0102 ---> le prime due cifre (0X0100) sono il colore foreground
    //le altre due cifre (0X0002) sono il colore del background
    public Font appFont;

    protected class DispClass {

        int[] dispositivi = new int[MAX_DISPOSITIVOS];//ogni elemento ha il numero di un dispositivo
        int[] sets = new int[MAX_DISPOSITIVOS];
        String[] offsets = new String[MAX_DISPOSITIVOS];
        String className;
        int dispNr;

        /**
         * The caller's arrays replace the preallocated ones, so the MAX_DISPOSITIVOS capacity does
         * not apply. The arrays are shared with the caller, not copied. nElem is stored as the
         * count and is never checked against the array lengths.
         */
        public DispClass(String nome, int[] elemList, int nElem, int[] nSets, String[] offs) {
            className = nome;
            dispositivi = elemList;
            sets = nSets;
            offsets = offs;
            dispNr = nElem;
        }
    }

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
         * idx becomes uid, which is used for the displayed name. realuid is only stored. pG,
         * SPTeorici and SPMinMax are not read here.
         */
        public DispData(int idx, String nome, String typology, int realuid, String anal, String pG, String SPTeorici, String sp, String SPMinMax, String probe) {
            StringTokenizer s;

            this.typology = typology;
            this.realuid = realuid;

            uid = idx;
            nomeDisp_orig = "";

            // Pads uid to three digits when it is under 100: 7 becomes "007 name" and 42 becomes
            // "042 name". From 1000 up no padding is added, and negative values get "00".
            if (uid < 100) {
                nomeDisp_orig = nomeDisp_orig + "0";
            }
            if (uid < 10) {
                nomeDisp_orig = nomeDisp_orig + "0";
            }
            nomeDisp_orig = nomeDisp_orig + uid + " " + nome;
            spNR = 0;

            // model is read when each DispData is built, so changing it afterwards has no effect
            // on objects that already exist. With 500 the anal string has four fields per entry,
            // and sp and probe are ignored. Any other value expects two fields per entry and reads
            // sp and probe as well.
            if (model != 500) {
                if (anal != null) {
                    s = new StringTokenizer(anal, "|");
                    while (s.hasMoreTokens()) {
                        // Tokens are consumed in pairs, label then unit. An odd token count makes
                        // the second nextToken throw NoSuchElementException. More than MAX_ANALS
                        // entries overflow the arrays.
                        labels_orig[analNR] = new JCheckBox(s.nextToken());
                        labels_um[analNR] = new JLabel(s.nextToken());
                        analNR++;
                    }
                }
            } else {
                if (anal != null) {
                    String type;
                    String NR;
                    s = new StringTokenizer(anal, "|");
                    // Each entry is type|NR|label|unit, and StringTokenizer skips empty fields.
                    // The setpoints taken from "S" entries start spNR, so any sp entries that
                    // follow are appended after them.
                    while (s.hasMoreTokens()) { //le sonde di tipo "S" diventano anche setpoint
                        type = s.nextToken();
                        NR = s.nextToken();
                        labels_orig[analNR] = new JCheckBox(s.nextToken());
                        labels_um[analNR] = new JLabel(s.nextToken());
                        if(type.equals("S")){
                            sp_orig[spNR] = new JLabel(labels_orig[analNR].getText());//associo il labels_orig
                            // NR must be a decimal integer, or NumberFormatException aborts the
                            // constructor.
                            sp_idx[spNR] = Integer.parseInt(NR);//associo l'indice della sonda
                            // Each setpoint built from a probe uses its own index as the graph
                            // field. Its rx and dv fields are fixed to "0".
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

            if (model != 500) {
                if (sp != null) {
                    s = new StringTokenizer(sp, "|");
                    while (s.hasMoreTokens()) {
                        // Each sp entry has five fields: label|index|rx|dv|graph. A short final
                        // entry throws NoSuchElementException. The index must parse as an integer.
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
                    while (s.hasMoreTokens()) {
                        // Each probe entry has two fields: label|index.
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

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // row and column index clr_set directly. The array must cover every cell the table
            // paints, or this throws ArrayIndexOutOfBoundsException.
            Component c = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
            int tmp_code = 0;

            // The high byte of clr_set selects the foreground: 0 is black, 1 is white, and any
            // other value leaves the color the superclass set. For example, a value of 0x0102
            // gives code 1, so white.
            tmp_code =  ((clr_set[row][column] & 0xFF00) >> 8);

            switch (tmp_code) {    //ci sono 2 colori di foreground

                case 0:
                    c.setForeground(Color.BLACK);
                    break;

                case 0x1:
                    c.setForeground(Color.WHITE);
                    break;
            }
            // The low byte selects the background. With 0x0102 this gives 2, so 0xC0C000. A code
            // above 0x12 keeps the previous background, because a DefaultTableCellRenderer reuses
            // one component for every cell.
            tmp_code =  (clr_set[row][column] & 0xFF);

            switch (tmp_code) {
                case 0://6593B1

                    Color Q;
                    Q=new Color(0x6593B1);
                    c.setBackground(Q);
                    break;

                case 0x1://A0A0A0
                    Q=new Color(0xA0A0A0);
                    c.setBackground(Q);
                    break;

                case 0x2://C0C000
                    Q=new Color(0xC0C000);
                    c.setBackground(Q);
                    break;

                case 0x3://00C000
                    Q=new Color(0x00C000);
                    c.setBackground(Q);
                    break;

                case 0x4://009999
                    Q=new Color(0x009999);
                    c.setBackground(Q);
                    break;

                case 0x5://A0A0A0
                    Q=new Color(0xA0A0A0);
                    c.setBackground(Q);
                    break;

                case 0x6://00C000
                    Q=new Color(0x00C000);
                    c.setBackground(Q);
                    break;

                case 0x7://00B200
                    Q=new Color(0x00B200);
                    c.setBackground(Q);
                    break;

                case 0x8://C00000
                    Q=new Color(0xC00000);
                    c.setBackground(Q);
                    break;

                case 0x9://FFFF00
                    Q=new Color(0xFFFF00);
                    c.setBackground(Q);
                    break;

                case 0xA://FFC800
                    Q=new Color(0xFFC800);
                    c.setBackground(Q);
                    break;

                case 0xB:
                    Q=new Color(0xAABFD1);
                    c.setBackground(Q);
                    break;

                case 0xC:
                    Q=new Color(0xBCD3E7);
                    c.setBackground(Q);
                    break;

                case 0xD:
                    Q=new Color(0xC1E7BC);
                    c.setBackground(Q);
                    break;

                case 0xE:
                    Q=new Color(0xB0D1AA);
                    c.setBackground(Q);
                    break;

                case 0xF:
                    Q=new Color(0xFF8000);
                    c.setBackground(Q);
                    break;

                case 0x10:
                    Q=new Color(0xCC0000);
                    c.setBackground(Q);
                    break;

                case 0x11:
                    Q=new Color(0xFF8000);
                    c.setBackground(Q);
                    break;

                case 0x12:
                    Q=new Color(0xCC6600);
                    c.setBackground(Q);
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

        public MyRenderer(Color b, Color f) {
            background = b;
            foreground = f;
        }

        /**
         * Every cell gets the same fixed colors, whatever isSelected says, so selected rows are
         * not highlighted.
         */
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

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Component c = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);

            c.setFont(appFont_cell);
            // The border is set after super has run, so it replaces the border chosen by the
            // superclass on every call.
            this.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
            return c;
        }
    }

    public String getAppletInfo() {
        return "Dew Point applet for Example Corp\n" + "by Jane Roe 2008\n";
    }
}
