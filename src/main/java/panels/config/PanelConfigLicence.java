package panels.config;

public class PanelConfigLicence extends panels.TngPanel {
}
