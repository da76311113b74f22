// Stand-in for the maker's one engine: the base of an engine whose parts are shared.
package one.engine.nx;

import one.core.OneEngine;

public abstract class SharedOneEngine implements OneEngine {

}
