package panels;

public class PanelExportDoklady extends TngPanel {
}
