/*
 * Connects a payment terminal's callbacks to the cash register's Swing dialogs and to the shared
 * fiscal printer in KasaShare.fiskal. Errors and info text become message dialogs, and questions
 * become a modal panel of options. Each print is bracketed by join/unjoin with a label, and
 * finished documents are handed to PayTerminalUtilities to be saved and committed.
 */
package panels.terminal;

import devices.Fiskal;
import devices.TerminalDocument;
import devices.TerminalHandler;

import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.PayTerminalUtilities;

import library.Nat;

import swing.TngSwing;

public class TerminalHandlerKasa implements TerminalHandler
{
  @Override
  public void doError(Throwable e)
  {
    TngSwing.exceptionShow(e);
  }

  @Override
  public void doError(String error) {
    TngSwing.msgError(error);
  }

  @Override
  public void doInfo(String text) {
    TngSwing.msgInfo(text);
  }

  @Override
  public String doPrint(String document, boolean feed)
  {
    String error = null;
    Fiskal fiskal = KasaShare.fiskal;

    // Without a feed the printer is asked for 0 feed lines, so one newline is appended to end the
    // text cleanly; with a feed it prints 4 feed lines instead.
    if (!feed) {
      document += "\n";
    }

    // Loops until the print succeeds, which returns null, or the user declines a retry, which
    // returns the last exception text.
    while (true)
    {
      try
      {
        fiskal.join("Terminal Document");
        fiskal.printText(KasaShare.config.kasaKod, FiskalUtilities.getFiskalCashier(), document, feed ? 4 : 0);
        fiskal.unjoin("Terminal Document");
        return null;
      }
      catch (Throwable e) {
        error = e.toString();
        // The device is released before the error dialog and any retry, which joins it again.
        fiskal.unjoin("Terminal Document");
        TngSwing.exceptionShow(e);
        if (!TngSwing.msgAsk(Nat.x("Potvrdenka nebola vytlačená. Opakovať?")))
          return error;
      }
    }
  }

  @Override
  public void doPrintImmediate(String document, long timeEnds)
    throws Exception
  {
    Fiskal fiskal = KasaShare.fiskal;
    try
    {
      fiskal.join("Terminal Immediate Document");
      fiskal.printText(KasaShare.config.kasaKod, FiskalUtilities.getFiskalCashier(), document, 4);
    } finally {
      fiskal.unjoin("Terminal Immediate Document");
    }
  }

  @Override
  public char doAsk(String question, String[] options, String keys, long timeEnds)
    throws Exception
  {
    return PanelAskWithOptions.runModal(question, options, keys, timeEnds);
  }

  @Override
  public boolean noPrintPay()
  {
    // Inverts the configuration flag: true means the terminal's payment receipt is not printed.
    return !KasaShare.config.tlacTerminalPotvrdenka;
  }

  @Override
  public void saveDocument(TerminalDocument document)
    throws Exception
  {
    PayTerminalUtilities.saveDocumentAndCommit(document);
  }
}
