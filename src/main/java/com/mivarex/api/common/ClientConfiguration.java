/*
 * Interface with no members, so implementing it requires no methods.
 */
package com.mivarex.api.common;

public interface ClientConfiguration {

}
