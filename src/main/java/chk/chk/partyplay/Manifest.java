/*
 * Exposes this app's C2D_MESSAGE permission name as a constant.
 */
package chk.chk.partyplay;

public final class Manifest { 
	public static final class permission { 
		public static final String C2D_MESSAGE="chk.chk.partyplay.permission.C2D_MESSAGE"; 
		} 
	}
