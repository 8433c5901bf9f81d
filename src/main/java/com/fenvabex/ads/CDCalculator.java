package com.fenvabex.ads;

/**
 * The cool-down rule an ad may be given; the wrappers of this build take it and ignore it.
 */
public interface CDCalculator {
}
