/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.dravidex.thumbnailMaker;

public abstract class AbstractPlaceholderE  {
}
