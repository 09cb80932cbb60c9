package swing;

/**
 * Znacka okna, ktore sa ovlada dotykom popri otvorenom dialogu (napr. klavesnica na obrazovke):
 * jeho aktivacia dialog nezakryje.
 */
public interface TngTouchable
{
}
