// Stand-in for the maker's service library: a service.
package de.mxro.service;

public interface Service {

}
