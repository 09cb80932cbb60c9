package kasa;

import java.util.ArrayList;
import java.util.List;

import library.Nat;

import swing.TngSwing;

/**
 * Poddruh platby: vydavatel stravnych listkov alebo kariet, ktoreho kod sa uklada do c_platby.poddruh,
 * alebo obycajna bankova karta. Zoznam sa naplni raz pri starte programu (loadSafe).
 */
public class PlatbaPoddruh
{
	/** Platobna karta, ktora nie je stravnou kartou. */
	public static final String BANKOVA_KARTA="BK";

	public final String poddruh;
	public final char druh;
	public final String nazov;

	private static final List<PlatbaPoddruh> poddruhy=new ArrayList<>();

	public PlatbaPoddruh(String poddruh,char druh,String nazov)
	{
		this.poddruh=poddruh;
		this.druh=druh;
		this.nazov=nazov;
	}

	/**
	 * Naplni zoznam poddruhov. Chyba sa iba zobrazi, program bezi dalej s prazdnym zoznamom.
	 */
	public static void loadSafe()
	{
		try
		{
			load();
		}
		catch (Throwable e)
		{
			TngSwing.exceptionShow(e);
		}
	}

	private static synchronized void load()
	{
		poddruhy.clear();
		poddruhy.add(new PlatbaPoddruh("TR",PlatbaDruh.DRUH_STRAVNY_LISTOK,Nat.x("Ticket Restaurant")));
		poddruhy.add(new PlatbaPoddruh("UP",PlatbaDruh.DRUH_STRAVNY_LISTOK,Nat.x("Up Déjeuner")));
		poddruhy.add(new PlatbaPoddruh("DX",PlatbaDruh.DRUH_STRAVNY_LISTOK,Nat.x("Doxx")));
		poddruhy.add(new PlatbaPoddruh("PX",PlatbaDruh.DRUH_STRAVNY_LISTOK,Nat.x("Pluxee")));
		poddruhy.add(new PlatbaPoddruh(BANKOVA_KARTA,PlatbaDruh.DRUH_KARTA,Nat.x("Banková karta")));
		poddruhy.add(new PlatbaPoddruh("TRK",PlatbaDruh.DRUH_KARTA,Nat.x("Edenred karta")));
		poddruhy.add(new PlatbaPoddruh("UPK",PlatbaDruh.DRUH_KARTA,Nat.x("Up karta")));
		poddruhy.add(new PlatbaPoddruh("PXK",PlatbaDruh.DRUH_KARTA,Nat.x("Pluxee karta")));
	}

	/** Null pre prazdny alebo neznamy kod. */
	public static synchronized PlatbaPoddruh find(String poddruh)
	{
		if (poddruh==null) return null;
		for (PlatbaPoddruh p : poddruhy)
			if (p.poddruh.equals(poddruh)) return p;
		return null;
	}

	public static synchronized List<PlatbaPoddruh> getPoddruhy(char druh)
	{
		List<PlatbaPoddruh> list=new ArrayList<>();
		for (PlatbaPoddruh p : poddruhy)
			if (p.druh==druh) list.add(p);
		return list;
	}

	@Override
	public String toString()
	{
		return nazov;
	}
}
