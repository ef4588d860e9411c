/*
 * Callback given the RouteResponse on the routing success path.
 */
package eu.nortetor.map;

public interface IOnRoutingSuccess {
    void onRouteSuccess(RouteResponse data);
}
