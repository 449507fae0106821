package pl.edu.agh.alvisc.grammar;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PType;

/**
 * Subtype of TypeEntry that is treated as a new type, not a 
 * synonym.
 */
public class TypeDeclaration extends TypeEntry {
	
	private PType basicType;

	/**
	 * Constructs new <code>TypeDeclaration</code> with given
	 * <code>name</code> and <code>type</code>.
	 * 
	 * @param name
	 * @param type
	 */
	public TypeDeclaration(String name, PType type) {
		super(name);
		// Checked only when assertions are enabled; a declaration must hold a basic type so that
		// synonym chains end here.
		assert(!type.isNamedType()) : "TypeDeclaration can be used only with basic types!";
		this.basicType = type;
	}

	@Override
	public boolean compareTypes(TypeEntry entry) {
		return entry.getRootType().areTypeSimilar(basicType);
	}

	@Override
	protected PType getRootType() {
		return this.basicType;
	}

}
