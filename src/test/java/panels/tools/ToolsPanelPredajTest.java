/*
 * Tests the sale screen on its own, over a fresh H2 database per test and the training fiscal
 * module, whose journal in a temp directory records the printed receipts. Each test drives
 * ToolsPanelPredaj directly while a 200 ms Swing timer answers whatever it opens. Messages are
 * recorded and then closed or confirmed; lists, the quantity dialog and the top-up get their
 * answer; the payment dialog gets the cash held in cashTaken. The timer and the tests share
 * cashTaken and paid, and KasaShare's static globals are set in setup and cleared in teardown.
 */
package panels.tools;

import static org.junit.jupiter.api.Assertions.*;
import static swing.Gui.find;
import static swing.Gui.findNamed;
import static swing.Gui.collect;
import static swing.Gui.click;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import design.Design;

import devices.Display;
import devices.FiskalTraining;
import devices.TerminalAxa;

import kasa.KasaShare;
import kasa.LocalDb;
import kasa.Pokladnik;
import kasa.Voucher;
import kasa.WindowDialog;
import kasa.Zakaznik;

import library.TngConnection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import panels.PanelMnozstvo;
import panels.PanelMsg;
import panels.PanelUlozPredaj;
import panels.tables.PanelCennikSelect;
import panels.tables.PanelDokladyView;
import panels.terminal.PanelTopMobile;
import panels.terminal.TerminalHandlerKasa;

import swing.component.TngTextField;
import swing.component.TngTextFieldBigDecimal;

/**
 * The sale screen over H2 with the shipped schema and the training fiscal module. Needs a display
 * (xvfb): messages are read and closed, the payment dialog gets the cash taken and OK.
 */
class ToolsPanelPredajTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named database alive between connections until close drops every
	 * object.
	 */
	private static final String URL = "jdbc:h2:mem:predajtest;MODE=Oracle;DB_CLOSE_DELAY=-1";

	@TempDir
	Path tmp;

	private TngConnection connection;
	private FiskalTraining fiskal;
	private final List<String> messages = new CopyOnWriteArrayList<>();
	/**
	 * The cash the timer types into the payment dialog; a test may change it while the dialog is
	 * open.
	 */
	private String cashTaken = "20";
	/**
	 * The dialog the timer confirmed last, which it skips until this is cleared. Only one window
	 * is held, so once another dialog is confirmed the earlier one can be answered again.
	 */
	private Window paid;
	private final Timer robot = new Timer(200, e -> answerDialogs());

	@BeforeEach
	void database() throws Exception {
		// In group MO, T1 costs 1.23 and T2 10.00 at 23 %, T3 costs 3.15 at 5 % and can also be
		// read by barcode, and X1 costs 0.15.
		LocalDb.create(URL,
			"INSERT INTO tovary(xx,nazov,nazovplu,mj) VALUES('T1','Rožok T1','ROZOK','ks')",
			"INSERT INTO tovary(xx,nazov,mj,kategoria) VALUES('X1','Fľaša X1','ks','O')",
			"INSERT INTO tovceny(xx,kod,censkup,typceny,datum_od,datum_do,sadzba_dph,cm_sdph,cm_bdph) VALUES('CX','X1','MO','A',DATE '2000-01-01',DATE '2999-12-31',23,0.15,0.12)",
			"INSERT INTO tovary(xx,nazov,mj) VALUES('T2','Syr T2','ks')",
			"INSERT INTO tovary(xx,nazov,mj) VALUES('T3','Kniha T3','ks')",
			"INSERT INTO tovceny(xx,kod,censkup,typceny,datum_od,datum_do,sadzba_dph,cm_sdph,cm_bdph,zl_typ) VALUES('C1','T1','MO','A',DATE '2000-01-01',DATE '2999-12-31',23,1.23,1.00,'B')",
			"INSERT INTO tovceny(xx,kod,censkup,typceny,datum_od,datum_do,sadzba_dph,cm_sdph,cm_bdph,zl_typ) VALUES('C2','T2','MO','A',DATE '2000-01-01',DATE '2999-12-31',23,10.00,8.13,'B')",
			"INSERT INTO tovceny(xx,kod,censkup,typceny,datum_od,datum_do,sadzba_dph,cm_sdph,cm_bdph,zl_typ) VALUES('C3','T3','MO','A',DATE '2000-01-01',DATE '2999-12-31',5,3.15,3.00,'B')",
			"INSERT INTO tovbarcode(xx,kod,barcode) VALUES('B3','T3','8588000000031')",
			"INSERT INTO pckasapokl(xx,nazov,pravo_predaj,pravo_zlava) VALUES('JANO','Ján','A','A')");
		connection = LocalDb.connect(URL);
		KasaShare.connectionLocal = connection;
		KasaShare.config.censkup = "MO";
		KasaShare.config.kasaKod = "P1";
		KasaShare.setPokladnik(Pokladnik.loadByLogin(connection, "JANO"));
		fiskal = new FiskalTraining();
		fiskal.setJournal(tmp.resolve("journal.txt").toFile());
		fiskal.open();
		KasaShare.fiskal = fiskal;
		robot.start();
	}

	@AfterEach
	void close() throws Exception {
		robot.stop();
		KasaShare.terminal = null;
		// The display and terminal that single tests set are cleared, so later tests run without
		// them.
		KasaShare.display2 = null;
		fiskal.close();
		KasaShare.fiskal = null;
		connection.exec("DROP ALL OBJECTS");
		connection.close();
	}

	/**
	 * Closes messages (keeping their text, questions answered yes) and pays in the payment dialog
	 * with the cash taken: once per dialog, again only after the payment was refused. The lists of
	 * documents and items take their first row, a mobile top-up its number, the quantity 3.
	 */
	private void answerDialogs() {
		for (Window w : Window.getWindows()) {
			// This loop handles one message per tick and returns, so no other dialog is answered
			// in the same tick.
			if (!(w instanceof Dialog) || !w.isShowing() || find(w, PanelMsg.class) == null) continue;
			StringBuilder sb = new StringBuilder();
			collect(w, sb);
			messages.add(sb.toString());
			// A cash-short message clears paid, so the payment dialog is answered again with the
			// current cashTaken.
			if (sb.indexOf("Prijatá hotovosť") >= 0) paid = null;
			// a question is answered yes
			if (sb.indexOf("?") >= 0) SwingUtilities.invokeLater(() -> ((WindowDialog) w).buttonOkAction());
			else w.dispose();
			// a refused top-up leaves its dialog
			Window top = paid;
			// On a refusal the dialog confirmed last is cancelled. paid is copied first because
			// the lambda runs later, when paid may have changed.
			if (sb.indexOf("nie je podporované") >= 0 && top != null) SwingUtilities.invokeLater(() -> ((WindowDialog) top).buttonCancelAction());
			return;
		}
		// Lists, the quantity dialog and the top-up are confirmed here, and each is remembered in
		// paid.
		for (Window w : Window.getWindows()) {
			if (!(w instanceof WindowDialog) || !w.isShowing() || w == paid) continue;
			// the earlier document or the packaging item offered first is taken; a top-up gets its phone number, the quantity 3
			if (find(w, PanelTopMobile.class) != null) ((JTextComponent) find(w, TngTextField.class)).setText("0905123456");
			else if (find(w, PanelMnozstvo.class) != null) ((JTextComponent) find(w, TngTextFieldBigDecimal.class)).setText("3");
			else if (find(w, PanelDokladyView.class) == null && find(w, PanelCennikSelect.class) == null) continue;
			paid = w;
			SwingUtilities.invokeLater(() -> ((WindowDialog) w).buttonOkAction());
		}
		for (Window w : Window.getWindows()) {
			// The payment dialog gets cashTaken typed into its field named prijate.
			if (!(w instanceof WindowDialog) || !w.isShowing() || w == paid || find(w, PanelUlozPredaj.class) == null) continue;
			paid = w;
			((JTextComponent) findNamed(w, "prijate")).setText(cashTaken);
			// Later, so this timer is free to close the messages that OK brings up.
			SwingUtilities.invokeLater(() -> ((WindowDialog) w).buttonOkAction());
		}
	}

	private static void assertSuma(String expected, Voucher v) {
		// compareTo ignores scale, so 14.38 matches 14.380.
		assertEquals(0, new BigDecimal(expected).compareTo(v.suma), "suma " + v.suma);
	}

	@Test
	void saleTypedAndReadPaidInCashPrintedSavedAndNew() throws Exception {
		ToolsPanelPredaj p = new ToolsPanelPredaj();
		p.initialize();
		p.voucherNew();
		assertFalse(p.needSave());

		// two codes typed, the third read by the barcode reader
		assertTrue(p.addKod("T1"));
		assertTrue(p.addKod("T2"));
		// The barcode adds T3: 1.23 + 10.00 + 3.15 = 14.38, the same sum the subtotal shows.
		p.codeReaded(null, "8588000000031", 0);
		Voucher v = p.getVoucher();
		assertEquals(3, v.count());
		assertSuma("14.38", v);
		assertTrue(KasaShare.voucherSubtotal.getSumaText().contains("14.38"));
		assertTrue(p.needSave());

		// 2 x T1, then 10 % off the voucher: 12.46 at 23 % less 1.25, 3.15 at 5 % less 0.32
		p.changeMnozstvo(v.get(0), new BigDecimal("2"));
		assertSuma("15.61", v);
		p.changeZlavaDokladu(BigDecimal.TEN);
		assertSuma("14.04", v);

		// The timer pays 20 for 14.04, so the journal shows 5.96 given back and the document is
		// saved with sum 14.04. A new, empty voucher follows.
		p.voucherClose();
		String journal = Files.readString(fiskal.getJournal().toPath());
		assertTrue(journal.contains("14.04"), journal);
		assertTrue(journal.contains("vydané 5.96"), journal);
		assertEquals(1, connection.queryInt("SELECT count(*) FROM pckasadokh WHERE suma=14.04 AND flgstav='E'"));
		assertNotSame(v, p.getVoucher());
		assertEquals(0, p.getVoucher().count());
		assertFalse(p.needSave());
	}

	@Test
	void unknownCodeRefusedAndNotEnoughCashKeepsTheSale() throws Exception {
		ToolsPanelPredaj p = new ToolsPanelPredaj();
		p.initialize();
		p.voucherNew();
		// Neither an unknown code nor an unknown barcode adds a row or leaves anything to save.
		assertFalse(p.addKod("NIC"));
		assertTrue(messages.stream().anyMatch(m -> m.contains("Tovar NIC neexistuje")), messages.toString());
		p.codeReaded(null, "8588000000999", 0);
		assertTrue(messages.stream().anyMatch(m -> m.contains("Nenájdený tovar pre čiarový kód 8588000000999")), messages.toString());
		assertFalse(p.needSave());

		// less cash than due: refused, then the dialog is left with the cash that was enough
		assertTrue(p.addKod("T2"));
		// 5 is short of the 10.00 due and is refused on each retry. After 1.5 s the timer's cash
		// becomes 10, the next retry pays, and exactly one document is saved.
		cashTaken = "5";
		Timer enough = new Timer(1500, e -> cashTaken = "10");
		enough.setRepeats(false);
		enough.start();
		p.voucherClose();
		assertTrue(messages.stream().anyMatch(m -> m.contains("Prijatá hotovosť je menšia")), messages.toString());
		assertEquals(1, connection.queryInt("SELECT count(*) FROM pckasadokh"));
	}

	@Test
	void enterInTheCodeLineAddsTheItemAndLosingTheKeyboardKeepsTheSale() throws Exception {
		ToolsPanelPredaj p = new ToolsPanelPredaj();
		p.initialize();
		p.voucherNew();
		TngTextField kod = (TngTextField) find(p, TngTextField.class);
		kod.setText("T1");
		kod.postActionEvent();
		// Focus loss is delivered by hand to each listener, since the field sits in no window. The
		// item stays and nothing is saved.
		for (FocusListener l : kod.getFocusListeners()) l.focusLost(new FocusEvent(kod, FocusEvent.FOCUS_LOST));
		assertEquals(1, p.getVoucher().count());
		assertEquals(0, connection.queryInt("SELECT count(*) FROM pckasadokh"));
	}

	@Test
	void f8OnTheItemTableChangesTheQuantityAtTheFirstPress() throws Exception {
		ToolsPanelPredaj p = new ToolsPanelPredaj();
		p.initialize();
		p.voucherNew();
		assertTrue(p.addKod("T1"));
		// The panel is shown in a frame before F8 reaches the item table. The timer types 3 into
		// the quantity dialog, and one press must be enough.
		JFrame f = new JFrame();
		f.add(p);
		f.pack();
		f.setVisible(true);
		JTable t = KasaShare.voucherView.getTable();
		// The key binding is processed on the event thread, as a real key press would be.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.processKeyBindings(
			new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F8, KeyEvent.CHAR_UNDEFINED)));
		f.dispose();
		assertEquals(0, new BigDecimal(3).compareTo(p.getVoucher().get(0).mnozstvo), messages.toString());
	}

	@Test
	void cashiersItemDiscountStaysWhenTheCustomerChanges() throws Exception {
		ToolsPanelPredaj p = new ToolsPanelPredaj();
		p.initialize();
		p.voucherNew();
		assertTrue(p.addKod("T1"));
		Voucher v = p.getVoucher();
		// 10 % off T1 gives 1.23 less 0.123, which rounds to 1.11. Setting a new customer keeps
		// the cashier's discount.
		p.changeZlava(v.get(0), BigDecimal.TEN);
		v.changeZakaznik(new Zakaznik());
		assertEquals(0, BigDecimal.TEN.compareTo(v.get(0).zlava));
		assertSuma("1.11", v);
	}

	@Test
	void customerDisplayShowsTheLongNameWhenSet() throws Exception {
		List<String> lines = new CopyOnWriteArrayList<>();
		// This display records every line it is sent.
		KasaShare.display2 = new Display() {
			@Override protected String getName() { return "test"; }
			@Override public boolean isOpened() { return true; }
			@Override public void displayLine(int line, String text) { lines.add(text); }
		};
		// With displayNazovPlu off, the first line starts with the full name rather than ROZOK.
		KasaShare.config.displayNazovPlu = false;
		ToolsPanelPredaj p = new ToolsPanelPredaj();
		p.initialize();
		p.voucherNew();
		assertTrue(p.addKod("T1"));
		assertTrue(lines.get(0).startsWith("Rožok T1"), lines.toString());
	}

	@Test
	void rowsOfAnEarlierDocumentComeIntoTheSale() throws Exception {
		ToolsPanelPredaj p = new ToolsPanelPredaj();
		p.initialize();
		p.voucherNew();
		assertTrue(p.addKod("T2"));
		p.voucherClose();
		// After T2 is sold, the timer takes the first document listed, and its row comes into the
		// new sale.
		click(p, "Riadky z dokladu");
		assertEquals(1, p.getVoucher().count());
		assertEquals("T2", p.getVoucher().get(0).tovar.kod);
	}

	@Test
	void packagingIsChosenFromItsOwnPriceList() throws Exception {
		ToolsPanelPredaj p = new ToolsPanelPredaj();
		p.initialize();
		p.voucherNew();
		// The timer takes the first row of the packaging price list, which is X1.
		click(p, "Obaly");
		assertEquals(1, p.getVoucher().count());
		assertEquals("X1", p.getVoucher().get(0).tovar.kod);
	}

	@Test
	void mobileTopUpOnTheSaleScreenIsStoredAsDocumentK() throws Exception {
		// An opened TerminalAxa serves the top-up and the timer types the phone number. The top-up
		// is saved as a type K document whose note ends with that number, and the sale is left
		// empty.
		KasaShare.terminal = new TerminalAxa(new TerminalHandlerKasa());
		KasaShare.terminal.open();
		ToolsPanelPredaj p = new ToolsPanelPredaj();
		p.initialize();
		p.configChanged();
		assertTrue(p.addKod("T2"));
		click(p, "Dobitie mobilu");
		assertEquals(1, connection.queryInt("SELECT count(*) FROM pckasadokh WHERE typdokladu='K' AND poznamka LIKE '%0905123456'"));
		assertEquals(0, p.getVoucher().count());
	}

	@Test
	void measuresAgainKeepTheFontAndTheHotkeysBesideTheButtons() {
		ToolsPanelPredaj p = new ToolsPanelPredaj();
		p.configChanged();
		Font f = KasaShare.voucherView.getTable().getFont();
		p.configChanged();
		assertEquals(f, KasaShare.voucherView.getTable().getFont());
		// Running configChanged twice leaves the table font unchanged. hotkeyCols times 123 must
		// stay within Design.width less the buttons' width.
		assertTrue(p.jPredajLayout.hotkeyCols * 123 <= Design.width - p.getButtonsWidth(), "cols " + p.jPredajLayout.hotkeyCols);
	}
}
