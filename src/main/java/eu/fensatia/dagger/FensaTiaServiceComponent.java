package eu.fensatia.dagger;

import dagger.Component;

import eu.fensatia.FensaTiaService;
import eu.fensatia.dagger.scope.AuthScope;

@AuthScope
@Component(dependencies = TransAuthenticatorComponent.class, modules = FensaTiaServiceModule.class)
public interface FensaTiaServiceComponent {
    void inject(FensaTiaService service);
}
