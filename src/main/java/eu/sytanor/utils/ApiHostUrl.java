/*
 * Runtime-visible annotation on a service type that names its host for the dev, prod and rc
 * environments; unset hosts default to empty strings.
 */
package eu.sytanor.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiHostUrl {
    String dev() default "";
    String prod() default "";
    String rc() default "";
}
