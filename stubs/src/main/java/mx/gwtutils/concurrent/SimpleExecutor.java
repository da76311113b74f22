// Stand-in for the maker's gwtutils library: an executor.
package mx.gwtutils.concurrent;

public interface SimpleExecutor {

}
