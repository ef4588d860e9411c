package eu.sytanor.converters;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Query parameters annotated with {@link Json} are written as the JSON text of their value.
 */
public final class JsonQueryParameters {
    private JsonQueryParameters() {
    }

    public static final class JsonStringConverterFactory extends Converter.Factory {
        private final Converter.Factory delegateFactory;

        public JsonStringConverterFactory(Converter.Factory delegateFactory) {
            this.delegateFactory = delegateFactory;
        }

        @Override
        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            for (Annotation annotation : annotations) {
                if (annotation instanceof Json) {
                    final Converter<Object, RequestBody> delegate = (Converter<Object, RequestBody>)
                            delegateFactory.requestBodyConverter(type, annotations, new Annotation[0], retrofit);
                    return new Converter<Object, String>() {
                        @Override
                        public String convert(Object value) throws IOException {
                            Buffer buffer = new Buffer();
                            delegate.convert(value).writeTo(buffer);
                            return buffer.readUtf8();
                        }
                    };
                }
            }
            return null;
        }
    }
}
