/*
 * Declares a filter deciding whether a class and a wrapped field are accepted.
 */
package IxdaLor;

/**
 * Matcher field
 */
public interface FieldMatcher {

    boolean acceptsClass(Class<?> klass);

    boolean accepts(FieldWrapper fieldWrapper);
}
