package library.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import library.Nat;

/**
 * Small steps over a jackson-core stream that throw on anything but the expected token.
 */
public final class JsonUtils{

    private JsonUtils(){
    }

    /**
     * Reads the next token and throws unless it is the expected one.
     */
    public static void jsonNext(JsonParser json, JsonToken expected) throws Exception{
        jsonCheck(json, expected, json.nextToken());
    }

    /**
     * Throws unless the token just read is the expected one.
     */
    static void jsonCheck(JsonParser json, JsonToken expected, JsonToken token) throws Exception{
        if (token != expected){
            throw new Exception(Nat.x("V JSON sa očakáva %1 a nie %2 (riadok %3)", expected, token, json.currentLocation().getLineNr()));
        }
    }

    /**
     * Reads the next token, which must be the field of this name.
     */
    public static void jsonNextField(JsonParser json, String name) throws Exception{
        jsonNext(json, JsonToken.FIELD_NAME);
        if (!name.equals(json.currentName())){
            throw new Exception(Nat.x("V JSON sa očakáva položka %1 a nie %2 (riadok %3)", name, json.currentName(), json.currentLocation().getLineNr()));
        }
    }

    /**
     * Reads the members of an object whose START_OBJECT was just read, up to its END_OBJECT, as
     * text values; null stays null, numbers keep their written form. Nested objects or arrays
     * throw.
     */
    public static Values jsonReadObject(JsonParser json) throws Exception{
        Values values = new Values();
        JsonToken token;
        while ((token = json.nextToken()) == JsonToken.FIELD_NAME){
            String name = json.currentName();
            token = json.nextToken();
            if (token == null || token.isStructStart() || token.isStructEnd()){
                throw new Exception(Nat.x("V JSON má položka %1 nepodporovanú hodnotu %2 (riadok %3)", name, token, json.currentLocation().getLineNr()));
            }
            values.setStr(name, token == JsonToken.VALUE_NULL ? null : json.getText());
        }
        jsonCheck(json, JsonToken.END_OBJECT, token);
        return values;
    }

}
