package panels.config;

import devices.FiskalEtrzby;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import library.Nat;
import library.TngPrmTree;

import panels.buttons.ToolsButtonDefault;

import swing.TngSwing;
import swing.TngWaitCursor;
import swing.component.TngLabel;
import swing.component.TngTextField;

/**
 * Nastavenia registrácie tržby (EET): adresa služby, DIČ, prevádzka a pokladnica. setData plní
 * polia z parametrov modulu, doSave ich uloží; initializeFiskal ich odovzdá modulu a
 * testConnection skúsi spojenie so službou.
 */
public class PanelConfigFiskalEtrzby extends PanelConfigZariadenie {

	private TngLabel jLabelUrl = new TngLabel();
	private TngLabel jLabelDic = new TngLabel();
	private TngLabel jLabelPrevadzka = new TngLabel();
	private TngLabel jLabelPokladnica = new TngLabel();
	private TngTextField jUrl = new TngTextField();
	private TngTextField jDic = new TngTextField();
	private TngTextField jPrevadzka = new TngTextField();
	private TngTextField jPokladnica = new TngTextField();
	private ToolsButtonDefault btnTest = new ToolsButtonDefault();

	public PanelConfigFiskalEtrzby() {
		jbInit(Nat.x("Fiškálny modul %1", FiskalEtrzby.NAME));
	}

	@Override
	protected void addFields() throws Exception {
		jUrl.setColumns(30);
		jDic.setColumns(12);
		jPrevadzka.setColumns(6);
		jPokladnica.setColumns(12);
		addRow(jLabelUrl, Nat.x("Adresa služby EET"), jUrl);
		addRow(jLabelDic, Nat.x("DIČ"), jDic);
		addRow(jLabelPrevadzka, Nat.x("Prevádzka"), jPrevadzka);
		addRow(jLabelPokladnica, Nat.x("Pokladnica"), jPokladnica);
		// Nad tlacidlom 5 bodov a 1 bod medzery medzi riadkami.
		this.add(btnTest, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5 + 1, 0, 0, 0), 0, 0));
		btnTest.setText(Nat.x("Test pripojenia"));
		btnTest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				testConnection(jUrl.getText(), true);
			}
		});
	}

	@Override
	protected void loadData(TngPrmTree params) {
		jUrl.setText(params.getString("Url"));
		jDic.setText(params.getString("Dic"));
		jPrevadzka.setText(params.getString("Prevadzka"));
		jPokladnica.setText(params.getString("Pokladnica"));
	}

	@Override
	protected void saveData(TngPrmTree params) {
		params.setString("Url", jUrl.getText());
		params.setString("Dic", jDic.getText());
		params.setString("Prevadzka", jPrevadzka.getText());
		params.setString("Pokladnica", jPokladnica.getText());
	}

	public static void initializeFiskal(FiskalEtrzby fiskal, TngPrmTree params) {
		fiskal.setConfig(params.getString("Url"), params.getString("Dic"), params.getString("Prevadzka"),
			params.getString("Pokladnica"));
	}

	/**
	 * Tries whether url is the EET service (FiskalEtrzby.eetTest). A failure is shown, a success
	 * only when showIfSuccess.
	 */
	public static boolean testConnection(String url, boolean showIfSuccess) {
		Throwable error = null;
		try {
			TngWaitCursor.setOn();
			FiskalEtrzby.eetTest(url);
		}
		catch (Throwable e) {
			error = e;
		}
		finally {
			TngWaitCursor.setOff();
		}
		// The messages come after the wait cursor is off (setOff once: an outer wait cursor stays).
		if (error != null) {
			TngSwing.exceptionShow(new Exception(Nat.x("Test pripojenia EET neprebehol úspešne"), error));
			return false;
		}
		if (showIfSuccess) TngSwing.msgInfo(Nat.x("Test pripojenia EET prebehol úspešne"));
		return true;
	}
}
