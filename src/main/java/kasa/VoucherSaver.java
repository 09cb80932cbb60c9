package kasa;

import devices.FiskalDocResult;
import devices.TerminalResult;

import library.Nat;
import library.TngUtilities;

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
	 * doklad) a posle na export. Platby kartou sa pred ulozenim vratia na kartu cez terminal. Vrati
	 * true, ked je storno ulozene, aj ked tlac odmietol pokladnik.
	 */
	public static boolean saveStornoVoucher(Voucher voucher,boolean faktura)
	{
		if (voucher.needFiscal()&&!FiskalUtilities.checkBeforePrintDoklad(voucher.typdokladu)) return false;
		if (!refundKarty(voucher)) return false;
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
			// Vratenie na kartu sa po vytlaceni potvrdi; nepotvrdene vratenie vyriesi terminal.
			if (docPrinted.printed&&PayTerminalUtilities.needRealize())
			{
				if (PayTerminalUtilities.realize()) PayTerminalUtilities.endSession();
				else PayTerminalUtilities.resolveRealizeError(voucher,"TERMINAL",Nat.x("Vrátenie platby na kartu nebolo potvrdené"),autrCodes(voucher));
			}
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

	/**
	 * Zaporne platby kartou (vratenie) prejdu terminalom; bez terminalu ich pokladnik vrati rucne.
	 * Neuspesne vratenie zastavi storno.
	 */
	private static boolean refundKarty(Voucher voucher)
	{
		for (VoucherPlatba p : voucher.platby)
		{
			if (p.platbaDruh==null||!p.platbaDruh.isBankovaKarta()||p.suma.signum()>=0) continue;
			if (!PayTerminalUtilities.canPayCard())
			{
				TngSwing.msgWarning(Nat.x("Platobný terminál nie je nastavený, sumu %1 je potrebné vrátiť na kartu ručne",TngUtilities.numberToString(p.suma.negate(),2)));
				continue;
			}
			TerminalResult res=new TerminalResult();
			if (!PayTerminalUtilities.refundToCard(p.suma.negate(),null,res)) return false;
			p.setTerminalAutorization(res.operator,res.customer,res.autrCode);
		}
		return true;
	}

	private static String autrCodes(Voucher voucher)
	{
		StringBuilder h=new StringBuilder();
		for (VoucherPlatba p : voucher.platby)
			if (p.autrCode!=null) h.append(h.length()==0 ? "" : ",").append(p.autrCode);
		return h.toString();
	}
}
