/*
 * Write side of funnel storage, plus a static helper that derives an int key from a map's action
 * names and an optional step id.
 */
package pl.com.meldalia.analytics.funnels;

import java.util.Map;

public interface IFunnelWriter {

    void write(int funnelId, Funnel actions);
    void clear();

    class FunnelWriterHelper {

        private FunnelWriterHelper(){}

        public static int calculateHash(final Map<String, Boolean> actions) {
            return calculateHashForAction(actions, null);
        }

        /**
         * Concatenates the keys in the map's iteration order, ignoring the Boolean values, appends
         * stepId if it is non-null, and hashes the string. For example, keys "a", "b" with step
         * "c" hash the string "abc".
         */
        public static int calculateHashForAction(final Map<String, Boolean> actions, final String stepId) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Map.Entry<String, Boolean> operation : actions.entrySet()) {
                stringBuilder.append(operation.getKey());
            }
            if (stepId != null) {
                stringBuilder.append(stepId);
            }
            return stringBuilder.toString().hashCode();
        }
    }

}
