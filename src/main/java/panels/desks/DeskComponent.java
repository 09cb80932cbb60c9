package panels.desks;

public class DeskComponent {
}
