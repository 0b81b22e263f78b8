package f.p.a;

import org.simpleframework.xml.Serializer;

import retrofit2.Converter;

import java.io.IOException;

import okhttp3.ResponseBody;

@SuppressWarnings("ALL")
final class c_2<T> implements Converter<ResponseBody, T> {
    private final Class<T> a;
    private final Serializer b;
    private final boolean c;

    c_2(Class<T> type, Serializer serializer, boolean strict) {
        this.a = type;
        this.b = serializer;
        this.c = strict;
    }

    @Override public T convert(ResponseBody value) throws IOException {
        try {
            T result = b.read(a, value.charStream(), c);
            // A null result becomes an exception, so callers never receive null for a body.
            if (result == null) {
                throw new IllegalStateException("Could not deserialize body as " + a);
            }
            return result;
        } catch (RuntimeException | IOException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The body is closed on every path, including failures.
            value.close();
        }
    }
}
