/*
 * Two callbacks an implementer receives on product or availability updates.
 */
package com.quavovex.lib.ui;

public interface Updatable {
	public void onProductsUpdate();
	public void onAvailabilityUpdate();
}
