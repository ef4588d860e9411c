/*
 * Runtime-retained Dagger scope annotation; a binding with this scope yields one instance per
 * component carrying it.
 */
package eu.fensatia.dagger.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthServiceSinglegon {
}
