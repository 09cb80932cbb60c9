package plugin;

public class Camarero {
}
