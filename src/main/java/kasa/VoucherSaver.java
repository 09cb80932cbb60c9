package kasa;

import devices.FiskalDocResult;

import plugin.Food;

import swing.TngSwing;

/**
 * Ulozenie a tlac storno dokladu bez dialogu platieb: storno ma platby povodneho dokladu s opacnym
 * znamienkom.
 */
public final class VoucherSaver
{
	private VoucherSaver()
	{
	}

	/**
	 * Ulozi storno doklad, vytlaci ho (fiskalny modul, faktura alebo dodaci list, nefiskalny Food
	 * doklad) a posle na export. Vrati true, ked je storno ulozene, aj ked tlac odmietol pokladnik.
	 */
	public static boolean saveStornoVoucher(Voucher voucher,boolean faktura)
	{
		if (voucher.needFiscal()&&!FiskalUtilities.checkBeforePrintDoklad(voucher.typdokladu)) return false;
		try
		{
			voucher.setNewHeaderBeforeSave(KasaShare.connectionLocal);
			voucher.saveAndCommit(KasaShare.connectionLocal);
		}
		catch (Throwable e)
		{
			TngSwing.exceptionShow(e);
			return false;
		}
		if (voucher.needFiscal())
		{
			FiskalDocResult docPrinted=new FiskalDocResult();
			FiskalUtilities.printFiskal(voucher,docPrinted,false);
			if (docPrinted.printed)
			{
				try
				{
					voucher.saveFiscalDataAndCommit(KasaShare.connectionLocal,docPrinted,false);
				}
				catch (Throwable e)
				{
					TngSwing.exceptionShow(e);
				}
			}
		}
		else if (voucher.typdokladu=='B'||voucher.typdokladu=='I')
		{
			if (faktura) KasaUtilities.printFaktura(voucher,1);
			else KasaUtilities.printDodaciList(voucher,1);
		}
		else if (voucher.typdokladu=='J')
		{
			Food.printNonFiscal(voucher,1);
		}
		voucher.exportAfterSave();
		return true;
	}
}
