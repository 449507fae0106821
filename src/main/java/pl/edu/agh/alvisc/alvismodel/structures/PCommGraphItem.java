package pl.edu.agh.alvisc.alvismodel.structures;

import java.util.LinkedList;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PortID;
import pl.edu.agh.alvisc.logger.Util;

/**
 * Pojedynczy element grafu komunikacji. Reprezentuje połączenie jednego z
 * portów danego agenta. Obiekt klasy przechowuje informacje o portach
 * przeciwnych do portu właściwego.
 */
public class PCommGraphItem implements Cloneable {

	private PCommunicationType commType = null;
	private LinkedList<PortID> destPIDs = new LinkedList<>();
	private String hostAgentName = null;

	/**
	 * udostępnia typ komunikacji
	 *
	 * @return typ komunikacji
	 */
	public PCommunicationType getCommType() {
		return commType;
	}

	/**
	 * Umieszcza informację o typie połączenia w obiekcie.
	 *
	 * @param commType
	 *            typ połączenia
	 */
	public void setCommType(PCommunicationType commType) {
		this.commType = commType;
	}

	/**
	 * Informuje o tym, iż komunikacja jest procedurą.
	 */
	public void setProcedure() {
		// Requires commType to be set first; unlike setNotProcedure, this method creates no
		// default type.
		commType.setProcedure();
	}

	/**
	 * Informuje o tym, że komunikacja jest IO w przeciwieństwie do procedury.
	 */
	public void setNotProcedure() {
		// With no type set yet, a passive IO type is the default before it is marked
		// non-procedural.
		if (commType == null) {
			commType = PCommunicationType.PIo();
		}
		commType.setNotProcedure();
	}

	/**
	 * Zwraca dane dotyczące portów przeciwnych do portu, który należy do grafu
	 * komunikacji.
	 *
	 * @return porty przeciwne
	 */
	public LinkedList<PortID> getDestPID() {
		// Returns the stored list itself, so changes made by the caller change this item.
		return destPIDs;
	}

	/**
	 * Umieszcza w obiekcie dane dotyczące portów, z którymi istnieje
	 * połączenie od portu używanego jako klucz w grafie komunikacji.
	 *
	 * @param destPID
	 *            porty przeciwne
	 */
	public void setDestPID(LinkedList<PortID> destPID) {
		// Keeps the given list without copying it, so later addDestPID calls also append to the
		// caller's list.
		this.destPIDs = destPID;
	}

	/**
	 * Dodaje do obiektu dane dotyczące portu, z którym istnieje połączenie
	 * od portu używanego jako klucz w grafie komunikacji.
	 *
	 * @param destPid
	 *            port przeciwny
	 */
	public void addDestPID(PortID destPid) {
		this.destPIDs.add(destPid);
	}

	public String getHostAgentName() {
		return hostAgentName;
	}

	public void setHostAgentName(String hostAgentName) {
		this.hostAgentName = hostAgentName;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(128);
		sb.append(commType == null ? null : commType.name());
		sb.append(" [");
		boolean first = true;
		for (PortID i: destPIDs) {
			if (!first) {
				sb.append(", ");
			}
			else {
				first = false;
			}
			sb.append(i);
		}
		// Output has the form TYPE [port, port] "agent"; an unset type or agent name prints as
		// null.
		sb.append("] \"" + hostAgentName + "\"");
		return sb.toString();
	}

	@Override
	public PCommGraphItem clone() {
		PCommGraphItem i;

		try {
			// Shallow copy, so commType is shared with the original; only destPIDs is replaced
			// below.
			i = (PCommGraphItem)super.clone();
		}
		catch (CloneNotSupportedException ex) {
			Util.logCloneFail(this, ex);
			i = new PCommGraphItem();
			i.hostAgentName = this.hostAgentName;
		}
		// The list of destination ports is copied, not shared.
		i.destPIDs = (LinkedList)destPIDs.clone();

		return i;
	}
}
