/*
 * Declares an empty interface with no methods, usable as a common marker type.
 */
package com.jalvovik.indusindbank.mibevo.event.base;

public interface CallBase {
}
