package eu.nortetor.map;

/**
 * A routing service that a map can be given (OsmMap.setRouter); the app calls nothing on it.
 */
public class RouteProvider {
}
