/*
 * Lists the cache file formats; each carries its file extension and a temporary variant that
 * prefixes ".temp".
 */
package app.cache.net;

public enum CacheFormat {
	JSON(".json"),
	ZIP(".zip"),
	;

	public final String extension;

	CacheFormat(String extension) {
		this.extension = extension;
	}

	public String tempExtension() {
		return ".temp" + extension;
	}

	@Override public String toString() {
		return extension;
	}
}
