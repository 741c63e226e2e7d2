/*
 * Stands in for the gesture-lock library com.wujay.fund, which no registry serves. The app only
 * declares a field of this type and never creates one, so the type is all there is.
 */
package com.wujay.fund.common;

public class PowerKeyObserver {
}
