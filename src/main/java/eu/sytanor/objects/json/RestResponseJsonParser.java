package eu.sytanor.objects.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import eu.sytanor.objects.RestResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Unwraps {"result":{"code","message","data"}} into a {@link RestResponse}; "data" is read as the
 * type argument of the requested RestResponse type.
 */
public class RestResponseJsonParser<T> implements JsonDeserializer<RestResponse<T>> {

    @Override
    public RestResponse<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject result = json.getAsJsonObject().getAsJsonObject("result");
        int code = result.get("code").getAsInt();
        JsonElement message = result.get("message");
        String messageText = message == null || message.isJsonNull() ? null
                : message.isJsonPrimitive() ? message.getAsString() : message.toString();
        T data = null;
        if (typeOfT instanceof ParameterizedType) {
            data = context.deserialize(result.get("data"), ((ParameterizedType) typeOfT).getActualTypeArguments()[0]);
        }
        return new RestResponse<>(code, messageText, data);
    }
}
