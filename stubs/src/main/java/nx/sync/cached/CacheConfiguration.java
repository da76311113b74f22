// Stand-in for the maker's nx client framework: what a client caches.
package nx.sync.cached;

public enum CacheConfiguration {
	CACHE_ALL
}
