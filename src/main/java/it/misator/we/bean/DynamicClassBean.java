package it.misator.we.bean;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.HashMap;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;

/**
 * DynaClass whose newInstance pre-fills every property, allocating arrays with a per-property
 * length from propDim.
 */
public class DynamicClassBean implements DynaClass, Serializable {

	/**
	 * props[0] must be a DynaProperty[]. An optional int[] in props[1] replaces the default
	 * lengths and is indexed in parallel with the properties.
	 */
	public DynamicClassBean(String name, Class dynaBeanClass, Object[] props) {
		this(name, dynaBeanClass, (DynaProperty[])props[0]);
		if (props.length > 1)
			this.propDim = (int[])props[1];
	}

	/**
	 * A null name keeps the class-name default. Null properties leave an empty property set and a
	 * zero-length propDim.
	 */
	public DynamicClassBean(String name, Class dynaBeanClass, DynaProperty[] properties) {
		if (name != null) {
			this.name = name;
		}
		if (dynaBeanClass == null) {
			dynaBeanClass = DynamicBean.class;
		}
		this.dynaBeanClass = dynaBeanClass;
		if (properties != null) {
			setProperties(properties);
		}
		//set every array dim to 10
		this.propDim = new int[this.properties.length];
		// Every property gets a length, but only array-typed ones use it.
		for (int i=0; i<this.propDim.length; i++)
			this.propDim[i] = 10;
	}

	/**
	 * The <code>DynaBean</code> implementation <code>Class</code>.
	 */
	protected Class dynaBeanClass = DynamicBean.class;

	/**
	 * The <code>DynaClass</code> instance name.
	 */
	protected String name = this.getClass().getName();


	/**
	 * The <code>DynaProperty</code>s supported by this <code>DynaClass</code>.
	 */
	protected DynaProperty[] properties = new DynaProperty[0];


	/**
	 * The dimensions of the array <code>DynaProperty</code>s supported by this <code>DynaClass</code>.
	 */
	protected int[] propDim = new int[0];
	
	/**
	 * The registered <code>DynaProperty</code>s for this <code>DynaClass</code>,
	 * keyed by property name.
	 */

	protected HashMap propertiesMap = new HashMap();

	/**
	 * Return the name of this DynaClass (analogous to the
	 * <code>getName()</code> method of <code>java.lang.Class</code>.
	 */
	public String getName() {
		return this.name;
	}


	/**
	 * Return the <code>DynaProperty</code> for the specified property name.
	 *
	 * @param name Name of the dynamic property for which to retrieve
	 *   the descriptor
	 *
	 * @exception IllegalArgumentException if no property name is specified
	 */
	public DynaProperty getDynaProperty(String name) {

		// An unknown name returns null rather than throwing.
		if (name == null) {
			throw new IllegalArgumentException("No property name specified");
		}
		return (DynaProperty) propertiesMap.get(name);

	}


	/**
	 * Return an array of <code>DynaProperty</code>s for the properties
	 * supported by this DynaClass.<BR> This method should execute in constant time.
	 *
	 * @return the array of <code>DynaProperty</code>s
	 */
	public DynaProperty[] getDynaProperties() {
		// Returns the internal array itself, so changes made by callers affect this class.
		return this.properties;
	}


	/**
	 * Instantiate and return a new DynaBean instance, associated
	 * with this DynaClass.<BR> This method should execute in constant time
	 * plus however long it takes to instantiate objects for any array/indexed
	 * and/or mapped properties that are automatically supported by this
	 * DynaClass.
	 *
	 * @exception IllegalAccessException if the Class or the appropriate constructor is not accessible
	 * @exception InstantiationException if this Class represents a throwable from the execution of the constructor
	 */
	public DynaBean newInstance()
	throws IllegalAccessException, InstantiationException {

		// The bean class must be DynamicBean or a subclass with an accessible no-arg constructor,
		// or the cast fails.
		DynamicBean dynaBean = (DynamicBean)dynaBeanClass.newInstance();

		dynaBean.setDynaClass(this);
		for (int i=0; i<properties.length; i++) {
			Class classe = properties[i].getType();
			// Checked before indexed, so array properties get a fixed-length array, e.g. a
			// String[] type with the default gives ten nulls.
			if (classe.isArray()) {
				Class componentClass = classe.getComponentType();
				dynaBean.set(properties[i].getName(), Array.newInstance(componentClass, propDim[i]));

			} else if (properties[i].isIndexed()) {
				// Indexed and mapped types must be concrete classes with a no-arg constructor. An
				// interface type throws InstantiationException.
				dynaBean.set(properties[i].getName(), classe.newInstance());
			} else if (properties[i].isMapped()) {
				dynaBean.set(properties[i].getName(), classe.newInstance());
			} else {
				dynaBean.set(properties[i].getName(), null);
			}
		}
		return dynaBean;
	}



	/**
	 * Return the <code>Class</code> of the implementation of the
	 * <code>DynaBean</code> interface returned by the <code>newInstance()</code>
	 * method.  This must be an implementation class as well as an interface
	 * name, for use by implementations of the <code>DynaBean</code> interface.
	 * All implementations of this interface must provide a zero-arguments
	 * constructor as well.
	 */
	public Class getDynaBeanClass() {
		return this.dynaBeanClass;
	}

	/**
	 * <p>Set the <code>DynaProperty</code> objects describing property
	 * access methods.</p>
	 *
	 * @param properties Array of <code>DynaProperty</code> objects
	 */
	protected void setProperties(DynaProperty[] properties) {

		// Assign the specified array of DynaProperties
		this.properties = properties;

		// Create a mapping of the specified array for quick index
		propertiesMap.clear();
		// With duplicate names, the map keeps the last one while the array keeps both.
		for (int i = 0; i < properties.length; i++) {
			propertiesMap.put(properties[i].getName(), properties[i]);
		}

	}


}
