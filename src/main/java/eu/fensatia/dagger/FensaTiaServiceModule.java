package eu.fensatia.dagger;

import android.app.Service;

import dagger.Module;
import dagger.Provides;

import eu.fensatia.TransAuthenticator;
import eu.fensatia.utils.IAuthRequest;

@Module
public class FensaTiaServiceModule {
    private final Service mService;

    public FensaTiaServiceModule(Service service) {
        mService = service;
    }

    @Provides
    TransAuthenticator provideTransAuthenticator(IAuthRequest authRequest) {
        return new TransAuthenticator(mService, authRequest);
    }
}
