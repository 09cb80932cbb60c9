package library;

public class TngActivity {
}
