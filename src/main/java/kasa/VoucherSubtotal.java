/*
 * Shows the item count on the left and the rounded total in large bold type in the remaining
 * space. The labels keep only the last computed text, so refresh must run after each change, and
 * getSumaText returns that text.
 */
package kasa;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import library.Nat;
import library.TngUtilities;

/**
 * Medzisucet rozpracovaneho dokladu na obrazovke predaja: pocet platnych poloziek a suma na
 * uhradu.
 */
public class VoucherSubtotal extends JPanel
{
	private final JLabel jPocet=new JLabel(" ");
	private final JLabel jSuma=new JLabel(" ",SwingConstants.RIGHT);

	public VoucherSubtotal()
	{
		setLayout(new BorderLayout());
		jSuma.setFont(jSuma.getFont().deriveFont(Font.BOLD,28f));
		add(jPocet,BorderLayout.WEST);
		add(jSuma,BorderLayout.CENTER);
	}

	/** Prepocita a zobrazi sumu dokladu. */
	public void refresh(Voucher voucher)
	{
		if (voucher==null)
		{
			// A space instead of an empty string keeps the labels at text height.
			jPocet.setText(" ");
			jSuma.setText(" ");
			return;
		}
		jPocet.setText(Nat.x("Položiek: %1",voucher.countAllowed()));
		jSuma.setText(Nat.x("Spolu %1",TngUtilities.numberToString(voucher.calcSumaWithZaokr(),2)));
	}

	public String getSumaText()
	{
		return jSuma.getText();
	}
}
