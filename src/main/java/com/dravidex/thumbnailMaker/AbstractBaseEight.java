/*
 * Declares an abstract class with no declared fields or methods.
 */
package com.dravidex.thumbnailMaker;

public abstract class AbstractBaseEight {
}
