/*
 * Contract for views that can be shown and hidden on demand.
 */
package com.cytarix.pec.popup;

public interface ViewBaseAction
{
	public void show();

	public void hide();

}
