/*
 * Shows a modal form for recording a cash deposit or withdrawal, saves it as a voucher and prints
 * it on the fiscal device. New documents go through runModalNew, which runs setData, then doSave,
 * then save and print. Already saved vouchers go through runModalDodatocne, which only reprints
 * them. The vklad flag chooses the document type and the sign. For example, a withdrawal of 50.00
 * is stored as suma -50.00 under type 'D' and is sent to the device as 50.00. The saved and
 * modified flags carry the outcome back to the static callers.
 */
package panels;

import devices.Fiskal;
import devices.FiskalDocResult;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.PlatbaDruh;
import kasa.Pokladnik;
import kasa.Voucher;
import kasa.WindowDialog;
import kasa.WindowWorker;

import library.Nat;
import library.TngUtilities;

import swing.TngSwing;
import swing.component.TngComboBox;
import swing.component.TngLabel;
import swing.component.TngTextField;
import swing.component.TngTextFieldBigDecimal;

public class PanelVyber extends TngPanel {
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabel1 = new TngLabel();
	private TngLabel jLabel2 = new TngLabel();
	private TngLabel jLabel3 = new TngLabel();
	private TngTextFieldBigDecimal jSuma = new TngTextFieldBigDecimal();
	private TngTextField jPoznamka = new TngTextField(250);
	private TngComboBox jPlatba = new TngComboBox();
	/**
	 * Voucher being edited or reprinted; setData must assign it before doSave or print can run.
	 */
	private Voucher voucher;
	/**
	 * True once the voucher exists in the database, either loaded with a nonzero cdok or saved by
	 * save(); runModalNew returns it.
	 */
	private boolean saved;
	/**
	 * Set only after the fiscal data has been stored, so runModalDodatocne reports success just
	 * when printing completed.
	 */
	private boolean modified;
	/**
	 * Additional-print mode: fixed in setData to the initial saved state, it makes doSave skip
	 * validation and saving.
	 */
	private boolean dodatocne;
	/**
	 * True for a cash in (PanelVklad, document 'C'), false for a cash out (document 'D').
	 */
	private final boolean vklad;

	public PanelVyber() {
		this(false);
	}
	protected PanelVyber(boolean vklad) {
		this.vklad = vklad;
		try {
			jbInit();
		}catch(Exception e) {
			TngSwing.exceptionShow(e);
		}
	}
	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		setTitle(vklad ? Nat.x("Vklad") : Nat.x("Výber"));
		jLabel1.setText(Nat.x("Suma"));
		jLabel2.setText(Nat.x("Poznámka"));
		jLabel3.setText(Nat.x("Druh platby"));
		add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		add(jSuma, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
		add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		add(jPlatba, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
		// poznamka
		add(jLabel2, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		add(jPoznamka, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		List<PlatbaDruh> platby = PlatbaDruh.loadForVkladVyber(KasaShare.connectionLocal);
		jPlatba.setModel(new DefaultComboBoxModel(platby.toArray()));
		
		jSuma.setFieldSize('±',11,2);
		jSuma.setMinDecimals(2);
		jSuma.setColumns(12);
		jPoznamka.setColumns(40);
		setOptimalSize();
	}
	/**
	 * Shared with the fiscal calls, which fill it during printing; print() checks its printed flag
	 * to avoid a second print.
	 */
	private FiskalDocResult docPrinted = new FiskalDocResult();
	
	/**
	 * A voucher with cdok 0 is new, so the form stays editable. Otherwise the stored values are
	 * shown and locked, and the withdrawal sum is negated back so the user sees a positive amount.
	 */
	private void setData(Voucher voucher) {
		this.voucher = voucher;
		modified = false;
		saved = (voucher.cdok != 0);
		dodatocne = saved;
		if(saved) {
			setTitle(Voucher.DODATOCNE_OPERATION_NAME);
			jPoznamka.setText(voucher.poznamka);
			jSuma.setBigDecimal(vklad ? voucher.suma : voucher.suma.negate());
			PlatbaDruh p = voucher.getPlatbaDruhForVkladVyber();
			// The stored payment type may be missing from the loaded list, so it is added so that
			// it can still be shown.
			if(!jPlatba.setSelectedItem(p,-1)) {
				jPlatba.addItem(p);
				jPlatba.setSelectedItem(p);
			}
			afterSaved();
			docPrinted.canExists = true;
		}
	}
	@Override
	public boolean doCancel() throws Exception {
		// A voucher saved in this dialog, not opened for additional printing, needs confirmation
		// before the dialog closes.
		if(saved &&!dodatocne) {
			return TngSwing.msgAsk(Nat.x("Doklad bol uložený, ale nebol vytlačený. Naozaj si želáte pokračovať bez vytlačenia dokladu?"));
		}
		return true;
	}
	@Override
	public boolean doSave() throws Exception {
		if(!dodatocne) {
			BigDecimal suma = jSuma.getBigDecimal();
			// Zero and negative entries are rejected; the sign is applied below from vklad, never
			// typed by the user.
			if(suma.signum() == 0) return TngSwing.msgNovalid(vklad ? Nat.x("Zadajte sumu vkladu") : Nat.x("Zadajte sumu výberu"),jSuma);
			if(suma.signum() < 0) return TngSwing.msgNovalid(vklad ? Nat.x("Suma vkladu musí byť kladná") : Nat.x("Suma výberu musí byť kladná"),jSuma);
			PlatbaDruh p = (PlatbaDruh) jPlatba.getSelectedItem();
			if(p == null) return TngSwing.msgNovalid(Nat.x("Zvoľte druh platby"),jPlatba);
			voucher.typdokladu = vklad ? 'C' : 'D';
			// A deposit is stored positive and a withdrawal negative, for example 30.00 becomes
			// -30.00 for 'D'.
			voucher.suma = vklad ? suma : suma.negate();
			voucher.poznamka = jPoznamka.getText().trim();
			voucher.setPlatbaForVkladVyber(p);
			// Saving happens before printing, so the document number and header exist when the
			// fiscal device is called.
			save();
		}
		print();
		voucher.exportAfterSave();
		return true;
	}
	private void save() throws Exception {
		// Guards a repeated doSave, for example after a failed print, from inserting the voucher
		// twice.
		if(saved) return;
		voucher.setNewHeaderBeforeSave(KasaShare.connectionLocal);
		voucher.saveAndCommit(KasaShare.connectionLocal);
		saved = true;
		afterSaved();
	}
	private void afterSaved() {
		jSuma.setReadOnly(true);
		jPoznamka.setReadOnly(true);
		jPlatba.setEnabled(false);
	}
	private void print() throws Exception {
		if(docPrinted.printed) return;
		if(dodatocne) {
			voucher.setBeforePrintDodatocne();
		}
		// Repeats printTry until it succeeds or the user declines. Declining returns without
		// storing fiscal data, so modified stays false.
		while(true) {
			try {
				printTry();
			}catch(Throwable e) {
				TngSwing.exceptionShow(e);
				if(!TngSwing.msgAsk(Nat.x("Doklad nebol vytlačený. Opakovať?"))) return;
                continue;
			}
			break;
		}
        voucher.saveFiscalDataAndCommit(KasaShare.connectionLocal,docPrinted,dodatocne);
        modified = true;
	}
	private void printTry() throws Exception {
		Fiskal fiskal = KasaShare.fiskal;
		// The device is claimed with join and always released in finally under the same label,
		// even when the call throws.
		WindowWorker.Task r = () -> {
			try {
				fiskal.join(vklad ? "Cash In" : "Cash Out");
				// When this check returns true, the cash operation is not sent again, so a retry
				// cannot register it twice.
				if(FiskalUtilities.existsInFiskalInJoin(fiskal,docPrinted,voucher)) return;
				// The device gets a positive amount in both cases, because the stored withdrawal
				// sum is negated back.
				if(vklad) fiskal.cashIn(KasaShare.config.kasaKod,FiskalUtilities.getFiskalCashier(),getInfo(voucher)
					,voucher.suma,voucher.xx,voucher.cdok,voucher.datum,docPrinted);
				else fiskal.cashOut(KasaShare.config.kasaKod,FiskalUtilities.getFiskalCashier(),getInfo(voucher)
					,voucher.suma.negate(),voucher.xx,voucher.cdok,voucher.datum,docPrinted);
				FiskalUtilities.getAndShowFreeMemoryInJoin(fiskal);
			}finally {
				fiskal.unjoin(vklad ? "Cash In" : "Cash Out");
			}
		};
	    WindowWorker.execute(Nat.x("Tlač dokladu"),r);
	}
	/**
	 * Receipt text is built from the selected payment name and the note, passed to strExt with a
	 * line break.
	 */
	private String getInfo(Voucher voucher) {
		PlatbaDruh p = (PlatbaDruh)jPlatba.getSelectedItem();
		return TngUtilities.strExt(p.nazov,"\n",voucher.poznamka);
	}
	/**
	 * Both entry points need sale rights and a passing fiscal check for the given document type.
	 */
	private static boolean isPossible(char typdokladu) {
		if(!KasaShare.getAccess(Pokladnik.PRAVO_PREDAJ)) return false;
		if(!FiskalUtilities.checkBeforePrintDoklad(typdokladu)) return false;
		return true;
	}
	//------------ Statické ---------------------------------------------------
	public static boolean runModalNew() {
		return runModalNew(new PanelVyber());
	}
	protected static boolean runModalNew(PanelVyber p) {
		// Both entry points need sale rights and a fiscal check for the document type doSave
		// assigns.
		if(!isPossible(p.vklad ? 'C' : 'D')) return false;
		// A fresh Voucher has cdok 0, so setData leaves the form editable.
		p.setData(new Voucher());
		WindowDialog.runModal(p,19);
		return p.saved;
	}
	public static boolean runModalDodatocne(Voucher voucher) {
		return runModalDodatocne(new PanelVyber(), voucher);
	}
	/**
	 * The voucher keeps its own typdokladu here, so the fiscal check uses the stored type.
	 */
	protected static boolean runModalDodatocne(PanelVyber p, Voucher voucher) {
		if(!isPossible(voucher.typdokladu)) return false;
		p.setData(voucher);
		WindowDialog.runModal(p,3);
		return p.modified;
	}
}
