/*
 * Fixed set of six coordinate variables, in declaration order.
 */
package TextureGen;

public  enum CoordinateVariable {
	X, Y, Z, T,   Rho, Phi
}
