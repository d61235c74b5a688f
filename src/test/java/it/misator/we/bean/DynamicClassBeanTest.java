/*
 * Checks that a DynamicClassBean builds DynamicBean instances whose array properties are sized
 * from an optional array of sizes and whose plain and indexed properties can be set and read.
 */
package it.misator.we.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.junit.Test;

public class DynamicClassBeanTest {

	@Test
	public void newInstanceSizesArraysFromPropDimAndSetsPlainProperties() throws Exception {
		DynaProperty[] properties = { new DynaProperty("names", String[].class), new DynaProperty("name", String.class),
				new DynaProperty("counts", Integer[].class) };
		// The sizes line up with the properties by position: names gets 3, counts gets 5, and the
		// 0 is at the plain String property.
		DynaBean bean = new DynamicClassBean("row", null, new Object[] { properties, new int[] { 3, 0, 5 } }).newInstance();

		assertTrue(bean instanceof DynamicBean);
		assertEquals(3, ((String[]) bean.get("names")).length);
		assertEquals(5, ((Integer[]) bean.get("counts")).length);
		bean.set("name", "Ann");
		bean.set("names", 1, "Bob");
		assertEquals("Ann", bean.get("name"));
		assertEquals("Bob", bean.get("names", 1));
		// without propDim every array has ten slots
		assertEquals(10, ((String[]) new DynamicClassBean("row", null, properties).newInstance().get("names")).length);
	}
}
