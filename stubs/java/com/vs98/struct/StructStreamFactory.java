// Stand-in for the vendor's struct library (com.vs98.struct): creates record readers and writers.
package com.vs98.struct;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.nio.ByteOrder;

public class StructStreamFactory {
    public static StructStreamReader createReader(InputStream in, ByteOrder order) {
        return new StructStreamReader(in, order);
    }

    public static StructStreamWriter createWriter(OutputStream out, ByteOrder order) {
        return new StructStreamWriter(out, order);
    }

    /** The serialized fields of a class: superclass fields first, each class by its order. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        if (clazz == null || clazz == Object.class) {
            return result;
        }
        result.addAll(fields(clazz.getSuperclass()));
        List<Field> own = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            if (f.isAnnotationPresent(StructField.class) && !Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                own.add(f);
            }
        }
        Collections.sort(own, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return a.getAnnotation(StructField.class).order() - b.getAnnotation(StructField.class).order();
            }
        });
        result.addAll(own);
        return result;
    }
}
