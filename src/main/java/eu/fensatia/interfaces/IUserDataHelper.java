/*
 * Exposes account data and the current user's trans id as RxJava Observables of String.
 */
package eu.fensatia.interfaces;

import rx.Observable;

public interface IUserDataHelper {
    Observable<String> accountDataObservable();
    Observable<String> getCurrentUserTransIdObservable();
}
