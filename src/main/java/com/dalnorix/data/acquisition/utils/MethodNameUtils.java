package com.dalnorix.data.acquisition.utils;

/**
 * The report method of a bean class, also the last part of its report URL: the class name without
 * the "Bean" and "_SDKPrivate" parts, in snake case. PlayActionBean_SDKPrivate gives play_action,
 * Batch_SDKPrivate gives batch.
 */
public class MethodNameUtils {

    public static String getMethodName(Class clazz) {
        String name = clazz.getSimpleName().replaceAll("_(SDK)+Private$", "").replaceAll("Bean$", "");
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }
}
