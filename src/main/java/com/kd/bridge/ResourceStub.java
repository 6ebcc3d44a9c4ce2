/*
 * Final class with only a public no-argument constructor and no other members.
 */
package com.kd.bridge;

public final class ResourceStub {
	
	public ResourceStub () { }
}
