/*
 * Sets a SyncAdapter's transStatsRequests field from a Provider, calling get on each injection
 * rather than keeping one value.
 */
package eu.fensatia.synch;

import dagger.MembersInjector;

import eu.fensatia.rest.request.TransStatsRequests;

import javax.inject.Provider;

public final class SyncAdapter_MembersInjector implements MembersInjector<SyncAdapter> {
    private final Provider<TransStatsRequests> transStatsRequestsProvider;

    public SyncAdapter_MembersInjector(
            Provider<TransStatsRequests> transStatsRequestsProvider) {
        // The assert runs only when the JVM has assertions enabled. Otherwise a null provider is
        // stored and fails later, at get.
        assert transStatsRequestsProvider != null;
        this.transStatsRequestsProvider = transStatsRequestsProvider;
    }

    public static MembersInjector<SyncAdapter> create(
            Provider<TransStatsRequests> transStatsRequestsProvider) {
        return new SyncAdapter_MembersInjector(transStatsRequestsProvider);
    }

    @Override
    public void injectMembers(SyncAdapter instance) {
        // A null target is rejected before the provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.transStatsRequests = transStatsRequestsProvider.get();
    }

    public static void injectTransStatsRequests(
            SyncAdapter instance,
            Provider<TransStatsRequests> transStatsRequestsProvider) {
        instance.transStatsRequests = transStatsRequestsProvider.get();
    }
}
