/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.dravidex.thumbnailMaker;

public abstract class PlaceholderBaseAlpha
{
}
