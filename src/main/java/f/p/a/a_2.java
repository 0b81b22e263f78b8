package f.p.a;

import e.c.a.p;

import f.e_2;
import f.m;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.simpleframework.xml.core.q2;

/**
 * Converter which uses SimpleXML to read and write entities.
 *
 */
@SuppressWarnings("ALL")
public final class a_2 extends e_2.a_2 {
    /**
     * Create an instance using a default {@link q2} instance for conversion.
     */
    public static a_2 d() {
        // Equivalent to e(new q2()), so strict reading is on here as well.
        return e(new q2());
    }

    /**
     * Create an instance using {@code serializer} for conversion, reading in strict mode.
     */
    public static a_2 e(p serializer) {
        // Instances are always strict; the private constructor is the only other way to set b, and
        // only e calls it.
        return new a_2(serializer, true);
    }

    private final p a;
    private final boolean b;

    private a_2(p serializer, boolean strict) {
        this.a = serializer;
        this.b = strict;
    }

    @Override
    public e_2<?, RequestBody> a(Type type,
                                                            Annotation[] parameterAnnotations, Annotation[] methodAnnotations, m retrofit) {
        // Only raw Class types are handled; any other Type, such as a parameterized one, returns
        // null so this factory declines it.
        if (!(type instanceof Class<?>)) {
            return null;
        }
        return new b_2<>(a);
    }

    @Override
    public e_2<ResponseBody, ?> b(Type type,
                                                              Annotation[] annotations, m retrofit) {
        if (!(type instanceof Class<?>)) {
            return null;
        }
        Class<?> c = (Class<?>) type;
        // Every response converter gets the same serializer and the strict flag b.
        return new c_2<>(c, a, b);
    }
}
