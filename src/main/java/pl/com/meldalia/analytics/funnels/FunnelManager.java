/*
 * Registry of funnels keyed by funnel hash, with asynchronous lookups, saving and restoring on one
 * scheduler. Two replay subjects order the work: loadFunnels opens a gate that restore waits on,
 * and restore opens a gate that both lookups wait on. A lookup therefore sees funnels only after
 * restoring has finished, or at once if restore was never called. Reader and writer must be set
 * before restore or save runs.
 */
package pl.com.meldalia.analytics.funnels;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.subjects.ReplaySubject;

public class FunnelManager {
    /**
     * Key is Funnel.getFunnelHash(); adding a funnel with an existing hash replaces the older one.
     * Adding, saving and restoring lock on this map.
     */
    private final ArrayMap<Integer, Funnel> funnels = new ArrayMap<>();
    private Scheduler scheduler;

    private IFunnelReader funnelReader;
    private IFunnelWriter funnelWriter;

    /**
     * Created by restore; emits true when restoring completes and false when it fails. Being a
     * replay subject, it also gives that value to lookups that subscribe later.
     */
    private ReplaySubject<Boolean> afterFunnelsRestored;
    /**
     * Created by loadFunnels; emits true after the XML funnels are emitted and false on a parse
     * error. restore waits for its first value.
     */
    private ReplaySubject<Boolean> afterFunnelLoaded;

    public FunnelManager(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public FunnelManager(Scheduler scheduler, IFunnelReader funnelReader, IFunnelWriter funnelWriter) {
        this(scheduler);
        this.funnelReader = funnelReader;
        this.funnelWriter = funnelWriter;
    }

    /**
     * Null entries are skipped, unlike addFunnel, which throws on null.
     */
    public void addFunnels(List<Funnel> funnels) {
        for (Funnel funnel : funnels) {
            if (funnel != null) {
                addFunnel(funnel);
            }
        }
    }

    public FunnelManager addFunnel(Funnel funnel) {
        if (funnel == null) {
            throw new InvalidParameterException("passed funnel can't be null");
        }
        synchronized (funnels) {
            funnels.put(funnel.getFunnelHash(), funnel);
        }
        return this;
    }

    public void setFunnelReader(IFunnelReader funnelReader) {
        this.funnelReader = funnelReader;
    }

    public void setFunnelWriter(IFunnelWriter funnelWriter) {
        this.funnelWriter = funnelWriter;
    }

    /**
     * Waits for the first restore signal and ignores whether it was true or false, then emits the
     * registered funnels that list eventName as a reset action. The gate is chosen when this
     * method is called, so a restore started later is not waited for.
     */
    public Observable<Funnel> getFunnelsResetWithAction(final String eventName) {
        Observable<Boolean> observable = Observable.just(true);
        if (afterFunnelsRestored != null) {
            observable = afterFunnelsRestored;
        }
        return observable.subscribeOn(scheduler)
                .take(1)
                .flatMap(new Func1<Boolean, Observable<Funnel>>() {
                    @Override
                    public Observable<Funnel> call(Boolean aBoolean) {
                        return Observable.from(funnels.values())
                                .filter(new Func1<Funnel, Boolean>() {
                                    @Override
                                    public Boolean call(Funnel funnel) {
                                        return funnel.isResetAction(eventName);
                                    }
                                });
                    }
                });
    }

    /**
     * Uses the same restore gate as the reset lookup, but emits funnels where eventName is a step
     * and every step before it is confirmed.
     */
    public Observable<Funnel> getMeetsConditionsFunnelsObservable(final String eventName) {
        Observable<Boolean> observable = Observable.just(true);
        if (afterFunnelsRestored != null) {
            observable = afterFunnelsRestored;
        }
        return observable.subscribeOn(scheduler)
                .take(1)
                .flatMap(new Func1<Boolean, Observable<Funnel>>() {
                    @Override
                    public Observable<Funnel> call(Boolean aBoolean) {
                        return Observable.from(funnels.values())
                                .filter(new Func1<Funnel, Boolean>() {
                                    @Override
                                    public Boolean call(Funnel funnel) {
                                        return funnel.isMeetsConditions(eventName);
                                    }
                                });
                    }
                });
    }

    /**
     * Copies the funnels under the lock so the writer works on a fixed list. Inside defer, the
     * writer is cleared on the scheduler at subscription time and then each funnel is written
     * under its hash, so the stored set mirrors the registry. Errors are only logged.
     */
    public void save() {
        final Collection<Funnel> allFunnels;
        synchronized (funnels) {
            allFunnels = new ArrayList<>(funnels.values());
        }
        Observable.defer(new Func0<Observable<Funnel>>() {
            @Override
            public Observable<Funnel> call() {
                funnelWriter.clear();
                return Observable.from(allFunnels);
            }
        })
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe(new Action1<Funnel>() {
                    @Override
                    public void call(Funnel funnel) {
                        funnelWriter.write(funnel.getFunnelHash(), funnel);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(FunnelManager.class.getName(), "save", throwable);
                    }
                });
    }

    public void restore() {
        // Replaces the gate at once, so lookups started after this call wait for this restore and
        // not an earlier one.
        afterFunnelsRestored = ReplaySubject.create();
        Observable<Boolean> observable = Observable.just(true);
        // Only a loadFunnels call made before restore is waited for; without one, restoring starts
        // immediately.
        if (afterFunnelLoaded != null) {
            observable = afterFunnelLoaded;
        }
        observable.take(1)
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .flatMap(new Func1<Boolean, Observable<Map.Entry<Integer, Funnel>>>() {
                    @Override
                    public Observable<Map.Entry<Integer, Funnel>> call(Boolean aBoolean) {
                        // Reads every stored funnel in one call and emits it entry by entry.
                        return Observable.from(funnelReader.readAll().entrySet());
                    }
                })
                .filter(new Func1<Map.Entry<Integer, Funnel>, Boolean>() {
                    @Override
                    public Boolean call(Map.Entry<Integer, Funnel> entry) {
                        // Stored funnels whose hash no registered funnel has are dropped. For
                        // example, with registered hashes 11 and 22 and stored hashes 22 and 33,
                        // only 22 is restored.
                        return funnels.containsKey(entry.getKey());
                    }
                })
                .subscribe(new Subscriber<Map.Entry<Integer, Funnel>>() {
                    @Override
                    public void onCompleted() {
                        // Opens the gate for waiting lookups even when nothing was restored.
                        afterFunnelsRestored.onNext(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(FunnelManager.class.getName(), "restore", e);
                        // A failed restore still opens the gate, but with false; the lookups
                        // proceed with the funnels as registered.
                        afterFunnelsRestored.onNext(false);
                    }

                    @Override
                    public void onNext(Map.Entry<Integer, Funnel> entry) {
                        Funnel restoredFunnel = entry.getValue();
                        int restoredKey = entry.getKey();
                        synchronized (funnels) {
                            // The key is checked again under the lock before the registered funnel
                            // is replaced.
                            if (funnels.containsKey(restoredKey)) {
                                Funnel funnel = funnels.get(restoredKey);
                                // The stored funnel brings back the confirmed flags; the
                                // registered one supplies the event and reset actions, which are
                                // kept in the new funnel.
                                restoredFunnel.setAnalyticsEvent(funnel.getAnalyticsEvent());
                                restoredFunnel.setResetActions(funnel.getResetActions());
                                funnels.put(restoredKey, restoredFunnel);
                            }
                        }
                    }
                });
    }

    /**
     * Creates the load gate immediately, so a restore called after this waits for the parse.
     * Parsing runs only when the returned stream is subscribed, and it only emits funnels; the
     * caller must add them to the registry.
     */
    public Observable<Funnel> loadFunnels(final InputStream inputStream) {
        afterFunnelLoaded = ReplaySubject.create();
        final FunnelXmlParser funnelXmlParser = new FunnelXmlParser();
        return Observable.defer(new Func0<Observable<Funnel>>() {
            @Override
            public Observable<Funnel> call() {
                try {
                    return Observable.from(funnelXmlParser.loadFunnels(inputStream));
                } catch (IFunnelParser.FunnelParseException e) {
                    // Exceptions.propagate throws, so a parse error ends the stream as an error,
                    // and doOnError then emits false on the gate.
                    Exceptions.propagate(e);
                }
                return Observable.error(new IllegalStateException("Can't load funnels"));
            }
        })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Fires only after every parsed funnel has been emitted to the subscriber.
                        afterFunnelLoaded.onNext(true);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        afterFunnelLoaded.onNext(false);
                    }
                });
    }
}
