package eu.fensatia.dagger;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import eu.fensatia.dagger.scope.AuthActivityScope;
import eu.fensatia.utils.SharedPrefHelper;

@Module
public class FensaTiaLoginActivityModule {
    private final Context mContext;

    public FensaTiaLoginActivityModule(Context context) {
        mContext = context;
    }

    @Provides
    @AuthActivityScope
    SharedPrefHelper provideSharedPrefHelper() {
        return new SharedPrefHelper(mContext);
    }
}
