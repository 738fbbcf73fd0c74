package com.torlavex.tau;

/**
 * Common interface of the native objects' interfaces.
 */
public interface IUnknown {
}
