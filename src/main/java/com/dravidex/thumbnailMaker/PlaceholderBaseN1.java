/*
 * Declares an empty abstract class with no members or behaviour.
 */
package com.dravidex.thumbnailMaker;

public abstract class PlaceholderBaseN1 {

}
