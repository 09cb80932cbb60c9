/*
 * Prints a voucher's delivery note. It finds the report file named by the TlacDodaciListReportFile
 * setting under the "DL_" prefix and prints it on the configured document printer with a header
 * map and a list of rows built from the voucher. The settings lookup and the header and row
 * builders are package-level, so the invoice and registration printers reuse them.
 */
package kasa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import library.ReportFile;

/**
 * Tlac dodacieho listu dokladu podla tlacovej zostavy "DL_" z nastavenia TlacDodaciListReportFile.
 */
public class PrintDodaciList
{
	/**
	 * Reads a report-file name from the settings sub-parameters; the other printers pass their own
	 * keys.
	 */
	static String getReportFile(String key)
	{
		return KasaShare.getSubParams(KasaShare.PARAMS_SETTINGS).getString(key);
	}

	public static boolean canPrint()
	{
		return ReportFile.canPrint(getReportFile("TlacDodaciListReportFile"));
	}

	public static void print(Voucher voucher,int copies) throws Exception
	{
		ReportFile rfile=ReportFile.getReportFile("DL_",getReportFile("TlacDodaciListReportFile"));
		rfile.print(KasaShare.config.docPrinter,copies,KasaUtilities.createReportParams(),createHeader(voucher),createRows(voucher));
	}

	/** Hlavicka: dodavatel, odberatel, cislo a datum dokladu, pokladnik, sumy. */
	static HashMap<String,Object> createHeader(Voucher voucher)
	{
		HashMap<String,Object> header=new HashMap<>();
		KasaUtilities.setReportDodavatel(header);
		KasaUtilities.setReportOdberatel(header,voucher.zakaznik);
		header.put("Pokladnica",voucher.kasa_2);
		header.put("Cislo",voucher.cdok);
		header.put("Datum",voucher.datum);
		// Without a cashier the Vystavil field is null rather than failing.
		header.put("Vystavil",voucher.pokladnik==null ? null : voucher.pokladnik.getNameOrLogin());
		header.put("Poznamka",voucher.poznamka);
		header.put("Suma",voucher.suma);
		header.put("Zaokruhlenie",voucher.zaokruhlenie);
		// SumaSpolu is the amount to pay, e.g. Suma 10.02 with rounding -0.02 gives 10.00; Suma
		// itself stays unrounded.
		header.put("SumaSpolu",voucher.calcSumaWithZaokr());
		return header;
	}

	/** Platne polozky a dodatocne zlavy dokladu. */
	static List<HashMap<String,Object>> createRows(Voucher voucher)
	{
		ArrayList<VoucherItem> items=new ArrayList<>();
		// Items that are not allowed are skipped, so they never reach the report; the shared
		// helper then adds the voucher's extra discounts to the same list, so each becomes a row
		// too.
		for (int i=0;i<voucher.count();i++)
			if (voucher.get(i).isAllowed()) items.add(voucher.get(i));
		KasaUtilities.addExtraZlavyToPrintItems(items,voucher);
		List<HashMap<String,Object>> rows=new ArrayList<>(items.size());
		for (VoucherItem vi : items) rows.add(KasaUtilities.createReportRow(vi));
		return rows;
	}
}
