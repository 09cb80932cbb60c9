package library;

/**
 * Stopky na obmedzenie, ako casto sa nieco robi (napr. otazka najviac raz za 30 minut). Nove alebo
 * zrusene (unstart) stopky su "nespustene" a povazuju sa za uplynute lubovolne dlho.
 */
public class Stopwatch {

	private long startMillis = -1;

	public synchronized void start() {
		startMillis = System.currentTimeMillis();
	}

	/**
	 * Zrusi spustenie, takze najblizsie overMinutesAndStart vrati true.
	 */
	public synchronized void unstart() {
		startMillis = -1;
	}

	/**
	 * Milisekundy od spustenia; nespustene stopky daju Long.MAX_VALUE.
	 */
	public synchronized long getMillis() {
		return startMillis<0 ? Long.MAX_VALUE : System.currentTimeMillis()-startMillis;
	}

	/**
	 * Cele minuty od spustenia; nespustene stopky daju Integer.MAX_VALUE.
	 */
	public synchronized int getMinutes() {
		return (int) Math.min(getMillis()/60000L, Integer.MAX_VALUE);
	}

	/**
	 * True a nove spustenie, ak stopky nebezia alebo od spustenia preslo aspon minutes minut;
	 * inak false a stopky bezia dalej.
	 */
	public synchronized boolean overMinutesAndStart(int minutes) {
		if (getMillis() < minutes*60000L) {
			return false;
		}
		start();
		return true;
	}
}
