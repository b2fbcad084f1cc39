/*
 * Empty abstract container type that declares no fields or methods.
 */
package com.taltevel.ads;

public abstract class AdContainer {
}
