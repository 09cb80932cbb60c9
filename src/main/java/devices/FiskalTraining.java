/*
 * Keeps all lasting state in one append-only text journal: every query re-reads and parses the
 * whole file, and every document, copy or report appends one record to it. Calls need open first,
 * since nearly every operation starts with checkOpened. A receipt follows a fixed order:
 * voucherStart, then any voucherItem, voucherDiscount and voucherInfo calls, then voucherEnd; its
 * text is built in memory and reaches the file only at the end. join and unjoin wrap one job in a
 * reentrant lock so that jobs from different threads do not interleave.
 */
package devices;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import library.Nat;
import library.TngUtilities;

import swing.TngProgressable;

/**
 * Training fiscal module: prints nothing and keeps a text journal file of everything it is given.
 * Each record is a header line "#KIND|number|report|yyyy-MM-dd HH:mm:ss|id|total" followed by the
 * text a printer would print. Fiscal documents (voucher, invoice, cash in, cash out) get running
 * numbers, Z reports running report numbers; isPrinted, getReportNumber, getReportDate, the copies
 * and the reports are answered from the journal.
 */
public class FiskalTraining implements Fiskal {
	/**
	 * Printed by header at the top of every record and shown by getInfo.
	 */
	public static final String NAME = "Tréning";

	// Druhy zaznamov v zurnale
	protected static final String KIND_VOUCHER = "DOKLAD";
	protected static final String KIND_INVOICE = "FAKTURA";
	protected static final String KIND_CASH_IN = "VKLAD";
	protected static final String KIND_CASH_OUT = "VYBER";
	protected static final String KIND_COPY = "KOPIA";
	protected static final String KIND_TEXT = "TEXT";
	protected static final String KIND_DRAWER = "ZASUVKA";
	protected static final String KIND_REPORT_X = "X";
	protected static final String KIND_REPORT_Z = "Z";
	protected static final String KIND_REPORT_INTERVAL = "INTERVAL";

	/**
	 * Only these kinds get running document numbers, count in totals, and can be found by
	 * isPrinted and the copies; copies, texts, drawer openings and reports never do.
	 */
	private static final String[] FISCAL_KINDS = { KIND_VOUCHER, KIND_INVOICE, KIND_CASH_IN, KIND_CASH_OUT };
	/**
	 * Width in characters of every printed line, used by line, center and stretch.
	 */
	private static final int WIDTH = 40;
	private static final long JOIN_TIMEOUT_SECONDS = 60;

	private final String name;
	private File journal;
	private boolean opened;
	private boolean noPrint;
	/**
	 * Reentrant, so a thread that already holds the module can join again; each join adds one hold
	 * that its own unjoin must release.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	// rozpracovany blocek medzi voucherStart a voucherEnd
	private StringBuilder voucherText;
	private BigDecimal voucherTotal;
	private String voucherId;
	private Date voucherDate;

	/** One journal record. */
	protected static class Entry {
		/**
		 * Holds the fields of one header line; text is the body without the header and with the
		 * '#' escape removed.
		 */
		String kind;
		int number;
		int report;
		Date date;
		String id;
		BigDecimal total;
		final StringBuilder text = new StringBuilder();

		/**
		 * Kind-based, so an entry with any unknown kind counts as non-fiscal.
		 */
		boolean isFiscal() {
			for (String k : FISCAL_KINDS) if (k.equals(kind)) return true;
			return false;
		}
	}

	public FiskalTraining() {
		this(NAME, new File("fiskal", "trening.txt"));
	}

	/**
	 * Lets subclasses use their own name and journal file with the same journal logic.
	 */
	protected FiskalTraining(String name, File journal) {
		this.name = name;
		this.journal = journal;
	}

	public void setJournal(File journal) {
		this.journal = journal;
	}

	public File getJournal() {
		return journal;
	}

	// --- otvorenie ---

	@Override
	public void open() throws FiskalException {
		// Creates missing parent directories, then appends zero bytes, which creates an empty
		// journal but never truncates an existing one. opened stays false if this fails.
		if (journal == null) throw new FiskalException(Nat.x("Nie je zadaný súbor žurnálu"));
		try {
			File dir = journal.getAbsoluteFile().getParentFile();
			if (dir != null) Files.createDirectories(dir.toPath());
			Files.write(journal.toPath(), new byte[0], StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		catch (IOException e) {
			throw new FiskalException(Nat.x("Súbor žurnálu %1 nie je možné otvoriť", journal.getPath()), e);
		}
		opened = true;
	}

	@Override
	public boolean isOpened() {
		return opened;
	}

	@Override
	public void close() {
		// Also drops an unfinished receipt, so a voucherEnd after reopening fails with the
		// not-started error.
		opened = false;
		voucherText = null;
	}

	@Override
	public boolean hasCommand(int cmd) {
		// Every command listed here is answered by this class itself; any other code gives false.
		switch (cmd) {
			case CMD_OPEN_DRAWER:
			case CMD_COPY_LAST:
			case CMD_COPY_ANY:
			case CMD_PRINT_TEXT:
			case CMD_REPORT_DX:
			case CMD_REPORT_DZ:
			case CMD_REPORT_INTERVAL_DETAILED:
			case CMD_REPORT_INTERVAL_SUMMARY:
			case CMD_CASH_IN:
			case CMD_CASH_OUT:
			case CMD_GET_DATETIME:
			case CMD_SET_DATETIME:
			case CMD_INVOICE:
			case CMD_VOUCHER:
			case CMD_NEED_REPORT_DZ:
			case CMD_CAN_PRINT:
			case CMD_IS_PRINTED:
			case CMD_NO_PRINT:
				return true;
			default:
				return false;
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getTextWidth() {
		return WIDTH;
	}

	@Override
	public int getInfoWidth() {
		return WIDTH;
	}

	@Override
	public int getVoucherMaxRows() {
		return 999;
	}

	@Override
	public int getQuantityMaxDecimals() {
		return 3;
	}

	@Override
	public int getPriceMaxDecimals() {
		return 2;
	}

	/**
	 * Takes the module for one job; the same thread may join again. Waits up to a minute for
	 * another job.
	 */
	@Override
	public void join(String msg) throws FiskalException {
		try {
			// Waits up to JOIN_TIMEOUT_SECONDS; both a timeout and an interrupt end in the same
			// busy error with ERROR_CODE_TIMEOUT.
			if (!lock.tryLock(JOIN_TIMEOUT_SECONDS, TimeUnit.SECONDS))
				throw new FiskalException(Nat.x("Fiškálny modul je obsadený, operácia %1 nebola vykonaná", msg), ERROR_CODE_TIMEOUT);
		}
		catch (InterruptedException e) {
			throw new FiskalException(Nat.x("Fiškálny modul je obsadený, operácia %1 nebola vykonaná", msg), ERROR_CODE_TIMEOUT);
		}
	}

	/** Safe also when join failed or was not called. */
	@Override
	public void unjoin(String msg) {
		// Releases one hold only; if this thread holds nothing, it does nothing.
		if (lock.isHeldByCurrentThread()) lock.unlock();
	}

	// --- informacie zo zurnalu ---

	/** Number of the last Z report, 0 before the first one. */
	@Override
	public int getReportNumber() throws FiskalException {
		checkOpened();
		// Reads the whole journal and takes the last Z record in file order.
		Entry z = lastEntry(readJournal(), KIND_REPORT_Z);
		return z == null ? 0 : z.report;
	}

	/** Date of the last Z report, null before the first one. */
	@Override
	public Date getReportDate() throws FiskalException {
		checkOpened();
		Entry z = lastEntry(readJournal(), KIND_REPORT_Z);
		return z == null ? null : z.date;
	}

	/** The training module keeps the computer's time. */
	@Override
	public Date getDateTime() throws FiskalException {
		checkOpened();
		// Nothing is stored, so setDateTime below only checks that the module is open.
		return new Date();
	}

	@Override
	public void setDateTime() throws FiskalException {
		checkOpened();
	}

	@Override
	public String getInfo() throws FiskalException {
		checkOpened();
		List<Entry> entries = readJournal();
		int docs = 0;
		// Counts fiscal records of every report, not only those since the last Z report.
		for (Entry e : entries) if (e.isFiscal()) docs++;
		Entry z = lastEntry(entries, KIND_REPORT_Z);
		StringBuilder sb = new StringBuilder();
		sb.append(Nat.x("Fiškálny modul: %1", getName())).append('\n');
		sb.append(Nat.x("Žurnál: %1", journal.getAbsolutePath())).append('\n');
		sb.append(Nat.x("Počet dokladov: %1", docs)).append('\n');
		if (z == null) sb.append(Nat.x("Denná uzávierka ešte nebola urobená")).append('\n');
		else sb.append(Nat.x("Posledná denná uzávierka: %1 zo dňa %2", z.report, formatDate(z.date))).append('\n');
		return sb.toString();
	}

	@Override
	public BigDecimal roundTotal(BigDecimal total) {
		// Two decimals, half up: 12.345 gives 12.35, and null stays null.
		return total == null ? null : total.setScale(2, RoundingMode.HALF_UP);
	}

	/** The training module takes every rate that is not negative. */
	@Override
	public boolean hasTax(BigDecimal taxPercent) {
		// For example 0 and 20 are taken, while -1 and null are not.
		return taxPercent != null && taxPercent.signum() >= 0;
	}

	@Override
	public boolean isPrinted(String docId, Date docDate, FiskalDocResult result) throws FiskalException {
		checkOpened();
		// The first fiscal record with an equal id is the match; its number, report and date go
		// into result as if it had just been printed.
		if (docId == null) return false;
		for (Entry e : readJournal()) {
			if (e.isFiscal() && docId.equals(e.id)) {
				fillResult(result, e);
				return true;
			}
		}
		return false;
	}

	// --- blocek ---

	/**
	 * Arguments as the callers give them: cash register, cashier, customer line, document id,
	 * document number of the program, document date.
	 */
	@Override
	public void voucherStart(String kasa, String cashier, String customer, String docId, int docNumber, Date docDate) throws FiskalException {
		checkOpened();
		// Nothing is written yet; a second voucherStart simply replaces an unfinished receipt.
		// docNumber only appears in the printed header, while the journal number comes later from
		// writeFiscal.
		voucherText = new StringBuilder();
		voucherTotal = BigDecimal.ZERO;
		voucherId = docId;
		voucherDate = docDate;
		header(voucherText, Nat.x("BLOČEK"), kasa, cashier, docNumber);
		if (customer != null && customer.length() > 0) addText(voucherText, customer);
		voucherText.append(line('-'));
	}

	/**
	 * Arguments as the callers give them: name, unit, quantity, unit price, total of the row
	 * (quantity x unit price when null), original total (printed when given), VAT percent, VAT
	 * reference, and the flag of a row that is not a sale of goods, which the journal does not use.
	 */
	@Override
	public void voucherItem(String name, String unit, BigDecimal quantity, BigDecimal unitPrice, BigDecimal total, BigDecimal totalOriginal, BigDecimal percentVat, char taxReference, boolean special) throws FiskalException {
		checkVoucher();
		// With quantity 2.000 and unit price 1.5 the row total is 3.0000, printed as "3.00", while
		// number gives "2" for the quantity.
		if (total == null) total = nz(quantity).multiply(nz(unitPrice));
		voucherText.append(name == null ? "" : name).append('\n');
		voucherText.append(stretch("  " + number(quantity) + " " + (unit == null ? "" : unit) + " x " + money(unitPrice),
			money(total) + " " + taxReference)).append('\n');
		if (totalOriginal != null) voucherText.append(stretch("  " + Nat.x("pôvodne"), money(totalOriginal))).append('\n');
		voucherText.append("  " + Nat.x("DPH %1%", number(percentVat))).append('\n');
		// The row total builds the receipt total that voucherEnd prints and journals; the payments
		// do not change it.
		voucherTotal = voucherTotal.add(total);
	}

	@Override
	public void voucherDiscount(String name, BigDecimal percent, BigDecimal total, char taxReference) throws FiskalException {
		checkVoucher();
		// With name null and percent 10 the label is "Zľava 10%".
		String h = (name == null ? Nat.x("Zľava") : name) + (percent == null ? "" : " " + number(percent) + "%");
		voucherText.append(stretch(h, money(total) + " " + taxReference)).append('\n');
		// The amount is added with its own sign; a null amount counts as zero but prints as an
		// empty value.
		voucherTotal = voucherTotal.add(nz(total));
	}

	@Override
	public void voucherInfo(String msg) throws FiskalException {
		checkVoucher();
		addText(voucherText, msg);
	}

	@Override
	public void voucherEnd(List<FiskalPay> payments, FiskalDocResult result) throws FiskalException {
		checkVoucher();
		StringBuilder text = voucherText;
		// Cleared before writing, so if the journal write fails the receipt is gone and must be
		// started again.
		voucherText = null;
		text.append(line('-'));
		text.append(stretch(Nat.x("SPOLU"), money(voucherTotal))).append('\n');
		addPayments(text, payments);
		// The journal total is the sum of the rows and discounts; the payments are only printed
		// beneath it.
		Entry e = writeFiscal(KIND_VOUCHER, voucherId, voucherDate, voucherTotal, text);
		fillResult(result, e);
	}

	// --- faktura, vklad, vyber ---

	/**
	 * Arguments as the callers give them: cash register, cashier, invoice number, info lines,
	 * total, document id, document number, date, payments.
	 */
	@Override
	public void invoice(String kasa, String cashier, String invoiceNumber, String info, BigDecimal total, String docId, int docNumber, Date docDate, List<FiskalPay> payments, FiskalDocResult result) throws FiskalException {
		checkOpened();
		StringBuilder text = new StringBuilder();
		header(text, Nat.x("ÚHRADA FAKTÚRY"), kasa, cashier, docNumber);
		if (invoiceNumber != null) text.append(Nat.x("Faktúra: %1", invoiceNumber)).append('\n');
		addText(text, info);
		text.append(line('-'));
		text.append(stretch(Nat.x("SPOLU"), money(total))).append('\n');
		addPayments(text, payments);
		// A null total is printed as an empty value but journalled and counted as zero through nz.
		fillResult(result, writeFiscal(KIND_INVOICE, docId, docDate, nz(total), text));
	}

	/**
	 * Arguments as the callers give them: cash register, cashier, info lines, amount, document
	 * id, document number, date.
	 */
	@Override
	public void cashIn(String kasa, String cashier, String info, BigDecimal total, String docId, int docNumber, Date docDate, FiskalDocResult result) throws FiskalException {
		// Cash in and cash out share cash; only the kind and title differ, and addTotals subtracts
		// cash out.
		cash(KIND_CASH_IN, Nat.x("VKLAD"), kasa, cashier, info, total, docId, docNumber, docDate, result);
	}

	@Override
	public void cashOut(String kasa, String cashier, String info, BigDecimal total, String docId, int docNumber, Date docDate, FiskalDocResult result) throws FiskalException {
		cash(KIND_CASH_OUT, Nat.x("VÝBER"), kasa, cashier, info, total, docId, docNumber, docDate, result);
	}

	private void cash(String kind, String title, String kasa, String cashier, String info, BigDecimal total, String docId, int docNumber, Date docDate, FiskalDocResult result) throws FiskalException {
		checkOpened();
		StringBuilder text = new StringBuilder();
		header(text, title, kasa, cashier, docNumber);
		addText(text, info);
		text.append(line('-'));
		text.append(stretch(Nat.x("SUMA"), money(total))).append('\n');
		fillResult(result, writeFiscal(kind, docId, docDate, nz(total), text));
	}

	// --- kopie ---

	@Override
	public void copyLastDocument() throws FiskalException {
		checkOpened();
		Entry last = null;
		// The last fiscal record in file order wins, whatever its report.
		for (Entry e : readJournal()) if (e.isFiscal()) last = e;
		if (last == null) throw new FiskalException(Nat.x("Žurnál neobsahuje žiadny doklad"));
		writeCopy(last);
	}

	/**
	 * Finds the document by its id, otherwise by its number within the given report (report 0 and
	 * a null date match any).
	 */
	@Override
	public void copyAnyDocument(int fiskalCmd, int reportNumber, int docNumber, Date docDate, String docId) throws FiskalException {
		checkOpened();
		Entry found = null;
		for (Entry e : readJournal()) {
			if (!e.isFiscal()) continue;
			// An id match ends the search at once; a number match only keeps the loop going, so
			// the last matching record in the file wins when several reports reuse a number.
			if (docId != null && docId.equals(e.id)) {
				found = e;
				break;
			}
			if (e.number == docNumber && (reportNumber == 0 || e.report == reportNumber)
				&& (docDate == null || sameDay(e.date, docDate))) found = e;
		}
		if (found == null) throw new FiskalException(Nat.x("Doklad číslo %1 nebol nájdený v žurnáli", docNumber));
		writeCopy(found);
	}

	private void writeCopy(Entry original) throws FiskalException {
		StringBuilder text = new StringBuilder();
		text.append(center(Nat.x("KÓPIA DOKLADU %1", original.number))).append('\n');
		text.append(original.text);
		// The copy record has number 0 and report 0 and is not fiscal, so it changes neither the
		// numbering nor any totals; it keeps the original's id and total.
		write(newEntry(KIND_COPY, 0, original.id, new Date(), original.total), text);
	}

	// --- nefiskalne ---

	@Override
	public boolean openDrawer() throws FiskalException {
		checkOpened();
		// Journals the opening as its own non-fiscal record and always answers true.
		write(newEntry(KIND_DRAWER, 0, null, new Date(), null), new StringBuilder(Nat.x("Otvorenie zásuvky")).append('\n'));
		return true;
	}

	/**
	 * Arguments as the callers give them: cash register, cashier, text, FLAG_ flags.
	 */
	@Override
	public void printText(String kasa, String cashier, String text, int flags) throws FiskalException {
		checkOpened();
		StringBuilder sb = new StringBuilder();
		// Each flag is one bit, so FLAG_PRINT_HEADER and FLAG_OPEN_DRAWER can be combined; the
		// header carries no document number.
		if ((flags & FLAG_PRINT_HEADER) != 0) header(sb, Nat.x("NEFIŠKÁLNY DOKLAD"), kasa, cashier, 0);
		addText(sb, text);
		if ((flags & FLAG_OPEN_DRAWER) != 0) sb.append(Nat.x("Otvorenie zásuvky")).append('\n');
		write(newEntry(KIND_TEXT, 0, null, new Date(), null), sb);
	}

	/**
	 * A Z report is due when a fiscal document after the last Z report is from an earlier day.
	 */
	@Override
	public boolean needReportDZ() throws FiskalException {
		checkOpened();
		// For example, a receipt from yesterday with no Z report after it makes this true, while
		// receipts from today alone do not.
		List<Entry> open = sinceLastZ(readJournal());
		for (Entry e : open) {
			if (e.isFiscal() && !sameDay(e.date, new Date())) return true;
		}
		return false;
	}

	@Override
	public String canPrint() throws FiskalException {
		// Answers null when printing is possible, otherwise the reason as text.
		return opened ? null : Nat.x("Fiškálny modul nie je otvorený");
	}

	/** Documents given while set are journalled and marked as not printed. */
	@Override
	public void changeNoPrint(boolean noPrint) {
		// writeFiscal adds the not-printed note to the text, but fillResult still reports printed
		// as true.
		this.noPrint = noPrint;
	}

	/** The journal is a file, its memory does not run out. */
	@Override
	public boolean isFreeMemoryLow(int freeDocs) {
		return false;
	}

	@Override
	public int getFreeMemory() throws FiskalException {
		return Integer.MAX_VALUE;
	}

	@Override
	public void getWarnings(List<String> warnings) throws FiskalException {
	}

	@Override
	public void clearWarnings() throws FiskalException {
	}

	// --- reporty ---

	/** Arguments as the callers give them: cash register, cashier. */
	@Override
	public void reportDX(String kasa, String cashier) throws FiskalException {
		checkOpened();
		List<Entry> entries = readJournal();
		StringBuilder text = new StringBuilder();
		header(text, Nat.x("PREHĽADOVÁ UZÁVIERKA (X)"), kasa, cashier, 0);
		BigDecimal total = addTotals(text, sinceLastZ(entries));
		// Numbered like the coming Z report, but only Z records move the report numbering, so any
		// number of X reports may be made.
		write(newEntry(KIND_REPORT_X, lastReport(entries) + 1, null, new Date(), total), text);
	}

	@Override
	public void reportDZ(String kasa, String cashier, TngProgressable progressBar) throws FiskalException {
		checkOpened();
		List<Entry> entries = readJournal();
		// Documents written before this report carry this number as their report; those written
		// after it get the next one through writeFiscal.
		int report = lastReport(entries) + 1;
		StringBuilder text = new StringBuilder();
		header(text, Nat.x("DENNÁ UZÁVIERKA (Z) číslo %1", report), kasa, cashier, 0);
		BigDecimal total = addTotals(text, sinceLastZ(entries));
		write(newEntry(KIND_REPORT_Z, report, null, new Date(), total), text);
	}

	@Override
	public void reportIntervalDetailed(String kasa, String cashier, Date from, Date to, TngProgressable progressBar) throws FiskalException {
		reportInterval(kasa, cashier, from, to, true);
	}

	@Override
	public void reportIntervalSummary(String kasa, String cashier, Date from, Date to, TngProgressable progressBar) throws FiskalException {
		reportInterval(kasa, cashier, from, to, false);
	}

	/** Documents from the first day to the end of the last day. */
	private void reportInterval(String kasa, String cashier, Date from, Date to, boolean detailed) throws FiskalException {
		checkOpened();
		Date start = dayStart(from, 0);
		// The end is the next midnight and is exclusive: from the 3rd at 15:00 to the 5th at 09:00
		// covers the 3rd 00:00 up to the 6th 00:00. A null bound leaves that side open.
		Date end = dayStart(to, 1);
		List<Entry> selected = new ArrayList<>();
		for (Entry e : readJournal()) {
			if (!e.isFiscal() || e.date == null) continue;
			if ((start != null && e.date.before(start)) || (end != null && !e.date.before(end))) continue;
			selected.add(e);
		}
		StringBuilder text = new StringBuilder();
		header(text, detailed ? Nat.x("INTERVALOVÁ UZÁVIERKA PODROBNE") : Nat.x("INTERVALOVÁ UZÁVIERKA SUMÁRNE"), kasa, cashier, 0);
		text.append(Nat.x("Od %1 do %2", TngUtilities.dateToStr(from), TngUtilities.dateToStr(to))).append('\n');
		if (detailed) {
			for (Entry e : selected) {
				// The detailed variant lists each document as its number, kind name and date
				// against its total before the sums.
				text.append(stretch(e.number + " " + kindName(e.kind) + " " + formatDate(e.date), money(e.total))).append('\n');
			}
			text.append(line('-'));
		}
		BigDecimal total = addTotals(text, selected);
		write(newEntry(KIND_REPORT_INTERVAL, 0, null, new Date(), total), text);
	}

	@Override
	public void archiveJournal(TngProgressable progressBar) throws FiskalException {
		// Always throws: the journal file is never archived by this module.
		throw new FiskalException(Nat.x("Archivácia žurnálu nie je podporovaná fiškálnym modulom"));
	}

	// --- displej: treningovy modul nema displej ---

	@Override
	public int getDisplayWidth() {
		// A width and row count of 0 tell callers there is no display; the display calls below do
		// nothing.
		return 0;
	}

	@Override
	public int getDisplayRows() {
		return 0;
	}

	@Override
	public void displayIdle() throws FiskalException {
	}

	@Override
	public void displayLine(int line, String text, char align) throws FiskalException {
	}

	// --- pomocne ---

	protected void checkOpened() throws FiskalException {
		// Carries ERROR_CODE_NOT_OPEN so callers can tell this case from other failures.
		if (!opened) throw new FiskalException(Nat.x("Fiškálny modul %1 nie je otvorený", getName()), ERROR_CODE_NOT_OPEN);
	}

	private void checkVoucher() throws FiskalException {
		checkOpened();
		if (voucherText == null) throw new FiskalException(Nat.x("Blok nebol začatý"));
	}

	private Entry writeFiscal(String kind, String docId, Date docDate, BigDecimal total, StringBuilder text) throws FiskalException {
		List<Entry> entries = readJournal();
		int number = 0;
		// The next number is one more than the highest fiscal number in the whole journal, so it
		// does not restart after a Z report: with documents 1 to 7 and a Z report, the next is 8.
		for (Entry e : entries) if (e.isFiscal() && e.number > number) number = e.number;
		if (noPrint) text.append(Nat.x("(doklad nebol vytlačený)")).append('\n');
		// A missing document date is replaced by the time of writing.
		Entry e = newEntry(kind, number + 1, docId, docDate == null ? new Date() : docDate, total);
		// Replaces the report value that newEntry set from the number with the number of the Z
		// report that will close this document.
		e.report = lastReport(entries) + 1;
		write(e, text);
		return e;
	}

	private static Entry newEntry(String kind, int number, String id, Date date, BigDecimal total) {
		Entry e = new Entry();
		e.kind = kind;
		e.number = number;
		// For reports the number and the report value are the same; writeFiscal overrides the
		// report for documents.
		e.report = number;
		e.id = id;
		e.date = date;
		e.total = total;
		return e;
	}

	private void write(Entry e, StringBuilder text) throws FiskalException {
		StringBuilder sb = new StringBuilder();
		// Any '|' in the id becomes a space, so readJournal always finds exactly six fields; a
		// missing id or total is written as an empty field.
		sb.append('#').append(e.kind).append('|').append(e.number).append('|').append(e.report).append('|')
			.append(formatDate(e.date)).append('|').append(e.id == null ? "" : e.id.replace('|', ' ')).append('|')
			.append(e.total == null ? "" : money(e.total)).append('\n');
		// Riadky textu nezacinaju znakom '#', ten patri hlavickam
		String t = text.toString();
		// The trailing newline is removed first, so a text ending in '\n' gets no extra empty
		// line.
		if (t.endsWith("\n")) t = t.substring(0, t.length() - 1);
		for (String l : t.split("\n", -1)) {
			// A leading space keeps a body line from looking like a header; readJournal removes it
			// again when it sees " #".
			if (l.startsWith("#")) sb.append(' ');
			sb.append(l).append('\n');
		}
		try {
			// The whole record is appended in one write, in UTF-8 to match readJournal.
			Files.write(journal.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		catch (IOException ex) {
			throw new FiskalException(ex);
		}
		// Filled only after the file write succeeded, so a returned entry always matches the file.
		e.text.append(text);
	}

	protected List<Entry> readJournal() throws FiskalException {
		List<Entry> entries = new ArrayList<>();
		List<String> lines;
		try {
			// A missing journal reads as empty, so the numbers start at 1 and the report number at
			// 0.
			if (!journal.exists()) return entries;
			lines = Files.readAllLines(journal.toPath(), StandardCharsets.UTF_8);
		}
		catch (IOException ex) {
			throw new FiskalException(ex);
		}
		Entry e = null;
		for (String l : lines) {
			if (l.startsWith("#")) {
				// The -1 limit keeps empty trailing fields, so an empty id or total still leaves
				// six parts.
				String[] p = l.substring(1).split("\\|", -1);
				if (p.length < 6) throw new FiskalException(Nat.x("Poškodený žurnál %1: %2", journal.getPath(), l));
				e = new Entry();
				try {
					e.kind = p[0];
					e.number = Integer.parseInt(p[1]);
					e.report = Integer.parseInt(p[2]);
					// Dates are stored to whole seconds, so a date read back has no milliseconds.
					e.date = new SimpleDateFormat(DATE_FORMAT).parse(p[3]);
					e.id = p[4].length() == 0 ? null : p[4];
					e.total = p[5].length() == 0 ? null : new BigDecimal(p[5]);
				}
				catch (NumberFormatException | ParseException ex) {
					throw new FiskalException(Nat.x("Poškodený žurnál %1: %2", journal.getPath(), l), ex);
				}
				entries.add(e);
			}
			else if (e != null) {
				e.text.append(l.startsWith(" #") ? l.substring(1) : l).append('\n');
			}
		}
		return entries;
	}

	private static Entry lastEntry(List<Entry> entries, String kind) {
		Entry last = null;
		for (Entry e : entries) if (kind.equals(e.kind)) last = e;
		return last;
	}

	private static int lastReport(List<Entry> entries) {
		Entry z = lastEntry(entries, KIND_REPORT_Z);
		return z == null ? 0 : z.report;
	}

	/**
	 * Collects fiscal records after the last Z record; every Z record found empties the list, so
	 * only the last one counts.
	 */
	private static List<Entry> sinceLastZ(List<Entry> entries) {
		List<Entry> open = new ArrayList<>();
		for (Entry e : entries) {
			if (KIND_REPORT_Z.equals(e.kind)) open.clear();
			else if (e.isFiscal()) open.add(e);
		}
		return open;
	}

	/**
	 * Count and sum per kind of document; the total is sales plus cash in minus cash out.
	 */
	private BigDecimal addTotals(StringBuilder text, List<Entry> entries) {
		BigDecimal total = BigDecimal.ZERO;
		for (String kind : FISCAL_KINDS) {
			int count = 0;
			BigDecimal sum = BigDecimal.ZERO;
			for (Entry e : entries) {
				if (!kind.equals(e.kind)) continue;
				count++;
				sum = sum.add(nz(e.total));
			}
			text.append(stretch(kindName(kind) + " (" + count + ")", money(sum))).append('\n');
			// With receipts 100, invoices 50, cash in 20 and cash out 30, the total is 100 + 50 +
			// 20 - 30 = 140.
			total = KIND_CASH_OUT.equals(kind) ? total.subtract(sum) : total.add(sum);
		}
		text.append(line('='));
		text.append(stretch(Nat.x("SPOLU V POKLADNICI"), money(total))).append('\n');
		return total;
	}

	private static String kindName(String kind) {
		if (KIND_VOUCHER.equals(kind)) return Nat.x("Bločky");
		if (KIND_INVOICE.equals(kind)) return Nat.x("Úhrady faktúr");
		if (KIND_CASH_IN.equals(kind)) return Nat.x("Vklady");
		if (KIND_CASH_OUT.equals(kind)) return Nat.x("Výbery");
		// Kinds other than the fiscal ones come back unchanged.
		return kind;
	}

	private void header(StringBuilder text, String title, String kasa, String cashier, int docNumber) {
		text.append(line('='));
		text.append(center(getName())).append('\n');
		text.append(center(title)).append('\n');
		if (kasa != null) text.append(Nat.x("Pokladnica: %1", kasa)).append('\n');
		if (cashier != null) text.append(Nat.x("Pokladník: %1", cashier)).append('\n');
		if (docNumber != 0) text.append(Nat.x("Doklad: %1", docNumber)).append('\n');
		// The header shows the time of printing, not the document date.
		text.append(formatDate(new Date())).append('\n');
	}

	private static void addPayments(StringBuilder text, List<FiskalPay> payments) {
		if (payments == null) return;
		for (FiskalPay p : payments) text.append(stretch(p.getName(), money(p.getSuma()))).append('\n');
	}

	private static void addText(StringBuilder text, String lines) {
		if (lines == null || lines.length() == 0) return;
		text.append(lines);
		// A missing final newline is added so the next text starts on its own line.
		if (!lines.endsWith("\n")) text.append('\n');
	}

	private static void fillResult(FiskalDocResult result, Entry e) {
		// A null result is allowed and fills nothing.
		if (result == null) return;
		result.printed = true;
		result.id = e.id;
		result.docNumber = e.number;
		result.reportNumber = e.report;
		result.reportDate = e.date;
	}

	/**
	 * Shared by formatDate and readJournal, so written and parsed dates use the same pattern.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static String formatDate(Date date) {
		return date == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/** Midnight of the day plus days; null stays null. */
	private static Date dayStart(Date date, int days) {
		if (date == null) return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	private static boolean sameDay(Date a, Date b) {
		// Compares the midnights of both days; a null on either side gives false.
		return a != null && b != null && dayStart(a, 0).equals(dayStart(b, 0));
	}

	private static BigDecimal nz(BigDecimal value) {
		return value == null ? BigDecimal.ZERO : value;
	}

	protected static String money(BigDecimal value) {
		// Always two decimals: 3.5 gives "3.50".
		return value == null ? "" : value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String number(BigDecimal value) {
		// Drops trailing zeros without an exponent: 1.500 gives "1.5" and 100 gives "100".
		return value == null ? "" : value.stripTrailingZeros().toPlainString();
	}

	private static String line(char c) {
		// Forty repeats of c plus a newline, used as a separator.
		return TngUtilities.strRepeat(c, WIDTH) + '\n';
	}

	private static String center(String text) {
		// Left padding only: a 10-character title gets 15 spaces.
		return TngUtilities.strRepeat(' ', (WIDTH - text.length()) / 2) + text;
	}

	private static String stretch(String left, String right) {
		if (left == null) left = "";
		StringBuilder sb = new StringBuilder(left);
		sb.append(' ');
		while (sb.length() + right.length() < WIDTH) sb.append(' ');
		return sb.append(right).toString();
	}
}
