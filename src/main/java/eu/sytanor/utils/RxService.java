/*
 * Runtime-visible marker with no values, placed on Observable-returning service interfaces such as
 * RxRatingService.
 */
package eu.sytanor.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RxService {
}
