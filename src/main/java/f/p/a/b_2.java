package f.p.a;

import org.simpleframework.xml.Serializer;

import retrofit2.Converter;

import java.io.OutputStreamWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

/** Converter which uses Serializer to write instances of class T as XML. */
@SuppressWarnings("ALL")
final class b_2<T> implements Converter<T, RequestBody> {
    private static final MediaType a =
            MediaType.parse("application/xml; charset=UTF-8");

    private final Serializer b;

    b_2(Serializer serializer) {
        this.b = serializer;
    }

    @Override public RequestBody convert(T value) {
        Buffer buffer = new Buffer();
        try {
            // The writer encodes UTF-8 to match the charset declared in the media type a.
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), "UTF-8");
            b.write(value, writer);
            // Flush before reading the buffer, or characters still held by the writer would be
            // missing from the body.
            writer.flush();
        } catch (Exception e) {
            // Any failure is wrapped as unchecked because convert(T) declares no checked exceptions.
            throw new RuntimeException(e);
        }
        return RequestBody.create(a, buffer.readByteString());
    }
}
