// Stand-in for the vendor's struct library (com.vs98.struct): writes a record's fields to a
// stream, packed, in the byte order it was created with.
package com.vs98.struct;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StructStreamWriter {
    private final OutputStream out;
    private final ByteOrder order;

    public StructStreamWriter(OutputStream out, ByteOrder order) {
        this.out = out;
        this.order = order;
    }

    public void write(Object obj) throws StructException {
        try {
            for (Field f : StructStreamFactory.fields(obj.getClass())) {
                Class<?> t = f.getType();
                ByteBuffer b = null;
                if (t == byte.class) {
                    out.write(f.getByte(obj));
                } else if (t == short.class) {
                    b = ByteBuffer.allocate(2).order(order).putShort(f.getShort(obj));
                } else if (t == int.class) {
                    b = ByteBuffer.allocate(4).order(order).putInt(f.getInt(obj));
                } else if (t == long.class) {
                    b = ByteBuffer.allocate(8).order(order).putLong(f.getLong(obj));
                } else if (t == byte[].class) {
                    out.write((byte[]) f.get(obj));
                } else if (t.isAnnotationPresent(StructClass.class)) {
                    Object nested = f.get(obj);
                    write(nested != null ? nested : t.newInstance());
                } else {
                    throw new StructException("unsupported field " + f.getName());
                }
                if (b != null) {
                    out.write(b.array());
                }
            }
        } catch (IOException | IllegalAccessException | InstantiationException e) {
            throw new StructException(e);
        }
    }
}
