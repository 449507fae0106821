/*
 * Checks the similarity relation, printed form, list and tuple building, and function application
 * of the type descriptor, using only its factories and the flat id array in its type field. Each
 * test builds types from the shared INT, BOOL and CHAR constants and calls areTypeSimilar in both
 * directions wherever order could matter. Similarity is expected to require the same kind. Silent
 * types, named type variables, the empty list and the Char-list/String identity loosen that rule.
 * applyArgToFunction is expected to return the remaining type, or null when the argument does not
 * fit.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PTypeTest {

	/**
	 * Shared by every test and never changed by them, so one instance per basic kind can be reused
	 * freely.
	 */
	private static final PType INT = PType.createInt();
	private static final PType BOOL = PType.createBool();
	private static final PType CHAR = PType.createChar();

	@Test
	public void basicKindsAreSimilarOnlyToThemselves() {
		// Each basic kind appears once, plus one agent and one named type: 13 entries, so the
		// nested loop makes 169 ordered comparisons.
		PType[] kinds = { BOOL, CHAR, PType.createString(), INT, PType.createInteger(),
				PType.createFloat(), PType.createDouble(), PType.createRational(), PType.createMaybe(),
				PType.createEither(), PType.createOrdering(), PType.createAgent("A"), PType.createNamedType("Colour") };
		for (PType a : kinds)
			for (PType b : kinds) {
				// a Float accepts a Double
				boolean similar = a == b || (a == PType.createFloat() && b == PType.createDouble());
				// The expected value is asymmetric: Float ~ Double is true but Double ~ Float is
				// false. The identity check against PType.createFloat() only holds if that factory
				// returns the same instance on every call.
				assertEquals(a + " ~ " + b, similar, a.areTypeSimilar(b));
			}
		// Agents and named types are created separately here, so they must compare by name rather
		// than by identity.
		assertFalse(PType.createAgent("A").areTypeSimilar(PType.createAgent("B")));
		assertTrue(PType.createNamedType("Colour").areTypeSimilar(PType.createNamedType("Colour")));
		assertFalse(PType.createNamedType("Colour").areTypeSimilar(PType.createNamedType("Shape")));
	}

	@Test
	public void silentAndTypeVariablesMatchAnyType() {
		PType a = PType.createNamedSilent("a");
		// The four shapes are a scalar, a list, a one-element tuple and a function, so wildcard
		// matching is checked against each kind of type node.
		for (PType t : new PType[] { INT, INT.listOf(), INT.createTuple(), PType.createFunction(INT, BOOL) }) {
			assertTrue(PType.createSilent().areTypeSimilar(t));
			assertTrue(t.areTypeSimilar(PType.createSilent()));
			assertTrue(a.areTypeSimilar(t));
			assertTrue(t.areTypeSimilar(a));
		}
		// a type variable keeps its binding within one comparison
		PType aa = PType.createFunction(a, a);
		// The argument binds a to Int, so the result Int agrees with that binding. In the next
		// call the result Bool conflicts with it and the comparison fails.
		assertTrue(aa.areTypeSimilar(PType.createFunction(INT, INT)));
		assertFalse(aa.areTypeSimilar(PType.createFunction(INT, BOOL)));
	}

	@Test
	public void listsCompareByElementAndCharListIsString() {
		assertEquals("[Int]", INT.listOf().toString());
		assertEquals("[[Int]]", INT.listOf().listOf().toString());
		// Wrapping Char in a list must yield the String kind itself, not a list node around Char.
		assertEquals(PType.createString(), CHAR.listOf());
		// The empty list is similar to a list of any element type, from either side.
		assertTrue(INT.listOf().areTypeSimilar(PType.createEmptyList()));
		assertTrue(PType.createEmptyList().areTypeSimilar(INT.listOf()));
		assertFalse(INT.listOf().areTypeSimilar(BOOL.listOf()));
		// A list is never similar to its own element type.
		assertFalse(INT.listOf().areTypeSimilar(INT));
		// Builds the list-of-Char id array by hand, bypassing listOf's conversion to String, to
		// check that this raw form and String still match both ways.
		PType listOfChar = new PType(new char[] { TypeNames.LIST.getId(), TypeNames.CHAR.getId() }, null);
		assertTrue(PType.createString().areTypeSimilar(listOfChar));
		assertTrue(listOfChar.areTypeSimilar(PType.createString()));
		assertFalse(PType.createString().areTypeSimilar(INT.listOf()));
		// getListSubType removes exactly one list level.
		assertEquals(INT, INT.listOf().getListSubType());
	}

	@Test
	public void tuplesCompareElementwiseAndByLength() {
		// appendTuple adds an element to the end of the existing tuple rather than nesting it. ib
		// still prints as a pair afterwards, so ib itself is left unchanged.
		PType ib = INT.createTupleAndAppend(BOOL);
		PType ibc = ib.appendTuple(CHAR);
		assertEquals("(Int,Bool)", ib.toString());
		assertEquals("(Int,Bool,Char)", ibc.toString());
		assertEquals("(Ab,Int)", PType.createAgent("Ab").createTupleAndAppend(INT).toString());
		// createTuple gives a one-element tuple, and appending Bool must equal the pair made by
		// createTupleAndAppend.
		assertEquals(ib, INT.createTuple().appendTuple(BOOL));
		assertTrue(ib.areTypeSimilar(INT.createTupleAndAppend(BOOL)));
		assertFalse(ib.areTypeSimilar(BOOL.createTupleAndAppend(INT)));
		// Tuples of different lengths never match, even when one is a prefix of the other.
		assertFalse(ib.areTypeSimilar(ibc));
		assertFalse(ibc.areTypeSimilar(ib));
		// getTupleSubTypes keeps element order, so index 2 holds the third element, Char.
		assertEquals(3, ibc.getTupleSubTypes().size());
		assertEquals(CHAR, ibc.getTupleSubTypes().toArray()[2]);
	}

	@Test
	public void functionTypesCompareArgumentAndResult() {
		PType f = PType.createFunction(INT, BOOL);
		PType hof = PType.createFunction(f, INT.listOf());
		assertEquals("Int->Bool", f.toString());
		// An argument that is itself a function gets brackets but a function result does not, so
		// arrows read right-associative: Int->(Int->Bool) prints as Int->Int->Bool.
		assertEquals("(Int->Bool)->[Int]", hof.toString());
		assertEquals("Int->Int->Bool", PType.createFunction(INT, f).toString());
		assertTrue(f.areTypeSimilar(PType.createFunction(INT, BOOL)));
		assertFalse(f.areTypeSimilar(PType.createFunction(BOOL, BOOL)));
		assertFalse(f.areTypeSimilar(PType.createFunction(INT, INT)));
		assertFalse(f.areTypeSimilar(INT));
		// getRetType reads the result kind straight from the flat type array at offset 0, and
		// assertSame expects Bool's shared flyweight.
		assertSame(TypeNames.BOOL.getFlyweight(), ValueFunction.getRetType(f.type, 0));
	}

	@Test
	public void expressionIndicesMoveThroughEveryKindOfType() {
		PType tuple = PType.createInteger().createTupleAndAppend(PType.createDouble()).appendTuple(PType.createFloat());
		// incPointerType with a count of 1 from offset 0 must skip the whole encoded type, landing
		// exactly on the array length. Nesting Integer, Double and Float in a tuple, and then in a
		// list, makes the skip walk through each of those kinds.
		assertEquals(tuple.type.length, PValueFlyweight.getFlyweightById(tuple.type, 0).incPointerType(1, tuple.type, 0));
		PType list = tuple.listOf();
		assertEquals(list.type.length, PValueFlyweight.getFlyweightById(list.type, 0).incPointerType(1, list.type, 0));
	}

	@Test
	public void applyArgToFunctionChecksAndInstantiates() {
		// f is curried as Int -> (Char -> Bool): applying Int leaves Char->Bool, applying Char
		// then leaves Bool, and a Bool first argument gives null.
		PType f = PType.createFunction(INT, PType.createFunction(CHAR, BOOL));
		assertEquals(PType.createFunction(CHAR, BOOL), f.applyArgToFunction(INT));
		assertEquals(BOOL, f.applyArgToFunction(INT).applyArgToFunction(CHAR));
		assertNull(f.applyArgToFunction(BOOL));
		// (:) :: a -> [a] -> [a]
		PType a = PType.createNamedSilent("a");
		PType cons = PType.createFunction(a, PType.createFunction(a.listOf(), a.listOf()));
		// Applying Int binds a, and each later occurrence of a is replaced, giving [Int]->[Int].
		PType consInt = cons.applyArgToFunction(INT);
		assertEquals("[Int]->[Int]", consInt.toString());
		// Once a is bound, a [Bool] no longer fits. The empty list does fit, and the result keeps
		// the bound element type [Int].
		assertNull(consInt.applyArgToFunction(BOOL.listOf()));
		assertEquals(INT.listOf(), consInt.applyArgToFunction(PType.createEmptyList()));
		// map :: (a -> b) -> [a] -> [b]
		PType b = PType.createNamedSilent("b");
		PType map = PType.createFunction(PType.createFunction(a, b),
				PType.createFunction(a.listOf(), b.listOf()));
		// The function argument binds a to Int and b to Bool at once, and both bindings carry into
		// the remaining [a]->[b].
		assertEquals("[Int]->[Bool]", map.applyArgToFunction(PType.createFunction(INT, BOOL)).toString());
		// unknown symbols are silent: applying them yields silent
		assertEquals(PType.createSilent(), PType.createSilent().applyArgToFunction(INT));
	}
}
