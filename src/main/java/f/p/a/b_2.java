package f.p.a;

import e.c.a.p;

import f.e_2;

import java.io.OutputStreamWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

/** Converter which uses p to write instances of class T as XML. */
@SuppressWarnings("ALL")
final class b_2<T> implements e_2<T, RequestBody> {
    private static final MediaType a =
            MediaType.parse("application/xml; charset=UTF-8");

    private final p b;

    b_2(p serializer) {
        this.b = serializer;
    }

    @Override public RequestBody a(T value) {
        Buffer buffer = new Buffer();
        try {
            // The writer encodes UTF-8 to match the charset declared in the media type a.
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), "UTF-8");
            b.b(value, writer);
            // Flush before reading the buffer, or characters still held by the writer would be
            // missing from the body.
            writer.flush();
        } catch (Exception e) {
            // Any failure is wrapped as unchecked because a(T) declares no checked exceptions.
            throw new RuntimeException(e);
        }
        return RequestBody.create(a, buffer.readByteString());
    }
}
