package taldelor;

import library.TngConnection;
import library.api.Api;

/**
 * Abstraktna praca aplikacie, ktora bezi nepretrzite
 * a vykonava sa periodicky (metoda {@link #work}).
 */
public interface Taldelor
{

    /**
     * V tejto metode sa vykona cela praca (ze prijem,
     * odoslanie a pod.)
     * Musi byt definovana perioda pocitania periody - s
     * pomocou triedy {@link TaldelorStatus}. Tej sa daju
     * zaroven skontrolovat podmienky spustenia a zastavenia
     * prace.
     *
     * @param connection pripojenie na lokalnu database
     * @param api pripojenie k centralnemu serveru
     * @throws InterruptedException ak je vlakno prerusene
     */
    public void work(Api api, TngConnection connection) throws InterruptedException;

    /**
     * Restartuje vnutorne hodnoty (napr. reset hodnoty
     * periody pocitania a pod.)
     */
    public void restart();

    /**
     * Vrati status prace.
     * @return status instance
     */
    public TaldelorStatus getStatus();

}
