/*
 * Computes descriptive statistics over a non-empty double array and caches each one in a field
 * that starts as NaN, or as -1 for the distinct count, until it is first requested. computeStats
 * fills min, max, mean, variance and stdev together, and computeSkewAndKurt reads those before it
 * runs. setValues replaces the data and calls clear to reset every cache. Order-based results
 * (median, percentiles, MAD, distinct count) share a sorted copy that is built lazily. A statistic
 * whose own result is NaN is recomputed on every call.
 */
package com.talriro.utility.nr;

import java.util.Arrays;

public class EmpiricalStatistics {
  private double                    mean               = Double.NaN;
  private double                    min                = Double.NaN;
  private double                    max                = Double.NaN;
  private double                    mad                = Double.NaN;
  private double[]                  sortedValues       = null;
  private double[]                  values             = null;
  private double                    variance           = Double.NaN;
  private double                    stdev              = Double.NaN;
  private double                    skewness           = Double.NaN;
  private double                    kurtosis           = Double.NaN;
  private long                      numDistinctValues  = -1;

  /**
   * The array is stored as given, not copied, so cached results do not follow later edits to it
   * unless setValues is called again.
   */
  public EmpiricalStatistics(double[] values) {
    setValues(values);
  }

  /**
   * Works in two passes: the first sums the values and finds min and max, and the second sums
   * deviations from that first mean so that its rounding error can be corrected.
   */
  private void computeStats() {
    double sx = 0.0;
    double sxx = 0.0;
    min = Double.POSITIVE_INFINITY;
    max = Double.NEGATIVE_INFINITY;

    for (int i = 0; i < values.length; i++) {
      double val = values[i];
      sx += val;
      if (val > max) {
        max = val;
      }
      if (val < min) {
        min = val;
      }
    }
    double mean = sx / values.length;

    // Make sure the roundoff error in the previous computed
    // mean does not cause a slight difference.
    double roundoff = 0.0;
    double sum1 = 0.0;
    double sum2 = 0.0;
    // When all values are equal the second loop is skipped and both sums stay 0, so the mean stays
    // sx / n and the variance is 0.
    if (max > min) {
      for (int i = 0; i < values.length; i++) {
        double val = values[i] - mean;
        sum1 += val;
        sum2 += val * val;
      }
    }
    this.mean = mean + sum1 / values.length;

    if (values.length > 1) {
      // Sample variance with divisor n - 1, using the corrected two-pass form; for {1, 2, 3} the
      // mean is 2, sum1 = 0 and sum2 = 2, so variance = 2 / 2 = 1 and stdev = 1.
      variance = (sum2 - sum1 * sum1 / values.length) / (values.length - 1);
    } else {
      // A single value has no spread, and this branch avoids dividing by n - 1 = 0.
      variance = 0;
    }
    stdev = Math.sqrt(variance);
  }

  /**
   * Skewness is the mean of cubed standardized values and kurtosis the mean of their fourth
   * powers; both divide by n, while the standardizing stdev uses n - 1, and no excess-kurtosis
   * offset is subtracted.
   */
  private void computeSkewAndKurt() {
    double sum1 = 0.0;
    double sum2 = 0.0;

    // These getters run computeStats if needed, so the test below on the field this.stdev sees a
    // filled value.
    double stdev = getStdev();
    double mean = getMean();

    if (this.stdev > 0) {
      for (int i = 0; i < values.length; i++) {
        double val = (values[i] - mean) / stdev;
        double val2 = val * val;
        sum1 += val2 * val;
        sum2 += val2 * val2;
      }
      skewness = sum1 / getNumValues();
      kurtosis = sum2 / getNumValues();
    } else {
      skewness = 0;
      kurtosis = 0;
    }
  }

  public double getMean() {
    if (Double.isNaN(mean)) {
      computeStats();
    }
    return mean;
  }

  public double getMedian() {
    // Delegates to NrLib.quartile with index 2 on the cached sorted array.
    return NrLib.quartile(2, getSortedValues());
  }

  /**
   * Treats sorted[k] as sitting at position (k + 0.5) / n, so q maps to index q * n - 0.5; q is
   * not range-checked, so any q at or below 0.5 / n returns the smallest value and any q at or
   * above 1 - 0.5 / n returns the largest.
   */
  public double getPercentile(double q) {
    double lo = 0.0;
    double frac = 0.0;
    double[] sorted = getSortedValues();
    int n = sorted.length;
    if (q * n * 2.0 <= 1.0) {
      return sorted[0];
    } else if (q * n * 2.0 >= (2 * n - 1)) {
      return sorted[n - 1];
    } else {
      // linear interpolation between the two neighbouring sorted values
      lo = (int) Math.floor(q * n - 0.5);
      // For n = 4 and q = 0.5, q * n - 0.5 = 1.5, so lo = 1, frac = 0.5 and the result is the
      // average of sorted[1] and sorted[2].
      frac = q * n - 0.5 - lo;
      return (1 - frac) * sorted[(int) lo] + (frac) * sorted[(int) lo + 1];
    }
  }

  public int getNumValues() {
    return values.length;
  }

  public double getSkewness() {
    if (Double.isNaN(skewness)) {
      computeSkewAndKurt();
    }
    return skewness;
  }

  public double[] getValues() {
    return values;
  }

  /**
   * Returns the cached array itself, so a caller that changes it alters later median, percentile,
   * MAD and distinct-count results.
   */
  public double[] getSortedValues() {
    if (sortedValues == null) {
      sortedValues = new double[getNumValues()];
      System.arraycopy(values, 0, sortedValues, 0, values.length);
      Arrays.sort(sortedValues);
    }
    return sortedValues;
  }

  public double getVariance() {
    if (Double.isNaN(variance)) {
      computeStats();
    }
    return variance;
  }

  public double getRange() {
    return getMax() - getMin();
  }

  public void setValues(double[] values) {
    if (values == null) {
      throw new IllegalArgumentException("values must not be null");
    }
    if (values.length == 0) {
      throw new IllegalArgumentException("values must not be empty");
    }
    this.values = values;
    // clear must follow the assignment so that no cached statistic from the old data survives.
    clear();
  }

  private void clear() {
    sortedValues = null;
    numDistinctValues = -1;
    min = Double.NaN;
    max = Double.NaN;
    mean = Double.NaN;
    variance = Double.NaN;
    stdev = Double.NaN;
    skewness = Double.NaN;
    kurtosis = Double.NaN;
    mad = Double.NaN;
  }

  public double getMax() {
    if (Double.isNaN(max)) {
      computeStats();
    }
    return max;
  }

  public double getMin() {
    if (Double.isNaN(min)) {
      computeStats();
    }
    return min;
  }

  public double getStdev() {
    if (Double.isNaN(stdev)) {
      computeStats();
    }
    return stdev;
  }

  public double getKurtosis() {
    if (Double.isNaN(kurtosis)) {
      computeSkewAndKurt();
    }
    return kurtosis;
  }

  /**
   * Median absolute deviation: the median of |value - median|, found by building a second
   * EmpiricalStatistics over those distances; for {1, 2, 4} the distances are {1, 0, 2}. A zero
   * range returns 0 without building it.
   */
  public double getMad() {
    if (Double.isNaN(mad)) {
      if (getRange() == 0) {
        mad = 0;
      } else {
        double[] mads = new double[getNumValues()];
        double med = getMedian();
        for (int i = 0; i < values.length; i++) {
          mads[i] = Math.abs(values[i] - med);
        }
        EmpiricalStatistics stats = new EmpiricalStatistics(mads);
        mad = stats.getMedian();
      }
    }
    return mad;
  }

  public EmpiricalStatistics resample(int newNumValues) {
    if (newNumValues < 3) {
      throw new IllegalArgumentException("cannot resample to less than 3 observations");
    }

    double[] newValues = new double[newNumValues];
    int n = getNumValues();
    for (int i = 0; i < newValues.length; i++) {
      // q runs in equal steps from 1 / (2n), which returns sorted[0], to 1 - 1 / (2n), which
      // returns sorted[n - 1]; for n = 4 and 3 new values q is 0.125, 0.5 and 0.875, giving
      // sorted[0], the average of sorted[1] and sorted[2], and sorted[3].
      newValues[i] = getPercentile(1.0 / (2.0 * n) + (double) i / (newNumValues - 1) * (1.0 - 1.0 / n));
    }

    EmpiricalStatistics stats = new EmpiricalStatistics(newValues);
    // Percentiles taken at rising q are non-decreasing, so the new array can serve directly as the
    // sorted cache with no copy or sort; both fields then share one array.
    stats.sortedValues = newValues;

    return stats;
  }

  /**
   * Counts changes between neighbours in the sorted array, so {1, 1, 2, 3, 3} gives 3; the
   * comparison uses !=, so each NaN entry counts as a separate value.
   */
  public long getNumDistinctValues() {
    if (numDistinctValues == -1) {
      if (getNumValues() == 0) {
        numDistinctValues = 0;
      } else {
        numDistinctValues = 1;
        double[] values = getSortedValues();
        double lastValue = values[0];
        for (int i = 1; i < values.length; i++) {
          if (values[i] != lastValue) {
            numDistinctValues++;
            lastValue = values[i];
          }
        }
      }
    }
    return numDistinctValues;
  }


  /**
   * Calling this runs computeStats if it has not run yet.
   */
  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("\tnumValues=").append(getNumValues());
    buf.append("\n\tmin=").append(getMin());
    buf.append("\n\tmax=").append(getMax());
    buf.append("\n\tmean=").append(getMean());
    buf.append("\n\tstdev=").append(getStdev());
    return buf.toString();
  }
}
