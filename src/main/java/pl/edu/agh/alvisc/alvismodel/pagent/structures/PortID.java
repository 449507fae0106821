package pl.edu.agh.alvisc.alvismodel.pagent.structures;

/**
 * Identifier of a port (the id given by the model loader).
 */
public class PortID {

	private final int pid;

	public PortID(int pid) {
		this.pid = pid;
	}

	public int getPid() {
		return pid;
	}

	public boolean notEquals(PortID other) {
		return !equals(other);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PortID && ((PortID) o).pid == pid;
	}

	@Override
	public int hashCode() {
		return pid;
	}

	@Override
	public String toString() {
		return Integer.toString(pid);
	}
}
