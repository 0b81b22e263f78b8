package f.p.a;

import org.simpleframework.xml.Serializer;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.simpleframework.xml.core.Persister;

/**
 * Converter which uses SimpleXML to read and write entities.
 *
 */
@SuppressWarnings("ALL")
public final class a_2 extends Converter.Factory {
    /**
     * Create an instance using a default {@link Persister} instance for conversion.
     */
    public static a_2 d() {
        // Equivalent to e(new Persister()), so strict reading is on here as well.
        return e(new Persister());
    }

    /**
     * Create an instance using {@code serializer} for conversion, reading in strict mode.
     */
    public static a_2 e(Serializer serializer) {
        // Instances are always strict; the private constructor is the only other way to set b, and
        // only e calls it.
        return new a_2(serializer, true);
    }

    private final Serializer a;
    private final boolean b;

    private a_2(Serializer serializer, boolean strict) {
        this.a = serializer;
        this.b = strict;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                            Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Only raw Class types are handled; any other Type, such as a parameterized one, returns
        // null so this factory declines it.
        if (!(type instanceof Class<?>)) {
            return null;
        }
        return new b_2<>(a);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                              Annotation[] annotations, Retrofit retrofit) {
        if (!(type instanceof Class<?>)) {
            return null;
        }
        Class<?> c = (Class<?>) type;
        // Every response converter gets the same serializer and the strict flag b.
        return new c_2<>(c, a, b);
    }
}
