package panels.config;

public class PanelConfigConnects extends panels.TngPanel {
}
