/*
 * Runtime-retained Dagger scope; a binding with this scope is created once per component that
 * declares it.
 */
package eu.fensatia.dagger.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthScope {
}
