/*
 * A coin counter builds one row per denomination string: a label, a count field and a read-only
 * field for the row's sum, with a total row at the bottom. One shared DocumentListener calls
 * recalc on every insert or removal in any count field. recalc recomputes all rows and the total
 * from the parallel arrays filled in jbInit. The protected constructor lets a caller pass other
 * denominations, which also set the number of rows.
 */
package panels;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import library.Nat;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldBigDecimal;
import swing.component.TngTextFieldInteger;

/**
 * Coin counter: the count of each coin and note of the till, and the sum they make.
 */
public class PanelMincovka extends TngPanel {

    /**
     * The values are listed top to bottom in display order. Each string is parsed as a BigDecimal
     * and keeps its written scale, so "0.50" has two decimals.
     */
    private static final String[] NOMINALY_EUR = {
        "500", "200", "100", "50", "20", "10", "5", "2", "1", "0.50", "0.20", "0.10", "0.05", "0.02", "0.01"
    };

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * These three arrays are parallel: index i is the same denomination in every array, and recalc
     * depends on that.
     */
    private BigDecimal[] nominaly;
    private TngTextFieldInteger[] jPocty;
    private TngTextFieldBigDecimal[] jSumy;
    private TngTextFieldBigDecimal jSpolu = new TngTextFieldBigDecimal();

    public PanelMincovka() {
        this(NOMINALY_EUR);
    }

    protected PanelMincovka(String[] nominaly) {
        try {
            jbInit(nominaly);
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
        }
    }

    private void jbInit(String[] hodnoty) throws Exception {
        this.setLayout(gridBagLayout1);
        this.setTitle(Nat.x("Mincovka"));
        nominaly = new BigDecimal[hodnoty.length];
        jPocty = new TngTextFieldInteger[hodnoty.length];
        jSumy = new TngTextFieldBigDecimal[hodnoty.length];
        // changedUpdate reports attribute changes, not text, so only insertions and removals
        // trigger a recalculation.
        DocumentListener recalc = new DocumentListener() {
            @Override public void changedUpdate(final DocumentEvent e) {}
            @Override public void removeUpdate(final DocumentEvent e) { recalc(); }
            @Override public void insertUpdate(final DocumentEvent e) { recalc(); }
        };
        for (int i = 0; i < hodnoty.length; i++) {
            // A string that is not a number throws here, and the constructor catches the exception
            // and shows it.
            nominaly[i] = new BigDecimal(hodnoty[i]);
            TngLabel jNominal = new TngLabel();
            jNominal.setText(hodnoty[i] + " x");
            jPocty[i] = new TngTextFieldInteger();
            jPocty[i].setColumns(5);
            jPocty[i].getDocument().addDocumentListener(recalc);
            jSumy[i] = new TngTextFieldBigDecimal();
            jSumy[i].setColumns(9);
            jSumy[i].setReadOnly(true);
            this.add(jNominal, new GridBagConstraints(0, i, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 8), 0, 0));
            this.add(jPocty[i], new GridBagConstraints(1, i, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 8), 0, 0));
            this.add(jSumy[i], new GridBagConstraints(2, i, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
        }
        TngLabel jLabelSpolu = new TngLabel();
        jLabelSpolu.setText(Nat.x("Spolu"));
        jLabelSpolu.changeFontAbsolute(Font.BOLD, 14);
        jSpolu.setColumns(9);
        jSpolu.setReadOnly(true);
        // The total takes row hodnoty.length, directly below the last denomination (row 15 for the
        // euro list), and its label spans the first two columns.
        this.add(jLabelSpolu, new GridBagConstraints(0, hodnoty.length, 2, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(8, 0, 0, 8), 0, 0));
        this.add(jSpolu, new GridBagConstraints(2, hodnoty.length, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));
        // One pass before any edit fills every sum field and the total.
        recalc();
        setOptimalSize();
    }

    /**
     * Each call recomputes every row, not just the one that changed. Example: 3 x 0.50 and 4 x 2
     * give row sums 1.50 and 8, and a total of 9.50.
     */
    private void recalc() {
        BigDecimal spolu = BigDecimal.ZERO;
        for (int i = 0; i < nominaly.length; i++) {
            // The product keeps the scale of the denomination: 0.50 x 3 = 1.50, while 500 x 2 =
            // 1000 has no decimals.
            BigDecimal suma = nominaly[i].multiply(new BigDecimal(jPocty[i].getInteger()));
            jSumy[i].setBigDecimal(suma);
            spolu = spolu.add(suma);
        }
        jSpolu.setBigDecimal(spolu);
    }
}
