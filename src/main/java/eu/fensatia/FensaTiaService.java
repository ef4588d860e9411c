/*
 * Android bound service that hands the system the binder of an injected TransAuthenticator. Each
 * onBind builds a Dagger component from a lazily created, cached TransAuthenticatorComponent plus
 * a module wrapping this service, injects mAuth, then returns mAuth's binder. onUnbind lets the
 * authenticator clean up before the default unbind handling runs.
 */
package eu.fensatia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import eu.fensatia.dagger.DaggerFensaTiaServiceComponent;
import eu.fensatia.dagger.DaggerTransAuthenticatorComponent;
import eu.fensatia.dagger.FensaTiaServiceModule;
import eu.fensatia.dagger.TransAuthenticatorComponent;
import eu.fensatia.dagger.TransAuthenticatorModule;

import javax.inject.Inject;

/**
 * Servcice registrującę się obiekt autentykatora
 */
public class FensaTiaService extends Service {
    /** Obiekt autentykatora używanego przez service */
    @Inject
      protected TransAuthenticator mAuth;
    /** Komponent modułu */
    private TransAuthenticatorComponent mTransAuthenticatorComponent;

    /** Pobieranie komponentu modułu */
    protected TransAuthenticatorComponent getTransAuthenticatorComponent() {
        // Built on first use and then reused, so later binds share one component, which is created
        // with the application context rather than the service.
        if (mTransAuthenticatorComponent == null) {
            mTransAuthenticatorComponent = DaggerTransAuthenticatorComponent.builder()
                    .transAuthenticatorModule(new TransAuthenticatorModule(this.getApplicationContext()))
                    .build();
        }
        return mTransAuthenticatorComponent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("Auth","ServiceBind");
        // Injection must run before mAuth is read below, since the field stays null until then;
        // each bind injects again and replaces mAuth.
        DaggerFensaTiaServiceComponent.builder()
                .transAuthenticatorComponent(getTransAuthenticatorComponent())
                .fensaTiaServiceModule(new FensaTiaServiceModule(this))
                .build().inject(this);
        return mAuth.getIBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (mAuth!=null){
            mAuth.onDestroy();
        }
        return super.onUnbind(intent);
    }

}
