package eu.sytanor.services.offers.adapters;

import static org.junit.Assert.assertEquals;

import com.google.gson.GsonBuilder;

import eu.sytanor.services.offers.objects.load.ClusterLoadsResponse;

import org.junit.Test;

public class LoadsTypeAdapterFactoryTest {

    /** A non-object entry is dropped; the cluster after it must still get its links. */
    @Test
    public void clusterAfterDroppedEntryKeepsItsLinks() {
        ClusterLoadsResponse clusters = new GsonBuilder().registerTypeAdapterFactory(new LoadsTypeAdapterFactory()).create()
                .fromJson("{\"_embedded\":{\"loads_geo_clusters\":[null,{\"_links\":{"
                + "\"first_item\":{\"id\":7,\"href\":\"/api/rest/v1/loads/7\"},"
                + "\"loads\":{\"href\":\"/api/rest/v1/loads?page=1\"}}}]}}", ClusterLoadsResponse.class);
        assertEquals(1, clusters.loadsGeoClusters.size());
        assertEquals(Long.valueOf(7), clusters.loadsGeoClusters.get(0).firstItem.id);
    }
}
