package panels.desks;

public class DeskComponentDraggAdapter {
}
