package com.mivarex.api.common;

/**
 * Configuration of a client.
 */
public interface ClientConfiguration {

}
