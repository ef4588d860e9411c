package eu.nortetor.map;

/**
 * The answer to a routing request, handed to IOnRoutingSuccess and IOnRoutingError; the app reads
 * nothing from it.
 */
public class RouteResponse {
}
