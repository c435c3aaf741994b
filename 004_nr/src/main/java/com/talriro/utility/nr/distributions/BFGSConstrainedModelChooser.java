package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.minimization.BFGSConstrainedMinimizer;
import com.talriro.utility.nr.minimization.IMinimizer;

/**
 * Model chooser that uses a constrained BFGS minimizer.
 */
public class BFGSConstrainedModelChooser extends BFGSModelChooser {
	/**
	 * Only the minimizer differs from BFGSModelChooser.
	 */
	@Override
	IMinimizer makeMinimizer() {
		return new BFGSConstrainedMinimizer();
	}
}
