/*
 * Keeps the ordered list of warehouses for a stock view, with each one's visibility flag, and
 * fetches their stock for a goods code. loadFromParams reads every warehouse from the local
 * c_sklady table and orders them by positions stored in a parameter tree. saveToParams writes the
 * current order and visibility back. loadVisibleValues looks up stock for the visible ones.
 * loadFromParams must run before the other instance methods, because items stays null until then.
 */
package kasa;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import library.TngConnection;
import library.TngPrmTree;
import library.TngUtilities;

public class ZasobyInfo 
{
    private Item[] items;

    public static boolean isEnabled()
    {
	return (KasaShare.config.stavZasob != 0) && (KasaShare.isApi());
    }

    public int count()
    {
	return items.length;
    }
    
    public Item getItem(int index)
    {
	return items[index];
    }
    
    /**
     * Swaps the two entries instead of shifting the ones between them, and returns false when
     * either index is out of range.
     */
    public boolean changePosition(int oldPosition, int newPosition)
    {
	if ((oldPosition < 0) || (oldPosition >= items.length)) return false;
	if ((newPosition < 0) || (newPosition >= items.length)) return false;
	
	if (oldPosition == newPosition) return true;

	Item c = items[newPosition];
	items[newPosition] = items[oldPosition];
	items[oldPosition] = c;
	
	return true;
    }

    public void setVisibleAll(boolean visible)
    {
	for (int i = 0 ; i < items.length ; i++)
	{
	    items[i].visible = visible;
	}
    }

    public boolean isAnyVisible()
    {
	for (int i = 0 ; i < items.length ; i++)
	{
	    if (items[i].visible) return true;
	}
	
	return false;
    }

    /**
     * Positions are stored 1-based; loadFromParams subtracts one to turn them back into array
     * indices.
     */
    public void saveToParams(TngPrmTree params)
    {
	params.clear();
	
	for (int i = 0 ; i < items.length ; i++)
	{
	    saveItemToParams(params, items[i], i);
	}
    }

    private void saveItemToParams(TngPrmTree params, Item item, int pozicia)
    {
	TngPrmTree p = params.getSubParams(item.code);
	
	p.setBoolean("Zobrazit", item.visible);
	p.setInt("Pozicia", pozicia + 1);
    }

    /**
     * Items whose stored position is missing, out of range or already taken are set aside, then
     * fill the empty slots in query order. For example, with A stored at 2, B at 2 and C with
     * none, A takes index 1 while B and C fill indices 0 and 2, giving B, A, C. Each item either
     * takes a slot or is set aside, so the count set aside always equals the empty slots.
     */
    public void loadFromParams(TngPrmTree params) throws Exception
    {
	ArrayList<Item> all = loadSkladyAll();
	
	int count = all.size();
	
	Item[] newItems = new Item[count];
	Item[] badItems = new Item[count];
	
	for (int i = 0, bads = 0 ; i < count ; i++)
	{
	    Item item = all.get(i);
	    
	    int position = loadItemFromParam(params, item) - 1;
	    
	    if ((position < 0) || (position >= count) || (newItems[position] != null))
	    {
		badItems[bads++] = item;
		continue;
	    }
	    
	    newItems[position] = item;
	}
	
	for (int i = 0, bads = 0 ; i < count ; i++)
	{
	    if (newItems[i] != null) continue;
	    
	    newItems[i] = badItems[bads++];
	}

	items = newItems;
	
	// Without saved settings every item keeps visible false, so all warehouses are shown instead
	// of none.
	if (!isAnyVisible()) setVisibleAll(true);
    }
    
    private int loadItemFromParam(TngPrmTree params, Item item)
    {
	TngPrmTree p = params.getSubParams(item.code);

	// A missing key keeps the current flag and yields position 0, which becomes -1 and counts as
	// invalid.
	item.visible = p.getBoolean("Zobrazit", item.visible);
	int position = p.getInt("Pozicia", 0);
	
	return position;
    }    
	
    private ArrayList<Item> loadSkladyAll() throws Exception
    {
	ArrayList<Item> sklady = new ArrayList<>();
	
	TngConnection connection = KasaShare.connectionLocal;	
	PreparedStatement st = null;

	try
	{
	    st = connection.prepareStatement("SELECT xx,nazov FROM c_sklady WHERE xx IS NOT NULL ORDER BY nazov,xx");
	    ResultSet rs = connection.executeQuery(st);

	    while (rs.next())
	    {
		String sklad = rs.getString(1);
		String nazov = rs.getString(2);
		    
		Item item = new Item(sklad, nazov);
		sklady.add(item);
	    }

	    return sklady;
	}
	finally
	{
	    connection.close(st);
	}
    }

    /**
     * Works on copies whose value starts null, so a lookup never changes the shared items. Each
     * copy gets its stock from StavyUtilities.findStavCentrala for this goods code and its
     * warehouse.
     */
    public List<Item> loadVisibleValues(String kodTovaru) throws Exception
    {
	ArrayList<Item> loaded = new ArrayList<>();

	for (int i = 0 ; i < items.length ; i++)
	{
	    Item item = items[i];

	    if (item.visible) loaded.add(item.duplicateWithUnknownValue());
	}
	
	if (loaded.isEmpty()) return loaded;
	
	for (int i = 0 ; i < loaded.size() ; i++)
	{
	    Item item = loaded.get(i);
	    
	    item.value = StavyUtilities.findStavCentrala(kodTovaru, item.code);
	}
	
	return loaded;
    }

    /**
     * Returns true as soon as a non-null value fails TngUtilities.isInteger; null values are
     * ignored.
     */
    public boolean hasAnyDecimals(List<Item> items)
    {
	for (int i = 0 ; i < items.size() ; i++)
	{
	    Item item = items.get(i);
	    
	    if ((item.value != null) && (!TngUtilities.isInteger(item.value))) return true;
	}
	
	return false;
    }
	
    public class Item
    {
	private String code;
	private String descr;
	
	public String label;
	
	public boolean visible;
	
	public BigDecimal value;

	public Item(String code, String descr)
	{
	    this.code = code;
	    this.descr = descr;
	    
	    // Builds "name (code)", or just "(code)" when the name is empty.
	    label = TngUtilities.isEmpty(descr) ? "(" + code + ")" : descr + " (" + code + ")";
	}
	
	public Item(String code, String descr, String label, boolean visible)
	{
	    this.code = code;
	    this.descr = descr;
	    this.label = label;
	    this.visible = visible;
	}

	private Item duplicateWithUnknownValue()
	{
	    return new Item(code, descr, label, visible);
	}
    }
}
