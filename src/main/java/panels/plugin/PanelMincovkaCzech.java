package panels.plugin;

import panels.PanelMincovka;

/**
 * Coin counter of a Czech till, in crowns.
 */
public class PanelMincovkaCzech extends PanelMincovka {

    private static final String[] NOMINALY_CZK = {
        "5000", "2000", "1000", "500", "200", "100", "50", "20", "10", "5", "2", "1"
    };

    public PanelMincovkaCzech() {
        super(NOMINALY_CZK);
    }
}
