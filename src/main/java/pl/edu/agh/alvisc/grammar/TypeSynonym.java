package pl.edu.agh.alvisc.grammar;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PType;

/**
 * Subtype of TypeEntry that is treated as a synonym
 * for given type.
 */
public class TypeSynonym extends TypeEntry {
	
	private TypeEntry synonym;

	/**
	 * Constructs new synonym passed as a <code>entry</code>.
	 * It can be a name of Alvis-defined indelible type, 
	 * or any other type defined in <code>TypeTable</code>.
	 * 
	 * @param typeName
	 * @param entry
	 */
	public TypeSynonym(String typeName, TypeEntry entry) {
		super(typeName);
		this.synonym = entry;
	}

	@Override
	public boolean compareTypes(TypeEntry entry) {
		// Both sides reduce to root types, so a synonym matches its target and other synonyms of
		// it.
		PType thisType = this.getRootType();
		PType synType = entry.getRootType();
		return thisType.areTypeSimilar(synType);	
	}

	@Override
	protected PType getRootType() {
		// Follows the synonym chain until a TypeDeclaration supplies its basic type.
		return this.synonym.getRootType();
	}

}
