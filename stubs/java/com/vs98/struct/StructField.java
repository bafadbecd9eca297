// Stand-in for the vendor's struct library (com.vs98.struct): a serialized field and its place in
// the record. Superclass fields come first; within a class, fields go in ascending order.
package com.vs98.struct;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface StructField {
    int order();
}
