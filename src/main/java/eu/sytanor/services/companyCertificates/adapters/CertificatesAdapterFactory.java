package eu.sytanor.services.companyCertificates.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import eu.sytanor.services.companyCertificates.objects.Certificates;

import java.io.IOException;

/**
 * Gson factory that changes parsing only for Certificates: the HAL "_embedded" entries move to
 * the top level, so "certifications" binds to the list. Other types are left unchanged.
 */
public class CertificatesAdapterFactory implements TypeAdapterFactory {
    private static final String EMBEDDED_OBJECT_NAME = "_embedded";

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        if (type.getRawType() != Certificates.class) {
            return delegate;
        }
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement jsonElement = elementAdapter.read(in);
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    JsonElement embedded = jsonObject.remove(EMBEDDED_OBJECT_NAME);
                    if (embedded != null && embedded.isJsonObject()) {
                        for (String key : embedded.getAsJsonObject().keySet()) {
                            jsonObject.add(key, embedded.getAsJsonObject().get(key));
                        }
                    }
                }
                return delegate.fromJsonTree(jsonElement);
            }
        };
    }
}
