package eu.fensatia.synch.dagger;

import dagger.Module;
import dagger.Provides;

import eu.sytanor.services.drive.DriveService;
import eu.fensatia.rest.request.TransStatsRequests;

import javax.annotation.Nullable;

@Module
public class SynchAdapterModule {

    @Provides
    TransStatsRequests provideTransStatsRequests(@Nullable DriveService driveService) {
        return new TransStatsRequests(driveService);
    }
}
