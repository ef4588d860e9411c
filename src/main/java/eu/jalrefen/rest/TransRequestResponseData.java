/*
 * Gson deserializer that turns a server envelope of the form
 * {"result":{"code","message","timestamp","data"}} into a ResponseObject<T>. An instance built
 * with the element class and a Gson is registered as a type adapter. Its deserialize reads the
 * envelope fields and hands data to parseData, which converts it into a list of T with the stored
 * Gson. The instance that deserialize returns carries only the result.
 */
package eu.jalrefen.rest;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TransRequestResponseData<T> implements JsonDeserializer<TransRequestResponseData<T>> {

    ResponseObject<T> result;
    @Expose
    Class<T> type;
    Gson gson;

    /**
     * Used by deserialize for the returned holder, which needs no type or Gson.
     */
    private TransRequestResponseData() {

    }

    public TransRequestResponseData(Class<T> type, Gson gson) {
        this.type = type;
        this.gson = gson;
    }

    /**
     * Normalises data to a list: an absent or JSON null value gives an empty list, an array gives
     * one item per element, and a single value gives a one-item list.
     */
    public List<T> parseData(JsonElement data) {
        List<T> dataList = new ArrayList<T>();

        if (data == null) {
            return dataList;
        }

        if (data.isJsonNull()) {
            return dataList;
        }

        if (data.isJsonArray()) {

            JsonArray dataArray = data.getAsJsonArray();

            T item;
            for (int i = 0; i < dataArray.size(); i++) {
                if (dataArray.get(i).isJsonPrimitive()) {
                    JsonPrimitive jsonPrimitive = dataArray.get(i).getAsJsonPrimitive();
                    item = gson.fromJson(jsonPrimitive, type);
                } else {
                    item = gson.fromJson(dataArray.get(i).getAsJsonObject(), type);
                }
                dataList.add(item);
            }

        } else {

            T item;
            if (data.isJsonPrimitive()) {

                JsonPrimitive jsonPrimitive = data.getAsJsonPrimitive();

                if (jsonPrimitive.isJsonNull()) {
                    return dataList;
                }

                if (jsonPrimitive.getAsString() == null) {
                    return dataList;
                }

                // A primitive whose text is "null" is treated as no data.
                if (jsonPrimitive.getAsString().equals("null")) {
                    return dataList;
                }
                item = gson.fromJson(jsonPrimitive, type);
                dataList.add(item);
            } else {
                // For String targets an object is kept as its raw JSON text instead of being
                // mapped.
                if (type == String.class) {
                    item = (T) data.toString();
                } else {
                    item = gson.fromJson(data.getAsJsonObject(), type);
                }
                dataList.add(item);
            }
        }

        return dataList;
    }

    @Override
    public TransRequestResponseData<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        TransRequestResponseData<T> result = new TransRequestResponseData<T>();

        ResponseObject<T> responseObject = new ResponseObject<T>();

        JsonObject jsonObject = json.getAsJsonObject();

        jsonObject = jsonObject.getAsJsonObject("result");

        responseObject.setCode(jsonObject.get("code").getAsInt());

        // A message that is not a primitive, such as an object or array, is stored as its JSON
        // text.
        if (jsonObject.get("message").isJsonPrimitive()) {
            String s = jsonObject.get("message").getAsString();
            responseObject.setMessage(s);
        } else {
            responseObject.setMessage(jsonObject.get("message").toString());
        }

        // timestamp is optional; when it is absent, setTimestamp is not called.
        if (jsonObject.has("timestamp")) {
            responseObject.setTimestamp(jsonObject.get("timestamp").getAsLong());
        }

        JsonElement dataJson = jsonObject.get("data");

        List<T> dataList = parseData(dataJson);

        responseObject.setData(dataList);

        result.setResult(responseObject);

        return result;
    }

    public ResponseObject<T> getResult() {
        return result;
    }

    public void setResult(ResponseObject<T> result) {
        this.result = result;
    }
}
