package pl.edu.agh.alvisc.alvismodel.pagent.structures;

/**
 * A time expression (number of time units), kept as the text that is
 * pasted into the generated Haskell code.
 */
public class PTime {

	private final String time;

	public PTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return time;
	}
}
