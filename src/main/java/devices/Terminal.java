/*
 * Declares the operations of a payment terminal: opening and closing, daily reports, link tests,
 * session handling, card payments, reversals and refunds, meal and mobile operations, and
 * capability checks. Most operations take a TerminalResult and a Consolable instead of returning a
 * value. The can* queries tell callers which optional operations a given implementation supports.
 */
package devices;

import java.math.BigDecimal;

public interface Terminal {
	boolean isOpened();

	void open() throws Exception;

	void close();

	String getInfo();

	String getName();

	String getTypeName(String ac);

	void reportDX(TerminalResult result, Consolable console);

	void reportDZ(TerminalResult result, Consolable console);

	void testLinkAC(TerminalResult result, Consolable console);

	void testLinkAVAS(TerminalResult result, Consolable console);

	void lastTransaction(TerminalResult result, Consolable console);

	void actualize(TerminalResult result, Consolable console);

	void endSession();

	void abortSession();

	/**
	 * Paired with realize and unrealize; the interface alone does not fix when an implementation
	 * requires them.
	 */
	boolean needRealize();

	void realize(TerminalResult result, Consolable console);

	void unrealize(Consolable console);

	void saveDocumentsAvas() throws Exception;

	void cardPay(BigDecimal amount, BigDecimal cashback, String doklad, TerminalResult result, Consolable console);

	void cardRevert(String doklad, BigDecimal amount, TerminalResult result, Consolable console);

	void cardRefund(BigDecimal amount, String doklad, TerminalResult result, Consolable console);

	void cardRefundSolo(BigDecimal amount, TerminalResult result, Consolable console);

	void mealPay(BigDecimal amount, TerminalResult result, Consolable console);

	void mealRevert(String doklad, BigDecimal amount, TerminalResult result, Consolable console);

	void mobileReserve(String cislo, TerminalResult result, Consolable console);

	void mobileRevert(String cislo, String doklad, TerminalResult result, Consolable console);

	void chegueReserve(String cislo, TerminalResult result, Consolable console);

	boolean canPayMeal();

	boolean canPayCheque();

	boolean canTopMobile();

	boolean canLastTransaction();

	boolean canActualize();
}
