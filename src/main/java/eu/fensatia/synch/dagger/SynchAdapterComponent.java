package eu.fensatia.synch.dagger;

import dagger.Component;

import eu.fensatia.dagger.TransAuthenticatorComponent;
import eu.fensatia.dagger.scope.AuthScope;
import eu.fensatia.synch.SyncAdapter;

@AuthScope
@Component(dependencies = TransAuthenticatorComponent.class, modules = SynchAdapterModule.class)
public interface SynchAdapterComponent {
    void inject(SyncAdapter syncAdapter);
}
