package pl.edu.agh.alvisc.alvismodel.structures;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.agh.alvisc.logger.Util;

public class PNamedObjectList<T extends PNamedObject> 
implements Cloneable, Iterable<T>
{
	private static class P<Tt>
	{
		public P(Tt var, int idx)
		{
			assert idx >= 0: "named object idices should start from 0";
			namedObject = var;
			this.idx = idx;
		}
		public Tt namedObject;
		public int idx;
	}
	
	protected static final Logger LOGGER = LoggerFactory.getLogger(PNamedObjectList.class);

	private ArrayList<T> definitionOrder;
	//list of entities in order of their definition
	private HashMap<String, P<T>> hashOrder;
	//entities keyed by name, together with their definition index

	public PNamedObjectList() 
	{
		definitionOrder = new ArrayList<T>();
		hashOrder = new HashMap<String, P<T>>();
	}
	
	/**
	 * Add the named object to the list. Its name is expected to be unique.
	 */
	public void addNamedObject(T t)
	{
		// The index is the list size before the add, so the third object added gets index 2,
		// matching its position in definitionOrder. A repeated name replaces the map entry while
		// the list keeps both objects.
		hashOrder.put(t.getName(), new P<T>(t, definitionOrder.size()));
		definitionOrder.add(t);
	}
		
	/**
	 * Test and return true if Named Object with name @name is defined
	 */
	public boolean isDefined(String name)
	{
		return hashOrder.containsKey(name);
	}
	public boolean isDefined(T t)
	{
		return hashOrder.containsKey(t.getName());
	}
		
	/**
	 * Returns Named Object by @name
	 */
	@SuppressWarnings("unchecked")
	public T getObjectByName(String name)
	{
		if (hashOrder.containsKey(name)) 
		{
			return hashOrder.get(name).namedObject;
		}
		else return null;
	}
	
	/**
	 * Returns Named Object by @occurrence
	 */
	public T getObjectByOccur(int i)
	{
		return definitionOrder.get(i);
	}
	
	public ArrayList<T> getObjectListInDefOrder()
	{
		// Returns the backing list itself, not a copy.
		return definitionOrder;
	}
	
	/**
	 * Returns size of list
	 */
	public int length()
	{
		return definitionOrder.size();
	}
	
	/**
	 * Clear all list
	 */
	public void clear()
	{
		definitionOrder.clear();
		hashOrder.clear();
	}	
	
	public  PNamedObjectList<T> clone()
	{
        PNamedObjectList<T> tmp;
        try {
            tmp = (PNamedObjectList<T>)super.clone();
        } catch (CloneNotSupportedException ex) {
            Util.logCloneFail(this, ex);
            tmp = new PNamedObjectList<T>(); // exception prevention
        }
		// Only the containers are copied; the clone shares the element objects and P entries with
		// this list.
		tmp.definitionOrder = (ArrayList<T>)(this.definitionOrder.clone());
		tmp.hashOrder = (HashMap<String,P<T>>)(this.hashOrder.clone());

		return tmp;
	}
	
	public PNamedObjectList<T> deepCopy()
	{
		PNamedObjectList<T> retval = this.clone();
		// The clone shares element objects, so both containers are emptied and refilled with
		// element clones; re-adding recomputes every index from zero.
		retval.definitionOrder.clear();
		retval.hashOrder.clear();
		for(T tmp : definitionOrder)
		{
			retval.addNamedObject((T) tmp.clone());
		}
		
		return retval;
	}
	
	/**
	 * Construct PNamedObjectList from collection
	 */
	public static <T extends PNamedObject> PNamedObjectList<T> fromCollection(Collection<T> variables) {
		PNamedObjectList<T> result = new PNamedObjectList<T>();
		
		for(T v : variables)
			result.addNamedObject(v);
		
		return result;
	}
	/**
	 * Return index of the named object with given name in this list.
	 */
	public int getNamedObjectIdx(String name) {
		// An unknown name makes get return null, so this throws NullPointerException instead of
		// returning a sentinel.
		return hashOrder.get(name).idx;
	}
	
	public Iterator<T> iterator() {
		return definitionOrder.iterator();
	}
	
	public String toString() {
		return definitionOrder.toString();
	}
	
}
