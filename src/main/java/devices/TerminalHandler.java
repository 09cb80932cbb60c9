/*
 * Callback set a terminal uses to report errors and information, print, ask the user a question
 * and persist a TerminalDocument.
 */
package devices;

public interface TerminalHandler {
	void doError(Throwable e);

	void doError(String msg);

	void doInfo(String msg);

	String doPrint(String name, boolean immediateAbort);

	void doPrintImmediate(String printerName, long jobId) throws Exception;

	char doAsk(String msg, String choices[], String defaultChoice, long wait) throws Exception;

	boolean noPrintPay();

	void saveDocument(TerminalDocument d) throws Exception;
}
