/*
 * Declares a callback, nameChanged, that receives the changed name as a String.
 */
package com.ixbenix.ctv.android;

interface ProfileNameListener 
{
	public void nameChanged(String change);
}
