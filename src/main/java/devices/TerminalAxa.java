/*
 * Answers every terminal job in memory. The card, meal, refund, revert and top-up jobs first pass
 * checkOpened, then record a Transaction in the session list. On success, finish() gives the
 * transaction an authorisation code and builds the seller and customer receipt texts. It fills the
 * TerminalResult, saves both receipts through the handler and prints them unless the handler turns
 * payment printing off. Top-ups are held in reserved until realize() finishes them or unrealize()
 * drops them, and reverts mark the matched original as reverted. The reports count and sum the
 * successful transactions in the list, and a successful daily report clears it.
 */
package devices;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import library.Nat;

/**
 * Stand-in: AXA payment terminal. Its protocol is not in the code, so no card is read: each job
 * is answered from the amounts and documents it is given. A payment (bank or meal card) or refund
 * of a positive amount succeeds with a new authorisation code, a revert succeeds for a transaction
 * of this session with that code and amount, the reports sum the transactions since the last daily
 * report. A mobile top-up (or a postal order, where canPayCheque) is reserved for its code with a
 * new authorisation code and confirmed on realize, or dropped on unrealize; a confirmed top-up is
 * reverted by its code and authorisation code. Receipts go through the TerminalHandler (printing
 * and the pckasaterminal table).
 */
public class TerminalAxa implements Terminal {
	/**
	 * Name used by the public constructor; the protected constructor lets a subclass report
	 * another name through getName and every receipt.
	 */
	public static final String NAME = "AXA";

	/**
	 * Operation codes kept in Transaction.operation; operationName turns them into display text,
	 * and OP_MOBILE_REVERT has no entry there, so it is shown as the code itself.
	 */
	private static final String OP_PAY = "PLATBA";
	private static final String OP_REVERT = "STORNO";
	private static final String OP_REFUND = "VRATENIE";
	private static final String OP_MOBILE = "DOBITIE";
	private static final String OP_MOBILE_REVERT = "STORNO DOBITIA";
	private static final String OP_CHEQUE = "POUKAZKA";

	/** One transaction of this session. */
	private static class Transaction {
		String operation;
		/**
		 * Authorisation code, set by reserve or finish; it stays null for a transaction rejected
		 * by checkAmount or a revert whose original was not found.
		 */
		String ac;
		BigDecimal amount;
		/**
		 * The document number for payments and refunds, the authorisation code being reverted for
		 * a revert, and the phone number or order code for a top-up or postal order.
		 */
		String doklad;
		/**
		 * Set only in finish, so the reports, reverts and lastTransaction see rejected jobs as
		 * unsuccessful.
		 */
		boolean success;
		/**
		 * Set when a revert matches this transaction, which keeps a second revert of the same
		 * payment or top-up from finding it.
		 */
		boolean reverted;
	}

	private final String name;
	private final TerminalHandler handler;
	private String comPort;
	private boolean opened;
	/**
	 * Counter feeding newAc; it is never reset, not even by the daily report, so codes keep
	 * changing across reports.
	 */
	private int sequence;
	/**
	 * Every job since the last successful daily report, including rejected ones, because
	 * newTransaction adds before the amount is checked; getInfo counts them all.
	 */
	private final List<Transaction> transactions = new ArrayList<>();
	/**
	 * The transaction created most recently, successful or not, read by lastTransaction.
	 */
	private Transaction last;
	/** The top-up or postal order waiting for realize. */
	private Transaction reserved;

	public TerminalAxa(TerminalHandler handler) {
		this(NAME, handler);
	}

	protected TerminalAxa(String name, TerminalHandler handler) {
		this.name = name;
		this.handler = handler;
	}

	public void setComPort(String comPort) {
		this.comPort = comPort;
	}

	@Override
	public boolean isOpened() {
		return opened;
	}

	@Override
	public void open() throws Exception {
		// Only the flag changes; comPort is shown by getInfo and used nowhere else here.
		opened = true;
	}

	@Override
	public void close() {
		opened = false;
	}

	@Override
	public String getInfo() {
		return Nat.x("Platobný terminál: %1", getName()) + "\n"
			+ Nat.x("Port: %1", comPort == null ? "" : comPort) + "\n"
			+ Nat.x("Počet transakcií od dennej uzávierky: %1", transactions.size()) + "\n";
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTypeName(String ac) {
		// Failed transactions have a null ac and are skipped. A reserved top-up already has its
		// code, so it matches even before realize.
		for (Transaction t : transactions) {
			if (t.ac != null && t.ac.equals(ac)) return operationName(t.operation);
		}
		return null;
	}

	// --- reporty a testy ---

	@Override
	public void reportDX(TerminalResult result, Consolable console) {
		report(Nat.x("Prehľadová uzávierka terminálu"), result, console);
	}

	@Override
	public void reportDZ(TerminalResult result, Consolable console) {
		report(Nat.x("Denná uzávierka terminálu"), result, console);
		// The list is cleared only when printing succeeded, so a failed or closed-terminal report
		// keeps the transactions for the next one.
		if (result.success) transactions.clear();
	}

	private void report(String title, TerminalResult result, Consolable console) {
		if (!checkOpened(result, console)) return;
		StringBuilder sb = new StringBuilder();
		sb.append(title).append('\n').append(getName()).append(' ').append(now()).append('\n');
		// For each operation, e.g. two payments of 10.00 and 5.50, the line reads "Platba (2):
		// 15.50"; revert lines sum the amounts given to the reverts.
		for (String op : new String[] { OP_PAY, OP_REVERT, OP_REFUND }) {
			int count = 0;
			BigDecimal sum = BigDecimal.ZERO;
			for (Transaction t : transactions) {
				if (!t.success || !op.equals(t.operation)) continue;
				count++;
				sum = sum.add(t.amount);
			}
			sb.append(operationName(op)).append(" (").append(count).append("): ").append(money(sum)).append('\n');
		}
		console.addText(title);
		// checkOpened set success to false, so the result is true only when the report was
		// printed.
		result.success = print(title, sb.toString(), null, console);
	}

	@Override
	public void testLinkAC(TerminalResult result, Consolable console) {
		testLink(Nat.x("Autorizačné centrum"), result, console);
	}

	@Override
	public void testLinkAVAS(TerminalResult result, Consolable console) {
		testLink(Nat.x("Služba AVAS"), result, console);
	}

	private void testLink(String what, TerminalResult result, Consolable console) {
		if (!checkOpened(result, console)) return;
		console.addText(Nat.x("%1: spojenie je v poriadku", what));
		result.success = true;
	}

	/** info stays null when the last transaction succeeded. */
	@Override
	public void lastTransaction(TerminalResult result, Consolable console) {
		if (!checkOpened(result, console)) return;
		result.success = true;
		// Both messages leave success true, since the query itself worked.
		if (last == null) result.info = Nat.x("Terminál ešte nevykonal žiadnu transakciu");
		else if (!last.success) result.info = Nat.x("Posledná transakcia %1 na sumu %2 nebola úspešná", operationName(last.operation), money(last.amount));
		console.addText(result.info == null ? Nat.x("Posledná transakcia bola úspešná") : result.info);
	}

	@Override
	public void actualize(TerminalResult result, Consolable console) {
		if (!checkOpened(result, console)) return;
		console.addText(Nat.x("Terminál je aktuálny"));
		result.success = true;
	}

	@Override
	public void endSession() {
	}

	@Override
	public void abortSession() {
	}

	/** Payments here need no confirmation after the document is saved. */
	@Override
	public boolean needRealize() {
		return false;
	}

	/** Confirms a reserved top-up or postal order; with none, there is nothing to confirm. */
	@Override
	public void realize(TerminalResult result, Consolable console) {
		Transaction t = reserved;
		// Cleared before finish, so a second realize finds nothing and still reports success.
		reserved = null;
		result.success = true;
		// The reserved transaction has no amount and already has its code, so finish keeps that
		// code and the receipt shows the number instead of a sum.
		if (t != null) finish(t, operationName(t.operation), null, result, console);
	}

	@Override
	public void unrealize(Consolable console) {
		if (reserved == null) return;
		console.addText(Nat.x("%1 %2 bolo zrušené", operationName(reserved.operation), reserved.doklad));
		reserved = null;
	}

	/** The receipts are already saved one by one through the handler. */
	@Override
	public void saveDocumentsAvas() throws Exception {
	}

	// --- transakcie ---

	@Override
	public void cardPay(BigDecimal amount, BigDecimal cashback, String doklad, TerminalResult result, Consolable console) {
		pay(Nat.x("Platba bankovou kartou"), amount, cashback, doklad, result, console);
	}

	@Override
	public void cardRevert(String doklad, BigDecimal amount, TerminalResult result, Consolable console) {
		revert(Nat.x("Zrušenie transakcie bankovou kartou"), doklad, amount, result, console);
	}

	@Override
	public void cardRefund(BigDecimal amount, String doklad, TerminalResult result, Consolable console) {
		refund(Nat.x("Vrátenie sumy na bankovú kartu"), amount, doklad, result, console);
	}

	@Override
	public void cardRefundSolo(BigDecimal amount, TerminalResult result, Consolable console) {
		refund(Nat.x("Vrátenie sumy na bankovú kartu"), amount, null, result, console);
	}

	@Override
	public void mealPay(BigDecimal amount, TerminalResult result, Consolable console) {
		pay(Nat.x("Platba stravnou kartou"), amount, null, null, result, console);
	}

	@Override
	public void mealRevert(String doklad, BigDecimal amount, TerminalResult result, Consolable console) {
		revert(Nat.x("Zrušenie transakcie stravnou kartou"), doklad, amount, result, console);
	}

	@Override
	public void mobileReserve(String cislo, TerminalResult result, Consolable console) {
		reserve(OP_MOBILE, cislo, result, console);
	}

	/** doklad is the authorisation code of the confirmed top-up of cislo. */
	@Override
	public void mobileRevert(String cislo, String doklad, TerminalResult result, Consolable console) {
		if (!checkOpened(result, console)) return;
		Transaction original = null;
		for (Transaction t : transactions) {
			// A confirmed top-up matches only on both its authorisation code and its number; when
			// several match, the loop keeps the last one.
			if (t.success && !t.reverted && OP_MOBILE.equals(t.operation) && t.ac.equals(doklad) && t.doklad.equals(cislo)) original = t;
		}
		// Recorded even when no original is found and then left unsuccessful, so lastTransaction
		// reports the failed revert.
		Transaction t = newTransaction(OP_MOBILE_REVERT, null, cislo);
		String title = Nat.x("Zrušenie dobitia mobilu");
		if (original == null) {
			result.info = Nat.x("Dobitie %1 s autorizačným kódom %2 nebolo nájdené", cislo, doklad);
			console.addText(title + ": " + result.info);
			handler.doError(result.info);
			return;
		}
		original.reverted = true;
		// The revert has no amount, so newAc builds its code from the sequence alone.
		finish(t, title, Nat.x("Pôvodná transakcia: %1", doklad), result, console);
	}

	@Override
	public void chegueReserve(String cislo, TerminalResult result, Consolable console) {
		// canPayCheque is false here, so postal orders always go to notSupported unless a subclass
		// overrides it.
		if (canPayCheque()) reserve(OP_CHEQUE, cislo, result, console);
		else notSupported(Nat.x("Úhrada poštovej poukážky"), result, console);
	}

	@Override
	public boolean canPayMeal() {
		return true;
	}

	@Override
	public boolean canPayCheque() {
		return false;
	}

	@Override
	public boolean canTopMobile() {
		return true;
	}

	@Override
	public boolean canLastTransaction() {
		return true;
	}

	@Override
	public boolean canActualize() {
		return true;
	}

	/** Amount includes the cashback, which is printed separately. */
	private void pay(String title, BigDecimal amount, BigDecimal cashback, String doklad, TerminalResult result, Consolable console) {
		if (!checkOpened(result, console)) return;
		// Recorded before the amount check, so a rejected amount still becomes the last
		// transaction.
		Transaction t = newTransaction(OP_PAY, amount, doklad);
		if (!checkAmount(t, title, result, console)) return;
		// The cashback changes nothing but the receipt text; the charged amount already holds it.
		String extra = cashback == null ? null : Nat.x("Cashback: %1", money(cashback));
		finish(t, title, extra, result, console);
	}

	private void refund(String title, BigDecimal amount, String doklad, TerminalResult result, Consolable console) {
		if (!checkOpened(result, console)) return;
		Transaction t = newTransaction(OP_REFUND, amount, doklad);
		if (!checkAmount(t, title, result, console)) return;
		finish(t, title, null, result, console);
	}

	/** ac is the authorisation code of the transaction to revert. */
	private void revert(String title, String ac, BigDecimal amount, TerminalResult result, Consolable console) {
		if (!checkOpened(result, console)) return;
		Transaction original = null;
		for (Transaction t : transactions) {
			// Only a successful, unreverted payment with this code and an equal amount matches;
			// compareTo makes 10.0 and 10.00 equal, and a null amount never matches.
			if (t.success && !t.reverted && OP_PAY.equals(t.operation) && t.ac.equals(ac)
				&& amount != null && t.amount.compareTo(amount) == 0) original = t;
		}
		// The reverted code is kept as doklad, so the receipt prints it on the Doklad line as
		// well.
		Transaction t = newTransaction(OP_REVERT, amount, ac);
		if (original == null) {
			result.info = Nat.x("Transakcia %1 na sumu %2 nebola nájdená", ac, money(amount));
			console.addText(title + ": " + result.info);
			handler.doError(result.info);
			return;
		}
		original.reverted = true;
		finish(t, title, Nat.x("Pôvodná transakcia: %1", ac), result, console);
	}

	/**
	 * The code (phone number, order barcode) and its authorisation code are kept until realize or
	 * unrealize.
	 */
	private void reserve(String operation, String cislo, TerminalResult result, Consolable console) {
		if (!checkOpened(result, console)) return;
		reserved = newTransaction(operation, null, cislo);
		// With no amount, the code comes from the sequence alone, e.g. sequence 200 gives 1583800
		// mod 1000000 = "583800".
		reserved.ac = newAc(null);
		result.autrCode = reserved.ac;
		result.info = Nat.x("%1 %2 je pripravené na terminále", operationName(operation), cislo);
		console.addText(result.info);
		result.success = true;
	}

	private void notSupported(String title, TerminalResult result, Consolable console) {
		result.success = false;
		result.info = Nat.x("%1 nie je podporované terminálom %2", title, getName());
		console.addText(result.info);
		handler.doError(result.info);
	}

	private Transaction newTransaction(String operation, BigDecimal amount, String doklad) {
		Transaction t = new Transaction();
		t.operation = operation;
		t.amount = amount;
		t.doklad = doklad;
		transactions.add(t);
		last = t;
		return t;
	}

	private boolean checkAmount(Transaction t, String title, TerminalResult result, Consolable console) {
		// Null, zero and negative amounts are all rejected, and the error also goes to the
		// handler.
		if (t.amount != null && t.amount.signum() > 0) return true;
		result.success = false;
		result.info = Nat.x("Nesprávna suma %1", money(t.amount));
		console.addText(title + ": " + result.info);
		handler.doError(result.info);
		return false;
	}

	/**
	 * Gives the transaction its authorisation code, prints and saves the seller's and the
	 * customer's receipt, and fills the result.
	 */
	private void finish(Transaction t, String title, String extra, TerminalResult result, Consolable console) {
		// A code already set by reserve is kept, so realize confirms with the code given at
		// reservation.
		if (t.ac == null) t.ac = newAc(t.amount);
		t.success = true;
		console.addText(title + ": " + (t.amount == null ? t.doklad : money(t.amount)) + ", AC " + t.ac);
		StringBuilder body = new StringBuilder();
		body.append(title).append('\n').append(getName()).append(' ').append(now()).append('\n');
		if (t.doklad != null) body.append(Nat.x("Doklad: %1", t.doklad)).append('\n');
		if (t.amount != null) body.append(Nat.x("Suma: %1", money(t.amount))).append('\n');
		if (extra != null) body.append(extra).append('\n');
		body.append(Nat.x("Autorizačný kód: %1", t.ac)).append('\n');
		String seller = Nat.x("Kópia pre obchodníka") + "\n" + body;
		String customer = Nat.x("Kópia pre zákazníka") + "\n" + body;
		result.success = true;
		result.autrCode = t.ac;
		result.price = t.amount;
		result.operator = seller;
		result.customer = customer;
		// Both copies are saved even when printing is turned off; a failed save is passed to the
		// handler and does not change the result.
		save(t.operation, t.ac, seller, true);
		save(t.operation, t.ac, customer, false);
		if (!handler.noPrintPay()) {
			handler.doPrint(seller, true);
			handler.doPrint(customer, true);
		}
	}

	private String newAc(BigDecimal amount) {
		sequence++;
		// The amount in cents, sign dropped, is added to sequence times 7919 and kept to six
		// digits, e.g. sequence 1 and 12.34 give 7919 + 1234 = 9153, printed as "009153".
		long a = amount == null ? 0 : amount.movePointRight(2).abs().longValue();
		return String.format("%06d", (sequence * 7919L + a) % 1_000_000L);
	}

	/** Prints a report and saves it; false when printing was given up. */
	private boolean print(String operation, String body, String ac, Consolable console) {
		// Saved before printing, so the report is kept even when printing fails; reports carry no
		// authorisation code.
		save(operation, ac, body, true);
		String error = handler.doPrint(body, true);
		if (error != null) console.addText(error);
		return error == null;
	}

	private void save(String operation, String ac, String body, boolean seller) {
		TerminalDocument d = new TerminalDocument();
		d.datetime = new Date();
		d.operation = operation;
		d.ac = ac;
		d.body = body;
		d.seller = seller;
		// Any failure while saving, errors included, goes to handler.doError, so a lost receipt
		// never ends the job.
		try {
			handler.saveDocument(d);
		}
		catch (Throwable e) {
			handler.doError(e);
		}
	}

	private boolean checkOpened(TerminalResult result, Consolable console) {
		// Each job starts as failed, and its own steps set success to true only when they
		// complete.
		result.success = false;
		if (opened) return true;
		result.info = Nat.x("Platobný terminál %1 nie je otvorený", getName());
		console.addText(result.info);
		return false;
	}

	private static String operationName(String operation) {
		if (OP_PAY.equals(operation)) return Nat.x("Platba");
		if (OP_REVERT.equals(operation)) return Nat.x("Storno");
		if (OP_REFUND.equals(operation)) return Nat.x("Vrátenie");
		if (OP_MOBILE.equals(operation)) return Nat.x("Dobitie mobilu");
		if (OP_CHEQUE.equals(operation)) return Nat.x("Úhrada poštovej poukážky");
		return operation;
	}

	private static String money(BigDecimal value) {
		// Null prints as an empty string; other values are rounded half up to cents, e.g. 2.005
		// gives "2.01".
		return value == null ? "" : value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String now() {
		// A new formatter on each call means no SimpleDateFormat instance, which is not
		// thread-safe, is shared.
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
	}
}
