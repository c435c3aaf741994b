package com.talriro.utility;

import java.util.Vector;

/**
 * A Vector of the utility package (see TextUtilities).
 */
public class CamVector<E> extends Vector<E> {

	private static final long serialVersionUID = 0L;
}
