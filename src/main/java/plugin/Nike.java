package plugin;

public class Nike {
}
