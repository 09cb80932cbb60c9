/*
 * Tests the training fiscal module, FiskalTraining. The first test reaches it through the device
 * configuration, as the program does. It prints a cash-in voucher, a copy of it and an X report,
 * then reads the journal file those steps wrote. The second test drives the module directly. It
 * checks that a Z report moves to a new report number while document numbers keep counting, and
 * that isPrinted finds an earlier document in the journal.
 */
package devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import kasa.FiskalUtilities;
import kasa.Kasa;
import kasa.KasaShare;
import kasa.Voucher;
import kasa.WindowWorker;

import library.TngPrmTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import panels.config.PanelConfigDevices;

class FiskalTrainingTest {

	@Test
	void applyOpensTrainingModuleWhichJournalsCashInCopyAndXReport(@TempDir Path dir) throws Exception {
		// Skipped without a display, because apply may show message windows, which Dialogs closes.
		assumeFalse(GraphicsEnvironment.isHeadless());
		// openDevices shows the journal memory state on the main window
		Field kasa = Kasa.class.getDeclaredField("KASA");
		kasa.setAccessible(true);
		// Kasa.KASA is set only when it is null, so an instance created by another test is kept.
		if (kasa.get(null) == null) kasa.set(null, new Kasa());
		File journal = dir.resolve("trening.txt").toFile();
		// Points the shared training parameters at a journal inside the temporary directory, which
		// is read after the devices are closed.
		KasaShare.getSubParams(PanelConfigDevices.PARAMS_FISKAL_TRENING).setString("Zurnal", journal.getPath());
		TngPrmTree params = new TngPrmTree();
		// With FiskalnyModul at 0, apply is expected to open a FiskalTraining, as the next
		// assertion checks.
		params.setInt("FiskalnyModul", 0);

		try (Dialogs dialogs = new Dialogs()) {
			WindowWorker.execute("apply", progress -> PanelConfigDevices.apply(params, progress));
			assertTrue(KasaShare.fiskal instanceof FiskalTraining && KasaShare.fiskal.isOpened());

			Voucher vklad = new Voucher();
			vklad.typdokladu = 'C';
			vklad.suma = new BigDecimal("12.34");
			vklad.xx = "VKLAD-1";
			vklad.cdok = 5;
			vklad.datum = new Date();
			FiskalDocResult res = new FiskalDocResult();
			FiskalUtilities.printFiskal(vklad, res, false);
			// The first document of a fresh journal gets number 1.
			assertTrue(res.printed && res.docNumber == 1);
			FiskalUtilities.copyLastDocument();
			assertTrue(FiskalUtilities.reportDX());
		}
		finally {
			// Runs even when an assertion fails, so the module is closed before the journal is
			// read or the next test starts.
			KasaShare.closeDevices();
		}

		String text = Files.readString(journal.toPath());
		assertTrue(text.contains("#VKLAD|1|1|"), text);
		assertTrue(text.contains("|VKLAD-1|12.34\n"), text);
		// The journal is searched from the copy record on, so the voucher text must appear a
		// second time inside the copy.
		String copy = text.substring(text.indexOf("#KOPIA|"));
		assertTrue(copy.startsWith("#KOPIA|0|0|") && copy.contains("|VKLAD-1|12.34\n"), text);
		String x = text.substring(text.indexOf("#X|"));
		assertTrue(x.contains("Vklady (1)") && x.contains("12.34"), text);
	}

	@Test
	void zReportClosesNumberedPeriodAndJournalAnswersIsPrinted(@TempDir Path dir) throws Exception {
		FiskalTraining fiskal = new FiskalTraining();
		fiskal.setJournal(dir.resolve("trening.txt").toFile());
		fiskal.open();
		// Document 1 is written in report period 1, and reportDZ then closes that period.
		fiskal.cashOut("K1", "adam", null, new BigDecimal("5"), "VYBER-1", 1, new Date(), new FiskalDocResult());
		fiskal.reportDZ("K1", "adam", null);
		FiskalDocResult res = new FiskalDocResult();
		fiskal.cashIn("K1", "adam", null, new BigDecimal("7"), "VKLAD-2", 2, new Date(), res);
		// The trace gives getReportNumber 1, while the cash-in after the Z report is document 2 in
		// report period 2. Document numbers therefore run on across the Z report.
		assertEquals(1, fiskal.getReportNumber());
		assertEquals(2, res.docNumber);
		assertEquals(2, res.reportNumber);

		FiskalDocResult found = new FiskalDocResult();
		// The voucher text is looked up in the journal, and found is filled with the numbers it
		// was printed under.
		assertTrue(fiskal.isPrinted("VYBER-1", null, found));
		assertEquals(1, found.docNumber);
		assertEquals(1, found.reportNumber);
		assertFalse(fiskal.isPrinted("INY", null, new FiskalDocResult()));
		fiskal.close();
		// After close, the module refuses to copy the last document.
		assertThrows(FiskalException.class, () -> fiskal.copyLastDocument());
	}
}
