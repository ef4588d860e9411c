/*
 * Builds AuthRequest instances for the dagger graph: create wraps the two providers, and each get
 * call pulls a delegate from each provider and constructs a new AuthRequest. The factory caches
 * nothing itself.
 */
package eu.fensatia;

import dagger.internal.Factory;

import eu.fensatia.utils.IAuthorizationRequest;
import eu.fensatia.utils.IProfileRequest;

import javax.inject.Provider;

public final class AuthRequest_Factory implements Factory<AuthRequest>
{
    private final Provider<IAuthorizationRequest> authorizationRequestsProvider;
    private final Provider<IProfileRequest> profileRequestProvider;

    public AuthRequest_Factory(Provider<IAuthorizationRequest> authorizationRequestsProvider,
                               Provider<IProfileRequest> profileRequestProvider)
    {
        // These asserts reject null providers only when Java assertions are enabled; otherwise a
        // null shows up later as a failure in get.
        assert authorizationRequestsProvider != null;
        this.authorizationRequestsProvider = authorizationRequestsProvider;
        assert profileRequestProvider != null;
        this.profileRequestProvider = profileRequestProvider;
    }

    @Override
    public AuthRequest get()
    {
        // Every call builds a new AuthRequest; whether the delegates are shared depends on how the
        // providers are bound.
        return new AuthRequest(
                authorizationRequestsProvider.get(), profileRequestProvider.get());
    }

    public static Factory<AuthRequest> create(Provider<IAuthorizationRequest> authorizationRequestsProvider,
                                              Provider<IProfileRequest> profileRequestProvider)
    {
        return new AuthRequest_Factory(authorizationRequestsProvider, profileRequestProvider);
    }
}
