/*
 * Value holder pairing a file with a size and compared on both. Two descriptors are equal only
 * when their sizes match and their files are both null or equal, and hashCode mixes the same two
 * fields so equal descriptors hash alike.
 */
package com.kd.bridge;

import java.io.File;

class AssetDescriptor {
	
	public File file;
	public long size;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		else if (o == null)
			return false;
		else if (getClass() != o.getClass())
			return false;
		
		AssetDescriptor d = (AssetDescriptor) o;
		if (this.size != d.size)
			return false;
		else if (this.file == null) {
			if (d.file != null)
				return false;
		} else if (!this.file.equals(d.file))
			return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Folds the 64-bit size into an int by XOR of its high and low halves, e.g. size
		// 0x100000002 gives 3, so result is 34.
		final int result = prime + (int) (this.size ^ (this.size >>> 32));
		
		return prime * result + ((this.file == null) ? 0 : this.file.hashCode());
	}
	
	@Override
	public String toString() {
		return "AssetDescriptor [file=" + this.file + ", size=" + this.size + "]";
	}
}
