package eu.fensatia.dagger;

import dagger.Subcomponent;

import eu.fensatia.FensaTiaLoginActivity;
import eu.fensatia.dagger.scope.AuthActivityScope;

@AuthActivityScope
@Subcomponent(modules = FensaTiaLoginActivityModule.class)
public interface FensaTiaLoginActivityComponent {
    void inject(FensaTiaLoginActivity activity);
}
