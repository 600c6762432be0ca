/*
 * Empty abstract base class that declares no fields or methods.
 */
package com.dravidex.thumbnailMaker;

public abstract class ThumbnailBase {
}
