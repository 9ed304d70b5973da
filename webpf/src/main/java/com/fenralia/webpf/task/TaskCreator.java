/*
 * Registers components whose class names end in "Task" as prototypes, so each lookup yields a new
 * instance; abstract classes and interfaces are not registered.
 */
package com.fenralia.webpf.task;

import org.seasar.framework.container.ComponentCustomizer;
import org.seasar.framework.container.creator.ComponentCreatorImpl;
import org.seasar.framework.container.deployer.InstanceDefFactory;
import org.seasar.framework.convention.NamingConvention;

public class TaskCreator extends ComponentCreatorImpl {

	private static final String DEFAULT_SUFFIX = "Task";

	/**
	 * このクラスのインスタンスを作成します。
	 * 
	 * @param namingConvention
	 *            命名規約
	 */
	public TaskCreator(final NamingConvention namingConvention) {
		super(namingConvention);
		setNameSuffix(DEFAULT_SUFFIX);
		setInstanceDef(InstanceDefFactory.PROTOTYPE);
		setEnableAbstract(false);
		setEnableInterface(false);
	}

	/**
	 * These accessors are aliases that read and write the base creator's single customizer.
	 */
	public ComponentCustomizer getServiceCustomizer() {
		return getCustomizer();
	}

	public void setServiceCustomizer(ComponentCustomizer customizer) {
		setCustomizer(customizer);
	}

}
