package com.bea.workshop.common.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's model base class: keeps the listeners and tells them of changes.
 */
public abstract class AbstractModel implements IModel {

	private final List<IListener> listeners = new CopyOnWriteArrayList<IListener>();

	public void addListener(IListener listener) {
		listeners.add(listener);
	}

	/**
	 * Tells every listener, in the order they were added.
	 */
	protected void notifyListeners(String property, Object oldValue, Object newValue) {
		for (IListener listener : listeners) {
			listener.propertyChanged(property, oldValue, newValue);
		}
	}

	/** The message of the exception thrown when a derived property is set. */
	protected static String createPropertyIsReadOnlyMessage(String property) {
		return "Property " + property + " is read-only."; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
