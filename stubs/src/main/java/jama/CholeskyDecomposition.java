/*
 * Stand-in for the lower-case "jama" matrix package (see Matrix): the Cholesky decomposition of
 * Maven's Jama.
 */
package jama;

public class CholeskyDecomposition {

	private final Jama.CholeskyDecomposition chol;

	CholeskyDecomposition(Jama.CholeskyDecomposition aChol) {
		chol = aChol;
	}

	/** @return true if the matrix is symmetric and positive definite */
	public boolean isSPD() {
		return chol.isSPD();
	}
}
