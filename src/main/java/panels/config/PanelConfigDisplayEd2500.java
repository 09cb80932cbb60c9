package panels.config;

/**
 * Nastavenia zákazníckeho displeja ED-2500: sériový port, dva riadky v nečinnosti a čo displej ukáže
 * po ukončení (PanelConfigDisplayRiadky). PanelConfigDevices ich číta pri otvorení displeja.
 */
public class PanelConfigDisplayEd2500 extends PanelConfigDisplayRiadky {

	public PanelConfigDisplayEd2500() {
		super("ED-2500");
	}
}
