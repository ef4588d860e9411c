/*
 * Marks a method parameter with a list of strings; source retention means the marker is dropped at
 * compile time and never seen at runtime.
 */
package pl.com.meldalia;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(value = {ElementType.PARAMETER})
public @interface ParamDef {
    public String[] value() default {};
}
