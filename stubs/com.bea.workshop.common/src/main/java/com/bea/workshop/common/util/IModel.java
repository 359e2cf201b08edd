package com.bea.workshop.common.util;

import org.eclipse.core.runtime.IStatus;

/**
 * Stand-in for the maker's settings model interface: named properties that a wizard reads, sets,
 * validates and listens to.
 */
public interface IModel {

	Object getProperty(String property);

	void setProperty(String property, Object value);

	IStatus validate();

	void addListener(IListener listener);

	/**
	 * Told of each change of a property, with its old and new value.
	 */
	interface IListener {
		void propertyChanged(String property, Object oldValue, Object newValue);
	}
}
