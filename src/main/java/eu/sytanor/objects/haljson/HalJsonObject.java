package eu.sytanor.objects.haljson;

/**
 * Base of the resources read from HAL+JSON answers.
 */
public class HalJsonObject {
}
