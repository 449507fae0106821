/*
 * Moves one PIo object from Undecided to Yes and then to No, checking after each call. A second
 * PIo object stays Undecided throughout, so the flag can be overwritten and is not shared.
 */
package pl.edu.agh.alvisc.alvismodel.structures;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import pl.edu.agh.alvisc.alvismodel.structures.PCommunicationType.ProcType;

/**
 * The procedural flag: undecided until set, set per object (factories give
 * fresh objects).
 */
public class PCommunicationTypeTest {

	@Test
	public void proceduralFlagTransitions() {
		PCommunicationType t = PCommunicationType.PIo();
		PCommunicationType other = PCommunicationType.PIo();
		assertEquals(ProcType.Undecided, t.getProcedure());

		t.setProcedure();
		assertEquals(ProcType.Yes, t.getProcedure());
		assertEquals(ProcType.Undecided, other.getProcedure());

		t.setNotProcedure();
		assertEquals(ProcType.No, t.getProcedure());
	}
}
