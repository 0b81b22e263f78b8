package f.p.a;

import e.c.a.p;

import f.e_2;

import java.io.IOException;

import okhttp3.ResponseBody;

@SuppressWarnings("ALL")
final class c_2<T> implements e_2<ResponseBody, T> {
    private final Class<T> a;
    private final p b;
    private final boolean c;

    c_2(Class<T> type, p serializer, boolean strict) {
        this.a = type;
        this.b = serializer;
        this.c = strict;
    }

    @Override public T a(ResponseBody value) throws IOException {
        try {
            T result = b.a(a, value.charStream(), c);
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
