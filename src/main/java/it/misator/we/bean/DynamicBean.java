package it.misator.we.bean;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaClass;

/**
 * DynaBean creato da DynamicClassBean.newInstance: la DynaClass viene impostata dopo la costruzione.
 */
public class DynamicBean extends BasicDynaBean {

	public DynamicBean() {
		super(null);
	}

	public void setDynaClass(DynaClass dynaClass) {
		this.dynaClass = dynaClass;
	}
}
