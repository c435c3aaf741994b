/*
 * Describes one named XML attribute with a value type and a required flag, and can only be made
 * through the four static factories, since the constructor is private. Each factory fixes the type
 * (string, short, integer or boolean), creates the instance and hands it to a Builder, on which
 * callers chain options such as defaultValue before build.
 */
package com.talriro.utility.xml;

/**
 * The schema of one typed attribute, made through its builders, e.g.
 * {@code SchemaAttribute.shortAttributeBuilder("maxIdle", false).defaultValue(0L).build()}.
 */
public final class SchemaAttribute extends SchemaType {

	private final String name;

	private SchemaAttribute(String aName, Type aType, boolean isRequired) {
		super(aType, isRequired);
		name = aName;
	}

	/**
	 * Package-private, so only code in com.talriro.utility.xml reads the name.
	 */
	String getName() {
		return name;
	}

	public static Builder<SchemaAttribute> stringAttributeBuilder(String name, boolean required) {
		return new Builder<SchemaAttribute>(new SchemaAttribute(name, Type.STRING, required));
	}

	public static Builder<SchemaAttribute> shortAttributeBuilder(String name, boolean required) {
		return new Builder<SchemaAttribute>(new SchemaAttribute(name, Type.SHORT, required));
	}

	public static Builder<SchemaAttribute> integerAttributeBuilder(String name, boolean required) {
		return new Builder<SchemaAttribute>(new SchemaAttribute(name, Type.INTEGER, required));
	}

	public static Builder<SchemaAttribute> booleanAttributeBuilder(String name, boolean required) {
		return new Builder<SchemaAttribute>(new SchemaAttribute(name, Type.BOOLEAN, required));
	}
}
