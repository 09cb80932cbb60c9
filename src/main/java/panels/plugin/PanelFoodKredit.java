/*
 * Tops up or deducts credit on a food card by saving a document of type 'G', applying the credit,
 * printing it on the fiscal device and exporting it. setData picks one of two modes. A voucher
 * with document number 0 is new and takes units or an amount plus payments. An already saved
 * voucher (dodatocne) is shown frozen, and the remaining steps are retried. doSave validates,
 * saves, transacts, prints and exports in that order; the saved and docPrinted flags make save and
 * print skip themselves once done, and modified records that credit or fiscal data changed. A
 * nonzero Food.kreditCenaJedn means the sum is units times unit price; otherwise the sum is typed
 * directly.
 */
package panels.plugin;

import devices.Fiskal;
import devices.FiskalDocResult;
import devices.FiskalPay;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JPanel;

import kasa.DokladBuilder;
import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.PlatbaDruh;
import kasa.Pokladnik;
import kasa.Voucher;
import kasa.WindowDialog;
import kasa.WindowWorker;

import library.Nat;

import panels.PanelPlatby;
import panels.TngPanel;

import plugin.Food;
import plugin.FoodCard;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextField;
import swing.component.TngTextFieldBigDecimal;
import swing.component.TngTextFieldInteger;

public class PanelFoodKredit extends TngPanel {

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JPanel jPanelPocetAndSuma = new JPanel();
    private TngTextFieldBigDecimal jSuma = new TngTextFieldBigDecimal();
    private TngTextFieldInteger jPocet = new TngTextFieldInteger();
    private TngLabel jLabelPocet = new TngLabel();
    private TngLabel jLabelSuma = new TngLabel();
    private TngLabel jLabelOsc = new TngLabel();
    private TngLabel jLabelStredisko = new TngLabel();
    private TngLabel jLabeZostatok = new TngLabel();
    private TngTextField jMeno = new TngTextField();
    private TngTextField jStredisko = new TngTextField();
    private TngTextFieldBigDecimal jZostatok = new TngTextFieldBigDecimal();
    /**
     * The payment panel is bound to jSuma through setFieldSuma and later copies its payments into
     * the voucher.
     */
    private PanelPlatby platby = new PanelPlatby();
    /**
     * Unit price. Zero switches the panel to direct amount entry. resolveCenaJednByVoucher may
     * replace it with the whole voucher sum.
     */
    private BigDecimal cenaJedn;

    //=========================================================================
    public PanelFoodKredit() {
        try {
            jbInit();
        } catch (Exception exception) {
            TngSwing.exceptionShow(exception);
        }
    }

    //=========================================================================
    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.setTitle(Nat.x("Dobitie kreditu"));
        this.setSize(new Dimension(741, 400));
        jPanelPocetAndSuma.setOpaque(false);
        jPanelPocetAndSuma.setLayout(gridBagLayout2);
        jLabelPocet.setText(Nat.x("Počet jednotiek"));
        jLabelSuma.setText(Nat.x("Suma"));
        jLabelOsc.setText(Nat.x("Meno"));
        jLabelStredisko.setText(Nat.x("Organizácia"));
        jLabeZostatok.setText(Nat.x("Zostatok"));
        jPanelPocetAndSuma.add(jLabelPocet, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        jPanelPocetAndSuma.add(jPocet, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 20), 0, 0));
        jPanelPocetAndSuma.add(jLabelSuma, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        jPanelPocetAndSuma.add(jSuma, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPanelPocetAndSuma, new GridBagConstraints(0, 0, 4, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
        this.add(jLabelOsc, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
        this.add(jMeno, new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
        this.add(jLabelStredisko, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
        this.add(jStredisko, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
        this.add(jLabeZostatok, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 20, 1, 10), 0, 0));
        this.add(jZostatok, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
        this.add(platby, new GridBagConstraints(0, 3, 4, 1, 1.0, 1.0
                , GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));
        // The sum is recalculated when the units field fires its action; doSave also recalculates
        // in case that never happened.
        jPocet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                recalc();
            }
        });
        jMeno.setReadOnly(true);
        jMeno.setColumns(40);

        jStredisko.setReadOnly(true);

        jZostatok.setReadOnly(true);
        jZostatok.setColumns(12);
        jZostatok.setMinDecimals(2);

        jPocet.setFieldSize('±', 3);
        jPocet.setColumns(4);

        jSuma.setFieldSize('±', 11, 2);
        jSuma.setMinDecimals(2);
        jSuma.setColumns(12);

        platby.initialize(KasaShare.config.limitUctenka, false, false);
        platby.setFieldSuma(jSuma);
        // recalc, setData and printing all read cenaJedn, so it is set while the panel is still
        // being built.
        setCenaJedn();
        setOptimalHeight();
    }
    
    //=========================================================================
    private void setCenaJedn() {
        cenaJedn = Food.kreditCenaJedn;
        // With a unit price the sum is derived and read-only; without one, the units label and
        // field are hidden and the sum is typed.
        if (cenaJedn.signum() != 0) {
            jSuma.setReadOnly(true);
        } else {
            jLabelPocet.setVisible(false);
            jPocet.setVisible(false);
        }
    }
    //=========================================================================
    private void recalc() {
        if (cenaJedn.signum() != 0) {
            int pocet = jPocet.getInteger();
            // With a price of 2.50 and 4 units, the product 10.00 is passed through
            // KasaUtilities.sumaDecimals before it is shown.
            BigDecimal suma = cenaJedn.multiply(new BigDecimal(pocet));
            suma = KasaUtilities.sumaDecimals(suma);
            jSuma.setBigDecimal(suma);
        }
    }
    //=========================================================================
    private FiskalDocResult docPrinted = new FiskalDocResult(); //result from print fiskal
    private Voucher voucher;
    /**
     * True once the voucher is stored in the local database. runModalNew returns it.
     */
    private boolean saved;
    /**
     * Set when the credit is applied or fiscal data is stored; runModalDodatocne returns it.
     */
    private boolean modified;
    /**
     * Fixed by setData to whether the voucher was already saved when the dialog opened; doSave
     * then skips validation and save.
     */
    private boolean dodatocne;

    //=========================================================================
    private void setData(Voucher v) {
        voucher = v;
        modified = false;
        // A nonzero document number means the voucher is already stored.
        saved = voucher.cdok != 0;
        dodatocne = saved;
        if (saved) {
            setTitle(Voucher.DODATOCNE_OPERATION_NAME);
            // The units field is filled before the sum and payments are loaded and the inputs are
            // frozen.
            resolveCenaJednByVoucher();
            jSuma.setBigDecimal(voucher.suma);
            platby.setUhradaAndPlatbyByVoucher(voucher.suma, voucher);
            afterSaved();
            docPrinted.canExists = true;
        }
        // voucher.foodCard must not be null here; both entry points check the card with isPossible
        // before calling setData.
        showCard();
        setOptimalHeight();
    }
    //=========================================================================
    private void resolveCenaJednByVoucher() {
        if (cenaJedn.signum() != 0) {
            // The division uses scale 4, half-up. A price of 2.50 and a sum of 10.00 give 4.0000,
            // so 4 units. A sum of 10.40 gives 4.1600, so the units become 1 and the unit price
            // becomes 10.40, and printTryAsVoucher prints 1 × 10.40.
            BigDecimal pocet = voucher.suma.divide(Food.kreditCenaJedn, 4, BigDecimal.ROUND_HALF_UP);
            if (KasaUtilities.isInteger(pocet)) {
                jPocet.setInteger(pocet.intValue());
            } else {
                jPocet.setInteger(1);
                cenaJedn = voucher.suma;
            }
        }
    }
    //=========================================================================
    private void showCard() {
        FoodCard card = voucher.foodCard;
        jMeno.setText(card.getOscAndMeno());
        jStredisko.setText(card.getStredisko());
        // The balance shown is the card's monthly limit amount.
        jZostatok.setBigDecimal(card.zostatok.limitAmountMonth);
    }
    //=========================================================================
    @Override
    public boolean doCancel() throws Exception {
        //ak je doklad ulozeny, ale nevytlaceny, zeptat sa pouzivatela
        if (saved && !dodatocne) {
            // Only a document saved during this dialog asks before closing; a dodatocne document
            // closes without asking.
            return TngSwing.msgAsk(Nat.x("Doklad bol uložený, ale nebol odoslaný alebo vytlačený. Naozaj si želáte pokračovať bez odoslania alebo vytlačenia?") );
        } else {
            return true;
        }
    }
    //=========================================================================
    @Override
    public boolean doSave() throws Exception {
        //doklad je novy?
        if (!dodatocne) {
            // prepocita sa suma z poctu jednotiek
            recalc();
            // The sum is read only after the recalculation, so it matches the units even if the
            // units field never fired its action.
            BigDecimal suma = jSuma.getBigDecimal();
            // Target for focus in the validation messages below: units in unit-price mode,
            // otherwise the sum.
            Component focusSumaOrPocet = cenaJedn.signum() != 0 ? jPocet : jSuma;
            if (suma.signum() == 0) {
                if (cenaJedn.signum() != 0) {
                    return TngSwing.msgNovalid(Nat.x("Zadajte počet jednotiek pre dobitie kreditu"), jPocet);
                } else {
                    return TngSwing.msgNovalid(Nat.x("Zadajte sumu"), jSuma);
                }
            }
            if (suma.signum() < 0) { //zapornaPolozka
                //ak z kreditu je strhnutie sumy, vyzaduje sa Pokladnik.PRAVO_STORNO
                BigDecimal zostatok = voucher.foodCard.zostatok.limitAmountMonth;
                // A deduction may not exceed the balance. With a balance of 20.00, a sum of -25.00
                // is rejected because 20 < 25, while -15.00 goes on to the storno rights check.
                if (zostatok.compareTo(suma.negate()) < 0) {
                    return TngSwing.msgNovalid(Nat.x("Suma storna je väčšia ako zostatok na účte"), focusSumaOrPocet);
                }
                if (!KasaShare.getAccess(Pokladnik.PRAVO_STORNO)) {
                    return false;
                }
            }
            // Payments are copied into the voucher; on failure doSave stops before anything is
            // saved.
            if (!platby.setPlatbyToVoucher(voucher, suma)) {
                return false;
            }
            // Unless the credit is sold on a receipt, the document is printed as a cash in or cash
            // out of one amount, so only one payment is allowed.
            if (Food.kreditPredaj != Food.KREDIT_PREDAJ_UCTENKA && voucher.platby.size() > 1) {
                return TngSwing.msgNovalid(Nat.x("Dobitie kreditu môže mať len jednu platbu"), focusSumaOrPocet);
            }

            // 'G' is the same document type that isPossible checks with
            // FiskalUtilities.checkBeforePrintDoklad.
            voucher.typdokladu = 'G';
            voucher.suma = suma;
            // Saving comes after every validation, so a rejected input never leaves a stored
            // document.
            save();
        }
        // This runs in both modes: apply the credit, print, then export.
        transact();
        print();
        voucher.exportAfterSave();
        return true;
    }
    //=========================================================================
    private void save() throws Exception {
        if (saved) {
            return;
        }
        // saved is set only after the commit returns, so an exception leaves it false and the next
        // doSave saves again.
        voucher.setNewHeaderBeforeSave(KasaShare.connectionLocal);
        voucher.saveAndCommit(KasaShare.connectionLocal);
        saved = true;
        // After saving, units, sum and payments are frozen so the printed document matches the
        // stored one.
        afterSaved();
    }
    //=========================================================================
    private void afterSaved() {
        jPocet.setReadOnly(true);
        jSuma.setReadOnly(true);
        platby.freezePlatby();
    }
    //=========================================================================
    private void print() throws Exception {
        if (docPrinted.printed) {
            return;
        }
        if (dodatocne) {
            //set info, ze je to dodatocna tlac
            voucher.setBeforePrintDodatocne();
        }
        // Each failure is shown and the user can retry. If they decline, the method returns
        // without storing fiscal data or setting modified, yet doSave still exports and returns
        // true.
        while (true) {
            try {
                printTry();
            } catch (Throwable t) {
                TngSwing.exceptionShow(t);
                if (!TngSwing.msgAsk(Nat.x("Doklad nebol vytlačený. Opakovať?") )) {
                    return;
                }
                continue;
            }
            break;
        }
        // Fiscal data is stored only after printTry finishes without an exception.
        voucher.saveFiscalDataAndCommit(KasaShare.connectionLocal, docPrinted, dodatocne);
        modified = true;
    }
    //=========================================================================
    private void printTry() throws Exception {
        final Fiskal fiskal = KasaShare.fiskal;
        // The device is joined and released with the same label, and the finally block releases it
        // even when printing throws.
        WindowWorker.Task r = () -> {
            try {
                fiskal.join("Food Credit");
                // When FiskalUtilities.existsInFiskalInJoin reports true, both the printing and
                // the free-memory check are skipped.
                if (FiskalUtilities.existsInFiskalInJoin(fiskal, docPrinted, voucher)) {
                    return;
                }
                // Unless credit is sold on a receipt, the document is printed as a cash movement
                // instead of a voucher.
                if (Food.kreditPredaj != Food.KREDIT_PREDAJ_UCTENKA) {
                    printTryAsCashInOut(fiskal);
                } else {
                    printTryAsVoucher(fiskal);
                }
                FiskalUtilities.getAndShowFreeMemoryInJoin(fiskal);
            } finally {
                fiskal.unjoin("Food Credit");
            }
        };
        WindowWorker.execute(Nat.x("Tlač dokladu"), r);
    }
    //=========================================================================
    private void printTryAsCashInOut(Fiskal fiskal) throws Exception {
        // A positive sum is printed as cash in. Any other sum is negated and printed as cash out,
        // so -15.00 becomes a cash out of 15.00.
        if (voucher.suma.signum() > 0) {
            fiskal.cashIn(KasaShare.config.kasaKod, FiskalUtilities.getFiskalCashier()
                    ,createInfo()
                    ,voucher.suma, voucher.xx, voucher.cdok, voucher.datum, docPrinted);
        } else {
            fiskal.cashOut(KasaShare.config.kasaKod, FiskalUtilities.getFiskalCashier()
                    ,createInfo()
                    ,voucher.suma.negate(), voucher.xx, voucher.cdok, voucher.datum, docPrinted);
        }
    }
    //=========================================================================
    private void printTryAsVoucher(Fiskal fiskal) throws Exception {
        FoodCard card = voucher.foodCard;

        // In unit-price mode the item line is units × unit price, such as 4 × 2.50. Otherwise it
        // is 1 × the voucher sum.
        boolean hasPocet = (cenaJedn.signum() != 0);
        BigDecimal mnozstvo = hasPocet ? new BigDecimal(jPocet.getInteger()) : BigDecimal.ONE;
        BigDecimal cena = hasPocet ? cenaJedn : voucher.suma;

        fiskal.voucherStart(KasaShare.config.kasaKod, FiskalUtilities.getFiskalCashier(),""
            ,voucher.xx, voucher.cdok, voucher.datum);
        fiskal.voucherItem(Food.kreditNazov, Nat.x("ks")
                ,mnozstvo, cena, voucher.suma
                , null
                , Food.kreditSadzbaDph, 'A', true);
        fiskal.voucherInfo(Food.getCardOscOrName(card));
        fiskal.voucherInfo(Food.getTransactionInfo(voucher));
        fiskal.voucherInfo(getNewZostatokInfo(card));
        List<FiskalPay> fiskalPlatby = voucher.createFiskalPays();
        fiskal.voucherEnd(fiskalPlatby, docPrinted);
    }
    //=========================================================================
    private String createInfo() {
        FoodCard card = voucher.foodCard;
        DokladBuilder doklad = new DokladBuilder();
        // The line width follows the fiscal device's voucher info width, because the text becomes
        // a cash movement's info block.
        doklad.initializeWidthByFiskalVoucherInfo();
        doklad.addCenter(Nat.x("KARTA") );
        doklad.addLeft(Food.getCardOscOrName(card));
        doklad.addLeft(Food.getTransactionInfo(voucher));
        doklad.addLeft(getNewZostatokInfo(card));
        doklad.addLeft(Nat.x("Platba") + ": " + getPlatbaNazov() );
        return doklad.toString();
    }
    //=========================================================================
    private String getNewZostatokInfo(FoodCard card) {
        // The card formats the balance info from the negated sum, so a top-up of 10.00 is passed
        // as -10.00.
        BigDecimal append = voucher.suma.negate();
        return card.getNewCerpanieOrZostatokInfo(append);
    }
    //=========================================================================
    private String getPlatbaNazov() {
        // Cash is the default when getPlatbyCountWithoutPrijate counts no payments; otherwise the
        // first entry of voucher.platby gives the name.
        PlatbaDruh p = PlatbaDruh.HOTOVOST;
        int pocet = voucher.getPlatbyCountWithoutPrijate();
        if (pocet > 0) {
            p = voucher.platby.get(0).platbaDruh;
        }
        return p.nazov;
    }
    //=========================================================================
    private void transact() throws Exception {
        // modified changes only when Food.doKredit returns true.
        if (Food.doKredit(voucher)) {
            modified = true;
        }
    }
    //=========================================================================
    private static boolean isPossible(FoodCard card) {
        // Checks run in order: card present, debit type, sale right, then fiscal readiness for
        // type 'G'. A failed warning returns its own result.
        if (card == null) {
            return TngSwing.msgWarning(Nat.x("Načítajte čipovú kartu na ktorú si želáte dobiť kredit") );
        }
        if (!card.isDebet()) {
            return TngSwing.msgWarning(Nat.x("Typ čipovej karty %1 nie je možné dobiť", card.getTypNazov()) );
        }

        if (!KasaShare.getAccess(Pokladnik.PRAVO_PREDAJ)) {
            return false;
        }
        if (!FiskalUtilities.checkBeforePrintDoklad('G')) {
            return false;
        }
        return true;
    }
    //=========================================================================
    public static boolean runModalNew(FoodCard card) {
        if (!isPossible(card)) {
            return false;
        }
        PanelFoodKredit p = new PanelFoodKredit();
        Voucher voucher = new Voucher();
        voucher.foodCard = card;
        p.setData(voucher);
        int options = 19;
        WindowDialog.runModal(p, options);
        // True once the document was stored, even if printing was later declined.
        return p.saved;
    }
    //=========================================================================
    public static boolean runModalDodatocne(Voucher voucher) {
        if (!isPossible(voucher.foodCard)) {
            return false;
        }
        PanelFoodKredit p = new PanelFoodKredit();
        p.setData(voucher);
        int options = 3;
        WindowDialog.runModal(p, options);
        // The result reports whether credit or fiscal data changed, not whether the voucher was
        // saved, since it was saved already.
        return p.modified;
    }
}
