/*
 * Contract for turning an input stream into a list of funnels; parse failures surface as the
 * checked FunnelParseException, which wraps the cause.
 */
package pl.com.meldalia.analytics.funnels;

import java.io.InputStream;
import java.util.List;

public interface IFunnelParser {

    List<Funnel> loadFunnels(InputStream in) throws FunnelParseException;

    class FunnelParseException extends Exception {
        public FunnelParseException(Exception e) {
            super(e);
        }
    }
}
