package panels.config;

public class PanelConfigApi extends panels.TngPanel {
}
