/*
 * Declares a no-argument callback, pointRecorded, for signalling that a point was recorded.
 */
package com.ixbenix.ctv.android;

interface PointRecordedListener 
{
	public void pointRecorded();
}
