/*
 * Agent modes, each carrying the one-letter code that getAlvisValue returns, such as "R" for
 * READY.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

public enum PAgentMode {
		FINISHED("F"), INIT("I"), READY("R"), TAKEN("T"), WAITING("W"), RUNNING("X");
		private String alvis_value;

		private PAgentMode(String AlvisValue) {
			this.alvis_value = AlvisValue;
		}

		public String getAlvisValue() {
			return this.alvis_value;
		}
	};
