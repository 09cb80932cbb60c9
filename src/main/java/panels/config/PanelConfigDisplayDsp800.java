package panels.config;

/**
 * Nastavenia zákazníckeho displeja DSP-800: sériový port, dva riadky v nečinnosti a čo displej ukáže
 * po ukončení (PanelConfigDisplayRiadky). PanelConfigDevices ich číta pri otvorení displeja.
 */
public class PanelConfigDisplayDsp800 extends PanelConfigDisplayRiadky {

	public PanelConfigDisplayDsp800() {
		super("DSP-800");
	}
}
