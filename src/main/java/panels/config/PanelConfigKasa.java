package panels.config;

public class PanelConfigKasa extends panels.TngPanel {
}
