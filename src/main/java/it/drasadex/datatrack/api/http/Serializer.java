/*
 * Turns a model of type T into a String; the warehouse load and move requests supply one for their
 * body.
 */
package it.drasadex.datatrack.api.http;

public interface Serializer<T> {
    String serialize(T model);
}
