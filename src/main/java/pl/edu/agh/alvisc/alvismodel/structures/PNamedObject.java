package pl.edu.agh.alvisc.alvismodel.structures;

import pl.edu.agh.alvisc.logger.Util;

/**
 * An object of the model identified by its name (agent, port, variable,
 * procedure). Equality, hashing and ordering go by the name.
 */
public abstract class PNamedObject implements Cloneable, Comparable<PNamedObject> {

	private String name;

	public PNamedObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public PNamedObject clone() {
		try {
			return (PNamedObject) super.clone();
		} catch (CloneNotSupportedException ex) {
			Util.logCloneFail(this, ex);
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public int compareTo(PNamedObject o) {
		return name.compareTo(o.name);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		return name.equals(((PNamedObject) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
