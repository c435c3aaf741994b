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

	String getName() {
		return name;
	}

	public static Builder stringAttributeBuilder(String name, boolean required) {
		return new Builder(new SchemaAttribute(name, Type.STRING, required));
	}

	public static Builder shortAttributeBuilder(String name, boolean required) {
		return new Builder(new SchemaAttribute(name, Type.SHORT, required));
	}

	public static Builder integerAttributeBuilder(String name, boolean required) {
		return new Builder(new SchemaAttribute(name, Type.INTEGER, required));
	}

	public static Builder booleanAttributeBuilder(String name, boolean required) {
		return new Builder(new SchemaAttribute(name, Type.BOOLEAN, required));
	}

	/**
	 * Sets the optional parts of an attribute, then builds it.
	 */
	public static final class Builder {

		private final SchemaAttribute attribute;

		private Builder(SchemaAttribute anAttribute) {
			attribute = anAttribute;
		}

		/** The default of a numeric attribute, narrowed to its type. */
		public Builder defaultValue(long value) {
			attribute.setDefaultValue(value);
			return this;
		}

		/** The default of a boolean attribute. */
		public Builder defaultValue(Boolean value) {
			attribute.setDefaultValue((Object) value);
			return this;
		}

		public SchemaAttribute build() {
			return attribute;
		}
	}
}
