/*
 * Turns an archive message JSON document into the flat shape that Gson's default adapter for
 * ArchiveMessage expects. create hands every other type on to the next adapter in the chain. For
 * ArchiveMessage, read builds a new object tree that keeps a fixed set of keys, converts
 * creation_date text to epoch milliseconds and moves the sender and receiver entries out of _links
 * to the top level. It then deserializes that tree with the delegate. Writing is left entirely to
 * the delegate.
 */
package eu.sytanor.services.drive.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import eu.sytanor.services.drive.objects.ArchiveMessage;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ArchiveMessageAdapterFactory implements TypeAdapterFactory {

    private static final String LINKS_NAME = "_links";
    private static final String CREATION_DATE_NAME = "creation_date";
    private static final String SENDER_EMPLOYEE_NAME = "sender_employee";
    private static final String RECEIVER_EMPLOYEE_NAME = "receiver_employee";
    private static final String CONTENT_NAME = "content";
    private static final String ID_OFFER_NAME = "idOffer";
    private static final String ID_NAME = "id";
    private static final String HREF_NAME = "href";

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

        // getDelegateAdapter skips this factory, so the delegate.fromJsonTree call in read reaches
        // the next adapter instead of coming back into read.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        final Class<?> rawType = type.getRawType();

        // The == test on the raw class matches ArchiveMessage itself only, so subclasses and other
        // types get the plain delegate.
        if (rawType == ArchiveMessage.class) {
            return new ArchiveMessageResponseType<T>(delegate, elementAdapter);
        }

        return delegate;
    }

    private static class ArchiveMessageResponseType<T> extends TypeAdapter<T> {
        final TypeAdapter<T> delegate;
        final TypeAdapter<JsonElement> elementAdapter;

        private ArchiveMessageResponseType(TypeAdapter<T> delegate,
                                    TypeAdapter<JsonElement> elementAdapter) {
            this.delegate = delegate;
            this.elementAdapter = elementAdapter;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            // Output keeps the delegate's field layout, not the nested _links form that read
            // accepts, so written JSON may not read back through this adapter.
            delegate.write(out, value);
        }

        @Override
        public T read(JsonReader in) throws IOException {
            // Only keys copied into this object reach the delegate and every other key is dropped;
            // input that is not a JSON object leaves it empty, so the delegate gets an empty
            // object.
            JsonObject destJsonObject = new JsonObject();
            JsonElement jsonElement = elementAdapter.read(in);

            if (jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                if (jsonObject.has(CREATION_DATE_NAME)) {
                    // The pattern ends in a zone name, and parse gives a Date whose getTime() is
                    // stored as epoch milliseconds, so the delegate sees a number rather than
                    // text. A ParseException is rethrown as JsonSyntaxException so callers get
                    // Gson's usual error type.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
                    try {
                        destJsonObject.addProperty(CREATION_DATE_NAME, simpleDateFormat.parse(jsonObject.get(CREATION_DATE_NAME).getAsString()).getTime());
                    } catch (ParseException e) {
                        throw new JsonSyntaxException(e);
                    }
                }

                if (jsonObject.has(CONTENT_NAME)) {
                    destJsonObject.add(CONTENT_NAME, jsonObject.get(CONTENT_NAME));
                }

                if (jsonObject.has(ID_OFFER_NAME)) {
                    destJsonObject.add(ID_OFFER_NAME, jsonObject.get(ID_OFFER_NAME));
                }

                // Only _links.sender_employee and _links.receiver_employee are kept, each cut to
                // id and href, e.g. {"_links":{"sender_employee":{"id":5,"href":"h","name":"x"}}}
                // becomes {"sender_employee":{"id":5,"href":"h"}}. An entry present without id or
                // href becomes an empty object rather than being left out.
                if (jsonObject.has(LINKS_NAME) && jsonObject.get(LINKS_NAME).isJsonObject()) {
                    JsonObject linksJsonObject = jsonObject.getAsJsonObject(LINKS_NAME);
                    if (linksJsonObject.has(SENDER_EMPLOYEE_NAME) && linksJsonObject.get(SENDER_EMPLOYEE_NAME).isJsonObject()) {
                        JsonObject senderJsonObject = linksJsonObject.getAsJsonObject(SENDER_EMPLOYEE_NAME);
                        JsonObject destSenderJsonObject = new JsonObject();

                        if (senderJsonObject.has(ID_NAME)) {
                            destSenderJsonObject.add(ID_NAME, senderJsonObject.get(ID_NAME));
                        }

                        if (senderJsonObject.has(HREF_NAME)) {
                            destSenderJsonObject.add(HREF_NAME, senderJsonObject.get(HREF_NAME));
                        }

                        destJsonObject.add(SENDER_EMPLOYEE_NAME, destSenderJsonObject);

                    }
                    if (linksJsonObject.has(RECEIVER_EMPLOYEE_NAME) && linksJsonObject.get(RECEIVER_EMPLOYEE_NAME).isJsonObject()) {
                        JsonObject receiverJsonObject = linksJsonObject.getAsJsonObject(RECEIVER_EMPLOYEE_NAME);
                        JsonObject destReceiverJsonObject = new JsonObject();

                        if (receiverJsonObject.has(ID_NAME)) {
                            destReceiverJsonObject.add(ID_NAME, receiverJsonObject.get(ID_NAME));
                        }

                        if (receiverJsonObject.has(HREF_NAME)) {
                            destReceiverJsonObject.add(HREF_NAME, receiverJsonObject.get(HREF_NAME));
                        }

                        destJsonObject.add(RECEIVER_EMPLOYEE_NAME, destReceiverJsonObject);

                    }
                }

            }

            // deserialize the flattened object with the default adapter
            return delegate.fromJsonTree(destJsonObject);
        }
    }
}
