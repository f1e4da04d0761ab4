/*
 * Immutable value key made of a Status, two Outcome<Void> values and a long timestamp. equals and
 * hashCode use the same four fields, so equal keys always hash alike and can be used in hash-based
 * maps and sets.
 */
package org.synebex.plugin;

public class CacheKey {
	
	public CacheKey(Status mode, Outcome<Void> first,
			Outcome<Void> second, long timestamp) {
		super();
		this.mode = mode;
		this.first = first;
		this.second = second;
		this.timestamp = timestamp;
	}

	private final Status mode;
	private final Outcome<Void> first;
	private final Outcome<Void> second;
    private final long timestamp;


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// The outcomes are compared null-safely with equals. mode is compared with !=, so two keys
		// match only when they hold the same Status instance.
		CacheKey other = (CacheKey) obj;
        if (second == null) {
			if (other.second != null)
				return false;
		} else if (!second.equals(other.second))
			return false;
        if (first == null) {
			if (other.first != null)
				return false;
		} else if (!first.equals(other.first))
			return false;
        if (timestamp != other.timestamp)
            return false;
        if (mode != other.mode)
			return false;
		return true;
	}

    public long getTimestamp() {
        return timestamp;
    }

    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
        result = prime * result
				+ ((second == null) ? 0 : this.second.hashCode());
        result = prime * result
				+ ((first == null) ? 0 : this.first.hashCode());
        // Folds the 64-bit timestamp into an int by XOR of its high and low halves, the same
        // mixing Long.hashCode uses; for example, timestamp 1 contributes 1.
        result = prime * result
                + (int) (timestamp ^ (timestamp >>> 32));
        result = prime * result
				+ ((mode == null) ? 0 : this.mode.hashCode());
		return result;
	}

	
	
}
