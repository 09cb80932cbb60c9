/*
 * Records the payment of an issued invoice at the cash register and prints it on the fiscal
 * device. The operator picks a firm and invoice, either with the search button or from a scanned
 * or passed invoice id, then enters the amount, variable symbol and payments. doSave checks the
 * input, fills the Voucher, stores it locally and then prints it. A voucher that is already stored
 * (cdok != 0) reopens in "dodatočná" mode with every field frozen, and doSave only prints it.
 * runModalNew and runModalDodatocne build the panel, call setData, show it and return the saved or
 * modified flag; under Czech EET the invoice's VAT breakdown from the API goes with the voucher.
 */
package panels;

import devices.Fiskal;
import devices.FiskalDocResult;
import devices.FiskalPay;
import devices.FiskalVat;
import devices.ReadersListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kasa.BarcodeDocument;
import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.Pokladnik;
import kasa.Voucher;
import kasa.WindowDialog;
import kasa.WindowWorker;
import kasa.Zakaznik;

import library.Filter;
import library.Nat;
import library.TngUtilities;
import library.api.Api;
import library.api.ApiSql;
import library.api.RecordProcess;
import library.api.Values;

import panels.tables.PanelFakturaSelect;

import plugin.Czech;

import swing.Icons;
import swing.TngMsgException;
import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngLabel;
import swing.component.TngTextField;
import swing.component.TngTextFieldBigDecimal;
import swing.component.TngTextFieldUpperCase;

/**
 * Implements ReadersListener so that barcodes scanned while the dialog is open arrive in
 * codeReaded.
 */
public class PanelUhradaFaktury extends TngPanel implements ReadersListener {
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelFirmaNazov = new TngLabel();
	private TngLabel jLabelSuma = new TngLabel();
	private TngLabel jLabelFaktVs = new TngLabel();
	private TngLabel jLabelPoznamka = new TngLabel();
	private TngLabel jLabelFaktura = new TngLabel();
	private TngTextField jFirmaNazov = new TngTextField();
	private TngTextFieldBigDecimal jSuma = new TngTextFieldBigDecimal();
	private TngTextFieldUpperCase jFaktVs = new TngTextFieldUpperCase(12);
	private TngTextFieldUpperCase jFaktura = new TngTextFieldUpperCase(30);
	private TngTextField jPoznamka = new TngTextField(250);
	private TngButton jBtnFaktura = new TngButton();
	private PanelPlatby platby = new PanelPlatby();

	private Voucher voucher;
	/**
	 * True once the voucher is in the local database, whether stored by save() or given with a
	 * nonzero cdok; runModalNew returns it.
	 */
	private boolean saved;
	/**
	 * Set only after fiscal data has been committed following a successful print;
	 * runModalDodatocne returns it.
	 */
	private boolean modified;
	/**
	 * Fixed in setData to the initial value of saved; when true, doSave skips validation and
	 * saving and only prints.
	 */
	private boolean dodatocne;

	/**
	 * Private so that instances come only from the runModal methods, which always call setData
	 * before the dialog is shown.
	 */
	private PanelUhradaFaktury() throws Exception {
		jbInit();
	}

	private void jbInit() throws Exception {
		this.setSize(new Dimension(741, 587));
		this.setLayout(gridBagLayout1);
		this.setTitle(Nat.x("Úhrada faktúry"));

		jLabelFirmaNazov.setText(Nat.x("Firma"));
		jLabelSuma.setText(Nat.x("Suma úhrady"));
		jLabelFaktVs.setText(Nat.x("Variabilný symbol"));
		jLabelPoznamka.setText(Nat.x("Poznámka"));
		jLabelFaktura.setText(Nat.x("Faktúra"));
		jSuma.setFieldSize('±', 11, 2);
		jSuma.setMinDecimals(2);

		jBtnFaktura.setText(Nat.x("Hľadať faktúru"));
		jBtnFaktura.setHitKey(115); // F4
		jBtnFaktura.setIcon(Icons.getIcon("filter.png"));
		jBtnFaktura.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jBtnFaktura_actionPerformed();
			}
		});

		add(jLabelFirmaNazov, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		add(jFirmaNazov, new GridBagConstraints(1, 1, 4, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		add(jBtnFaktura, new GridBagConstraints(4, 2, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
		add(jLabelSuma, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		add(jSuma, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
		add(jLabelFaktVs, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		add(jFaktVs, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(jLabelFaktura, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 10, 1, 10), 0, 0));
		add(jFaktura, new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		add(jLabelPoznamka, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
		add(jPoznamka, new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		add(platby, new GridBagConstraints(0, 8, 5, 1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

		// Enter in the variable symbol field passes the symbol on to the payments panel.
		jFaktVs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				platby.setVs(jFaktVs.getText());
			}
		});

		jFirmaNazov.setReadOnly(true);
		jSuma.setColumns(12);
		jFaktVs.setColumns(12);

		// Payments are limited by the configured cash limit for invoices, and the panel is linked
		// to the amount field so it works from the amount entered there.
		platby.initialize(KasaShare.config.limitFakturaHotovost, false, false);
		platby.setFieldSuma(jSuma);
		setOptimalHeight();
	}

	/**
	 * Holds the fiscal print result; its printed flag makes a later print() call return at once,
	 * so a document is not printed twice.
	 */
	private FiskalDocResult docPrinted = new FiskalDocResult();
	private String faktss;
	private String faktucet;
	/**
	 * VAT breakdown of the chosen invoice, used only under EET; null means the whole amount goes
	 * to the default rate.
	 */
	private ArrayList<FiskalVat> favvats;
	/**
	 * Firm~invoice~VS captured when the invoice was loaded, so doSave can tell whether the
	 * operator edited these fields afterwards.
	 */
	private String favvatsKey;
	private Zakaznik zakaznik;
	/**
	 * Invoice id to look up in doAfterShow, once the dialog is visible and can show messages.
	 */
	private String favXxOnAfterShow;

	private void setData(Voucher voucher) {
		this.voucher = voucher;

		modified = false;
		// A nonzero cdok means the voucher was stored earlier, so the dialog switches to the
		// dodatočná mode.
		saved = voucher.cdok != 0;
		dodatocne = saved;

		changeZakaznik(voucher.zakaznik);

		if (saved) { // dodatočná - filujem všetky údaje aj s pôvodnými platbami
			setTitle(Voucher.DODATOCNE_OPERATION_NAME);
			jFaktVs.setText(voucher.faktvs);
			faktss = voucher.faktss;
			faktucet = voucher.faktucet;
			jFaktura.setText(voucher.faktura);
			jPoznamka.setText(voucher.poznamka);
			jSuma.setBigDecimal(voucher.calcSumaWithZaokr());
			platby.setUhradaAndPlatbyByVoucher(voucher.calcSumaWithZaokr(), voucher);
			afterSaved();
			// Marks the print result as possibly already present in the fiscal device, since this
			// voucher was stored before.
			docPrinted.canExists = true;
		}

		setOptimalHeight();
	}

	@Override
	public void doAfterShow() {
		if (favXxOnAfterShow != null)
			findFavByFavXx(favXxOnAfterShow);
	}

	@Override
	public boolean doCancel() throws Exception {

		// A new voucher stored in this dialog may not have been printed yet, so closing asks the
		// operator to confirm.
		if (saved && !dodatocne) {
			return TngSwing.msgAsk(Nat.x(
					"Doklad bol uložený, ale nebol vytlačený. Naozaj si želáte pokračovať bez vytlačenia dokladu?"));
		}

		return true;
	}

	@Override
	public boolean doSave() throws Exception {

		if (!dodatocne) {
			BigDecimal suma = jSuma.getBigDecimal();

			// A zero amount is refused; a negative amount is accepted only after the operator
			// confirms it as a storno.
			if (suma.signum() == 0)
				return TngSwing.msgNovalid(Nat.x("Zadajte sumu úhrady"), jSuma);

			if (suma.signum() < 0)
				if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte vykonať storno úhrady faktúry?")))
					return false;

			if (jFaktVs.isEmpty())
				return TngSwing.msgNovalid(Nat.x("Zadajte variabilný symbol"), jFaktVs);

			// With no invoice number given, the variable symbol is used as the invoice number.
			if (jFaktura.isEmpty())
				jFaktura.setText(jFaktVs.getText());

			if (Czech.isEet()) {
				// If the firm, invoice or VS changed after loading, the key differs and the
				// breakdown is dropped. For example, loading VS 123 and then typing 124 clears
				// favvats, and the operator must confirm the default rate.
				if (!createFavVatsKey().equals(favvatsKey))
					favvats = null;
				if (favvats == null)
					if (!TngSwing.msgAsk(
							Nat.x("Faktúra nebola zvolená zo Salda, celá suma úhrady bude zaregistrovaná na sadzbu DPH %1%.\nNaozaj si želáte vykonať úhradu faktúry?",
									Czech.getEetDphDefault())))
						return false;
			}

			// The payments panel writes the payments into the voucher; false leaves the dialog
			// open without saving.
			if (!platby.setPlatbyToVoucher(voucher, suma))
				return false;

			voucher.typdokladu = 'F';
			voucher.zakaznik = zakaznik;
			voucher.faktvs = jFaktVs.getText();
			voucher.faktss = faktss;
			voucher.faktucet = faktucet;
			voucher.faktura = jFaktura.getText();
			voucher.poznamka = jPoznamka.getText().trim();
			voucher.suma = suma;

			Czech.beforeSafeUhradaFaktury(voucher, favvats);

			// Storing comes before printing, so the printed document carries the voucher's stored
			// identity (cdok) and a failed print leaves a stored voucher to retry.
			save();
		}

		print();
		voucher.exportAfterSave();

		return true;
	}

	/**
	 * The saved guard keeps a second doSave, after a print that did not finish, from storing the
	 * voucher again.
	 */
	private void save() throws Exception {
		if (saved)
			return; // dodatočná

		voucher.setNewHeaderBeforeSave(KasaShare.connectionLocal);
		voucher.saveAndCommit(KasaShare.connectionLocal);

		saved = true;

		afterSaved();
	}

	/**
	 * Once stored, the voucher can no longer be edited; only printing remains.
	 */
	private void afterSaved() {
		jBtnFaktura.setEnabled(false);
		jSuma.setReadOnly(true);
		jFaktVs.setReadOnly(true);
		jFaktura.setReadOnly(true);
		jPoznamka.setReadOnly(true);
		platby.freezePlatby();
	}

	/**
	 * Retries printing until it succeeds or the operator declines. On success it commits the
	 * fiscal data, sets modified and, if configured, prints a copy of the last document.
	 */
	private void print() throws Exception {

		if (docPrinted.printed)
			return; // pokial to z nejakeho dovodu padne pri vytlaceni,
					// umoznim druhy pokus

		if (dodatocne)
			voucher.setBeforePrintDodatocne();

		while (true) {

			try {
				printTry();
			} catch (Throwable e) {
				TngSwing.exceptionShow(e);
				if (!TngSwing.msgAsk(Nat.x("Doklad nebol vytlačený. Opakovať?")))
					return;
				continue;
			}

			voucher.saveFiscalDataAndCommit(KasaShare.connectionLocal, docPrinted, dodatocne);
			modified = true;

			if (KasaShare.config.tlacDuplikatUhradyFa)
				FiskalUtilities.copyLastDocument();

			break;
		}
	}

	/**
	 * Runs the fiscal task in a WindowWorker. The device is joined under "Invoice" and always
	 * unjoined in finally, and nothing is printed again if the document already exists in the
	 * device.
	 */
	private void printTry() throws Exception {
		final Fiskal fiskal = KasaShare.fiskal;

		WindowWorker.Task r = () -> {
			try {
				fiskal.join("Invoice");

				if (FiskalUtilities.existsInFiskalInJoin(fiskal, docPrinted, voucher))
					return; // doklad už existuje, nepokračujem ďalej

				List<FiskalPay> fiskalPlatby = voucher.createFiskalPays();

				// The voucher's VAT lines are copied into the result before the EET registration
				// and invoice print use it.
				docPrinted.vats = voucher.vats;
				// Under EET the payment is registered first; a registration error stops its print.
				if (Czech.isEet())
					Czech.fiskalizeHotovostnaFaktura(voucher, docPrinted);
				fiskal.invoice(KasaShare.config.kasaKod, FiskalUtilities.getFiskalCashier(), voucher.faktura, getInfo(),
						voucher.calcSumaWithZaokr(), voucher.xx, voucher.cdok, voucher.datum, fiskalPlatby, docPrinted);

				FiskalUtilities.getAndShowFreeMemoryInJoin(fiskal);
			} finally {
				fiskal.unjoin("Invoice");
			}
		};

		WindowWorker.execute(Nat.x("Tlač dokladu"), r);
	}

	/**
	 * Joins the non-empty parts into lines. For example, VS "123", a null SS and note "x" give
	 * "Variabilný symbol: 123\nx".
	 */
	private String getInfo() {
		StringBuilder info = new StringBuilder();

		if (voucher.zakaznik != null && voucher.zakaznik.isOdberatel())
			addInfo(info, Nat.x("Prijaté od"), '\n' + voucher.zakaznik.odberatel.adresa.getNazovAdresaAndData(true));

		addInfo(info, Nat.x("Variabilný symbol"), voucher.faktvs);
		addInfo(info, Nat.x("Špecifický symbol"), voucher.faktss);
		addInfo(info, null, voucher.poznamka);

		return info.toString();
	}

	/**
	 * Skips null or empty values and puts a newline only between entries, never before the first
	 * one.
	 */
	private void addInfo(StringBuilder info, String name, String value) {
		if (value == null || value.length() == 0)
			return;
		if (info.length() != 0)
			info.append('\n');
		if (name != null) {
			info.append(name);
			info.append(": ");
		}
		info.append(value);
	}

	/**
	 * Without a customer that is an odberatel, the operator must first choose a firm; cancelling
	 * that choice ends the search.
	 */
	private void jBtnFaktura_actionPerformed() {
		if (zakaznik == null || !zakaznik.isOdberatel()) {
			zakaznik = PanelFirma.chooseNewZakaznik(zakaznik, Nat.x("Výber firmy pre vyhľadanie faktúry"));
			if (zakaznik == null)
				return;
			changeZakaznik(zakaznik);
		}

		try {
			PanelFakturaSelect.FakturaData fd = PanelFakturaSelect.runModal(zakaznik.odberatel);
			if (fd != null)
				loadFaktura(fd);
		} catch (Throwable e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void loadFaktura(PanelFakturaSelect.FakturaData fd) throws Exception {
		// Clears the previous invoice's breakdown first, so a failed load cannot leave an old one
		// in place.
		favvats = null;
		favvatsKey = null;

		if (Czech.isEet()) {
			favvats = loadVatsFromFavrozuct(fd.xx);

			// An empty list stays non-null, so doSave will not ask again about the default rate
			// after this warning.
			if (favvats.isEmpty())
				TngSwing.msgWarning(Nat.x("Faktúra nemá rozpis DPH, celá suma úhrady bude zaregistrovaná na sadzbu DPH %1%",
						Czech.getEetDphDefault()));
		}

		jFaktura.setText(fd.faktura);
		jFaktVs.setText(fd.vs);
		jSuma.setBigDecimal(fd.zostatok);
		faktss = fd.ss;
		faktucet = fd.ucet;
		favvatsKey = createFavVatsKey();

		// Fires the amount field's action listeners as if Enter had been pressed, so listeners see
		// the loaded remaining amount.
		jSuma.postActionEvent();
	}

	/**
	 * Needs a non-null zakaznik with an odberatel; the parts are joined with '~'.
	 */
	private String createFavVatsKey() {
		return zakaznik.odberatel.getFirmaPobocka() + '~' + jFaktura.getText() + '~' + jFaktVs.getText();
	}

	/**
	 * An empty firm code clears the customer. A failed load also clears it and shows the error, so
	 * callers check whether zakaznik is null.
	 */
	private void searchFirma(String firma) {
		try {
			if (TngUtilities.isEmpty(firma))
				changeZakaznik(null);
			else {
				Zakaznik z = new Zakaznik();
				z.odberatel.load(KasaShare.connectionLocal, firma);
				changeZakaznik(z);
			}
		} catch (Throwable e) {
			changeZakaznik(null);
			TngSwing.exceptionShow(e);
		}
	}

	private void changeZakaznik(Zakaznik zakaznikNew) {
		zakaznik = zakaznikNew;

		if (zakaznik == null)
			jFirmaNazov.empty();
		else
			jFirmaNazov.setText(zakaznik.odberatel.toString());
	}

	/**
	 * Reads the invoice_taxes rows for the invoice id into FiskalVat lines of type 'A', with gross
	 * = net + tax (for example 100 + 21 = 121). A rate that verifyTax refuses throws and ends the
	 * whole load.
	 */
	private static ArrayList<FiskalVat> loadVatsFromFavrozuct(String favxx) throws Exception {
		final ArrayList<FiskalVat> vats = new ArrayList<>();

		RecordProcess r = (count, row, values) -> {
			BigDecimal sadzba = values.getNumberNotNull("percent");
			BigDecimal bdph = values.getNumberNotNull("amountnetto");
			BigDecimal dph = values.getNumberNotNull("amounttax");

			if (!FiskalUtilities.verifyTax(sadzba)) {
				throw new TngMsgException(Nat.x("Faktúra obsahuje nepovolenú sadzbu DPH %1%", sadzba));
			}

			bdph = KasaUtilities.nullToZero(bdph);
			dph = KasaUtilities.nullToZero(dph);
			BigDecimal sdph = bdph.add(dph);

			FiskalVat v = new FiskalVat(sadzba, 'A', bdph, dph, sdph);
			v.adjust();
			vats.add(v);
		};

		// Throws with the given message when the API cannot be reached.
		Api api = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné načítať údaje faktúry"));

		HashMap<String, String> parameters = new HashMap<>();
		parameters.put("name", "invoice_taxes");
		parameters.put("folder", "pckasa");
		parameters.put("id", favxx);
		ApiSql.select(api, parameters, r);

		return vats;

	}

	private boolean findFavByFavXx(String favXx) {
		try {
			Api api = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné vyhľadať faktúru"));

			HashMap<String, String> parameters = new HashMap<>();
			parameters.put("name", "invoice_view");
			parameters.put("folder", "pckasa");
			// Looks for an open receivable ('P' in saldo) from the FAV module with no Flg_par set,
			// matching the given id.
			parameters.put("filter",
					"saldo='P' and Flg_par is null and origmodul='FAV' and " + Filter.equals("origxx", favXx));
			parameters.put("order", "origxx");

			Values values = ApiSql.selectOneRow(api, parameters);
			if (values == null) {
				return TngSwing.msgWarning(Nat.x("V saldokonte nebola nájdená vydaná faktúra %1", favXx));
			}

			PanelFakturaSelect.FakturaData fd = new PanelFakturaSelect.FakturaData();

			// The firm from the row becomes the customer first, because createFavVatsKey in
			// loadFaktura needs it.
			String firma = values.getStrNotNull("firma");
			searchFirma(firma);
			if (zakaznik == null)
				return false;
			fd.faktura = values.getStrCanNull("origdoklad");
			fd.xx = values.getStrCanNull("origxx");
			fd.vs = values.getStrCanNull("vs");
			fd.ss = values.getStrCanNull("ss");
			fd.ucet = values.getStrCanNull("ucet");
			// The remaining unpaid difference becomes the default payment amount.
			fd.zostatok = values.getNumberNotNull("rozdiel");
			loadFaktura(fd);

			return true;

		} catch (Throwable e) {
			TngSwing.exceptionShow(e);
			return false;
		}
	}

	@Override
	public void codeReaded(Object device, String code, int type) {
		// Only type 0 codes that decode to a FAV document are accepted; anything else shows a
		// warning.
		if (type == 0) {
			BarcodeDocument bd = BarcodeDocument.createFromBarcode(code);
			if (bd != null && bd.isModuleFav()) {
				findFavByFavXx(bd.id);
				return;
			}
		}

		TngSwing.msgWarning(Nat.x("V tomto okne je možné použiť len čiarový kód dokumentu FAV"));
	}

	/**
	 * Needs the sales right and a passing pre-print check of the fiscal device for document type
	 * 'F'.
	 */
	private static boolean isPossible() {
		if (!KasaShare.getAccess(Pokladnik.PRAVO_PREDAJ))
			return false;
		if (!FiskalUtilities.checkBeforePrintDoklad('F'))
			return false;
		return true;
	}

	public static boolean runModalNew(Zakaznik zakaznik) {
		return runModalNew(null, zakaznik);
	}

	public static boolean runModalNew(String favXx) {
		return runModalNew(favXx, null);
	}

	private static boolean runModalNew(String favXx, Zakaznik zakaznik) {
		if (!isPossible())
			return false;

		try {
			PanelUhradaFaktury p = new PanelUhradaFaktury();
			Voucher voucher = new Voucher();

			// With an invoice id given, the firm is not asked for here; findFavByFavXx sets it
			// from the found invoice after the dialog is shown.
			if (favXx == null) { // klasická úhrada faktúry
				zakaznik = PanelFirma.chooseNewZakaznik(zakaznik, Nat.x("Výber firmy pre vyhľadanie faktúry"));
				if (zakaznik == null)
					return false; // nechce vybrať firmu
				voucher.zakaznik = zakaznik;
			}

			p.setData(voucher);
			p.favXxOnAfterShow = favXx;
			WindowDialog.runModal(p, 19);
			return p.saved;
		} catch (Exception e) {
			TngSwing.exceptionShow(e);
			return false;
		}
	}

	public static boolean runModalDodatocne(Voucher voucher) {
		if (!isPossible())
			return false;

		try {
			PanelUhradaFaktury p = new PanelUhradaFaktury();
			p.setData(voucher);
			WindowDialog.runModal(p, 3);
			// True only if the reprint committed new fiscal data.
			return p.modified;
		} catch (Exception e) {
			TngSwing.exceptionShow(e);
			return false;
		}
	}
}
