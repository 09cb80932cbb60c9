package kasa;

import java.util.ArrayList;

/**
 * Polozka dokladu spolu s polozkami viazanymi na nu v tej istej sade (master a jeho vazby), ktore
 * sa rusia a obnovuju spolu.
 */
public class VoucherItemGroup
{
	public final VoucherItem viMaster;
	public final ArrayList<VoucherItem> subitems=new ArrayList<>();

	/** Skupina polozky na pozicii index; polozka mimo sady je skupina bez vazieb. */
	public VoucherItemGroup(Voucher voucher,int index)
	{
		viMaster=voucher.get(index);
		if (!viMaster.isSadaMaster()) return;
		for (int i=index+1;i<voucher.count();i++)
		{
			VoucherItem vi=voucher.get(i);
			if (!vi.vazba||vi.sada!=viMaster.sada) break;
			subitems.add(vi);
		}
	}

	public void changeFlagZmazany(boolean zmazany)
	{
		viMaster.zmazany=zmazany;
		for (VoucherItem vi : subitems) vi.zmazany=zmazany;
	}
}
