package kasa;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Nahlad dokladu, ako sa vytlaci (nefiskalny text dokladu), a nastavenie tlace pokladnika na
 * doklade.
 */
public class VoucherPrint extends JPanel
{
	/** Pokladnik na fiskalnom doklade: 0 netlaci, 1 login, 2 meno (anonymny login). */
	public int tlacPokladnik=1;

	private final JTextArea jText=new JTextArea();

	public VoucherPrint()
	{
		setLayout(new BorderLayout());
		jText.setEditable(false);
		jText.setFont(new Font(Font.MONOSPACED,Font.PLAIN,12));
		add(new JScrollPane(jText),BorderLayout.CENTER);
	}

	/** Zobrazi text dokladu sirky fiskalneho modulu. */
	public void showVoucher(Voucher voucher)
	{
		if (voucher==null)
		{
			jText.setText("");
			return;
		}
		DokladBuilder doklad=new DokladBuilder();
		doklad.initializeWidthByFiskal();
		voucher.createNonfiscalDoklad(doklad);
		jText.setText(doklad.toString());
		jText.setCaretPosition(0);
	}

	public String getText()
	{
		return jText.getText();
	}
}
