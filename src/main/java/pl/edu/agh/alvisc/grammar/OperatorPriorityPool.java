/*
 * Lazily caches one OperatorPriority for each priority and associativity pair; the row index is
 * priority+1, so priority -1 uses row 0.
 */
package pl.edu.agh.alvisc.grammar;

class OperatorPriorityPool {

	static OperatorPriority [][] pool = new OperatorPriority [13] [3];
	
	static OperatorPriority get(int priority, OperatorPriority.Type associativity) {
		if (pool[priority+1][associativity.ordinal()] == null)
			pool[priority+1][associativity.ordinal()] = new OperatorPriority(priority, associativity);
		return pool[priority+1][associativity.ordinal()];
	}

}
