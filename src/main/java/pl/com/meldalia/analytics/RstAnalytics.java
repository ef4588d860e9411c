/*
 * Process-wide analytics hub that forwards each event and user property to every registered sink,
 * and also drives funnels through a FunnelManager. Call init with a scheduler before getInstance,
 * because getInstance throws until the manager exists. Funnels are loaded from XML or added
 * directly, and can be restored from and saved to the reader and writer. registerFunnelAction then
 * resets matching funnels, confirms the step and, once every step is confirmed, sends the funnel's
 * event and clears it. All funnel work runs asynchronously on the scheduler passed to init.
 */
package pl.com.meldalia.analytics;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pl.com.meldalia.analytics.funnels.Funnel;
import pl.com.meldalia.analytics.funnels.FunnelManager;
import pl.com.meldalia.analytics.funnels.IFunnelReader;
import pl.com.meldalia.analytics.funnels.IFunnelWriter;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Holds the only instance; the chained setters return it so configuration can be written as one
 * expression.
 */
public class RstAnalytics implements Analytics, FunnelAnalytics {

    private final List<Analytics> analyticsList = new ArrayList<>();
    private boolean debugEnabled = false;
    private FunnelManager funnelManager;
    private Scheduler scheduler;

    /**
     * Throws until init has run, which guards every funnel method against a missing manager.
     */
    public static RstAnalytics getInstance() {
        if (Holder.INSTANCE.funnelManager == null) {
            throw new NullPointerException("Initialize first");
        }
        return Holder.INSTANCE;
    }

    /**
     * Calling init again replaces the manager, so funnels registered before are no longer tracked.
     */
    public static void init(Scheduler scheduler) {
        Holder.INSTANCE.scheduler = scheduler;
        Holder.INSTANCE.funnelManager = new FunnelManager(scheduler);
    }

    private RstAnalytics() {
    }

    public RstAnalytics setDebug(boolean isDebug) {
        this.debugEnabled = isDebug;
        return this;
    }

    /**
     * Sinks are kept in insertion order and duplicates are not rejected, so a sink added twice
     * receives every event twice.
     */
    public RstAnalytics addAnalytics(Analytics analytics) {
        analyticsList.add(analytics);
        return this;
    }

    public RstAnalytics setFunnelReader(IFunnelReader funnelReader) {
        funnelManager.setFunnelReader(funnelReader);
        return this;
    }

    public RstAnalytics setFunnelWriter(IFunnelWriter funnelWriter) {
        funnelManager.setFunnelWriter(funnelWriter);
        return this;
    }

    @Override
    public void sendEvent(@NonNull AnalyticsEvent event) {
        for (Analytics analytics : analyticsList) {
            analytics.sendEvent(event);
        }
    }

    @Override
    public void setUserProperty(@NonNull String key, String value) {
        for (Analytics analytics : analyticsList) {
            analytics.setUserProperty(key, value);
        }
    }

    public void restoreFunnels() {
        funnelManager.restore();
    }

    public void saveFunnels() {
        funnelManager.save();
    }

    public RstAnalytics addFunnel(Funnel funnel) {
        funnelManager.addFunnel(funnel);
        return this;
    }

    public RstAnalytics addFunnels(List<Funnel> funnels) {
        funnelManager.addFunnels(funnels);
        return this;
    }

    /**
     * Returns before parsing ends: funnels are parsed and added one by one on the scheduler, and a
     * parse failure is only logged. Funnels parsed before the failure stay registered.
     */
    public RstAnalytics loadFunnels(InputStream inputStream) {
        this.funnelManager.loadFunnels(inputStream)
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe(new Action1<Funnel>() {
                    @Override
                    public void call(Funnel funnel) {
                        RstAnalytics.this.funnelManager.addFunnel(funnel);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(RstAnalytics.class.getName(), "loadFunnels", throwable);
                    }
                });
        return this;
    }

    @Override
    public void registerFunnelAction(String eventName) {
        registerFunnelAction(eventName, null);
    }

    /**
     * Runs two independent pipelines on the scheduler, each waiting for restoring to finish. The
     * first resets every funnel that lists eventName as a reset action. The second confirms
     * eventName in funnels whose earlier steps are all confirmed, sends each funnel that is now
     * fully confirmed and saves the funnels when it completes.
     */
    @Override
    public void registerFunnelAction(final String eventName, final Object value) {
        funnelManager
                .getFunnelsResetWithAction(eventName)
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe(new Subscriber<Funnel>() {
                    @Override
                    public void onCompleted() {
                        if (!isUnsubscribed()) {
                            unsubscribe();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(RstAnalytics.class.getName(), "resetFunnelWithAction", e);
                    }

                    @Override
                    public void onNext(Funnel funnel) {
                        funnel.reset();
                    }
                });
        // A failure in the lookup itself becomes an empty stream, so it is neither logged nor
        // stops the save in onCompleted.
        funnelManager.getMeetsConditionsFunnelsObservable(eventName)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Funnel>>() {
                    @Override
                    public Observable<? extends Funnel> call(Throwable throwable) {
                        return Observable.empty();
                    }
                })
                .filter(new Func1<Funnel, Boolean>() {
                    @Override
                    public Boolean call(Funnel funnel) {
                        // A funnel that both resets on and counts this action makes the stream
                        // fail here; the error passes through, because the error handler above
                        // sits upstream, and is logged in onError.
                        if (funnel.isResetAction(eventName)) {
                            Exceptions.propagate(new IllegalStateException("You mustn't reset funnel which has action: " + eventName));
                        }
                        return !funnel.isResetAction(eventName);
                    }
                })
                .map(new Func1<Funnel, Funnel>() {
                    @Override
                    public Funnel call(Funnel funnel) {
                        // The lookup already checked that earlier steps are confirmed, so this
                        // precondition holds when the step is marked.
                        funnel.confirmAction(eventName);
                        return funnel;
                    }
                })
                .filter(new Func1<Funnel, Boolean>() {
                    @Override
                    public Boolean call(Funnel funnel) {
                        // Only funnels with every step confirmed go on to send their event.
                        return funnel.isMeetsConditions();
                    }
                })
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe(new Subscriber<Funnel>() {
                    @Override
                    public void onCompleted() {
                        // The progress this action made is kept for the next start.
                        saveFunnels();
                        if (!isUnsubscribed()) {
                            unsubscribe();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(RstAnalytics.class.getName(), "registerFunnelAction", e);
                    }

                    @Override
                    public void onNext(Funnel funnel) {
                        // The value is written into the funnel's own event object, so it stays
                        // there until the next completion overwrites it.
                        funnel.getAnalyticsEvent().setValue(value);
                        RstAnalytics.this.sendEvent(funnel.getAnalyticsEvent());
                        // Clearing the steps lets the same funnel be completed and reported again.
                        funnel.reset();
                    }
                });
    }

    /**
     * The holder class creates the instance the first time it is touched, without explicit
     * locking.
     */
    private static final class Holder {
        private static RstAnalytics INSTANCE = new RstAnalytics();
    }
}
