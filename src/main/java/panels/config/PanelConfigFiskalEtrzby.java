package panels.config;

import devices.FiskalEtrzby;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.HttpURLConnection;
import java.net.URL;

import kasa.KasaShare;

import library.Nat;
import library.TngPrmTree;

import panels.TngPanel;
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
public class PanelConfigFiskalEtrzby extends TngPanel {

	private static final int TIMEOUT = 5000;

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelUrl = new TngLabel();
	private TngLabel jLabelDic = new TngLabel();
	private TngLabel jLabelPrevadzka = new TngLabel();
	private TngLabel jLabelPokladnica = new TngLabel();
	private TngTextField jUrl = new TngTextField();
	private TngTextField jDic = new TngTextField();
	private TngTextField jPrevadzka = new TngTextField();
	private TngTextField jPokladnica = new TngTextField();
	private ToolsButtonDefault btnTest = new ToolsButtonDefault();

	private TngPrmTree params;

	public PanelConfigFiskalEtrzby() {
		// A failure while building the panel is shown, not thrown.
		try {
			jbInit();
		}
		catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		setTitle(Nat.x("Fiškálny modul %1", FiskalEtrzby.NAME));
		this.setLayout(gridBagLayout1);
		jLabelUrl.setText(Nat.x("Adresa služby EET"));
		jLabelDic.setText(Nat.x("DIČ"));
		jLabelPrevadzka.setText(Nat.x("Prevádzka"));
		jLabelPokladnica.setText(Nat.x("Pokladnica"));
		jUrl.setColumns(30);
		jDic.setColumns(12);
		jPrevadzka.setColumns(6);
		jPokladnica.setColumns(12);
		TngLabel[] labels = { jLabelUrl, jLabelDic, jLabelPrevadzka, jLabelPokladnica };
		TngTextField[] fields = { jUrl, jDic, jPrevadzka, jPokladnica };
		for (int i = 0; i < labels.length; i++) {
			this.add(labels[i], new GridBagConstraints(0, i, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
			this.add(fields[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		}
		this.add(btnTest, new GridBagConstraints(1, labels.length, 1, 1, 0.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		btnTest.setText(Nat.x("Test pripojenia"));
		btnTest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				testConnection(jUrl.getText(), true);
			}
		});
		setOptimalSize();
	}

	public void setData(TngPrmTree params) {
		this.params = params;
		jUrl.setText(params.getString("Url"));
		jDic.setText(params.getString("Dic"));
		jPrevadzka.setText(params.getString("Prevadzka"));
		jPokladnica.setText(params.getString("Pokladnica"));
	}

	@Override
	public boolean doSave() throws Exception {
		// Clearing first drops keys not written below.
		params.clear();
		params.setString("Url", jUrl.getText());
		params.setString("Dic", jDic.getText());
		params.setString("Prevadzka", jPrevadzka.getText());
		params.setString("Pokladnica", jPokladnica.getText());
		KasaShare.saveParams(params);
		return true;
	}

	public static void initializeFiskal(FiskalEtrzby fiskal, TngPrmTree params) {
		fiskal.setConfig(params.getString("Url"), params.getString("Dic"), params.getString("Prevadzka"),
			params.getString("Pokladnica"));
	}

	/**
	 * Tries to reach the EET service at url; any HTTP answer counts as reachable. A failure is
	 * shown, a success only when showIfSuccess.
	 */
	public static boolean testConnection(String url, boolean showIfSuccess) {
		HttpURLConnection connection = null;
		try {
			TngWaitCursor.setOn();
			if (url == null || url.trim().length() == 0) throw new Exception(Nat.x("Nie je zadaná adresa služby EET"));
			connection = (HttpURLConnection) new URL(url.trim()).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.getResponseCode();
		}
		catch (Throwable e) {
			TngWaitCursor.setOff();
			TngSwing.exceptionShow(new Exception(Nat.x("Test pripojenia EET neprebehol úspešne"), e));
			return false;
		}
		finally {
			if (connection != null) connection.disconnect();
			TngWaitCursor.setOff();
		}
		if (showIfSuccess) TngSwing.msgInfo(Nat.x("Test pripojenia EET prebehol úspešne"));
		return true;
	}
}
