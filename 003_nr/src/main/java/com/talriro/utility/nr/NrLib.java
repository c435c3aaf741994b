package com.talriro.utility.nr;

import com.talriro.utility.Localization;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * <p>Numerical utilities: special functions, statistical distributions and their inverses,
 * root finding and a few helpers for control chart constants.</p>
 */
public final class NrLib {

    private NrLib() {
    }

    static Logger logger = Logger.getLogger(NrLib.class);

	/**
	 * Localization used for exception messages.
	 */
	private static Localization localization = new Localization("utility.nr", Locale.getDefault());

    /**
     * Iteration cap for gammaP, gammaQ, newton, findRoot and the bracket growth in poissonMu.
     */
    static final short MAX_ITERATIONS = 200;
    /**
     * Above this shape gammaIncomplete uses the normal approximation.
     */
    static final short GAMMA_SHAPE_LIMIT = 100;
    /**
     * Relative tolerance for series and continued fractions.
     */
    static final double EPS = 1.0e-8;
    /**
     * Replaces denominators that fall near zero.
     */
    static final double TINY = 1.0e-30;

    // constants
    static final double SQRT2 = Math.sqrt(2.0);
    static final double SQRT2PI = Math.sqrt(2.0 * Math.PI);
    static final double LN2 = Math.log(2.0);
    /**
     * Static fields initialise in textual order, and phi reads SQRT2, so this line must stay below
     * SQRT2; placed above it, phi would run while SQRT2 is still 0.0 and divide by zero.
     */
    public static final double PHI_3 = NrLib.phi(-3.0);

    /**
     * Nodes for the interval (0,1), ascending and symmetric about 0.5.
     */
    private static final double[] gaussLegendreX36 = {
            0.0010847688, 0.0057067605, 0.0139861540, 0.0258635080, 0.0412511130, 0.0600351000,
            0.0820764170,
            0.1072118800, 0.1352554100, 0.1659993800, 0.1992161700, 0.2346598600, 0.2720680300,
            0.3111637300,
            0.3516575000, 0.3932495500, 0.4356319500, 0.4784909000, 0.5215091000, 0.5643680500,
            0.6067504500,
            0.6483425000, 0.6888362700, 0.7279319700, 0.7653401400, 0.8007838300, 0.8340006200,
            0.8647445900,
            0.8927881200, 0.9179235800, 0.9399649000, 0.9587488900, 0.9741364900, 0.9860138500,
            0.9942932400,
            0.9989152300};
    /**
     * Weights, matched index by index to gaussLegendreX36 and symmetric like it; the loop walks
     * the node array, so both must keep the same length.
     */
    private static final double[] gaussLegendreW36 = {
        0.0027828598, 0.0064579736, 0.0100907580, 0.0136493110, 0.0171069050, 0.0204378750,
            0.0236175420,
            0.0266223570, 0.0294300720, 0.0320198990, 0.0343726620, 0.0364709430, 0.0382992050,
            0.0398439140,
            0.0410936330, 0.0420391090, 0.0426733430, 0.0429916380, 0.0429916380, 0.0426733430,
            0.0420391090,
            0.0410936330, 0.0398439140, 0.0382992050, 0.0364709430, 0.0343726620, 0.0320198990,
            0.0294300720,
            0.0266223570, 0.0236175420, 0.0204378750, 0.0171069050, 0.0136493110, 0.0100907580,
            0.0064579736,
            0.0027828598};

    // table of d2 coefficients for subgroup sizes n = 2, 3, ...
    private static final double[] d2Table = {1.128379, 1.692569, 2.058751, 2.325929, 2.534413, 2.704357, 2.847201,
                                             2.970026, 3.077505, 3.172873, 3.258455, 3.33598, 3.406763, 3.471827,
                                             3.531983, 3.587884, 3.640064, 3.688963, 3.73495,  3.778336, 3.819385,
                                             3.858323, 3.895348, 3.930629, 3.964316, 3.996539, 4.027414, 4.057044,
                                             4.085522, 4.112928, 4.139338, 4.164817, 4.189426, 4.213219, 4.236247,
                                             4.258554, 4.280183, 4.301171, 4.321554, 4.341364, 4.360631, 4.379383,
                                             4.397644, 4.415439, 4.43279,  4.449718, 4.466242, 4.482379, 4.498147,
                                             4.513562, 4.528637, 4.543388, 4.557827, 4.571967, 4.585818, 4.599393,
                                             4.612701, 4.625752, 4.638556, 4.651122, 4.663457, 4.675569, 4.687467,
                                             4.699157, 4.710646, 4.721941, 4.733047, 4.743971, 4.754718, 4.765295,
                                             4.775704, 4.785953, 4.796045, 4.805985, 4.815777, 4.825426, 4.834935,
                                             4.844308, 4.853549, 4.862661, 4.871648, 4.880513, 4.889259, 4.89789,
                                             4.906407, 4.914814, 4.923114, 4.931309, 4.939401, 4.947393, 4.955288,
                                             4.963088, 4.970794, 4.978409, 4.985935, 4.993374, 5.000728, 5.007998,
                                             5.015187, 5.022296, 5.029328, 5.036282, 5.043162, 5.049968, 5.056702,
                                             5.063366, 5.069961, 5.076488, 5.082949, 5.089345, 5.095676, 5.101946,
                                             5.108153, 5.114301, 5.120389, 5.126419, 5.132392, 5.138308, 5.14417,
                                             5.149978, 5.155733, 5.161435, 5.167086, 5.172687, 5.178238, 5.18374,
                                             5.189195, 5.194602, 5.199963, 5.205278, 5.210549, 5.215775, 5.220958,
                                             5.226098, 5.231196, 5.236253, 5.241269, 5.246245, 5.251181, 5.256078,
                                             5.260937, 5.265758, 5.270542, 5.275289, 5.28,     5.284676, 5.289316,
                                             5.293922, 5.298493, 5.303031, 5.307536, 5.312008, 5.316448, 5.320856,
                                             5.325233, 5.329579, 5.333894, 5.338179, 5.342435, 5.346661, 5.350858,
                                             5.355027, 5.359167, 5.36328,  5.367365, 5.371423, 5.375454, 5.379459,
                                             5.383438, 5.387391, 5.391318, 5.395221, 5.399098, 5.402951, 5.40678,
                                             5.410585, 5.414366, 5.418123, 5.421858, 5.42557,  5.429259, 5.432926,
                                             5.436571, 5.440194, 5.443796, 5.447376, 5.450935, 5.454473, 5.457991,
                                             5.461488, 5.464966, 5.468423, 5.471861, 5.475279, 5.478678, 5.482058,
                                             5.485419, 5.488761, 5.492085};

    // table of d3 coefficients for subgroup sizes n = 2, 3, ...
    private static final double[] d3Table = {0.852502, 0.888368, 0.879808, 0.864082, 0.84804,  0.833206, 0.819832,
                                             0.807834, 0.797051, 0.787315, 0.778479, 0.770416, 0.763023, 0.756212,
                                             0.749908, 0.744052, 0.738591, 0.733482, 0.728687, 0.724174, 0.719915,
                                             0.715887, 0.712069, 0.70844,  0.704988, 0.701697, 0.698553, 0.695546,
                                             0.692665, 0.689902, 0.687248, 0.684696, 0.682239, 0.679871, 0.677587,
                                             0.675381, 0.673248, 0.671185, 0.669188, 0.667252, 0.665376, 0.663554,
                                             0.661786, 0.660062, 0.658395, 0.65677,  0.655187, 0.653646, 0.652143,
                                             0.650678, 0.649249, 0.647855, 0.646493, 0.645163, 0.643863, 0.642592,
                                             0.641349, 0.640121, 0.638939, 0.637774, 0.636633, 0.635514, 0.634431,
                                             0.633343, 0.632289, 0.631255, 0.63024,  0.629244, 0.628267, 0.627308,
                                             0.626364, 0.625437, 0.624525, 0.623614, 0.622749, 0.621883, 0.621031,
                                             0.620193, 0.619367, 0.618558, 0.617759, 0.616972, 0.616195, 0.615431,
                                             0.614681, 0.613938, 0.613207, 0.612486, 0.611776, 0.611076, 0.610385,
                                             0.609704, 0.609032, 0.608369, 0.607714, 0.607068, 0.606421, 0.605802,
                                             0.605181};

    //
    // methods
    //

    /** Log of the gamma function. */
    public static double lnGamma(double x) {
        // Valid for x > 0 only: log(series / x) is undefined otherwise. lnGamma(1) and lnGamma(2)
        // come out near 0.
        double series = 2.5066282751072975 + 190.9551718930764 / (x + 1.0)
                        - 216.83668184372797 / (x + 2.0) + 60.194417640233326 / (x + 3.0) - 3.087513239285458 /
                        (x + 4.0)
                        + 0.003029638705253259 / (x + 5.0) - 1.3523859590725958e-05 / (x + 6.0);
        double t = x + 5.5;
        return (x + 0.5) * Math.log(t) - t + Math.log(series / x);
    }

    /**
    * <p>The <code>c4</code> constant used in the d.o.f. computations. This is defined as
    * <code>sqrt(2/(N-1)) * exp(lnGamma(N/2))/exp(lnGamma((N-1)/2))</code>, where <code>N</code>
    * is the size of the sample. For large N (n>=10000) we use an approximation.</p>
    *
    * @param n The sample size. Need n>1.
    * @return The value of c4.
    * @throws NrException in abnormal cases.
    */
    public static double c4(int n) throws NrException {
        if (n <= 1) {
            throw new NrException(NrLib.getLocalization().getFormattedMessage("n_c4", new Object[]{n}));
        }
        // The exact form takes the gamma ratio in logs; e.g. n = 2 gives sqrt(2) * Gamma(1) /
        // Gamma(0.5) ≈ 0.7979. From n = 10000 the closed form gives 39996/39997 ≈ 0.999975.
        return (n >= 10000) ? (4.0 * n - 4.0) / (4.0 * n - 3.0)
                : Math.sqrt(2.0 / (n - 1.0)) * Math.exp(lnGamma(0.5 * n) - lnGamma((n - 1.0) / 2.0));
    }

    /** Incomplete gamma by series expansion */
    private static double gammaP(double a, double x) throws NrException {
        // x = 0 returns 0 directly, since log(x) in the prefactor would be -infinity.
        if (x <= 0.0) {
            if (x < 0.0) {
                throw new IllegalArgumentException(
                        getLocalization().getFormattedMessage("x_gammaP", new Object[]{x}));
            }
            return 0.0;
        } else {
            double gln = lnGamma(a);
            double ap = a;
            double sum = 1.0 / a;
            double del = sum;
            // Each term is the previous one times x/(a + n + 1); stops once a term falls below EPS
            // relative to the sum.
            for (int n = 0; n < MAX_ITERATIONS; n++) {
                ap++;
                del *= x / ap;
                sum += del;
                if (Math.abs(del) < Math.abs(sum) * EPS) {
                    return sum * Math.exp(-x + a * Math.log(x) - gln);
                }
            }
            throw new NrException(
                    getLocalization().getFormattedMessage("a_gammaP", new Object[]{a, x, MAX_ITERATIONS}));
        }
    }

    /** Incomplete gamma by continued fraction approximation */
    private static double gammaQ(double a, double x) throws NrException {
        double an, del, b, c, d, h;
        double gln = lnGamma(a);
        b = x - a + 1.0;
        // c starts huge and any denominator below TINY becomes TINY, so no step divides by zero.
        c = 1.0 / TINY;
        d = 1.0 / b;
        h = d;
        for (int i = 1; i <= MAX_ITERATIONS; i++) {
            an = -i * (i - a);
            b += 2.0;
            d = an * d + b;
            if (Math.abs(d) < TINY) {
                d = TINY;
            }
            c = b + an / c;
            if (Math.abs(c) < TINY) {
                c = TINY;
            }
            d = 1.0 / d;
            del = d * c;
            h = h * del;
            if (Math.abs(del - 1.0) < EPS) {
                // This is the upper tail Q(a,x), with the prefactor x^a e^-x / Gamma(a) taken in
                // logs.
                return h * Math.exp(a * Math.log(x) - gln - x);
            }
        }
        throw new NrException(getLocalization().getFormattedMessage("a_gammaQ", new Object[]{x, MAX_ITERATIONS}));
    }

    /**
     * <p>The well-known incomplete gamma function <code>gammaIncomplete(a,x)</code>. The incomplete gamma function is defined
     * as
     * <ul>
     * <code>gammaIncomplete(a,x) = 1/gamma(a) * integral[0..x,exp(-t)*t**(a-1)]dt]</code>
     * </ul>
     *
     * @param a The shape parameter
     * @param x The value from the range 0...infinity.
     * @return The value of <code>gammaIncomplete(a,x)</code>.
     */
    public static double gammaIncomplete(double a, double x) throws NrException {
        if (x < 0.0) {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("x_gammp", new Object[]{x}));
        } else if (a <= 0.0) {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("a_gammp", new Object[]{a}));
        } else if (a > GAMMA_SHAPE_LIMIT) {
            // cube root normal approximation for large shape parameters
            double eighteenA = 9.0 * 2.0 * a;
            double pwrXOverA = (2.0 * x / (2.0 * a));
            // (x/a)^(1/3) is taken as normal with mean 1 - 1/(9a) and variance 1/(9a), written
            // here via 18a. E.g. a = 200: mean about 0.999444, sd about 0.02357. This test comes
            // before the x < a + 1 split, so every shape above 100 takes it whatever x is.
            return phi((Math.pow(pwrXOverA, 1.0 / 3.0) - (1.0 - 2.0 / eighteenA)) / Math.sqrt(2 / eighteenA));
        } else if (x < a + 1.0) {
            // The series converges fast for x < a + 1, the continued fraction above it; the latter
            // gives the upper tail, hence the complement.
            return gammaP(a, x);
        } else {
            return 1.0 - gammaQ(a, x);
        }
    }

    /**
     * <p>The digamma function is defined as the derivative of the log of the gamma function, or <code>d(lnGamma)/dx</code>.
     * Computed by recurrence and an asymptotic series.
     *
     * @param x A positive number.
     * @return the value of the digamma function.
     */
    public static double digamma(double x) {
        if (x <= 0.0) {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("x_digamma", new Object[]{x}));
        }
        double dpsi = 0.0;
        double one = 1.0;
        double half = 0.5;
        double twelfth = 0.08333333333;
        double one120th = 0.008333333333;
        double one252nd = 0.003968253968;
        double eulerConstant = -0.5772156649;
        double smallLimit = 1.0e-5; // use approx if argument <= this
        double largeLimit = 8.5; // shift the argument up to this value, then use the asymptotic series

        // Near zero digamma(x) ≈ -1/x - 0.5772; eulerConstant already holds the negative value.
        if (x <= smallLimit) {
            return eulerConstant - one / x;
        } else if (x > smallLimit && x < largeLimit) {
            // digamma(x) = digamma(x + 1) - 1/x lifts x to at least 8.5. E.g. x = 1 subtracts 1 +
            // 1/2 + ... + 1/8 = 2.717857 and evaluates at 9, giving about 2.140642 - 2.717857 =
            // -0.577215.
            while (x < largeLimit) {
                dpsi -= one / x;
                x++;
            }
        }
        if (x >= largeLimit) {
            double onex = one / x;
            dpsi += Math.log(x) - half * onex;
            onex *= onex; // square it now
            // Adds -1/(12x^2) + 1/(120x^4) - 1/(252x^6) in nested form, with onex now 1/x^2.
            dpsi -= onex * (twelfth - onex * (one120th - onex * one252nd));
        }
        return dpsi;
    }

    /**
     * <p>The trigamma function is defined as the derivative of the digamma function, or <code>d(digamma)/dx</code>.
     * Computed by recurrence and an asymptotic series.
     *
     * @param x A positive number.
     * @return the value of the trigamma function.
     */
    public static double trigamma(double x) {
        if (x <= 0.0) {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("x_trigamma", new Object[]{x}));
        }
        double ppsi = 0.0;
        double half = 1.0 / 2.0;
        double bernoulli2 = 0.1666666667;
        double bernoulli4 = -0.03333333333;
        double bernoulli6 = 0.02380952381;
        double bernoulli8 = -0.03333333333;
        double smallLimit = 1.0e-4;
        double largeLimit = 5.0;

        // Near zero the 1/x^2 term dominates and is returned alone.
        if (x <= smallLimit) {
            ppsi += 1.0 / (x * x);
            return ppsi;
        } else if (x > smallLimit && x < largeLimit) {
            // trigamma(x) = trigamma(x + 1) + 1/x^2 lifts x to at least 5; e.g. x = 1 adds 1 + 1/4
            // + 1/9 + 1/16 = 1.423611 before the series at 5.
            while (x < largeLimit) {
                ppsi += 1.0 / (x * x);
                x++;
            }
        }
        if (x >= largeLimit) {
            double onex = 1.0 / (x * x);
            // With onex = 1/x^2 this is 1/x + 1/(2x^2) + 1/(6x^3) - 1/(30x^5) + 1/(42x^7) -
            // 1/(30x^9).
            ppsi += half * onex + (1.0 + onex * (bernoulli2 + onex * (bernoulli4 + onex * (bernoulli6 + onex * bernoulli8)))) / x;
            return ppsi;
        }
        return ppsi;
    }

    /**
     * Calculates the gamma density at x and the derivative of the incomplete gamma function
     * with respect to the shape parameter.
     * A continued fraction is used when <code>x > 1</code> and <code>x >= shape</code>,
     * otherwise a series expansion.
     *
     * @param x     The upper limit of the integral.
     * @param shape The shape parameter; it must be > 0.
     * @return array of two doubles -- first is the gamma density at x and the second is the derivative
     * with respect to the shape parameter.
     * @throws NrException Failure to converge...
     */
    public static double[] digami(double x, double shape) throws NrException {
        double[] result = new double[2];
        // x must be positive: log(x) enters every term, and x = 0 gives -infinity.
        double logX = Math.log(x);
        double lnGammaShape = lnGamma(shape);
        // ln Gamma(s + 1) = ln s + ln Gamma(s); the line after uses digamma(s + 1) = digamma(s) +
        // 1/s, both for the series prefactor.
        double lnGammaShapePlus1 = Math.log(shape) + lnGammaShape;
        double digammaShape = digamma(shape);
        double digammaShapePlus1 = 1.0 / shape + digammaShape;

        result[0] = Math.exp(-lnGamma(shape) + (shape - 1.0) * logX - x);

        // The continued fraction is used for x > 1 and x >= shape, the series otherwise.
        if (!(x <= 1.0) && !(x < shape)) {
            // This is the continued fraction method
            double factor = Math.exp(shape * logX - lnGammaShape - x);
            double dFactor = factor * (logX - digammaShape);
            double a = shape - 1.0;
            double b = x + 1.0 - a;
            double term = 0.0;
            // pn holds numerators and denominators of three successive convergents (0,1 oldest,
            // 2,3 previous, 4,5 new); dpn holds their derivatives in the shape. dpn[3] = -x
            // because pn[3] = x * (x + 2 - shape).
            double[] pn = new double[6];
            pn[0] = 1.0;
            pn[1] = x;
            pn[2] = 1.0 + x;
            pn[3] = x * b;
            double ratio = pn[2] / pn[3];
            // derivatives of the convergents with respect to the shape
            double[] dpn = new double[6];
            dpn[3] = -x;
            for (int i = 0; i < 100.0; i++) {
                a -= 1.0;
                b += 2.0;
                term += 1.0;
                double an = a * term;
                pn[4] = b * pn[2] + an * pn[0];
                pn[5] = b * pn[3] + an * pn[1];
                dpn[4] = b * dpn[2] - pn[2] + an * dpn[0] + pn[0] * term;
                dpn[5] = b * dpn[3] - pn[3] + an * dpn[1] + pn[1] * term;
                // A denominator below TINY skips the convergence test for this pass instead of
                // dividing by it.
                if (Math.abs(pn[5]) >= TINY) {
                    double newRatio = pn[4] / pn[5];
                    double diff = Math.abs(newRatio - ratio);
                    // Converged when the ratio changes by at most 1e-6 both absolutely (scaled by
                    // shape) and relative to the new ratio.
                    if (diff * shape <= 1.0e-6 && diff <= 1.0e-6 * newRatio) {
                        result[1] = -factor * ((dpn[4] - newRatio * dpn[5]) / pn[5]) - newRatio * dFactor;
                        return result;
                    }
                    ratio = newRatio;
                }
                // Slide the window: the newest two convergents and derivatives become the previous
                // ones for the next recurrence step.
                for (int k = 0; k < 4; k++) {
                    dpn[k] = dpn[k + 2];
                    pn[k] = pn[k + 2];
                }
                if (term > 100.0) {
                    break;
                }
                // rescale to avoid overflow
                if (Math.abs(pn[5]) >= 1.0E30) {
                    // Dividing pn and dpn by the same factor leaves pn[4]/pn[5] and dpn/pn
                    // unchanged, so only magnitudes shrink; slots 4 and 5 are recomputed on the
                    // next pass.
                    for (int k = 0; k < 4; k++) {
                        dpn[k] /= 1.0E30;
                        pn[k] /= 1.0E30;
                    }
                }
            }
            throw new NrException(getLocalization().getFormattedMessage("x_digami", new Object[]{x, 100.0}));
        }

        // This is the series calculation
        double factor = Math.exp(shape * logX - lnGammaShapePlus1 - x);
        double dFactor = factor * (logX - digammaShapePlus1);
        double maxIterations = 100.0 + shape;
        double term = 1.0;
        double sum = 1.0;
        double dTerm = 0.0;
        double dSum = 0.0;
        for (int i = 0; i < maxIterations; i++) {
            // shape is reused as the running denominator; factor, dFactor and maxIterations were
            // already fixed from the original shape, so this must stay after them.
            shape += 1.0;
            // Each term is x^k / ((s+1)...(s+k)), so its derivative in s is the term times the
            // previous log-derivative minus 1/(s+k). c must be taken from the old term and dTerm
            // before term is updated on the next line.
            double c = dTerm / term - 1.0 / shape;
            term = term * x / shape;
            dTerm = c * term;
            sum += term;
            dSum += dTerm;
            if (term <= 1.0e-6 * sum) {
                result[1] = sum * dFactor + factor * dSum;
                return result;
            }
        }
        throw new NrException(getLocalization().getFormattedMessage("x_digami", new Object[]{x, 100.0}));
    }

    /**
     * <p>The incomplete normal function <code>phi(z)</code>.
     * The function itself is defined as the integral
     * from <code>-inf</code> to <code>z</code> of the normal pdf function with mean 0 and variance 1.</p>
     *
     * @param z The lefttail value Range [-inf,inf]
     * @return result Range [0,1]
     */
    public static double phi(double z) {
        if (z == 0.0) {
            return 0.5;
        }
        // Save the sign of z
        int sign = 1;
        if (z < 0.0) {
            sign = -1;
        }

        // y below is half of erfc(|z|/sqrt 2), the normal tail beyond |z|.
        z = Math.abs(z / SQRT2);
        double t = 1.0 / (1.0 + 0.5 * z);
        double y = 0.5 * t * Math.exp(-z * z - 1.26551223 + t * (1.00002368 + t * (.37409196 + t *
                (.09678418 + t * (-.18628806 + t * (.27886807 + t * (-1.13520398 + t * (1.48851587 +
                t * (-.82215223 +
                t * (.17087277)))))))))); // half of erfc(z)

        // Positive z takes the complement, negative z the tail itself, so phi(-z) = 1 - phi(z).
        y = (sign >= 0)
                ? 1.0 - y
                : y;

        return y;
    }

    /**
     * <p>The inverse of the incomplete normal function <code>phi(z)</code>, computed with Newton's method.</p>
     * @param p The lefttail value, strictly between 0 and 1.
     * @return z-score of that p-value.
     * @throws NrException abnormal errors.
     */
    public static double z(final double p) throws NrException {
        if (p <= 0.0 || p >= 1.0) {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("p_z", new Object[]{p}));
        }
        // Newton on phi(z) - p with the standard normal density as derivative, started at the
        // median 0; the 1e-8 tolerance is on the absolute step.
        IDifferentiable differentiable = new IDifferentiable() {
            /** {@inheritDoc} */
            public double f(double z) throws NrException {
                return phi(z) - p;
            }
            /** {@inheritDoc} */
            public double df(double z) throws NrException {
                return Math.exp(-z * z / 2.0) / SQRT2PI;
            }
        };
        return newton(differentiable, 0.0, 1.0e-8);
    }

    /** Incomplete beta by 36-point Gauss-Legendre integration, used for large a and b. */
    private static double betaByIntegration(final double a, final double b, final double x) {
        double ma1;
        double mb1;
        int n;
        double mode;
        double lna;
        double lnb;
        double sd;
        double sum = 0.0;
        double upper_limit;
        if (x >= 1.0) {
            return 1.0;
        } else if (x <= 0.0) {
            return 0.0;
        }
        ma1 = a - 1;
        mb1 = b - 1;
        mode = a / (a + b);
        // Logs of the mode; the integrand is divided by its value at the mode so the exponentials
        // stay near 1 for shapes above 10000, and that factor is restored after the loop.
        lna = Math.log(mode);
        lnb = Math.log(1.0 - mode);
        sd = Math.sqrt(mode * b / ((a + b) * (a + b + 1.0)));
        if (x > mode) {
            // Integration runs from x to whichever is farther, 10 sd past the mode or 5 sd past x,
            // clamped to [0,1]. E.g. a = b = 20000: mode 0.5, sd about 0.0025, so from x = 0.51
            // the limit is max(0.525, 0.5225) = 0.525.
            upper_limit = Math.min(1.0, Math.max(mode + 10.0 * sd, x + 5.0 * sd)); // 10 sd from the mode
        } else {
            upper_limit = Math.max(0.0, Math.min(mode - 10.0 * sd, x - 5.0 * sd)); // 10 sd from the mode
        }
        // 36-point Gauss-Legendre integration
        for (n = 0; n < gaussLegendreX36.length; n++) {
            // The nodes lie in (0,1), so this maps each onto the segment from x to upper_limit;
            // the segment length is multiplied in after the loop.
            double t = x + ((upper_limit - x) * gaussLegendreX36[n]);
            sum += gaussLegendreW36[n] *
                    Math.exp(ma1 * (Math.log(t) - lna) + mb1 * (Math.log(1.0 - t) - lnb));
        }
        // When x <= mode the limit lies below x, so this length and the sum are negative.
        sum *= (upper_limit - x);
        sum *= Math.exp(ma1 * lna - NrLib.lnGamma(a) + mb1 * lnb - NrLib.lnGamma(b)
                        + NrLib.lnGamma(a + b));
        // A zero sum means the tail underflowed: 1 is returned above the mode, 0 otherwise.
        if (sum == 0.0) {
            return (x > mode) ? 1.0 : 0.0;
        } else if (sum > 0.0) {
            return 1.0 - sum;
        } else {
            return -sum;
        }
    }

    /**
    * <p>Continued fraction algorithm used by the {@link #betaIncomplete(double,double,double)}
    * function.</p>
    *
    * @param a
    * @param b
    * @param x
    * @return double
    * @throws NrException Convergence error...
    */
    static double betaContinuedFraction(double a, double b, double x)
            throws NrException {
        double aa;
        double c;
        double d;
        double del;
        double h;
        double qab;
        double qam;
        double qap;

        c = 1;
        qab = a + b;
        qap = a + 1;
        qam = a - 1;
        // The fraction converges quickly for x below (a + 1)/(a + b + 2), which is why
        // betaIncomplete swaps arguments above that point.
        d = 1 - qab * x / qap;

        if (Math.abs(d) < TINY) {
            d = TINY;
        }

        d = 1 / d;
        h = d;
        int m;

        // Each pass applies the even step (first aa) and then the odd step (second aa), with TINY
        // guarding every denominator.
        for (m = 1; m <= 200; m++) {
            int m2 = 2 * m;

            aa = m * (b - m) * x / ((qam + m2) * (a + m2));
            d = 1 + aa * d;

            if (Math.abs(d) < TINY) {
                d = TINY;
            }

            c = 1 + aa / c;

            if (Math.abs(c) < TINY) {
                c = TINY;
            }

            d = 1 / d;
            h *= d * c;
            aa = -(a + m) * (qab + m) * x / ((a + m2) * (qap + m2));
            d = 1 + aa * d;

            if (Math.abs(d) < TINY) {
                d = TINY;
            }

            c = 1 + aa / c;

            if (Math.abs(c) < TINY) {
                c = TINY;
            }

            d = 1 / d;
            del = d * c;
            h *= del;

            if (Math.abs(del - 1) < EPS) {
                break;
            }
        }

        // m exceeds 200 only when the loop ran out without breaking.
        if (m > 200) {
            throw new ConvergenceException(
                    getLocalization().getFormattedMessage("ab_betacf", new Object[]{a, b, 200}));
        }

        return h;
    }

    /**
     * <p>The <code>beta(a,b)</code> function. This is defined as
     * <ul>
     * <code>beta(a,b) = integral[0..1, x^(a-1) * (1-x)^(b-1) dx]</code>
     * </ul>
     * and can be computed with the <code>gamma</code> function as follows:
     * <ul>
     * <code>beta(a,b) = Gamma(a) * Gamma(b) / Gamma(a+b)</code>
     * </ul>
     *
     * @param a double
     * @param b double
     * @return double
     */
    public static double beta(double a, double b) {
        return Math.exp(NrLib.lnGamma(a) + NrLib.lnGamma(b) - NrLib.lnGamma(a + b));
    }

    /**
    * <p>The <code>betaIncomplete(a,b,x)</code> function. This is defined as
    * <ul>
    * <code>1/beta(a,b) * integral[0..x, t^(a-1) * (1-t)^(b-1) dt]</code>
    * </ul>
    *
    * <p>A continued fraction is used unless both a and b exceed 10000; in that case
    * a 36-point Gauss-Legendre integration is done instead.</p>
    *
    * @param a
    * @param b
    * @param x
    * @return double
    * @throws NrException Convergence error...
    */
    public static double betaIncomplete(double a, double b, double x) throws NrException {
        double bt;

        if (x < 0 || x > 1) {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("x_betai", new Object[]{x}));
        } else if (a > 10000.0 && b > 10000.0) {
            return betaByIntegration(a, b, x);
        } else {
            // At x = 0 or 1 the prefactor is 0, yielding 0 on the direct branch and 1 on the
            // symmetric one without taking log(0).
            if (x == 0 || x == 1) {
                bt = 0;
            } else // Factors in front of the continued fraction.
            {
                // Prefactor x^a (1 - x)^b / B(a,b), computed in logs.
                bt = Math.exp(NrLib.lnGamma(a + b) - NrLib.lnGamma(a) - NrLib.lnGamma(b) + (a * Math.log(x)) +
                        (b * Math.log(1 - x)));
            }

            // I_x(a,b) = 1 - I_(1-x)(b,a) keeps the continued fraction on the side where it
            // converges.
            if (x < ((a + 1) / (a + b + 2))) {
                // Use continued fraction directly.
                return (bt * betaContinuedFraction(a, b, x) / a);
            } else {
                // Use continued fraction after making the symmetry transformation.
                return (1 - ((bt * betaContinuedFraction(b, a, 1 - x)) / b));
            }
        }
    }

    /**
    * <p>The <code>betaIncompleteInv(a,b,p)</code> function. This inverts the beta distribution. That is,
    * given a and b and given an area under the curve (a p-value) it returns the value of x that
    * gives that area. An initial guess is refined with Halley steps.</p>
    *
    * @param a
    * @param b
    * @param p a p-value between 0 and 1.
    * @return double
    * @throws NrException Convergence error...
    */
    public static double betaIncompleteInv(double a, double b, double p) throws NrException {
        double a_minus_1 = a - 1.0;
        double b_minus_1 = b - 1.0;
        // p outside (0,1) clamps to the ends of the range.
        if (p <= 0.0) {
            return 0.0;
        } else if (p >= 1.0) {
            return 1.0;
        }
        double x;
        if (a >= 1.0 && b >= 1.0) {
            // For a, b >= 1 a normal quantile approximation w from the smaller tail is mapped into
            // x.
            double pp = Math.sqrt(-2.0 * Math.log((p < .5)
                                          ? p
                                          : 1.0 -
                    p));
            double w = (2.30753 + pp * .27061) / (1.0 + pp * (.99229 + pp * .04481)) - pp;
            if (p < .5) {
                w = -w;
            }
            double x2 = (w * w - 3.0) / 6.0;
            double y2 = 2.0 / ((1.0 / (2.0 * a - 1.0)) + (1.0 / (2.0 * b - 1.0)));
            x = a / (a + b * Math.exp(2.0 * (w * Math.sqrt(x2 + y2) / y2
                    - (1.0 / (2.0 * b - 1.0) - 1.0 / (2.0 * a - 1.0)) * (x2 + (5.0 / 6.0) - 2.0 / (3.0 * y2)))));
        } else {
            // For a shape below 1 the guess uses the power-law behaviour near 0 and 1; t/w is the
            // share given to the lower end.
            double lna = Math.log(a / (a + b));
            double lnb = Math.log(b / (a + b));
            double t = Math.exp(a * lna) / a;
            double w = t + Math.exp(b * lnb) / b;
            if (p < (t / w)) {
                x = Math.pow(a * w * p, (1.0 / a));
            } else {
                x = 1.0 - Math.pow(b * w * (1.0 - p), (1.0 / b));
            }
        }
        // Log of 1/B(a,b), computed once for the density in the loop.
        double afac = -NrLib.lnGamma(a) - NrLib.lnGamma(b) + NrLib.lnGamma(a + b);
        for (int j = 0; j < 10; j++) {
            // log(x) and log(1 - x) below are infinite at the ends, so an iterate of exactly 0 or
            // 1 is returned as it stands.
            if (x == 0.0 || x == 1.0) {
                return x;
            }
            // err is the CDF error divided by the beta density at x, which is a Newton step; the
            // next line adds the Halley correction, capped at 1 so the denominator never drops
            // below 0.5.
            double err = (betaIncomplete(a, b, x) - p)
                    / Math.exp(a_minus_1 * Math.log(x) + b_minus_1 * Math.log(1.0 - x) + afac);
            double step = err / (1.0 - 0.5 * Math.min(1.0, err * (a_minus_1 / x - b_minus_1 / (1.0 - x))));
            x -= step;
            // keep the iterate inside (0,1)
            if (x <= 0.0) {
                // x + step is the iterate before this step, so an overshoot below 0 is replaced by
                // half the previous value; e.g. from 0.02 a step of 0.05 gives -0.03, which is
                // reset to 0.01.
                x = 0.5 * (x + step);
            }
            if (x >= 1.0) {
                // Likewise an overshoot past 1 lands halfway between the previous iterate and 1.
                x = 0.5 * (x + step + 1.0);
            }
            // The test is relative to x and is skipped on the first pass, so at least two
            // corrections are applied unless x reaches exactly 0 or 1 first.
            if (Math.abs(step) < EPS * x && j > 0) {
                break;
            }
        }
        return x;
    }

    /**
    * <p>Fisher's F distribution. For large degrees of freedom (both at least 1000) a normal
    * approximation is used.</p>
    *
    * @param f Range [0,inf]
    * @param v1 Number of degrees of freedom in numerator, > 0
    * @param v2 Number of degrees of freedom in denominator, > 0
    * @return result Range [0,1]
    */
    public static double fisher(double f, double v1, double v2) throws NrException {
        double z;

        if (f < 0.0) {
            throw new IllegalArgumentException("f < 0 in fisher(), f=" + f);
        }

        if (v1 <= 0.0) {
            throw new IllegalArgumentException("v1 <= 0 in fisher(), v1=" + v1);
        }

        if (v2 <= 0.0) {
            throw new IllegalArgumentException("v2 <= 0 in fisher(), v2=" + v2);
        }

        if (v1 >= 1000.0 && v2 >= 1000.0) {
            z = (Math.log(f) / Math.log(10)) / .4343;
            z *= Math.sqrt((v1 * v2) / (2.0 * (v1 + v2)));
            // f = 1 gives z = 0 and 0.5.
            return phi(z);
        }

        // P(F <= f) = 1 - I_x(v2/2, v1/2) with x = v2/(v2 + v1 f); e.g. v1 = v2 and f = 1 give x =
        // 0.5 and 0.5, f = 0 gives 0.
        return 1.0 - betaIncomplete(.5 * v2, .5 * v1, v2 / (v2 + v1 * f));
    }

    /**
     * Directly invert the Fisher F distribution
     * using the inverse incomplete beta function.
     *
     * @param p Range (0,1)
     * @param v1 Number of degrees of freedom in numerator [1,n]
     * @param v2 Number of degrees of freedom in denominator [1,n]
     * @return result Range [0,inf]
     */
    public static double fisherInv(double p, double v1, double v2) throws NrException {
        double b;

        if (p <= 0.0 || p >= 1.0) {
            throw new IllegalArgumentException("bad p value in F-distribution");
        }

        // If B follows beta(v1/2, v2/2), v2 B / (v1 (1 - B)) follows F(v1, v2), so the beta
        // quantile maps straight to the F quantile.
        b = betaIncompleteInv(0.5 * v1, 0.5 * v2, p);
        return (v2 * b / (v1 * (1.0 - b)));
    }

    /**
    * <p>The t-distribution, computed in terms of the incomplete beta function.
    * The result depends only on the absolute value of <code>t</code>.
    * No correction for truncation effects is done.</p>
    *
    * @param t Range [-inf.inf]
    * @param v Number of degrees of freedom [1,inf]
    * @return result Range [0.5,1]
    * @throws NrException Convergence error...
    */
    public static double student(double t, double v) throws NrException {
        // At t = 0 the argument is 1 and the result 0.5; it rises toward 1 as |t| grows.
        return 1.0 - (.5 * betaIncomplete(v / 2.0, .5, v / (v + t * t)));
    }

    /**
     * PDF of the Student t distribution
     * @param t t distributed point
     * @param v degrees of freedom
     * @return the density at t
     */
    public static double studentPdf(final double t, double v) {
        // Normaliser 1/(sqrt(v) B(v/2, 1/2)); e.g. v = 1, t = 0 gives 1/pi ≈ 0.3183.
        double pi_term = 1.0 / (Math.sqrt(v) * NrLib.beta(v / 2.0, 0.5));
        double power = (v + 1.0) / 2.0;
        return pi_term * Math.pow(v / (v + t * t), power);
    }

    /**
    * <p>The inverse of the t-distribution, computed with Newton's method starting at zero; as
    * <code>student</code> depends on |t| only, p below 0.5 is taken by symmetry.</p>
    *
    * @param p Range (0,1)
    * @param v Number of degrees of freedom [1,inf]
    * @return t Range [-inf.inf]
    * @throws NrException Convergence error...
    */
    public static double studentinv(final double p, final double v) throws NrException {
        if (p <= 0.0 || p >= 1.0) {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("p_studentinv", new Object[]{p}));
        }
        if (p < 0.5) {
            return -studentinv(1.0 - p, v);
        }
        IDifferentiable studentDifferentiable = new IDifferentiable() {
            public double f(double t) throws NrException {
                return student(t, v) - p;
            }
            public double df(double t) throws NrException {
                return studentPdf(t, v);
            }
        };
        // Zero is where the density is largest, so the first Newton step is finite.
        double start = 0.0;
        return newton(studentDifferentiable, start, 1.0e-8);
    }

    /**
    * <p>The incomplete chi-square distribution. This is defined as the integral
    * from <code>0</code> to <code>x</code> of the chi-square distribution. See also <code>chi2inv</code>
    * (the inverse function). This calls the incomplete gamma function.</p>
    *
    * @param x Range [0,inf]
    * @param df Number of degrees of freedom [1,inf]
    * @return result Range [0,1]
    * @throws NrException Convergence error...
    */
    public static double chi2(double x, double df) throws NrException {
        // Chi-square with df degrees of freedom is gamma with shape df/2 in units of x/2.
        return gammaIncomplete(df / 2.0, x / 2.0);
    }

    /**
    * <p>The inverse incomplete chi-square distribution (one-tailed).
    * Uses an approximation for more than 200 degrees of freedom, otherwise Newton's method.</p>
    *
    * @param p
    * @param df
    * @return double
    */
    public static double chi2inv(final double p, final double df) throws NrException {
        if (p <= 0.0 || p >= 1.0) {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("p_chi2inv", new Object[]{p}));
        }
        // Cube root form df (1 - h + z sqrt(h))^3 with h = 2/(9 df); e.g. df = 300, p = 0.5 gives
        // z = 0 and 300 (1 - 1/1350)^3 ≈ 299.33.
        if (df > 2.0 * 100.0) {
            // cube root normal approximation
            double h = 2.0 / (9.0 * df);
            double a = (1.0 - h) + z(p) * Math.sqrt(h);
            return (df * a * a * a);
        }
        final double half = df / 2.0;
        // Log of the density normaliser 1/(2^(df/2) Gamma(df/2)), computed once for df() below.
        final double pr = -half * LN2 - lnGamma(half);
        IDifferentiable chi2Differentiable = new IDifferentiable() {
            /** {@inheritDoc} */
            public double f(double chi2) throws NrException {
                return gammaIncomplete(half, chi2 / 2.0) - p; // same as chi2(chi2, df)
            }
            /** {@inheritDoc} */
            public double df(double chi2) throws NrException {
                double pdf = Math.exp(pr + (half - 1.0) * Math.log(chi2) - (0.5 * chi2));
                return pdf;
            }
        };
        double start = 1.0;
        // df - 2 is the mode of the density for df > 2. Otherwise the start is halved until the
        // CDF there is at most p, placing it at or below the root.
        if (df > 2.0) {
            start = df - 2.0;
        } else {
            while (chi2Differentiable.f(start) > 0.0) {
                start /= 2.0;
            }
        }
        return newton(chi2Differentiable, start, 1.0e-8);
    }

    /**
     * <p>The cumulative binomial distribution: probability of x or fewer successes.</p>
     *
     * @param x integer.
     * @param n The number of samples.
     * @param p The population proportion.
     * @return double
     */
    public static double binomial(int x, int n, double p) throws NrException {
        if (p < 0.0 || p > 1.0) {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("p_binomial", new Object[]{p}));
        }
        if (x > n) {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("x_binomial", new Object[]{x, n}));
        }
        if (n < 1) {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("n_binomial", new Object[]{n}));
        }
        // p = 0 and p = 1 are answered here, before betaIncomplete sees them.
        if (p == 0.0) {
            return 1.0; // If p is 0.0, then we will always have zero successes (<= the value desired)
        } else {
            if (p == 1.0) {
                return (x < n) ? 0.0 : 1.0;
            }
        }

        // Handled here because betaIncomplete would get b = n - x = 0.
        if (x == n) {
            return 1.0;
        }
        // P(X <= x) = 1 - I_p(x + 1, n - x); e.g. n = 1, x = 0, p = 0.3 gives 0.7.
        return 1.0 - betaIncomplete(x + 1, n - x, p);
    }

    /**
     * Finds x in the binomial distribution such that the probability
     * of observing x or less successes given probability p and
     * n observations is equal to alpha.
     *
     * See binomialP for how to get the p for which x successes may be chance (given alpha and n)
     * @param n the number of samples.
     * @param p The population proportion.
     * @param alpha
     * @return
     * @throws NrException
     */
    public static int binomialinv(int n, double p, double alpha)
            throws NrException {
        if (alpha < 0.0 || alpha > 1.0) {
            throw new IllegalArgumentException("binomialinv(): alpha=" + alpha +
                                               "must be >= 0 and <=1");
        } else if (alpha == 0.0) {
            return 0;
        } else if (alpha == 1.0) {
            return n;
        }

        // Past this, the CDF at 0 is below alpha and at n is 1, above alpha, so bisectInt has its
        // bracket.
        if (binomial(0, n, p) >= alpha) {
            return 0;
        }

        IFunction fun = new IFunction() {
            public double f(double xx) throws NrException {
                return binomial((int) xx, n, p) - alpha;
            }
        };

        // x is the largest count whose CDF does not exceed alpha; the result is the smallest whose
        // CDF reaches it. E.g. n = 1, p = 0.5, alpha = 0.7: CDF at 0 is 0.5, x = 0, result 1.
        int x = bisectInt(fun, 0, n);
        if (x == n) {
            return n;
        }

        if (binomial(x, n, p) == alpha) {
            return x;
        } else {
            return (x + 1);
        }
    }

    /**
     * Returns p, such that the probability of observing x or less
     * successes given probability p and n observations is equal to alpha.
     *
     * @param x
     * @param n
     * @param alpha
     * @return
     * @throws NrException
     */
    public static double binomialP(final int x, final int n, final double alpha)
            throws NrException {
        if (alpha <= 0.0 || alpha >= 1.0) {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("alpha_binomialP", new Object[]{alpha}));
        }
        IFunction f = new IFunction() {
            public double f(double p) throws NrException {
                return binomial(x, n, p) - alpha;
            }
        };
        // The CDF falls as p rises, from 1 at p = 0 to 0 at p = 1 when x < n, so [0,1] brackets
        // the root.
        return findRoot(f, 0.0, 1.0, 1.0e-8);
    }

    /**
    * <p>Uses Newtons method to find the root of a differentiable function <code>f</code>.</p>
    * @param f Differentiable function.
    * @param start Point to begin looking for the root (pick something calculated first).
    * @param limit Limit of the returned point.
    * @return The calculated root.
    * @throws NrException Convergence error...
    */
    public static double newton(IDifferentiable f, double start, double limit) throws NrException {
        double dx;
        double xold = start;

        for (int j = 0; j < MAX_ITERATIONS; j++) {
            // The test is on the absolute step, and the returned point includes that last step.
            dx = f.f(xold) / f.df(xold);
            xold -= dx;
            if ((Math.abs(dx)) < limit) {
                return xold;
            }
        }

        throw new ConvergenceException(
                getLocalization().getFormattedMessage("maxit_newton", new Object[]{MAX_ITERATIONS}));
    }

    /**
    * <p>Needed for <code>findRoot</code>.</p>
    * @param a
    * @param b
    * @return double
    */
    public static double sign(double a, double b) {
        // Magnitude of a with the sign of b, b = 0 counting as positive; e.g. sign(3, -0.5) = -3,
        // sign(-3, 0) = 3.
        return (b >= 0.0) ? Math.abs(a) : -Math.abs(a);
    }

    /**
     * Finds the root of a continuous function known to lie between xLow and xHigh, using
     * Ridders' method.
     *
     * @param function The function
     * @param xLow Low end of bracket
     * @param xHigh High end of bracket
     * @param limit Limit of the answer
     * @return
     * @throws NrException Convergence error...
     */
    public static double findRoot(IFunction function, double xLow, double xHigh, double limit)
            throws NrException {
        // Starting from NaN makes the first test of xNew - xRoot false, so at least one new
        // estimate is always evaluated.
        double xRoot = Double.NaN;
        double xMid;
        double u1 = function.f(xLow);
        double u2 = function.f(xHigh);
        double s;
        double uMid;
        double uNew;
        double xNew;
        // Both ends on the same side of zero means there is no bracket; a zero at either end
        // passes this check.
        if ((u1 > 0.0 && u2 > 0.0) || (u1 < 0.0 && u2 < 0.0))
        {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("x1x2_findRoot", new Object[]{xLow, xHigh, u1, u2}));
        }

        // An endpoint that is already an exact root is returned without iterating.
        if (u1 == 0.0) {
            return xLow;
        }
        if (u2 == 0.0) {
            return xHigh;
        }
        for (int j = 0; j < MAX_ITERATIONS; j++) {
            xMid = 0.5 * (xLow + xHigh);
            uMid = function.f(xMid);
            // While f(xLow) and f(xHigh) have strictly opposite signs, u1 * u2 is negative and s
            // positive; s <= 0 arises only from rounding, and then the current estimate is
            // returned.
            s = uMid * uMid - u1 * u2; // used to decide if it is worth continuing
            // The debug text is built only when debug logging is on, keeping it off the normal
            // path.
            if (logger.isDebugEnabled()) {
                StringBuffer buf = new StringBuffer();
                buf.append("i=").append(j).append('\n');
                buf.append("xLow=").append(xLow).append(" xMid=").append(xMid)
                    .append(" xHigh=").append(xHigh).append('\n');
                buf.append("fLow=").append(u1).append(" fMid=").append(uMid)
                    .append(" fHigh=").append(u2);
                logger.debug(buf);
            }
            if (s <= 0.0) {
                return xRoot;
            }
            // The update divides by sqrt(s) carrying the sign of u1 - u2, which moves from the
            // midpoint toward the side where f changes sign.
            xNew = xMid + (xMid - xLow) * uMid / sign(Math.sqrt(s), u1 - u2);
            if (Math.abs(xNew - xRoot) < limit) {
                return xRoot;
            }
            xRoot = xNew;
            uNew = function.f(xRoot); // value of f(xRoot)
            if (logger.isDebugEnabled()) {
                StringBuffer buf = new StringBuffer();
                buf.append("xNew=").append(xNew).append(" fNew=").append(uNew);
                logger.debug(buf);
            }
            if (uNew == 0.0) {
                return xRoot;
            }
            // Keep a pair that still brackets a sign change: midpoint and new point first, then
            // either old end with the new point. sign(u, uNew) differs from u exactly when uNew
            // has the other sign.
            if (sign(uMid, uNew) != uMid) {
                xLow = xMid;
                u1 = uMid;
                xHigh = xRoot;
                u2 = uNew;
            } else if (sign(u1, uNew) != u1) {
                xHigh = xRoot;
                u2 = uNew;
            } else if (sign(u2, uNew) != u2) {
                xLow = xRoot;
                u1 = uNew;
            } else {
                throw new IllegalStateException("bracketing condition violated");
            }
            if (Math.abs(xHigh - xLow) < limit) {
                return xRoot;
            }
        }

        throw new ConvergenceException(
                getLocalization().getFormattedMessage("maxit_findRoot", new Object[]{MAX_ITERATIONS}));
    }

    /**
    * <p>Calculates the percentile (or percent point) of the input array, interpolating
    * linearly between adjacent observations. The array must not be null.</p>
    * @param p The desired percentile (0<=p<=1).
    * @param obs The data, ordered from smallest to largest.
    * @return The specified percentile of the data.
    */
    public static double percentile(double p, double[] obs) {
        if (p < 0.0 || p > 1.0) {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("p_percentile", new Object[]{p}));
        } else if (obs == null) {
            throw new IllegalArgumentException(
                    getLocalization().getMessage("obs_percentile"));
        }

        int n = obs.length;
        double res = .0D;
        // rank of the desired percentile
        int x = (int)Math.floor(p * (n + 1));
        // Ranks below 1 or at least n clamp to the ends; an empty array fails here with an index
        // exception.
        if (x == 0) {
            res = obs[0]; // cannot interpolate to this value as there is nothing below this
        } else if (x >= n) {
            res = obs[n - 1]; // cannot interpolate above this as there is no observation above this
        } else if (obs[x - 1] == obs[x]) {
            res = obs[x]; // interpolate between equal dataum values, we get the same value
        } else { // Do a linear interpolation of rank
            double f = p * (n + 1) - x;
            res = (1.0 - f) * obs[x - 1] + f * obs[x];
        }
        return res;
    }

    /**
     * Older percentile calculation, kept for compatibility.
     * The median of an odd-length array is the middle element, of an even-length array the mean
     * of the two middle elements; other percentiles average two neighbouring elements.
     * @param k The desired percentile (1<=k<=100).
     * @param x The data, ordered from smallest to largest. Must not be null.
     * @return The specified percentile of the data.
     */
    public static double percentile_old(int k, double[] x) throws NrException {
        if (k < 1 || k > 100) {
            throw new NrException(
                    getLocalization().getFormattedMessage("k_percentile_old", new Object[]{k}));
        }
        if (x == null) {
            throw new NrException(
                    getLocalization().getMessage("obs_percentile_old"));
        }
        int len = x.length;
        double res = .0D;

        switch (k) {
        // For the median (50th percentile) these are list directly so
        // as to reduce as much rounding error as possible.
        case 50:
            boolean oddlength = false;
            if (len % 2 == 1) {
                oddlength = true;
            }
            if (oddlength) // if odd: truncated form of (n/2) + (1/2)
            {
                // Odd length 5 gives (int)3.0 - 1 = index 2, the middle element.
                res = x[(int)(len * (.5D) + .5D) - 1];
            } else {
                // Even length 4 averages x[1] and x[2].
                res = (x[len / 2 - 1] + x[len / 2]) / 2.D;
            }
            break;
        default: // not the 50th percentile ...  do the calculation
            if (len == 1) {
                res = x[0];
            } else if (len == 2) {
                res = (x[(0)] + x[1]) / 2.D;
            } else {
                // k2 is always k1 + 1; e.g. k = 25, len = 8 gives k1 = 2, k2 = 3, averaging x[1]
                // and x[2]. At the ends the ranks are kept inside 1..len.
                int k1 = (int)Math.floor((k / 100.D) * (len) + .5D); // truncated form of (P*N + .50)
                int k2 = (int)Math.floor((k / 100.D) * (len) + 1.5D); // truncated form of (P*N + 1.50)
                res = (x[Math.max(k1, 1) - 1] + x[Math.min(k2, len) - 1]) / 2.D;
            }
            break;
        }
        return res;
    }

    /**
     * Returns the value of the specified quartile (1..3) of the
     * given array of values. This array must be sorted
     * from min to max.
     */
    public static double quartile(int q, double[] xi) {
        if (q < 1 || q > 3) {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("q_quartile", new Object[]{q}));
        }
        switch (q) {
        case 1:
            return percentile(0.25, xi);

        case 2:
            return percentile(0.50, xi);

        case 3:
            return percentile(0.75, xi);

        // Unreachable after the range check.
        default:
            break;
        }
        return 0.0D;
    }

    /**
     * Convenience function.
     * Calculates and returns the 3-sigma lower limit factor D3 on the range chart
     * with subgroup size n. The adj parameter is ignored.
     */
    public static double D3(int n, double adj) {
        return D4_z(n, -3.0);
    }

    /**
     * Convenience function.
     * Calculates and returns the 3-sigma upper limit factor B4 on the standard deviation chart
     * with subgroup size n. The adj parameter is ignored.
     */
    public static double B4(int n, double adj) {
        return B4_z(n, 3.0);
    }

    /**
     * Convenience function.
     * Calculates and returns the 3-sigma lower limit factor B3 on the standard deviation chart
     * with subgroup size n. The adj parameter is ignored.
     */
    public static double B3(int n, double adj) {
        return B4_z(n, -3.0);
    }

    /**
     * Convenience function.
     * Calculates and returns the limit factor on the standard deviation chart for
     * subgroup size n and adj sigmas (negative for the lower limit). Never negative.
     */
    public static double B4_z(int n, double adj) {
        if (n <= 1) {
            return 0;
        }
        double B = 0.0;
        try {
            // c4 throws only for n <= 1, which returned above.
            B = c4(n);
        } catch (NrException nre) {
            nre.printStackTrace();
            return 0.0;
        }
        // As c4 nears 1, 1 - c4^2 cancels, so from n = 1000 on the term is replaced by 1/sqrt(2n -
        // 2).
        if (n >= 1000) {
            B = 1 + adj / (B * Math.sqrt(2.0 * n - 2.0));
        } else {
            // E.g. n = 2: c4 ≈ 0.7979, sqrt(1 - c4^2)/c4 ≈ 0.7555, so B4 ≈ 3.267 and B3 = 1 -
            // 2.267 clamps to 0.
            B = 1 + (adj * Math.sqrt(1 - B * B)) / B;
        }
        if (B < 0.0) {
            B = 0.0;
        }
        return B;
    }

    /**
     * Convenience function.
     * Calculates and returns the 3-sigma upper limit factor D4 on the range chart
     * with subgroup size n. The adj parameter is ignored.
     */
    public static double D4(int n, double adj) {
        return D4_z(n, 3.0);
    }

    /**
     * Convenience function.
     * Calculates and returns the limit factor on the range chart for
     * subgroup size n and adj sigmas (negative for the lower limit). Never negative.
     */
    public static double D4_z(int n, double adj) {
        if (n <= 1) {
            return 0;
        }
        // E.g. n = 2: 0.852502/1.128379 ≈ 0.7555, so D4 ≈ 3.267 and D3 clamps to 0.
        double D = 1 + adj * (d3(n)) / (d2(n));
        if (D < 0.0) {
            D = 0.0;
        }
        return D;
    }

    /**
     * Returns the value for d2 for different values of n, from a table
     * for small n and from an approximation otherwise.
     *
     * @param n  integer
     * @return   double
     */
    public static double d2(int n) {
        if (n <= 1) {
            return 0;
        } else if (n <= d2Table.length + 1) {
            return (d2Table[n - 2]);
        } else {
            double d2;
            double j;
            double b;
            double a;

            try {
                j = 1.0 / n;
                // For n above 200, 2^(-1/n) lies in (0.5, 1), within the range z accepts.
                a = Math.pow(2, -j);
                d2 = z(a);
            } catch (NrException nre) {
                nre.printStackTrace();
                d2 = 0;
            }

            a = 0.1174;
            b = 1.991;
            d2 = b * d2 + a;
            return d2;
        }
    }

    /**
     * Returns the value for d3 for different values of n, from a table
     * for small n and from an approximation based on d2 otherwise.
     * @param n
     * @return
     */
    public static double d3(int n) {
        if (n <= 1) {
            return 0;
        } else if (n <= d3Table.length + 1) {
            return (d3Table[n - 2]);
        } else {
            return (d2(n) / (2.09981 * Math.log(0.49400 * (n + 1.535 * Math.sqrt(Math.sqrt(n))))));
        }

    }

    /**
     * Calculates the acceptable number of defects for a sample of size n
     * from the binomial distribution.
     * @param n: charts subgroup size
     * @param alpha risk value, strictly between 0 and 1
     * @param p proportion, strictly between 0 and 1
     */
    public static int aql(int n, double alpha, double p)
            throws NrException {
        if (p >= 1.0 || p <= 0.0) {
            throw new NrException(getLocalization().getFormattedMessage("p_aql", new Object[]{p}));
        } else if (alpha >= 1.0 || alpha <= 0.0) {
            throw new NrException(getLocalization().getFormattedMessage("pa_aql", new Object[]{alpha}));
        } else if (n < 1) {
            throw new NrException(getLocalization().getFormattedMessage("n_aql", new Object[]{n}));
        }
        // x is the smallest count whose CDF reaches alpha; x - 1 is taken when its CDF falls short
        // of alpha by less than x overshoots, ties keeping x.
        int x = binomialinv(n, p, alpha);
        if (x == 0) { // the minimum is 0
            return x;
        }
        return (binomial(x, n, p) - alpha > alpha - binomial(x - 1, n, p)) ? x - 1 : x;
    }

    public static double[] confPBinom(final int x, final int n, final double alpha)
            throws NrException {
        if (alpha > 1.0 || alpha < 0.0) {
            throw new NrException(
                    getLocalization().getFormattedMessage("alpha_confPBinom", new Object[]{alpha}));
        } else if (x > n || x < 0) {
            throw new NrException(
                    getLocalization().getFormattedMessage("x_confPBinom", new Object[]{x, n}));
        }
        double[] ci = new double[2];
        if (x == 0) {
            ci[0] = 0.0;
            // With no successes the upper bound solves (1 - p)^n = alpha/2; e.g. n = 10, alpha =
            // 0.05 gives 1 - 0.025^0.1 ≈ 0.3085.
            ci[1] = 1.0 - (Math.pow(alpha / 2.0, 1.0 / n));
        } else if (x == n) {
            // With all successes the lower bound solves p^n = alpha/2.
            ci[0] = Math.pow(alpha / 2.0, 1.0 / n);
            ci[1] = 1.0;
        } else {
            try {
                // Lower bound: p with P(X <= x - 1) = 1 - alpha/2; upper bound: p with P(X <= x) =
                // alpha/2.
                ci[0] = binomialP(x - 1, n, 1.0 - alpha / 2.0);
                ci[1] = binomialP(x, n, alpha / 2.0);
            } catch (NrException nre) {
                // Logged and rethrown, so callers still see the failure.
                logger.info("confPBinom failed: x=" + x + " n=" + n + " alpha=" + alpha, nre);
                throw nre;
            }
        }
        return ci;
    }
    /**
     * The Poissonian count.
     * This calls the incomplete gamma function, or a normal approximation for mu > 100.
     * @param x The number of counts.
     * @param mu The expected number of counts in the Poissonian distribution.
     * @return The total probability of having "x" or less occurances.
     */
    public static double poisson(int x, double mu) throws NrException {
        if (mu > 100.0) {
            // No continuity correction; e.g. x = mu = 144 gives 0.5.
            return phi((x - mu) / Math.sqrt(mu));
        }
        // P(X <= x) = Q(x + 1, mu); e.g. x = 0, mu = 1 gives e^-1 ≈ 0.3679.
        return 1.0 - gammaIncomplete(x + 1, mu);
    }

    /**
     * Finds the count x in the Poissonian distribution whose cumulative probability reaches alpha.
     *
     * @param alpha The acceptable risk value sought.
     * @param mu The expected value in the Poissonian distribution.
     */
    public static int poissoninv(final double alpha, final double mu) throws NrException {
        if (alpha < 0.0 || alpha >= 1.0) {
            throw new IllegalArgumentException("poissoninv(): alpha=" + alpha + "must be >0 and <1");
        } else if (alpha == 0.0)
        {
            return 0;
        }

        if (poisson(0, mu) >= alpha) {
            return 0;
        }
        if (mu > 100.0) {
            // Rounded up; e.g. alpha = 0.5, mu = 144 gives 144.
            return (int)Math.ceil(z(alpha) * Math.sqrt(mu) + mu);
        }
        // bisectInt throws if the CDF at 200 is still below alpha.
        int x = bisectInt(new IFunction() {
            public double f(double xx) throws NrException {
                return poisson((int)xx, mu) - alpha;
            }
        }, 0, 200);
        // As in binomialinv, the result is the smallest count whose CDF reaches alpha.
        if (poisson(x, mu) == alpha) {
            return x;
        }
        return x + 1;
    }

    /**
     * Returns the integer x in [xl, xh) where the monotone function f changes sign,
     * found by bisection.
     */
    private static int bisectInt(IFunction f, final int xl, final int xh) throws NrException {
        if (xh <= xl) {
            throw new IllegalArgumentException("xHigh=" + xh + " must be less than xLow=" + xl);
        }
        double u2 = f.f(xh);
        double u1 = f.f(xl);
        if (u1 * u2 > 0.0) {
            throw new IllegalArgumentException("root must be bracketed between " +
                                               "f(" + xl + ")=" + u1 +
                                               ", f(" + xh + ")=" + u2);
        }
        return bisectIntF(f, xl, xh, u1, u2);
    }

    private static int bisectIntF(IFunction f, final int xl, final int xh, final double u1, final double u2)
            throws NrException {
        // f(xh) keeps the sign of u2 and xl stays on the other side or at zero, so on exit xl is
        // the last point before the sign change.
        if (xh - xl <= 1) {
            return xl;
        }
        final int xm = (xh + xl) / 2;
        final double um = f.f(xm);
        // A zero at xm moves the lower end up, so ties resolve toward higher x.
        if (um * u2 > 0.0) {
            return bisectIntF(f, xl, xm, u1, um);
        } else {
            return bisectIntF(f, xm, xh, um, u2);
        }
    }

    /**
     * The Poissonian mu parameter for which the probability of observing x or fewer counts
     * equals alpha.
     */
    public static double poissonMu(final int x, final double alpha) throws NrException {

        if (alpha <= 0.0 || alpha >= 1.0) {
            throw new IllegalArgumentException(
                    getLocalization().getFormattedMessage("alpha_poissonMu", new Object[]{alpha}));
        }

        /** this is the function whose root we need. */
        IFunction f = new IFunction() {
            /** {@inheritDoc} */
            public double f(double mu) throws NrException {
                return poisson(x, mu) - alpha;
            }
        };
        // find starting x values
        double xh = x + 3.0;
        int j = 0;
        // The CDF is 1 at mu = 0 and falls as mu grows, so xl = 0 is the positive end; xh grows by
        // 10% until f turns non-positive. E.g. x = 0, alpha = 0.025: 3, 3.3, 3.63 (0.0265), then
        // 3.993 (0.0184) stops.
        while (f.f(xh) > 0.0) {
            xh *= 1.1;
            // Roughly 200 expansions multiply xh by about 1.9e8 before this throws.
            if (j++ > MAX_ITERATIONS) {
                throw new NrException(
                        getLocalization().getFormattedMessage("maxit_poissonMu", new Object[]{MAX_ITERATIONS}));
            }
        }
        double xl = 0.0;
        return findRoot(f, xl, xh, EPS);
    }

    /**
     * Two-sided confidence interval for the Poisson mu parameter per unit.
     * Multiply by n to get the bounds on mu itself.
     */
    public static double[] confPPoisson(int x, int n, double alpha) throws NrException {
        double[] ci = new double[2];
        try {
            // Lower bound 0 when x = 0; both bounds are per unit of n.
            ci[0] = (x > 0) ? poissonMu(x - 1, 1.0 - alpha / 2.0) / n : 0.0;
            ci[1] = poissonMu(x, alpha / 2.0) / n;
        } catch (NrException nre) {
            logger.info("confPPoisson failed: x=" + x + " n=" + n + " alpha=" + alpha, nre);
            throw nre;
        }
        return ci;
    }

    /**
     * Takes the derivative of fun at x using Ridders' method of polynomial extrapolation.
     * @param fun Function to be evaluated. Beware of round off errors.
     * @param x Point at which the derivative is taken.
     * @param h Initial step size, must not be zero.
     * @param err Receives the estimated error in err[0].
     * @return the estimated derivative.
     */
    public static double derive(IFunction fun, double x, double h, double[] err)
            throws NrException {
        if (h == 0.0) {
            throw new IllegalArgumentException("h must not be zero in derive()");
        }
        final double CON = 1.4;
        final double CON2 = (CON * CON);
        final int NTAB = 10;
        final double SAFE = 2.0;
        double errt;
        double fac;
        double hh;

        double[][] a = new double[NTAB][NTAB];
        double dfp = Double.NaN;
        hh = h;
        a[0][0] = (fun.f(x + hh) - fun.f(x - hh)) / (2.0 * hh);
        // Starting at infinity accepts the first extrapolation; err needs at least one element.
        err[0] = Double.POSITIVE_INFINITY;
        for (int i = 1; i < NTAB; i++) {
            hh /= CON;
            a[0][i] = (fun.f(x + hh) - fun.f(x - hh)) / (2.0 * hh);
            fac = CON2;
            for (int j = 1; j <= i; j++) {
                // Compute extrapolations of various orders, requiring no new function evaluations
                a[j][i] = (a[j - 1][i] * fac - a[j - 1][i - 1]) / (fac - 1.0);
                fac = CON2 * fac;
                errt = Math.max(Math.abs(a[j][i] - a[j - 1][i]), Math.abs(a[j][i] - a[j - 1][i - 1]));
                // The error strategy is to compare each new extrapolation
                // one order lower, both at the present step and at the previous one.
                if (errt <= err[0]) {
                    // If error is decreased , save the improved answer
                    err[0] = errt;
                    dfp = a[j][i];
                }
            }
            // Stops when the highest order differs from the previous by more than twice the best
            // error.
            if (Math.abs(a[i][i] - a[i - 1][i - 1]) >= SAFE * err[0]) {
                break; // If higher order is worse by a significant factor SAFE, then quit early.
            }
        }
        return dfp;
    }

    /**
     * Least squares linefit
     * @param x Data in x-direction
     * @param y Data in y-direction
     * @return { b = slope, a = intercept }, y = a+bx
     */
    public static double[] linefit(double[] x, double[] y) {
        if (x.length < 2) {
            throw new IllegalArgumentException("must have at least 2 points to fit a line");
        }
        if (x.length != y.length) {
            throw new IllegalArgumentException("x.length=" + x.length +
                    " must be same as y.length=" + y.length);
        }
        double xSum = 0.0;
        double ySum = 0.0;
        for (int i = 0; i < x.length; i++) {
            xSum += x[i];
            ySum += y[i];
        }
        double xAvg = xSum / x.length;
        double xTransSum = 0.0;
        double xyTransSum = 0.0;
        for (int i = 0; i < x.length; i++) {
            // Centring on the mean avoids the cancellation in sum x^2 - n xAvg^2; y needs no
            // centring since the centred x sum to zero.
            double xTrans = x[i] - xAvg;
            xTransSum += xTrans * xTrans;
            xyTransSum += xTrans * y[i];
        }
        // y=a+bx
        double b = xyTransSum/ xTransSum;  // slope
        // E.g. x = {0,1,2}, y = {1,3,5}: xTransSum = 2, xyTransSum = 4, b = 2, a = (9 - 6)/3 = 1.
        // If all x are equal, xTransSum is 0 and b and a become infinite or NaN.
        double a = (ySum - b * xSum) / x.length;
        return new double[] { b, a };
    }
    /**
     * Returns true if the two numbers are equal or if their raw bit patterns,
     * interpreted as long integers, differ by at most one.
     */
    public static boolean isEqual(final double a, final double b) {
        if (a == b) {
            return true;
        }

        // For doubles of one sign, patterns one apart are neighbouring values, so a one-step
        // difference counts as equal; +0.0 and -0.0 are caught by == above.
        long u =
                Double.doubleToRawLongBits(a) - Double.doubleToRawLongBits(b);
        return (u <= 1 && u >= -1);
    }

    public static Localization getLocalization() {
        // Messages use the default locale read once when the class loaded.
        return localization;
    }

}// class NrLib
