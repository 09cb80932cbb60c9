/*
 * Runs a sale voucher through save, load, fiscal printing, cancellation and storno on an in-memory
 * H2 database built from the shipped schema. Each test starts from three goods priced in group MO
 * (two at 23 %, one at 5 %), a card payment type and cashier JANO, because @BeforeEach recreates
 * the schema and @AfterEach drops all objects. Setup also fills the static KasaShare state
 * (connection, price group, till, cashier, and a training fiscal module with a temp journal)
 * before any voucher is built.
 */
package kasa;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Timer;

import devices.FiskalDocResult;
import devices.FiskalTraining;
import devices.FiskalVat;

import library.TngConnection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import plugin.Ucet;

import swing.TngMsgException;
import swing.TngProgressable;

/** A sale voucher on H2 with the shipped schema, printed on the training fiscal module. */
class VoucherTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named memory database after LocalDb.create closes its
	 * connection, so LocalDb.connect finds the schema; it also outlives each test, hence DROP ALL
	 * OBJECTS in close().
	 */
	private static final String URL = "jdbc:h2:mem:vouchertest;MODE=Oracle;DB_CLOSE_DELAY=-1";

	@TempDir
	Path tmp;

	private TngConnection connection;
	private FiskalTraining fiskal;

	@BeforeEach
	void database() throws Exception {
		LocalDb.create(URL,
			"INSERT INTO tovary(xx,nazov,mj) VALUES('T1','Rožok T1','ks')",
			"INSERT INTO tovary(xx,nazov,mj) VALUES('T2','Syr T2','ks')",
			"INSERT INTO tovary(xx,nazov,mj) VALUES('T3','Kniha T3','ks')",
			"INSERT INTO tovceny(xx,kod,censkup,typceny,datum_od,datum_do,sadzba_dph,cm_sdph,cm_bdph,zl_typ) VALUES('C1','T1','MO','A',DATE '2000-01-01',DATE '2999-12-31',23,1.23,1.00,'A')",
			"INSERT INTO tovceny(xx,kod,censkup,typceny,datum_od,datum_do,sadzba_dph,cm_sdph,cm_bdph,zl_typ) VALUES('C2','T2','MO','A',DATE '2000-01-01',DATE '2999-12-31',23,10.00,8.13,'A')",
			"INSERT INTO tovceny(xx,kod,censkup,typceny,datum_od,datum_do,sadzba_dph,cm_sdph,cm_bdph,zl_typ) VALUES('C3','T3','MO','A',DATE '2000-01-01',DATE '2999-12-31',5,3.15,3.00,'A')",
			"INSERT INTO c_platby(xx,nazov,druh) VALUES('K','Platobná karta','K')",
			"INSERT INTO pckasapokl(xx,nazov,pravo_predaj,pravo_storno) VALUES('JANO','Ján','A','A')");
		connection = LocalDb.connect(URL);
		KasaShare.connectionLocal = connection;
		// MO is the censkup of all three tovceny rows.
		KasaShare.config.censkup = "MO";
		KasaShare.config.kasaKod = "P1";
		KasaShare.setPokladnik(Pokladnik.loadByLogin(connection, "JANO"));
		fiskal = new FiskalTraining();
		// The journal file is set before open() and read back by the printing test.
		fiskal.setJournal(tmp.resolve("journal.txt").toFile());
		fiskal.open();
		KasaShare.fiskal = fiskal;
	}

	@AfterEach
	void close() throws Exception {
		fiskal.close();
		KasaShare.fiskal = null;
		connection.exec("DROP ALL OBJECTS");
		connection.close();
	}

	private Voucher newSale() throws Exception {
		Voucher v = new Voucher();
		String[][] rows = {{"T1", "2"}, {"T2", "1"}, {"T3", "3"}};
		for (String[] r : rows) {
			VoucherTovar t = new VoucherTovar();
			t.load(connection, r[0]);
			v.add(new VoucherItem(t, new BigDecimal(r[1]), v.censkup));
		}
		// suma is filled from calcSuma here; the saved and loaded totals are later checked against
		// it.
		v.suma = v.calcSuma();
		v.setNewHeaderBeforeSave(connection);
		return v;
	}

	@Test
	void saleSavedLoadedPrintedAndCancelled() throws Exception {
		Voucher v = newSale();
		// 2 x 1.23 + 10.00 at 23 %, 3 x 3.15 at 5 %; cash is rounded down by 0.01
		assertEquals(new BigDecimal("21.91"), v.suma);
		// 2 x 1.23 + 10.00 + 3 x 3.15 = 2.46 + 10.00 + 9.45 = 21.91; with -0.01 rounding, 21.90 is
		// paid as 11.90 in cash and 10.00 by card.
		v.zaokruhlenie = new BigDecimal("-0.01");
		v.platby.add(new VoucherPlatba(PlatbaDruh.HOTOVOST, new BigDecimal("11.90"), null));
		v.platby.add(new VoucherPlatba(PlatbaDruh.load(connection, "K"), new BigDecimal("10.00"), null));
		v.saveAndCommit(connection);

		Voucher w = new Voucher();
		w.load(connection, v.xx);
		assertEquals(3, w.count());
		assertEquals(0, w.suma.compareTo(new BigDecimal("21.91")));
		assertEquals(0, w.calcSumaWithZaokr().compareTo(new BigDecimal("21.90")));
		assertEquals(0, w.calcSuma().compareTo(w.suma));
		// The rate groups come back ordered 5 then 23. At 5 %: base 3 x 3.00 = 9.00, tax 0.45. At
		// 23 %: gross 2.46 + 10.00 = 12.46, base 2 x 1.00 + 8.13 = 10.13, tax 2.33.
		assertEquals(2, w.vats.size());
		assertVat(w.vats.get(0), "5", "9.00", "0.45", "9.45");
		assertVat(w.vats.get(1), "23", "10.13", "2.33", "12.46");
		assertEquals(2, w.platby.size());
		assertTrue(w.platby.get(1).platbaDruh.isBankovaKarta());
		assertEquals('F', w.flgstav);

		FiskalDocResult doc = new FiskalDocResult();
		// The module is joined under a name around printing and unjoined in finally, even if
		// printing throws.
		fiskal.join("test");
		try {
			w.printFiskal(fiskal, new Progress(), doc);
		}
		finally {
			fiskal.unjoin("test");
		}
		// Storing the fiscal result moves the loaded state from F to E and records doc.docNumber
		// as dandoklad.
		w.saveFiscalDataAndCommit(connection, doc, false);
		String journal = Files.readString(fiskal.getJournal().toPath());
		for (String kod : new String[] {"T1", "T2", "T3"}) assertTrue(journal.contains(kod), journal);
		assertTrue(journal.contains("21.91"), journal);

		Voucher printed = new Voucher();
		printed.load(connection, v.xx);
		assertEquals('E', printed.flgstav);
		assertEquals(doc.docNumber, printed.dandoklad);
		// a printed voucher is reversed by storno, not cancelled (the refusal is a message)
		assertFalse(closingMessages(printed::zrusDoklad));

		// This second sale is saved but never printed, so it may be cancelled. Afterwards only it
		// has the cancelled state, and no voucher waits for fiscal printing.
		Voucher unprinted = newSale();
		unprinted.saveAndCommit(connection);
		assertTrue(unprinted.zrusDoklad());
		assertEquals(List.of(unprinted.xx), xxWhere(Voucher.filterFlgstav(Voucher.TEXT_ZRUSENY)));
		assertEquals(0, connection.queryInt("SELECT count(*) FROM pckasadokh WHERE " + Voucher.filterWaitFiscal()));
	}

	@Test
	void discountRowAndStornoKeepTheirSign() throws Exception {
		Voucher v = newSale();
		// A discount of 1.00 at 23 % lowers the total from 21.91 to 20.91 and the 23 % gross from
		// 12.46 to 11.46, giving base 9.32 and tax 2.14.
		v.extraZlavy.add(VoucherExtraZlava.createTalos(new BigDecimal("23"), new BigDecimal("1.00")));
		v.suma = v.calcSuma();
		v.platby.add(new VoucherPlatba(PlatbaDruh.HOTOVOST, v.suma, "prijaté 30.00, vydané 9.09"));
		v.saveAndCommit(connection);

		Voucher w = new Voucher();
		w.load(connection, v.xx);
		// The discount loads into extraZlavy, so the item count stays 3.
		assertEquals(3, w.count());
		assertTrue(w.extraZlavy.get(0).isTalosZlava());
		assertEquals(0, w.calcSuma().compareTo(new BigDecimal("20.91")));
		assertVat(w.vats.get(1), "23", "9.32", "2.14", "11.46");

		// The loaded voucher becomes a storno, and a new header makes it a separate voucher whose
		// faktpovodna is the original's xx.
		w.storno();
		w.setNewHeaderBeforeSave(connection);
		w.saveAndCommit(connection);
		Voucher s = new Voucher();
		s.load(connection, w.xx);
		assertEquals(v.xx, s.faktpovodna);
		assertEquals(0, s.suma.compareTo(new BigDecimal("-20.91")));
		assertEquals(0, s.calcSuma().compareTo(s.suma));
		// T1 was sold 2 times, so its storno row has -2.
		assertEquals(-2, s.get(0).mnozstvo.intValue());
		// the storno's cash does not repeat the original's cash taken and change
		assertEquals(0, s.platby.get(0).suma.compareTo(new BigDecimal("-20.91")));
		assertNull(s.platby.get(0).description);
	}

	@Test
	void voucherWithoutItemsIsRefused() throws Exception {
		// Ucet.save reports false for an empty voucher, and saveAndCommit throws before any header
		// row is written.
		assertFalse(Ucet.save(new Voucher()));
		Voucher v = new Voucher();
		v.setNewHeaderBeforeSave(connection);
		assertThrows(TngMsgException.class, () -> v.saveAndCommit(connection));
		assertEquals(0, connection.queryInt("SELECT count(*) FROM pckasadokh"));
	}

	/** Runs c while closing the message dialogs it shows (the tests run under xvfb). */
	private static <T> T closingMessages(Callable<T> c) throws Exception {
		// Every 200 ms on the event thread, each showing dialog is disposed, so a call blocked on
		// a modal message returns; the timer is stopped in finally so later tests keep their
		// dialogs.
		Timer timer = new Timer(200, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing()) w.dispose();
		});
		timer.start();
		try {
			return c.call();
		}
		finally {
			timer.stop();
		}
	}

	private static void assertVat(FiskalVat v, String sadzba, String bdph, String dph, String sdph) {
		// compareTo ignores scale, so 9.0 and 9.00 match where BigDecimal.equals would not.
		assertEquals(0, v.sadzba.compareTo(new BigDecimal(sadzba)));
		assertEquals(0, v.bdph.compareTo(new BigDecimal(bdph)));
		assertEquals(0, v.dph.compareTo(new BigDecimal(dph)));
		assertEquals(0, v.sdph.compareTo(new BigDecimal(sdph)));
	}

	private List<String> xxWhere(String filter) throws Exception {
		List<String> list = new ArrayList<>();
		try (java.sql.Statement st = connection.execStatement("SELECT xx FROM pckasadokh H WHERE " + filter)) {
			java.sql.ResultSet rs = st.getResultSet();
			while (rs.next()) list.add(rs.getString(1));
		}
		return list;
	}

	/**
	 * A no-op progress that never reports cancellation.
	 */
	private static class Progress implements TngProgressable {
		public void start(String operation) {}
		public void end() {}
		public void setStatus(String status) {}
		public void setMax(int max) {}
		public boolean setProgress(int value) { return true; }
		public void cancel() {}
		public boolean isCanceled() { return false; }
	}
}
