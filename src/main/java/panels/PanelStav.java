/*
 * Builds the till state once, in the constructor. It reads the date of the last report from the
 * fiscal module. It queries this till's documents stored after that date, grouped by payment kind
 * and payment, and adds one label pair per group in query order. A bold cash total follows as the
 * last row. The panel keeps no state beyond its layout.
 */
package panels;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import kasa.KasaShare;
import kasa.PlatbaDruh;

import library.Nat;
import library.TngConnection;
import library.TngUtilities;

import swing.TngSwing;
import swing.component.TngLabel;

/**
 * State of the till: the payments of every document since the last daily closure of the fiscal
 * module, summed by payment kind, with the cash in the till in bold.
 */
public class PanelStav extends TngPanel {

	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	public PanelStav() {
		try {
			jbInit();
		} catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		// A null date gives a title without a date and a timestamp of 0, so every stored document
		// of the till is counted.
		Date od = KasaShare.fiskal.getReportDate();
		setTitle(od == null ? Nat.x("Stav pokladnice") : Nat.x("Stav pokladnice od %1", TngUtilities.dateTimeToStr(od)));
		TngConnection connection = KasaShare.connectionLocal;
		PreparedStatement st = null;
		BigDecimal hotovost = BigDecimal.ZERO;
		int row = 0;
		try {
			// Grouping by platba gives each group at most one c_platby name, so MAX only picks it.
			// The LEFT JOIN keeps payments with no c_platby row and gives them a null name.
			// Deleted headers and documents dated at or before the report date are left out.
			st = connection.prepareStatement("SELECT P.druh,MAX(C.nazov),SUM(P.suma) FROM pckasadokp P JOIN pckasadokh H ON H.xx=P.xh LEFT JOIN c_platby C ON C.xx=P.platba"
				+ " WHERE H.kasa=? AND H.zmazany IS NULL AND H.datum>? GROUP BY P.druh,P.platba ORDER BY P.druh,P.platba");
			st.setString(1, KasaShare.config.kasaKod);
			st.setTimestamp(2, new java.sql.Timestamp(od == null ? 0 : od.getTime()));
			ResultSet rs = connection.executeQuery(st);
			while (rs.next()) {
				char druh = TngUtilities.strFirstChar(rs.getString(1), ' ');
				BigDecimal suma = rs.getBigDecimal(3);
				// Cash is summed over every cash group, e.g. 10.00 and 5.50 in two groups give a
				// total of 15.50.
				if (druh == PlatbaDruh.DRUH_HOTOVOST) hotovost = hotovost.add(suma);
				// The payment's own name, or the name of its kind for the home cash that c_platby does not hold.
				addRow(row++, rs.getString(2) != null ? rs.getString(2) : PlatbaDruh.getDruhName(druh), suma, false);
			}
		} finally {
			// The statement is closed even when reading fails; the exception then reaches the
			// constructor, which shows it with the rows added so far.
			connection.close(st);
		}
		// The total goes in the row after the last group. With no documents it is row 0 and shows
		// zero.
		addRow(row, Nat.x("Hotovosť v pokladnici"), hotovost, true);
		setOptimalSize();
	}

	private void addRow(int row, String text, BigDecimal suma, boolean bold) {
		TngLabel jText = new TngLabel();
		jText.setText(text);
		jText.setHorizontalAlignment(TngLabel.LEFT);
		TngLabel jSuma = new TngLabel();
		jSuma.setText(TngUtilities.price(suma));
		jSuma.setHorizontalAlignment(TngLabel.RIGHT);
		if (bold) {
			jText.changeFontAbsolute(Font.BOLD, 14);
			jSuma.changeFontAbsolute(Font.BOLD, 14);
		}
		// The bold total gets a 10-pixel gap above it, and the right inset keeps 20 pixels between
		// the text and amount columns.
		Insets insets = new Insets(bold ? 10 : 0, 0, 2, 20);
		add(jText, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		add(jSuma, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(insets.top, 0, 2, 0), 0, 0));
	}
}
