/*
 * Declares one untyped conversion from any Object to another.
 */
package app.transform;

public interface Transformer {
    Object apply(Object t) ;
}
