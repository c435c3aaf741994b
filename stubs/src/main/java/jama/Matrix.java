/*
 * Stand-in for the lower-case "jama" matrix package the numerics were written against, which
 * cannot be had: the members they call, handing the work to Maven's Jama (gov.nist.math:jama).
 */
package jama;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

public class Matrix {

	final Jama.Matrix matrix;

	public Matrix(int m, int n) {
		matrix = new Jama.Matrix(m, n);
	}

	/** The array is used as it is, not copied. */
	public Matrix(double[][] a) {
		matrix = new Jama.Matrix(a);
	}

	Matrix(Jama.Matrix aMatrix) {
		matrix = aMatrix;
	}

	/** @return the live array of the elements */
	public double[][] getArray() {
		return matrix.getArray();
	}

	public double get(int i, int j) {
		return matrix.get(i, j);
	}

	public int getColumnDimension() {
		return matrix.getColumnDimension();
	}

	/** Prints the matrix in columns of width w with d digits after the point. */
	public void print(PrintWriter output, int w, int d) {
		matrix.print(output, w, d);
	}

	/** Prints the matrix to the logger at debug level, if that is enabled. */
	public void printDebug(Logger logger, int w, int d) {
		if (logger.isDebugEnabled()) {
			StringWriter writer = new StringWriter();
			print(new PrintWriter(writer, true), w, d);
			logger.debug(writer);
		}
	}

	public CholeskyDecomposition chol() {
		return new CholeskyDecomposition(matrix.chol());
	}
}
