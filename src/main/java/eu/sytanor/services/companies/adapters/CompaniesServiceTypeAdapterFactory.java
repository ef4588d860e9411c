/*
 * Gson factory that, for CompaniesResponse only, wraps the default adapter with a parser that
 * reshapes HAL JSON before binding. The parser reads the whole document into a JsonElement tree.
 * It copies the first, last, prev and next link objects out of "_links" to top-level keys and
 * replaces "_embedded" with its "companies" value. Then it lets the wrapped adapter bind the
 * flattened tree. All other types get Gson's next adapter unchanged, and writing passes straight
 * through.
 */
package eu.sytanor.services.companies.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import eu.sytanor.services.companies.objects.CompaniesResponse;

import java.io.IOException;

public class CompaniesServiceTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        @SuppressWarnings("unchecked")
        TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        Class<?> rawType = type.getRawType();
        // Exact class comparison, so subclasses of CompaniesResponse are not wrapped.
        if (rawType == CompaniesResponse.class) {
            delegate = new CompaniesResponseTypeParser(delegate, elementAdapter);

        }
        return delegate;
    }

    private static class CompaniesResponseTypeParser<T> extends TypeAdapter<T> {

        private static final String LINKS_OBJECT_NAME = "_links";
        private static final String FIRST_OBJECT_NAME = "first";
        private static final String LAST_OBJECT_NAME = "last";
        private static final String PREV_OBJECT_NAME = "prev";
        private static final String NEXT_OBJECT_NAME = "next";
        private static final String EMBEDDED_OBJECT_NAME = "_embedded";
        private static final String COMPANIES_OBJECT_NAME = "companies";

        final TypeAdapter<T> delegate;
        final TypeAdapter<JsonElement> elementAdapter;

        protected CompaniesResponseTypeParser(TypeAdapter<T> delegate,
                                              TypeAdapter<JsonElement> elementAdapter) {

            this.delegate = delegate;
            this.elementAdapter = elementAdapter;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            // Output is not reshaped back into HAL form; it keeps whatever layout the delegate
            // writes.
            delegate.write(out, value);
        }

        // Moves the HAL "_links" entries and the embedded "companies" list up to the top level
        @Override
        public T read(JsonReader in) throws IOException {

            JsonElement jsonElement = elementAdapter.read(in);
            if (jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                if (jsonObject.has(LINKS_OBJECT_NAME) && jsonObject.get(LINKS_OBJECT_NAME).isJsonObject()) {
                    JsonObject jsonLinks = jsonObject.get(LINKS_OBJECT_NAME).getAsJsonObject();
                    // "_links" is removed even when none of the four keys is present, so any other
                    // link entries are dropped.
                    jsonObject.remove(LINKS_OBJECT_NAME);
                    String[] keys = new String[]{FIRST_OBJECT_NAME, LAST_OBJECT_NAME, PREV_OBJECT_NAME, NEXT_OBJECT_NAME};
                    for (int i = 0; i < keys.length; i++) {
                        if (jsonLinks.has(keys[i])) {
                            // getAsJsonObject throws IllegalStateException if a listed link value
                            // is not a JSON object.
                            jsonObject.add(keys[i], jsonLinks.get(keys[i]).getAsJsonObject());
                        }
                    }
                }

                if (jsonObject.has(EMBEDDED_OBJECT_NAME) && jsonObject.get(EMBEDDED_OBJECT_NAME).isJsonObject()) {
                    JsonObject jsonEmbedded = jsonObject.get(EMBEDDED_OBJECT_NAME).getAsJsonObject();
                    // "_embedded" is left as it is when it has no "companies" entry. For example,
                    // {"_embedded":{"companies":[...]}} becomes {"companies":[...]}.
                    if (jsonEmbedded.has(COMPANIES_OBJECT_NAME)) {
                        jsonObject.remove(EMBEDDED_OBJECT_NAME);
                        jsonObject.add(COMPANIES_OBJECT_NAME, jsonEmbedded.get(COMPANIES_OBJECT_NAME));
                    }
                }
            }


            // Arrays, nulls and primitives skip both rewrites and reach the delegate unchanged.
            return delegate.fromJsonTree(jsonElement);
        }

    }
}
