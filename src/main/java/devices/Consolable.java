package devices;

/**
 * Takes the text lines a device job writes while it runs; WindowWorkerConsole shows them in its
 * list.
 */
public interface Consolable {
	void addText(String text);
}
