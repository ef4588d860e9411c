/*
 * Runtime-retained qualifier that picks a specific binding of a type, as on the RxAuthService
 * field of PasswordRecoveryActivity.
 */
package eu.fensatia.dagger.qualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthQualifier {
}
