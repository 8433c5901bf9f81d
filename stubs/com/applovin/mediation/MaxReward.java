/*
 * Stand-in for the AppLovin MAX SDK's reward (the project reads nothing from it).
 */
package com.applovin.mediation;

public interface MaxReward {
}
