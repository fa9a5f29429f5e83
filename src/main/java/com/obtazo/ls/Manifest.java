/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.obtazo.ls;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.obtazo.ls.permission.C2D_MESSAGE";
	}
}
