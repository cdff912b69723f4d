package com.ixbenix.ctv.android.json;

import com.ixbenix.ctv.android.Point;

/**
 * A point of a find_routes reply, {"lat","log"}.
 */
public class MatchedDestinationPoint extends Point {
	/**
	 * Fixed so that serialized instances stay compatible while the class is unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
