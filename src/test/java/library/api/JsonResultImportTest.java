/*
 * Drives JsonResultImport's streaming parse of a rowset document through one Jackson parser. The
 * header is read first, then the structure, then the rows, and each call leaves the parser where
 * the next one starts. The first test checks the header values, the column metadata and what the
 * row callback receives. The second checks that rows beyond the header's count make the row parse
 * fail.
 */
package library.api;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import library.dm.Column;

class JsonResultImportTest {

    /**
     * Format template whose %d is the header count. It leaves the outer object open, so each test
     * appends its own "rows" array and closing brace.
     */
    static final String HEAD = "{\"header\": {\"table\": \"TOVARY\", \"count\": %d, \"modified\": \"2019-07-05T05:27:00.000Z\"},"
            + " \"structure\": [{\"name\": \"xx\", \"type\": \"VARCHAR2\", \"precision\": 20}, {\"name\": \"CENA\", \"type\": \"NUMBER\", \"precision\": 15, \"scale\": 2}]";

    @Test
    void readsHeaderStructureAndRows() throws Exception {
        JsonParser json = new JsonFactory().createParser(String.format(HEAD, 2) + ", \"rows\": [{\"xx\": \"A1\", \"cena\": 1.50}, {\"xx\": \"A2\", \"cena\": null}]}");
        Values header = JsonResultImport.parseRowsetHeader(json);
        assertEquals(1562304420000L, header.getDateTimeNotNull("modified").getTime());
        List<Column> columns = JsonResultImport.parseRowsetStructure(json);
        // The lowercase name "xx" in the structure comes back upper-cased as the column name.
        assertEquals("XX", columns.get(0).name);
        assertEquals(2, columns.get(1).scale);
        List<String> rows = new ArrayList<>();
        // The callback receives the row index, the header count and the row's values. Rows use the
        // lowercase key "cena" while the structure names it CENA, and 1.50 keeps its two-digit
        // scale.
        JsonResultImport.parseRowsetRows(json, header.getIntNotNull("count"),
                (count, row, values) -> rows.add(row + "/" + count + ":" + values.getStrNotNull("xx") + "=" + values.getNumberCanNull("cena")));
        // The rows call returns after the array, so the outer object's end is still left to
        // consume.
        JsonUtils.jsonNext(json, JsonToken.END_OBJECT);
        assertEquals(List.of("0/2:A1=1.50", "1/2:A2=null"), rows);
    }

    @Test
    void moreRowsThanTheHeaderCountThrows() throws Exception {
        JsonParser json = new JsonFactory().createParser(String.format(HEAD, 1) + ", \"rows\": [{\"xx\": \"A1\"}, {\"xx\": \"A2\"}]}");
        // Used here in place of parseRowsetHeader: it consumes the header and yields its count of
        // 1, while two rows follow.
        int count = JsonResultImport.parseRowsetCount(json);
        JsonResultImport.parseRowsetStructure(json);
        assertThrows(Exception.class, () -> JsonResultImport.parseRowsetRows(json, count, (c, r, v) -> { }));
    }

}
