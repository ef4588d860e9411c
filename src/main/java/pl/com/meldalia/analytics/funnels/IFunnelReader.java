/*
 * Read side of funnel storage: fetch all funnels by id, fetch one, or check that one exists.
 */
package pl.com.meldalia.analytics.funnels;

import java.util.Map;

public interface IFunnelReader {

    Map<Integer, Funnel> readAll();

    Funnel read(int funnelId);

    boolean funnelExists(int funnelId);

}
