package panels.desks;

public class PanelDesk {
}
