package library.api;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import library.Nat;
import library.dm.Column;

/**
 * Reads one table exported by the central service as a JSON rowset, in these steps:
 * <pre>
 * {"header": {"table": "TOVARY", "count": 2, "modified": "2019-07-05T05:27:00.000Z"},
 *  "structure": [{"name": "XX", "type": "VARCHAR2", "precision": 20, "scale": 0}, ...],
 *  "rows": [{"xx": "A1", ...}, {"xx": "A2", ...}]}
 * </pre>
 * parseRowsetHeader (or parseRowsetCount), parseRowsetStructure, parseRowsetRows when count is not
 * 0 (with no rows the member is left out), and then the caller reads the closing END_OBJECT. Row
 * values are text in the forms of Values; a missing or null member is a null column.
 */
public final class JsonResultImport{

    private JsonResultImport(){
    }

    /**
     * Reads the opening of the rowset and its header, e.g. count and modified.
     */
    public static Values parseRowsetHeader(JsonParser json) throws Exception{
        JsonUtils.jsonNext(json, JsonToken.START_OBJECT);
        JsonUtils.jsonNextField(json, "header");
        JsonUtils.jsonNext(json, JsonToken.START_OBJECT);
        return JsonUtils.jsonReadObject(json);
    }

    public static int parseRowsetCount(JsonParser json) throws Exception{
        return parseRowsetHeader(json).getIntNotNull("count");
    }

    /**
     * The columns in the order of the rows, names in upper case as ColumnUtilities gives them.
     */
    public static List<Column> parseRowsetStructure(JsonParser json) throws Exception{
        JsonUtils.jsonNextField(json, "structure");
        JsonUtils.jsonNext(json, JsonToken.START_ARRAY);
        List<Column> columns = new ArrayList<>();
        JsonToken token;
        while ((token = json.nextToken()) == JsonToken.START_OBJECT){
            Values values = JsonUtils.jsonReadObject(json);
            Column column = new Column();
            column.name = values.getStrNotNull("name").toUpperCase();
            column.type = values.getStrNotNull("type");
            String precision = values.getStrCanNull("precision");
            String scale = values.getStrCanNull("scale");
            column.precision = precision == null ? 0 : Values.parseInt("precision", precision);
            column.scale = scale == null ? 0 : Values.parseInt("scale", scale);
            columns.add(column);
        }
        JsonUtils.jsonCheck(json, JsonToken.END_ARRAY, token);
        return columns;
    }

    /**
     * Passes each of the count rows to the callback. A different number of rows throws, after the
     * rows before the difference were processed.
     */
    public static void parseRowsetRows(JsonParser json, int count, RecordProcess process) throws Exception{
        JsonUtils.jsonNextField(json, "rows");
        JsonUtils.jsonNext(json, JsonToken.START_ARRAY);
        for (int row = 0; row < count; row++){
            JsonUtils.jsonNext(json, JsonToken.START_OBJECT);
            process.process(count, row, JsonUtils.jsonReadObject(json));
        }
        JsonToken token = json.nextToken();
        if (token != JsonToken.END_ARRAY){
            throw new Exception(Nat.x("JSON obsahuje viac riadkov ako %1", count));
        }
    }

}
