/*
 * Stand-in for the lower-case "jama" matrix package (see Matrix): the QR decomposition of
 * Maven's Jama, with least squares for one right-hand side.
 */
package jama;

public class QRDecomposition {

	private final Jama.QRDecomposition qr;

	/**
	 * @param a the m x n matrix, m >= n; it is not changed
	 * @param flag accepted as GaussNewtonFitter passes it (false); Jama's decomposition works on a copy
	 */
	public QRDecomposition(Matrix a, boolean flag) {
		qr = new Jama.QRDecomposition(a.matrix);
	}

	/** @return the upper triangular factor R */
	public Matrix getR() {
		return new Matrix(qr.getR());
	}

	/**
	 * @param b the right-hand side, length m
	 * @return the x of length n that minimizes the 2-norm of a * x - b
	 * @throws RuntimeException if the matrix is rank deficient
	 */
	public double[] solve(double[] b) {
		return qr.solve(new Jama.Matrix(b, b.length)).getColumnPackedCopy();
	}
}
