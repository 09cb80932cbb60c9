package updater;

/**
 * Pozorovatel aktualizacie: otazky na pouzivatela a priebeh. Jadro aktualizacie si v nom
 * poznaci kriticku fazu, pocas ktorej sa prepisuju subory programu.
 */
public abstract class Observer {

    private volatile boolean criticalPhase;

    /** Položí otázku áno/nie.
     * @param question otázka
     * @return true pri odpovedi áno
     */
    public abstract boolean warningYesNo(String question);

    /** Začiatok fázy priebehu.
     * @param info popis fázy
     * @param max počet krokov
     */
    public abstract void progressStart(String info, long max);

    /** Koniec fázy priebehu. */
    public abstract void progressEnd();

    /** Pridá vykonané kroky k priebehu.
     * @param value počet nových krokov
     */
    public abstract void progressAdd(long value);

    /** Volá sa medzi krokmi; prerušenie aktualizácie oznámi výnimkou.
     * @throws Exception ak má byť aktualizácia prerušená
     */
    public abstract void progressBreak() throws Exception;

    /** @return true ak sa práve prepisujú súbory programu a chyba vyžaduje reštart */
    public boolean isInCriticalPhase() {
        return criticalPhase;
    }

    /** @param criticalPhase začiatok alebo koniec kritickej fázy */
    protected void setCriticalPhase(boolean criticalPhase) {
        this.criticalPhase = criticalPhase;
    }
}
