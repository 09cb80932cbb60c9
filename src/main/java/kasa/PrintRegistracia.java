/*
 * Prints a customer registration sheet with the "REG_" report in one copy. The header holds the
 * supplier, the customer, the card code and name, its validity, this till and the print time.
 */
package kasa;

import java.util.HashMap;

import library.ReportFile;

/**
 * Tlac registracie zakaznika (zakaznicka karta a jej firma) podla tlacovej zostavy "REG_" z
 * nastavenia TlacRegistraciaReportFile.
 */
public class PrintRegistracia
{
	public static void print(Zakaznik zakaznik) throws Exception
	{
		ReportFile rfile=ReportFile.getReportFile("REG_",PrintDodaciList.getReportFile("TlacRegistraciaReportFile"));
		HashMap<String,Object> header=new HashMap<>();
		KasaUtilities.setReportDodavatel(header);
		KasaUtilities.setReportOdberatel(header,zakaznik);
		header.put("Karta",zakaznik.kartaKod);
		header.put("Meno",zakaznik.kartaMeno);
		header.put("PlatnostOd",zakaznik.kartaDatumOd);
		header.put("PlatnostDo",zakaznik.kartaDatumDo);
		header.put("Pokladnica",KasaShare.config.kasaKod);
		// Datum is the moment of printing, not a stored registration date.
		header.put("Datum",new java.util.Date());
		// Rows are null because the sheet has only header fields.
		rfile.print(KasaShare.config.docPrinter,1,KasaUtilities.createReportParams(),header,null);
	}
}
