package panels.config;

/**
 * Nastavenia zákazníckeho displeja FL-2024MW: sériový port, dva riadky v nečinnosti a čo displej ukáže
 * po ukončení (PanelConfigDisplayRiadky). PanelConfigDevices ich číta pri otvorení displeja.
 */
public class PanelConfigDisplayFl2024 extends PanelConfigDisplayRiadky {

	public PanelConfigDisplayFl2024() {
		super("FL-2024MW");
	}
}
