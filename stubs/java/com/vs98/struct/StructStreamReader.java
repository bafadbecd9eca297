// Stand-in for the vendor's struct library (com.vs98.struct): fills a record's fields from a
// stream. Each read advances the stream, so records can be read one after another.
package com.vs98.struct;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StructStreamReader {
    private final DataInputStream in;
    private final ByteOrder order;

    public StructStreamReader(InputStream in, ByteOrder order) {
        this.in = new DataInputStream(in);
        this.order = order;
    }

    public void read(Object obj) throws StructException {
        try {
            for (Field f : StructStreamFactory.fields(obj.getClass())) {
                Class<?> t = f.getType();
                if (t == byte.class) {
                    f.setByte(obj, in.readByte());
                } else if (t == short.class) {
                    f.setShort(obj, number(2).getShort());
                } else if (t == int.class) {
                    f.setInt(obj, number(4).getInt());
                } else if (t == long.class) {
                    f.setLong(obj, number(8).getLong());
                } else if (t == byte[].class) {
                    in.readFully((byte[]) f.get(obj));
                } else if (t.isAnnotationPresent(StructClass.class)) {
                    Object nested = f.get(obj);
                    if (nested == null) {
                        nested = t.newInstance();
                        f.set(obj, nested);
                    }
                    read(nested);
                } else {
                    throw new StructException("unsupported field " + f.getName());
                }
            }
        } catch (EOFException e) {
            throw new StructException("input shorter than " + obj.getClass().getSimpleName());
        } catch (IOException | IllegalAccessException | InstantiationException e) {
            throw new StructException(e);
        }
    }

    private ByteBuffer number(int size) throws IOException {
        byte[] b = new byte[size];
        in.readFully(b);
        return ByteBuffer.wrap(b).order(order);
    }
}
