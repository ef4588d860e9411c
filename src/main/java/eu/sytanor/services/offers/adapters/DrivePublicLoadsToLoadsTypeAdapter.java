/*
 * Gson factory for a loads feed whose list sits under result.data: for LoadsResponse it unwraps
 * that object and hands it to the parent's loads reshaping, so the nested payload is parsed like a
 * regular loads response. For other types this factory returns Gson's next adapter without
 * wrapping it.
 */
package eu.sytanor.services.offers.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import eu.sytanor.services.offers.objects.load.LoadsResponse;

import java.io.IOException;
import java.io.StringReader;

public class DrivePublicLoadsToLoadsTypeAdapter extends LoadsTypeAdapterFactory {

    private static final String RESULT_OBJECT_NAME = "result";
    private static final String DATA_OBJECT_NAME = "data";

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // The adapter from super.create is not used; this factory itself wraps only LoadsResponse,
        // and create takes the next adapter after this factory.
        super.create(gson, type);
        TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        // wrap
        Class<?> rawType = type.getRawType();
        if (rawType == LoadsResponse.class) {
            delegate = new DrivePublicLoadsLoadsResponseType<>(delegate, elementAdapter);
        }
        return delegate;
    }

    private static class DrivePublicLoadsLoadsResponseType<T> extends LoadsResponseType<T> {

        private DrivePublicLoadsLoadsResponseType(TypeAdapter<T> delegate, TypeAdapter<JsonElement> elementAdapter) {
            super(delegate, elementAdapter);
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            delegate.write(out, value);
        }

        // unwraps result.data and parses it as a regular loads response
        @Override
        public T read(JsonReader in) throws IOException {
            JsonElement jsonElement = elementAdapter.read(in);
            // If result or data is missing, getAsJsonObject yields null and the chained call
            // throws; a value that is not an object throws as well.
            JsonObject data = jsonElement.getAsJsonObject()
                    .getAsJsonObject(RESULT_OBJECT_NAME)
                    .getAsJsonObject(DATA_OBJECT_NAME);
            // The subtree is written back to text because the parent read takes a JsonReader, not
            // a tree.
            StringReader reader = new StringReader(data.toString());
            JsonReader jsonReader = new JsonReader(reader);
            return super.read(jsonReader);
        }
    }
}
