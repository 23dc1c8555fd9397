// Replacement for org.pinwheel.agility (unavailable): marks a field FieldUtils.obj2Map leaves out.
package org.pinwheel.agility.field;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
