/*
 * Callback given the RouteResponse on the routing error path.
 */
package eu.nortetor.map;

public interface IOnRoutingError {
    void onRouteError(RouteResponse data);
}
