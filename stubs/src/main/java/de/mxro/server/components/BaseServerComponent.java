// Stand-in for the maker's server library: the base of server components.
package de.mxro.server.components;

import de.mxro.server.ServerComponent;

public abstract class BaseServerComponent implements ServerComponent {

}
