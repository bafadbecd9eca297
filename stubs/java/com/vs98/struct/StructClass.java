// Stand-in for the vendor's struct library (com.vs98.struct): marks a class whose @StructField
// fields are read and written as a packed little- or big-endian record.
package com.vs98.struct;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StructClass {
}
