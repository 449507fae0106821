/*
 * Type operations: list wrapping, tuple building and a string identifier.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

public interface ComplexType {
	ComplexType listOf();
	ComplexType appendTuple(ComplexType t);
	ComplexType createTupleAndAppend(ComplexType t);
	String getTypeID();
}
