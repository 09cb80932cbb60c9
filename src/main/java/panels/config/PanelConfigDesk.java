package panels.config;

public class PanelConfigDesk extends panels.TngPanel {
}
