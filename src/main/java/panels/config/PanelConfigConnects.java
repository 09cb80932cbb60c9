package panels.config;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

import kasa.KasaShare;

import library.Nat;
import library.TngPrmTree;

import panels.TngPanel;

import swing.TngSwing;

/**
 * "Konfigurácia pripojení": the central service (PanelConfigApi), the master database
 * (PanelConfigMaster, which saves and applies itself) and the Niké server (PanelConfigNike, kept
 * in the Api tree). The inner panels save first, then this one saves and applies the Api tree.
 */
public class PanelConfigConnects extends TngPanel {

	private JTabbedPane jTabs = new JTabbedPane();
	private PanelConfigApi panelApi = new PanelConfigApi();
	private PanelConfigMaster panelMaster = new PanelConfigMaster();
	private PanelConfigNike panelNike = new PanelConfigNike();

	private TngPrmTree paramsApi;

	public PanelConfigConnects() {
		try {
			jbInit();
		}
		catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		setTitle(Nat.x("Konfigurácia pripojení"));
		setLayout(new BorderLayout());
		jTabs.addTab(Nat.x("Centrála"), panelApi);
		jTabs.addTab(Nat.x("Košíkový predaj a otvorené účty"), panelMaster);
		jTabs.addTab(Nat.x("Niké"), panelNike);
		add(jTabs, BorderLayout.CENTER);
	}

	public void setData(TngPrmTree paramsApi, TngPrmTree paramsMaster) {
		this.paramsApi = paramsApi;
		panelApi.setData(paramsApi);
		panelMaster.setData(paramsMaster);
		panelNike.setData(paramsApi.getSubParams(PanelConfigApi.PARAMS_NIKE));
		setOptimalSize();
	}

	@Override
	public boolean doSave() throws Exception {
		KasaShare.saveParams(paramsApi);
		PanelConfigApi.apply(paramsApi);
		return true;
	}
}
