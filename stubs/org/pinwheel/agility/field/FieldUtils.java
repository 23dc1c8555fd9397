// Replacement for org.pinwheel.agility (unavailable): reflection helpers.
package org.pinwheel.agility.field;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public final class FieldUtils {

    private FieldUtils() {
    }

    /**
     * Maps the fields declared by the object's own class (not its superclasses) to
     * String.valueOf(value). Fields marked {@link Ignore} and fields holding null are left out.
     */
    public static Map<String, String> obj2Map(Object obj) {
        if (obj == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Ignore.class)) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(obj);
                if (value != null) {
                    map.put(field.getName(), String.valueOf(value));
                }
            } catch (Exception e) {
                // unreadable field: left out
            }
        }
        return map;
    }

    /**
     * @return the class given as first type argument to the nearest generic superclass of obj's
     * class, for example Resp for a class extending Base&lt;Resp&gt;; null when there is none
     */
    public static Class getGenericClass(Object obj) {
        Class<?> cls = obj.getClass();
        while (cls != null && cls != Object.class) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                if (arg instanceof Class) {
                    return (Class) arg;
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }
}
