package swing.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import library.Filter;
import library.TngColumn;
import library.TngColumnApi;
import library.api.Api;
import library.api.ApiSql;
import library.api.Values;

/**
 * Rows of a named select script of the central service (library.api.ApiSql): the script is chosen
 * by script and folder, the main and external filters go joined as its "filter" parameter and the
 * order as "order", together with any further parameters. Each TngColumnApi takes the value of
 * its name from the row, in the type its visualizer shows (text, number, day or date with time).
 */
public class TngTableModelApi extends TngTableModel
{
	private Api api;
	private String script;
	private String folder;
	private String sqlFilterMain;
	private String sqlFilterExt;
	private String sqlOrder;
	private HashMap<String, String> paramsExt;

	private final List<Values> data = new ArrayList<>();

	public void setApi(Api api)
	{
		this.api = api;
	}

	public void setScript(String script)
	{
		this.script = script;
	}

	public void setFolder(String folder)
	{
		this.folder = folder;
	}

	public void setSqlFilterMain(String sqlFilterMain)
	{
		this.sqlFilterMain = sqlFilterMain;
	}

	public void setSqlFilterExt(String sqlFilterExt)
	{
		this.sqlFilterExt = sqlFilterExt;
	}

	public void setSqlOrder(String sqlOrder)
	{
		this.sqlOrder = sqlOrder;
	}

	/**
	 * Further script parameters, e.g. a document number; name, folder, filter and order set here
	 * take precedence.
	 */
	public void setParamsExt(HashMap<String, String> paramsExt)
	{
		this.paramsExt = paramsExt;
	}

	private HashMap<String, String> createParameters()
	{
		HashMap<String, String> parameters = new HashMap<>();
		if (paramsExt != null)
			parameters.putAll(paramsExt);
		parameters.put("name", script);
		parameters.put("folder", folder);
		// The script puts the filter into its WHERE, so no condition is sent as one always true.
		String filter = Filter.and(sqlFilterMain, sqlFilterExt);
		parameters.put("filter", (filter == null) ? "1=1" : filter);
		if (sqlOrder != null && sqlOrder.length() != 0)
			parameters.put("order", sqlOrder);
		return parameters;
	}

	@Override
	protected int prepareData() throws Exception
	{
		data.clear();
		ApiSql.select(api, createParameters(), (count, row, values) -> data.add(values));
		return data.size();
	}

	/**
	 * A value the service sends in a form the column's type does not read is shown as the error.
	 */
	@Override
	protected void getRowValues(TngTableRow r)
	{
		Values v = data.get(r.getInternalRow());
		TngColumn[] columns = getColumns();
		for (int i = 0; i < columns.length && i < r.values.length; i++)
		{
			if (!(columns[i] instanceof TngColumnApi))
				continue;
			String name = ((TngColumnApi)columns[i]).getName();
			try
			{
				r.values[i] = columns[i].getVisualizer().getValue(v, name);
			}
			catch (Exception e)
			{
				r.values[i] = e.toString();
			}
		}
	}
}
