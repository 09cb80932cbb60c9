/*
 * Prints an invoice with the "FA_" report. It reuses the delivery-note header and rows, then adds
 * the invoice number, symbols, the bank account's IBAN and BIC, QR payment data and EET info.
 */
package kasa;

import java.util.HashMap;

import library.ReportFile;

import plugin.Czech;

/**
 * Tlac faktury dokladu podla tlacovej zostavy "FA_" z nastavenia TlacFakturaReportFile, s QR
 * platbou na bankovy ucet faktury.
 */
public class PrintFaktura
{
	public static boolean canPrint()
	{
		return ReportFile.canPrint(PrintDodaciList.getReportFile("TlacFakturaReportFile"));
	}

	public static void print(Voucher voucher,int copies) throws Exception
	{
		ReportFile rfile=ReportFile.getReportFile("FA_",PrintDodaciList.getReportFile("TlacFakturaReportFile"));
		HashMap<String,Object> header=PrintDodaciList.createHeader(voucher);
		header.put("Faktura",voucher.faktura);
		header.put("Vs",voucher.faktvs);
		header.put("Ss",voucher.faktss);
		BankUcet bankUcet=BankUcet.load(voucher.faktucet,KasaShare.connectionLocal);
		// When the account is not found, the Iban and Bic keys are left out, but the QR payment is
		// still built from the null account.
		if (bankUcet!=null)
		{
			header.put("Iban",bankUcet.iban);
			header.put("Bic",bankUcet.bic);
		}
		QrPay qrPay=KasaUtilities.createQrPay(bankUcet,voucher,voucher.datum,null);
		// Per QrPay, the type is null without a bank account and the data may be null, so the
		// report must accept both.
		header.put("QrTyp",qrPay.type);
		header.put("QrData",qrPay.data);
		header.put("Eet",Czech.getEetInfoForPrintFa(voucher));
		rfile.print(KasaShare.config.docPrinter,copies,KasaUtilities.createReportParams(),header,PrintDodaciList.createRows(voucher));
	}
}
