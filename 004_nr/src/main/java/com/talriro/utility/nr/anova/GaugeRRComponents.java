package com.talriro.utility.nr.anova;

/**
 * Enum that has an entry for each component in the Gauge R&R calculation. Also, the
 * result array after Gauge R&R is computed will be indexed by the ordinal position
 * of the enum. e.g. PV = pos0, AV = pos1, EV = pos2, IA = pos3, RR = pos4
 *
 */
public enum GaugeRRComponents {

    /**
     * Product variance.
     */
    PV,
    /**
     * Appraiser variance.
     */	
    AV,
    /**
     * Equipment variance.
     */	
    EV,
    /**
     * Interaction between appraisers.
     */	
    IA,
    /**
     * Gauge repeatability and reproducibility variance.
     */	
    RR;
}
