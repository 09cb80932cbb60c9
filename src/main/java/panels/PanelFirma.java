/*
 * Modal dialog for choosing a company customer: the user types part of a name, a code prefix or an
 * IČO, opens a picker with the search button, or scans a card or code with a reader. search builds
 * an SQL filter from the text and counts matching rows in the firmy table. It then reports that
 * nothing was found, loads the single match, or opens PanelFirmaSelect with the same filter. Every
 * choice goes into the embedded PanelZakaznik, whose current Zakaznik is read by getZakaznik,
 * doSave and the reader callback. The static runModal creates the panel and seeds it through
 * setData.
 */
package panels;

import devices.ReadersListener;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.WindowDialog;
import kasa.Zakaznik;

import library.Filter;
import library.Nat;
import library.TngUtilities;

import panels.tables.PanelFirmaSelect;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngLabel;
import swing.component.TngTextFieldUpperCase;

public class PanelFirma extends TngPanel implements ReadersListener {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngTextFieldUpperCase jSearch = new TngTextFieldUpperCase();
    private TngLabel jLabelSearchInfo = new TngLabel();
    private TngButton jBtnFirma = new TngButton();
    /**
     * Holds and shows the currently chosen customer; every lookup in this class writes into it and
     * getZakaznik reads from it.
     */
    private PanelZakaznik panelZakaznik = new PanelZakaznik();


    /**
     * Private, so instances come only from the static runModal, which also calls setData before
     * showing.
     */
    private PanelFirma() throws Exception {
        jbInit();
    }

    private void jbInit() throws Exception {
        setLayout(gridBagLayout1);
        // Placeholder title; runModal replaces it with the caller's title before the dialog opens.
        setTitle("?");

        jLabelSearchInfo.setText(Nat.x("Zadajte časť názvu firmy alebo začiatok kódu firmy alebo IČO a stlačte <Enter>"));
        jLabelSearchInfo.changeFontRelative(2, 0.8f);

        // Enter fires the action listener (search) without moving focus, so the user can refine
        // the text and search again.
        jSearch.enterNotTransferFocus();
        jSearch.actionNotLostFocus();
        jSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                search();
            }
        });
        jBtnFirma.setText(Nat.x("Hľadať"));
        jBtnFirma.setHitKey(KeyEvent.VK_F10);
        jBtnFirma.setIcon(Icons.getIcon("filter.png"));
        jBtnFirma.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jBtnFirma_actionPerformed();
            }
        });

        add(jSearch, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(jLabelSearchInfo, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(jBtnFirma, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
        add(panelZakaznik, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));

        // Default mode only; setData overrides it with the caller's showFlgDph before the dialog
        // opens.
        panelZakaznik.setFirmaMode(true);
        setOptimalSize();
    }

    @Override
    public boolean doBeforeShow() {
        Container parent = getTopLevelAncestor();
        if (parent instanceof WindowDialog) {
            WindowDialog d = (WindowDialog) parent;
            // Relabels the dialog's custom button as the "no company" choice handled at the start
            // of doSave.
            d.jCustom.setIcon(Icons.getIcon("button_nocard.png"));
            d.jCustom.setText(Nat.x("Žiadna firma"));
        }
        return true;
    }

    /**
     * runModal passes whatever the caller gave, including null from chooseNewZakaznik.
     */
    private void setData(Zakaznik zakaznik, boolean showFlgDph) {
        panelZakaznik.setFirmaMode(showFlgDph);

        panelZakaznik.copyFrom(zakaznik);

        setOptimalSize();
    }

    /**
     * Returns null unless the panel holds a customer with a company (isOdberatel), for example
     * after the "no company" action cleared it.
     */
    public Zakaznik getZakaznik() {
        Zakaznik zakaznik = panelZakaznik.getZakaznik();
        if (!zakaznik.isOdberatel()) {
            return null;
        } else {
            return zakaznik;
        }
    }

    @Override
    public boolean doSave() throws Exception {
        // The custom action is the "no company" button. This cast assumes the panel is hosted
        // in a WindowDialog.
        if(((WindowDialog)getTopLevelAncestor()).getSaveAction() == WindowDialog.ACTION_CUSTOM) {  // žiadna firma
            ((WindowDialog)getTopLevelAncestor()).setSaved();
            panelZakaznik.clear();  // vráti z PanelZakaznik = null
            return true;
        }

        // hľadanie
        if (!jSearch.isEmpty()) {
            // Pending search text takes priority: saving with text in the field runs a search
            // instead of accepting. Returning false keeps the dialog open so the result can be
            // confirmed with a second save.
            search();
            return false;  // bez requestFocus - udrží focus na Hľadať
        } else {  // vybraná firma
            Zakaznik zakaznik = panelZakaznik.getZakaznik();
            // Checks run in order (selected, existing, active); the first failure shows a message
            // and the save is refused.
            if (!zakaznik.isOdberatel())
                return TngSwing.msgNovalid(Nat.x("Je potrebné zvoliť firmu"), jSearch);

            if (!zakaznik.odberatel.existsFirma) {
                return TngSwing.msgNovalid(Nat.x("Firma %1 neexistuje", zakaznik.odberatel.getFirmaPobocka()), jSearch);
            }

            if (zakaznik.odberatel.neaktivna)
                return TngSwing.msgNovalid(Nat.x("Firma %1 je neaktívna", zakaznik.odberatel.getFirmaPobocka()), jSearch);
        }

        return true;
    }

    private void jBtnFirma_actionPerformed() {
        jSearch.requestFocus();
        String firmaPobocka = PanelFirmaSelect.runModal(null);
        if (firmaPobocka != null) {
            changeFirmaPobocka(firmaPobocka);
        }
    }

    /**
     * Exceptions from the query or the picker are shown to the user rather than propagated.
     */
    private void search() {
        try {
            String filterSearch = createSearchFilter();
            if (filterSearch == null) return;

            // zoznam možných firiem a nechaj na výber
            String filterBase = "C.firma=F.firma AND C.pobocka IS NULL";
            String filter = TngUtilities.strExt(filterBase, " AND ", filterSearch);
            // One query returns the match count plus the smallest firma and pobocka. When the
            // count is 1 those minima are exactly the single match's values, so no second query is
            // needed.
            Object[] o = KasaShare.connectionLocal.queryObjects("SELECT count(*),min(F.firma),min(F.pobocka) FROM firmy F,firmy C WHERE " + filter);
            // An unparsable count reads as 0 and is treated as no match.
            int count = TngUtilities.strToInt(o[0].toString(), 0);
            if (count == 0) {
                panelZakaznik.clear();
                TngSwing.msgNovalid(Nat.x("Nebola nájdená žiadna firma"), jSearch);
            } else if (count == 1) {
                // A null pobocka becomes an empty string before strExt builds the key passed to
                // changeFirmaPobocka.
                String firma = o[1] == null ? "" : o[1].toString();
                String pobocka = o[2] == null ? "" : o[2].toString();
                String firmaPobocka = TngUtilities.strExt(firma, ".", pobocka);
                changeFirmaPobocka(firmaPobocka);
            } else {  // počet firiem <> 1
                jSearch.requestFocus();
                // More than one match: the picker opens with the same search conditions; a null
                // result leaves the current selection unchanged.
                String firmaPobocka = PanelFirmaSelect.runModal(filterSearch);
                if (firmaPobocka != null) {
                    changeFirmaPobocka(firmaPobocka);
                }
            }

        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
    }

    /**
     * Returns null for blank input, so search does nothing. Otherwise a row matches on a firm code
     * prefix, an IČO prefix on the head row, or a case-insensitive substring of either name field;
     * rows whose head row has C.do equal to 'D' are excluded.
     */
    private String createSearchFilter() {
        String search = jSearch.getText().trim();
        if (search.length() == 0) return null;

        final String h = Filter.startsWith("F.firma", search) +
                " or " + Filter.startsWith("C.ico", search) +
                " or " + Filter.containsInsensitive("F.nazov1", search) +
                " or " + Filter.containsInsensitive("F.nazov2", search);
        final String filter =
                "C.do<>'D' AND (" + h + ")";
        return filter;
    }

    /**
     * Clears the search text first so a later doSave validates the chosen company instead of
     * searching again.
     */
    private void changeFirmaPobocka(String firmapobocka) {
        jSearch.setText(null);
        panelZakaznik.changeFirmaPobocka(firmapobocka);
    }

    
    /*
     * ReadersListener
     */
    @Override
    public void codeReaded(Object device, String code, int type) {
        // Typed search text is discarded so a following save validates the scanned result.
        jSearch.empty();

        // The card lookup runs first. When a card matches, the company lookup is skipped even if
        // the card has no company, and the user only gets a warning.
        if (findKarta(code, type)) {
            Zakaznik zakaznik = panelZakaznik.getZakaznik();
            if (!zakaznik.isOdberatel()) {
                TngSwing.msgWarning(Nat.x("Bola nájdená zákaznícka karta %1 na meno %2, ale karta nie je na firmu. Kartu treba naskenovať pomocou funkcie Karta a nie funkcie Firma.", zakaznik.kartaKod, zakaznik.kartaMeno));
            }
            return;
        }

        // Otherwise the raw code is tried as a firma.pobocka key.
        if (findFirma(code)) return;

        TngSwing.msgWarning(Nat.x("Pre kód %1 nebola nájdená žiadna zákaznícka karta ani firma", code));
    }

    private boolean findKarta(String code, int type) {
        String karta = KasaUtilities.resolveZakaznikCode(type, code);
        // A resolved value longer than 20 characters is not tried as a card, so such codes go
        // straight to the company lookup.
        if (karta.length() > 20) return false;
        panelZakaznik.changeKarta(karta);  // povie či sa našla alebo nie
        Zakaznik zakaznik = panelZakaznik.getZakaznik();
        return zakaznik.kartaExists();
    }

    private boolean findFirma(String code) {
        // Loads into the shared panel even when nothing is found; existsFirma on the result tells
        // the caller whether it matched.
        panelZakaznik.changeFirmaPobocka(code);  // povie či sa našla alebo nie
        Zakaznik zakaznik = panelZakaznik.getZakaznik();
        return zakaznik.odberatel.existsFirma;
    }



    /*
     * STATIC
     */

    // pri empty rec nastav na already selected alebo odpyt, pri fill ponechaj
    // a required, ak sa vráti null je cancel
    public static Zakaznik chooseNewZakaznik(Zakaznik zakaznikDoklad, String title) {
        // An existing company customer is returned as a new copy without showing the dialog, so
        // the result is a separate object from the caller's.
        if (zakaznikDoklad != null && zakaznikDoklad.isOdberatel()) {  // ak je vybraná karta, ponechaj ju
            Zakaznik zakaznik = new Zakaznik();
            zakaznik.copyFrom(zakaznikDoklad);
            return zakaznik;
        } else {  // ak nebola vybraná, alebo to nebola zákaznícka karta ale anonym
            // Otherwise the dialog opens with no preset customer and canFirmaNone false.
            // Boolean.FALSE (cancel or error) becomes null, while a confirmed dialog yields
            // getZakaznik's value.
            Object o = runModal(null, false, false, title);
            if (o == Boolean.FALSE)
                return null;
            else
                return (Zakaznik) o;
        }
    }

    /**
     * Returns the chosen Zakaznik, null when the confirmed panel holds no company, or
     * Boolean.FALSE on cancel or on any exception. canFirmaNone only adds bit 8 to the flags given
     * to WindowDialog.runModal.
     */
    public static Object runModal(Zakaznik zakaznik, boolean showFlgDph, boolean canFirmaNone, String title) {
        try {
            PanelFirma p = new PanelFirma();
            p.setTitle(title);
            p.setData(zakaznik, showFlgDph);
            if (WindowDialog.runModal(p,
                    0x13 | (canFirmaNone ? 8 : 0)
                    )) {
                return p.getZakaznik();
            } else
                return Boolean.FALSE;
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
            return Boolean.FALSE;
        }
    }
}
